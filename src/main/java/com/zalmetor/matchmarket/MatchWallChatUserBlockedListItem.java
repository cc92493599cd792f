/*
 * Builds the list row shown for a blocked wall chat message from a map of string fields. getView
 * inflates or reuses the error-message layout and turns the UTC "created_at" stamp into relative
 * text through getTimeString. It shows the blocking reason or a default notice, and always sets
 * the default profile image instead of loading a photo. Rows of this class compare equal by their
 * "muid" value, ignoring case.
 */
package com.zalmetor.matchmarket;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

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

public class MatchWallChatUserBlockedListItem implements Item
{
	/**
	 * Row data keyed by server field names: getView reads "created_at", "username" and
	 * "blocking_reason", and equals reads "muid".
	 */
	HashMap<String, String> map;
	private final Context context;
	
	class ViewHolder
	{
	    TextView txtcurrenttime;
		TextView txtusername;
		TextView txtmessage;
		CircleImageView imgmemberphoto;
	}
	public MatchWallChatUserBlockedListItem(HashMap<String, String> map, Context context)
	{
		this.map  = map;
		this.context = context;
	}
	/**
	 * Holder of the row being bound, replaced on each getView call.
	 */
	ViewHolder holder=null;
	
	@Override
	public int getViewType() 
	{
		// The enum ordinal is the number reported as this row's view type; it is the error-item
		// constant, which goes with the separate error layout inflated below.
		return Helper.RowType.MATCH_WALL_CHAT_USER_ERROR_LIST_ITEM.ordinal();
	}

	@Override
	public View getView(LayoutInflater inflater, View convertView) 
	{
		
		holder = new ViewHolder();
		// A null convertView means nothing can be reused, so the layout is inflated, its views are
		// looked up once and stored as the tag; otherwise the stored holder replaces the fresh one
		// made above.
		if(convertView == null)
		{
			convertView = inflater.inflate(R.layout.wall_match_chat_error_message_listitems, null);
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
		String blocking_reason =  map.get("blocking_reason");
		
		
		// The pattern matches the trailing Z literally, so the zone is set to UTC explicitly to
		// read the stamp as UTC time.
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
			
			// On a parse failure the time view keeps whatever text it already had, which on a
			// reused view is an earlier row's time.
			e.printStackTrace();
		}
		
		
		Log.e("123546",blocking_reason);
		
		// Only the four-letter string "null" gets the default notice; any other value, including
		// an empty string, is shown as given.
		if("null".equals(blocking_reason)){
			
			holder.txtmessage.setText("This message has been blocked ");
		}else{
			holder.txtmessage.setText(blocking_reason);
		}
		
		holder.txtusername.setText(M_wallchat_user_name);
		// Blocked rows never show the sender's photo.
		holder.imgmemberphoto.setImageResource(R.drawable.user_default_image);
		
		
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
	    if(o == null)return false;
	    // Rows are matched on "muid" ignoring case, so items holding "AB1" and "ab1" count as
	    // equal.
	    if(o instanceof MatchWallChatUserBlockedListItem)return (((MatchWallChatUserBlockedListItem)o).map.get("muid").equalsIgnoreCase(map.get("muid")));
	    return (((MatchWallChatUserListItem)o).map.get("muid").equalsIgnoreCase(map.get("muid")));
    }
	
	/**
	 * take difference in ms and return time ago from now
	 */
	  String getTimeString(long difference_time)
	{
	    // Takes the first bracket the difference falls below, checking seconds and then minutes in
	    // increasing order; integer division already truncates, so Math.floor changes nothing. For
	    // three hours, minutes is 180, which is under 1440, giving 180/60 = 3 and "3 hrs ago"; ten
	    // days is 14400 minutes, under 20160, giving "1 week ago". A negative difference, from a
	    // stamp ahead of the device clock, is under 5 seconds and reads "just now".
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
