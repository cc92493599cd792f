/*
 * Builds a list row for one tournament from a map of string fields, using a cached ViewHolder for
 * recycled rows. The row shows the tournament period from start and end times converted from UTC
 * to local time, the title, and a photo loaded by Glide. Its status label comes from play_status,
 * with upcoming tournaments showing either their local start time or a fallback text. The row's
 * view id is set to the numeric tournament id. A click hint appears only when currentactivity is
 * 0.
 */
package com.zalmetor.tournaments;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zalmetor.Item;
import com.zalmetor.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class TournamentListItem implements Item {
    HashMap<String, String> map;
    /**
     * Only the value 0 is distinguished: it shows the click hint, and any other value hides it.
     */
    int currentactivity;
    Context context;
    CountDownTimer timer;

    public TournamentListItem(HashMap<String, String> map, Context context,
                              int currentactivity) {
        this.map = map;
        this.context = context;
        this.currentactivity = currentactivity;
    }

    @Override
    public int getViewType() {
        // The ordinal comes from TournamentCustomadapter.RowType, while getView casts recycled
        // tags to this class's ViewHolder.
        return TournamentCustomadapter.RowType.MAIN_TOURNAMENT_LIST_ITEM
                .ordinal();
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView) {
        View view;
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();

            view = inflater.inflate(R.layout.tournament_listitem_layout, null);

            holder.txttournament_period = (TextView) view
                    .findViewById(R.id.txt_tournament_period);
            holder.txttournament_title = (TextView) view
                    .findViewById(R.id.txt_tournament_title);
            holder.txttournament_playstatus = (TextView) view
                    .findViewById(R.id.txt_tournament_play_status);
            holder.txttournament_click_listener = (TextView) view
                    .findViewById(R.id.txt_tournament_click_to_go_inmatchdetails);

            holder.imgIcon = (ImageView) view
                    .findViewById(R.id.img_tournament_photo);

            view.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
            view = convertView;
        }

        if (currentactivity == 0) {
            holder.txttournament_click_listener.setVisibility(View.VISIBLE);
        } else {
            holder.txttournament_click_listener.setVisibility(View.GONE);
        }

        String T_id = map.get("tournament_id");
        String T_title = map.get("title");
        String T_play_status = map.get("play_status");
        String T_start_time = map.get("start_time");
        String T_end_time = map.get("end_time");
        String T_photo_url = map.get("photo");

        // Each bound goes through dateConverter, whose output ends with a space, so the text reads
        // start, space, dash, space, end. An unparsable bound becomes empty, leaving that side
        // blank.
        holder.txttournament_period.setText(dateConverter(T_start_time) + "- "
                + dateConverter(T_end_time));
        holder.txttournament_title.setText(T_title);

        Glide.with(context)
                .load(T_photo_url)
                .placeholder(R.drawable.match_placeholder)
                .into(holder.imgIcon);

        // The tournament id must be a decimal integer string, or parseInt throws a
        // NumberFormatException; the id is stored on the recycled view itself.
        view.setId(Integer.parseInt(T_id));

        // The status codes abandoned, in_play, upcoming and concluded each map to their own label,
        // and only upcoming looks at the start time.
        if (T_play_status.equals("abandoned")) {
            holder.txttournament_playstatus.setText("Tournament Abandoned");
        } else if (T_play_status.equals("in_play")) {
            holder.txttournament_playstatus.setText("Ongoing");
        } else if (T_play_status.equals("upcoming")) {

            if (!T_start_time.equals("")) {

                try {
                    Log.i("Received DDate ", " dateToFormat " + T_start_time);
                    SimpleDateFormat inputFormat = new SimpleDateFormat(
                            "yyyy-MM-dd'T'HH:mm:ss'Z'");
                    inputFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                    Date parsedDate = inputFormat.parse(T_start_time);
                    Log.i("ConvertDateToUTC ", "Parsed Date " + parsedDate);
                    SimpleDateFormat outputFmt = new SimpleDateFormat(
                            "dd MMM, hh:mm a ");
                    outputFmt.setTimeZone(TimeZone.getDefault());
                    Log.i("ConvertDateToUTC ",
                            "Date " + outputFmt.format(parsedDate));
                    String formattedDateInString = outputFmt.format(parsedDate);

                    long difftime;

                    long start_time = parsedDate.getTime();
                    long currenttime = System.currentTimeMillis();

                    // Seconds from now until the start; for example, two days ahead gives 172800,
                    // which is over hrs24 (86400).
                    difftime = (start_time - currenttime);
                    difftime = TimeUnit.MILLISECONDS.toSeconds(difftime);
                    long hrs3600 = 60 * 60;
                    long hrs24 = 24 * hrs3600;
                    Log.i("Diff ", "" + difftime + " " + hrs24);
                    // A start time that is now or past reads Starting Soon; the two later branches
                    // show the same local time string.
                    if (difftime <= 0) {
                        holder.txttournament_playstatus
                                .setText("Starting Soon");
                    } else if (difftime < hrs24) {
                        holder.txttournament_playstatus.setText(""
                                + formattedDateInString);

                    } else {
                        holder.txttournament_playstatus.setText(""
                                + formattedDateInString);
                    }

                } catch (ParseException e) {
                    e.printStackTrace();
                    // A start time that fails to parse falls back to the same Upcoming label as an
                    // empty one.
                    holder.txttournament_playstatus.setText("Upcoming");
                }
            } else {
                holder.txttournament_playstatus.setText("Upcoming");
            }
        } else if (T_play_status.equals("concluded")) {
            holder.txttournament_playstatus.setText("Concluded");
        }

        return view;

    }

    @Override
    public boolean isEnabled(int position) {
        // Reports the row as enabled for every position.
        return true;
    }

    class ViewHolder {
        TextView txttournament_period, txttournament_title,
                txttournament_playstatus, txttournament_click_listener;
        ImageView imgIcon;
    }

    /**
     * Parses a UTC timestamp in the yyyy-MM-dd'T'HH:mm:ss'Z' form and returns it in the device
     * zone as day, month, 12-hour time and AM/PM marker with a trailing space. It returns an empty
     * string when parsing fails. New formatter instances are made per call, so calls share no
     * formatter state.
     */
    public static String dateConverter(String datetoformat) {
        String formattedDateInString = "";
        try {

            SimpleDateFormat inputFormat = new SimpleDateFormat(
                    "yyyy-MM-dd'T'HH:mm:ss'Z'");
            inputFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date parsedDate = inputFormat.parse(datetoformat);
            Log.i("ConvertDateToUTC ", "Parsed Date " + parsedDate);
            SimpleDateFormat outputFmt = new SimpleDateFormat(
                    "dd MMM, hh:mm a ");
            outputFmt.setTimeZone(TimeZone.getDefault());
            Log.i("ConvertDateToUTC ", "Date " + outputFmt.format(parsedDate));
            formattedDateInString = outputFmt.format(parsedDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return formattedDateInString;
    }
}
