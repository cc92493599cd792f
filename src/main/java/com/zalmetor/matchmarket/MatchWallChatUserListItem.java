/*
 * Builds the list row for an ordinary wall chat message from a map of string fields. getView
 * inflates the user-message layout once per reused view, fills message and username, and converts
 * the UTC "created_at" stamp to relative text with getTimeString. It then loads the "photo" URL
 * through Glide or falls back to the default image. Equality with another row of this class
 * depends only on the "muid" value, ignoring case.
 */
package com.zalmetor.matchmarket;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zalmetor.Item;
import com.zalmetor.R;
import com.zalmetor.helper.Helper;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class MatchWallChatUserListItem implements Item
{
	/**
	 * Public so the blocked-row class can read this row's "muid" entry in its own equals.
	 */
	public HashMap<String, String> map;
	private final Context context;
	
	class ViewHolder
	{
	    TextView txtcurrenttime;
		TextView txtusername;
		TextView txtmessage;
		CircleImageView imgmemberphoto;
	}
	public MatchWallChatUserListItem(HashMap<String, String> map, Context context)
	{
		this.map  = map;
		this.context = context;
	}
	/**
	 * Reassigned on every getView call to the holder of the row being bound.
	 */
	ViewHolder holder=null;
	
	@Override
	public int getViewType() 
	{
		// Ordinal of the ordinary chat-row constant, distinct from the blocked-row constant used
		// with the error layout.
		return Helper.RowType.MATCH_WALL_CHAT_USER_LIST_ITEM.ordinal();
	}

	@Override
	public View getView(LayoutInflater inflater, View convertView) 
	{
		
		// Only a fresh inflation creates a holder; a reused view carries its holder as a tag, set
		// below, so the view lookups run once per view.
		if(convertView == null)
		{
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.wall_match_chat_user_listitem, null);
			holder.txtcurrenttime = (TextView) convertView.findViewById(R.id.txtuser_currenttime);
			holder.txtusername = (TextView)convertView.findViewById(R.id.txtmatchwall_username_listitem);
			holder.txtmessage = (TextView) convertView.findViewById(R.id.txtmatchwall_usermsg_listitem);
			holder.imgmemberphoto = (CircleImageView) convertView.findViewById(R.id.img_matchwall_users_profileimage);
			/************  Set holder with LayoutInflater ************/
			convertView.setTag(holder);
		}
		
		else
		holder = (ViewHolder)convertView.getTag();
		
		String M_wallchat_created_at =  map.get("created_at");
		String M_wallchat_message =  map.get("message");
		String M_wallchat_user_name =  map.get("username");
		String M_wallchat_user_photo =  map.get("photo");
		
		// The trailing Z is matched literally, so the zone is forced to UTC to read the stamp as
		// UTC time.
		SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		 inputFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		Date parsedDate;
		try {
			parsedDate = inputFormat.parse(M_wallchat_created_at);
			long current_time = System.currentTimeMillis();
			long created_time = parsedDate.getTime();
			long difference_time = current_time - created_time;
			
			String formattedDateInString = getTimeString(difference_time);
			
			holder.txtcurrenttime.setText(formattedDateInString);
			
			
		} catch (ParseException e) {
			
			// A malformed stamp leaves the time view as it was, so a reused view can keep an older
			// row's text.
			e.printStackTrace();
		}
		
	
		holder.txtmessage.setText(M_wallchat_message);
		holder.txtusername.setText(M_wallchat_user_name);
	
		  // An empty photo string skips Glide and shows the default drawable directly; for a
		  // non-empty URL the same drawable is the placeholder while Glide loads.
		  if(!M_wallchat_user_photo.equals(""))
	            {
	                Glide.with(context).load(M_wallchat_user_photo).placeholder(R.drawable.user_default_image)
	                .into(holder.imgmemberphoto);
	            }
	            else
	            {
	            	holder.imgmemberphoto.setImageResource(R.drawable.user_default_image);
	            }
		
		
		return convertView;
	}
	@Override
	public boolean isEnabled(int position)
	{
		return false;
	}
	
	@Override
	public boolean equals(Object o) 
    {
	    // Anything that is not this class, including null, is unequal; otherwise the "muid" values
	    // decide, ignoring case.
	    if(!(o instanceof MatchWallChatUserListItem))return false;
	    return (((MatchWallChatUserListItem)o).map.get("muid").equalsIgnoreCase(map.get("muid")));
    }
	
	/**
	 * take difference in ms and return time ago from now
	 */
	  String getTimeString(long difference_time)
	{
	    // Same brackets as the blocked row: ninety seconds is under 120 and gives "1 min ago"; 45
	    // minutes gives "45 min ago"; 40 days is 57600 minutes, between 44640 and 87840, giving "1
	    // month ago"; 100 days, 144000 minutes, is under 365.25*1440 = 525960 and gives
	    // 144000/43200 = 3 "months".
	    long seconds = TimeUnit.MILLISECONDS.toSeconds(difference_time);
		long minutes = TimeUnit.MILLISECONDS.toMinutes(difference_time);
		String time = null;
		if(seconds<5) time = "just now";
		else if(seconds<60)time = "30 sec ago";
		else if(seconds<120)time = "1 min ago";
		else if(minutes<60)time = minutes +" min ago";
		else if(minutes<120)time="1 hour ago";
		else if(minutes<1440){int hrs = (int) Math.floor(minutes/60);time=hrs+" hrs ago";}
		else if(minutes<2880)time = "1 day ago";
		else if(minutes<10080){int day = (int) Math.floor(minutes/1440);time=day+" days ago";}
		else if(minutes<20160)time = "1 week ago";
		else if(minutes<44640){int week = (int) Math.floor(minutes/10080);time=week+" weeks ago";}
		else if(minutes<87840)time = "1 month ago";
		else if(minutes<(365.25*1440)){int month = (int) Math.floor(minutes/43200);time=month+" months";}
		else if(minutes<1052640)time = "1 year ago";
		else {int year = (int) Math.floor(minutes/525600);time=year+" year ago";}
		return time;
	}
}
