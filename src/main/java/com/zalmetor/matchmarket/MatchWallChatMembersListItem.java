/*
 * Shows one chat message row with the member's photo, name, message text and the time since the
 * message was created. getView parses the UTC created_at value and passes the elapsed milliseconds
 * to getTimeString, which turns them into labels from "just now" up to years. The photo is loaded
 * through Glide when its URL is non-empty. equals treats two rows as the same member when their
 * "muid" values match, ignoring case.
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

public class MatchWallChatMembersListItem implements Item {


    public MatchWallChatMembersListItem(HashMap<String, String> map, Context context) {
        this.map = map;
        this.context = context;
    }
    /**
     * Public so that other row classes can read it; equals here reads muid from it on both sides.
     */
    public HashMap<String, String> map;
    private final Context context;
    /**
     * Shared by every bind of this item; each getView replaces it with the new or recycled holder.
     */
    ViewHolder holder = null;


    @Override
    public int getViewType() {
        return Helper.RowType.MATCH_WALL_CHAT_MEMBERS_LIST_ITEM.ordinal();
    }



    class ViewHolder {
        CircleImageView imgmemberphoto;
        TextView txtusername;
        TextView txtmessage;
        TextView txtcurrenttime;

    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView) {
        // The holder is built and tagged only on first inflation; a recycled view returns its
        // holder through getTag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.wall_match_chat_members_listitem, null);
            holder.txtcurrenttime = (TextView) convertView.findViewById(R.id.txtmembers_currenttime);
            holder.txtusername = (TextView) convertView.findViewById(R.id.txtmatchwall_membername_listitem);
            holder.txtmessage = (TextView) convertView.findViewById(R.id.txtmatchwall_membermsg_listitem);
            holder.imgmemberphoto = (CircleImageView) convertView.findViewById(R.id.img_matchwall_members_profileimage);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        String created_at = map.get("created_at");
        String message = map.get("message");
        String username = map.get("username");
        String photo = map.get("photo");

        // created_at is UTC. On a parse failure the stack trace is printed, and the time text
        // is cleared.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            Date myDate = sdf.parse(created_at);

            long current_time = System.currentTimeMillis();
            long created_time = myDate.getTime();
            // A future created_at makes this negative, which falls into the "just now" label.
            long difference_time = current_time - created_time;
            String  formattedDateInString = getTimeString(difference_time);

            holder.txtcurrenttime.setText(formattedDateInString);
        }
        catch (ParseException e) {
            e.printStackTrace();
            holder.txtcurrenttime.setText("");
        }

        holder.txtmessage.setText(message);
       holder.txtusername.setText(username);
        // An empty photo string sets the default drawable directly; otherwise Glide shows that
        // drawable as a placeholder while the URL loads.
        if (!photo.equals("")) {
            Glide.with(context).load(photo).placeholder(R.drawable.user_default_image).into(holder.imgmemberphoto);
        }
        else {
            holder.imgmemberphoto.setImageResource(R.drawable.user_default_image);
        }



        return convertView;
    }

    @Override
    public boolean equals(Object obj)
    {
        // A null argument is unequal; any other object is cast to this class, and the two muid
        // values are compared ignoring case.
        if(obj == null)
            return false;
        else
        {
            MatchWallChatMembersListItem l = (MatchWallChatMembersListItem)obj;
            String id1 = l.map.get("muid");
            String id2 = map.get("muid");
            return id1.equalsIgnoreCase(id2);
        }
    }

/**
 * Picks the label by testing seconds (day) and then minutes (minute) against rising thresholds.
 * For example, 45 s gives "30 sec ago", 150 s gives "2 min ago" and 90 minutes gives "1 hour ago".
 */
String getTimeString( long difference_time) {
    long day = TimeUnit.MILLISECONDS.toSeconds(difference_time);

    long minute = TimeUnit.MILLISECONDS.toMinutes(difference_time);



    String time_string;
    int x;
    if (day < 5) {
        time_string = "just now";
    } else if (day < 60) {
        time_string = "30 sec ago";
    } else if (day < 120) {
        time_string = "1 min ago";
    } else if (minute < 60) {
        time_string = "" + minute +" min ago";
    } else if (minute < 120) // 60x2 = 120
    {
        time_string = "1 hour ago";
    } else if (minute < 1440) // 60x24 = 1440
    {
        // Long division truncates, so 200 minutes gives 3 and "3 hrs ago"; the floor call changes
        // nothing.
        x = (int) Math.floor(minute / 60);
        time_string = x +" hrs ago";
    } else if (minute < 2880) // 1440x2 = 2880
    {
        time_string = "1 day ago";
    } else if (minute < 10080) // 1440x7 = 10080
    {
        // Counts whole days, e.g. 5000 minutes gives 3 and "3 days ago".
        x = (int) Math.floor(minute / 1440);
        time_string = x +" days ago";

    } else if (minute < 20160) // 10080x2 = 20160
    {
        time_string = "1 week ago";
    } else if (minute < 44640) // 1440x31 = 44640
    {
        // Counts whole weeks, e.g. 30000 minutes gives 2 and "2 weeks ago".
        x = (int) Math.floor(minute / 10080);
        time_string = x +" weeks ago";
    } else if (minute < 87840) // 1440x61 = 87840
    {
        time_string = "1 month ago";
    } else if (minute < 525960) // 1440x365.25 = 525960
    {
        // Counts 30-day months, e.g. 100000 minutes gives 2 and "2 months".
        x = (int) Math.floor(minute / 43200);
        time_string = x +" months";
    } else if (minute < 1052640) // 1440x731 = 1052640
    {
        time_string = "1 year ago";
    } else {
        // Counts 365-day years, e.g. 1100000 minutes gives 2 and "2 year ago".
        x = (int) Math.floor(minute / 525600);
        time_string = x +" year ago";
    }

    return time_string;
    }
}
