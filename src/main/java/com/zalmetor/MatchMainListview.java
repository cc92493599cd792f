/*
 * Builds one row of a match list from a map of string fields describing a cricket or football
 * match. getView inflates a fresh row on each call and caches its child views in a ViewHolder tag.
 * It then sets the premium, gift and commentary badges, followed by the title, venue, teams and
 * photo. Last, it fills one status area chosen from score data and play status: a live score, an
 * abandoned or concluded notice, a countdown or date for upcoming matches, or a start time or
 * in-play label. The gift button calls show, which opens GiftsAndWinnersActivity for this row's
 * match_id.
 */
package com.zalmetor;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.iwgang.countdownview.CountdownView;

import com.bumptech.glide.Glide;
import com.zalmetor.helper.Helper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class MatchMainListview implements Item {
    /**
     * getView calls equals on many of these values without a null check, including play_status,
     * sequence_string, event_type, the batting, bowling and football fields, score_status and
     * half. Those keys must therefore map to strings, which may be empty.
     */
    HashMap<String, String> map;
    Context context;
    /**
     * A value of 0 shows the click-to-open-details label; any other value hides it.
     */
    int currentactivity;

    public MatchMainListview(HashMap<String, String> map, Context context, int currentactivity) {
        this.map = map;
        this.context = context;
        this.currentactivity = currentactivity;
    }

    @Override
    public int getViewType() {
        return Helper.RowType.MAIN_LIST_ITEM.ordinal();
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView) {
        ViewHolder holder;
        View view;

        // A new view is inflated on every call and convertView is ignored, so the holder stored
        // with setTag is written here but never read back.
        holder = new ViewHolder();
        view = inflater.inflate(R.layout.home_match_list_item, null);
        holder.txttournament_title = (TextView) view.findViewById(R.id.txt_cricc_tournament);
        holder.txttournament_venue = (TextView) view.findViewById(R.id.txt_cricc_match_venue);
        holder.txttournament_team1 = (TextView) view.findViewById(R.id.txt_cricc_opponent1);
        holder.txttournament_opponent = (TextView) view.findViewById(R.id.txt_cricc_opponentvs);
        holder.txttournament_team2 = (TextView) view.findViewById(R.id.txt_cricc_opponent2);
        holder.txttournament_status_team1 = (TextView) view.findViewById(R.id.txt_cricc_status_team1);
        holder.txttournament_status_team2 = (TextView) view.findViewById(R.id.txt_cricc_status_team2);
        holder.txttournament_status_team_score = (TextView) view.findViewById(R.id.txt_cricc_team_score_status);
        holder.imgIcon = (ImageView) view.findViewById(R.id.img_cricc_photo);
        holder.txttournament_match_click_listener = (TextView) view.findViewById(R.id.txt_cricc_click_to_go_inmatchdetails);
        holder.countdown = (CountdownView) view.findViewById(R.id.countdown);
        holder.matchText = (TextView) view.findViewById(R.id.matchText);
        holder.proMatchImage = (ImageView) view.findViewById(R.id.proMatchImage);
        holder.proLeagueBalLayout = (RelativeLayout) view.findViewById(R.id.proLeagueBalLayout);
        holder.txt_balance_view_amount = (TextView) view.findViewById(R.id.txt_balance_view_amount);
        holder.txt_match_market_view_advance_commentry = (TextView) view.findViewById(R.id.txt_match_market_view_advance_commentry);
        holder.showGiftsButton = (ImageView) view.findViewById(R.id.showGiftsButton);
        view.setTag(holder);


        if (currentactivity == 0) {
            holder.txttournament_match_click_listener.setVisibility(View.VISIBLE);
        } else {
            holder.txttournament_match_click_listener.setVisibility(View.GONE);
        }

        // All three status lines start hidden, and later branches reveal only the lines that have
        // content.
        holder.txttournament_status_team1.setVisibility(View.GONE);
        holder.txttournament_status_team2.setVisibility(View.GONE);
        holder.txttournament_status_team_score.setVisibility(View.GONE);


        String m_play_status = map.get("play_status");
        String m_start_time = map.get("start_time");

        String m_team1 = map.get("team1");
        String m_team2 = map.get("team2");

        String event_type = map.get("event_type");

        String m_batteam_name = map.get("batteamname");
        String m_batteam_desc = map.get("batteamdesc");
        String m_bwlteam_name = map.get("bwlteamname");
        String m_bwlteam_desc = map.get("bwlteamdesc");

        String m_football_team1_name = map.get("football_team1");
        String m_football_team2_name = map.get("football_team2");
        String m_football_team1_goal = map.get("team1_goals");
        String m_football_team2_goal = map.get("team2_goals");
        String m_football_half_status = map.get("half");
        String m_football_minutes = map.get("minutes");

        String m_score_status = map.get("score_status");

        String m_photo_url = map.get("photo");
        String m_tournament_title = map.get("tournament_name");
        String m_sequense_string = map.get("sequence_string");

        String m_venue = map.get("venue");


        String pro_event_coins = map.get("pro_event_subscription_coins");
        String pro_event_subscribed = map.get("pro_event_subscribed");
        String is_subscribed = map.get("advance_commentary_subscribed");
        String tipRoomAvailableCount = map.get("tip_rooms_available_count");
        String tipRoomSubscribedCount = map.get("tip_rooms_subscribed_count");
        String is_premium = map.get("is_premium");
        String is_pro_event_gifts_available = map.get("is_pro_event_gift_available");


        // For premium rows, the tip room count fills the banner. If pro_event_subscribed is
        // present and is anything other than false, the coin amount then replaces the balance text
        // set from the subscribed count.
        if (is_premium != null && is_premium.equalsIgnoreCase("true")) {
            if (tipRoomAvailableCount != null) {
                holder.proLeagueBalLayout.setVisibility(View.VISIBLE);
                holder.txt_match_market_view_advance_commentry.setText(tipRoomAvailableCount + " Tip Rooms Available");
                if (tipRoomSubscribedCount != null) {
                    holder.txt_balance_view_amount.setText("Subscribed " + tipRoomSubscribedCount);

                }

            }
            if (pro_event_subscribed != null) {
                if (!(pro_event_subscribed.equalsIgnoreCase("false"))) {
                    holder.proLeagueBalLayout.setVisibility(View.VISIBLE);
                    holder.txt_balance_view_amount.setText(pro_event_coins);
                    Log.e("balance", "" + pro_event_coins);
                }
            }
        } else {
            // The banner is hidden for rows that are not premium, although the advance commentary
            // check below can make it visible again.
            holder.proLeagueBalLayout.setVisibility(View.GONE);
        }


        // The gift button appears only for a case-insensitive true; a missing key or any other
        // value hides it.
        if (is_pro_event_gifts_available != null) {
            if (is_pro_event_gifts_available.equalsIgnoreCase("true")) {
                holder.showGiftsButton.setVisibility(View.VISIBLE);
            } else {
                holder.showGiftsButton.setVisibility(View.GONE);
            }
        } else {
            holder.showGiftsButton.setVisibility(View.GONE);
        }


        // This check runs after the premium block. A true value replaces the banner texts with the
        // commentary labels, and false hides the banner even for premium rows; a missing key
        // leaves the earlier state as it was.
        if (is_subscribed != null) {
            if (is_subscribed.equalsIgnoreCase("true")) {
                holder.proLeagueBalLayout.setVisibility(View.VISIBLE);
                holder.txt_match_market_view_advance_commentry.setText("Advance Commentary ");
                holder.txt_balance_view_amount.setText("View  ");
            } else {
                holder.proMatchImage.setVisibility(View.GONE);
                holder.proLeagueBalLayout.setVisibility(View.GONE);
            }
        }

        // Both branches reveal the first status line. A non-empty sequence string is prefixed to
        // the title, so sequence A and tournament B give "A , B".
        if (m_sequense_string.equals("")) {
            holder.txttournament_status_team1.setVisibility(View.VISIBLE);
            holder.txttournament_title.setText(m_tournament_title);
        } else {
            holder.txttournament_status_team1.setVisibility(View.VISIBLE);
            holder.txttournament_title.setText(m_sequense_string + " , " + m_tournament_title);
        }

        // The full map is attached to the title view, so the match fields can be read back from
        // that view.
        holder.txttournament_title.setTag(map);
        holder.txttournament_venue.setText(m_venue);
        holder.txttournament_team1.setText(m_team1);
        holder.txttournament_team2.setText(m_team2);

        // Glide loads the photo asynchronously and shows the placeholder drawable until the image
        // is ready.
        Glide.with(context).load(m_photo_url).placeholder(R.drawable.match_placeholder).into(holder.imgIcon);

        // Score details are shown only when the match has any cricket or football score data
        if (!(m_batteam_desc.equals("") && m_batteam_name.equals("") && m_bwlteam_desc.equals("") && m_bwlteam_name.equals("") && m_score_status.equals("") && (event_type.equalsIgnoreCase("cricket") || event_type.equals("")))
                &&
                !(m_football_team1_goal.equals("") && m_football_team1_name.equals("") && event_type.equalsIgnoreCase("football"))) {
            // This branch is entered when any cricket field or the score status is non-empty, or
            // when the event type is neither cricket nor empty. A football row with an empty team1
            // name and empty team1 goals is excluded. An upcoming match with score data lands
            // here, so its countdown is never started.
            if (!m_play_status.equals("upcoming")) {
                holder.txttournament_status_team1.setVisibility(View.VISIBLE);
                holder.countdown.setVisibility(View.GONE);
                holder.matchText.setVisibility(View.GONE);
            }

            // An empty event type is handled as cricket. Each line appears only when its
            // description or score text is non-empty; for example, batting name A with description
            // 120/3 shows "A 120/3".
            if ((event_type != null && event_type.equalsIgnoreCase("cricket")) || event_type.equals("")) {
                holder.txttournament_status_team1.setText(m_batteam_name + " " + m_batteam_desc);
                holder.txttournament_status_team2.setText(m_bwlteam_name + " " + m_bwlteam_desc);
                holder.txttournament_status_team_score.setText(m_score_status);

                if (!(m_bwlteam_desc.equals("")))
                    holder.txttournament_status_team2.setVisibility(View.VISIBLE);
                if (!(m_score_status.equals("")))
                    holder.txttournament_status_team_score.setVisibility(View.VISIBLE);
                if (!(m_batteam_desc.equals("")))
                    holder.txttournament_status_team1.setVisibility(View.VISIBLE);
            } else if (event_type != null && event_type.equalsIgnoreCase("football")) {
                // The whole score goes on one line as name, goals, dash, goals, name; for example,
                // A with 2 goals and B with 1 goal gives "A 2 - 1 B".
                holder.txttournament_status_team1
                        .setText(m_football_team1_name
                                + " "
                                + m_football_team1_goal
                                + " "
                                + "-"
                                + " "
                                + m_football_team2_goal
                                + " "
                                + m_football_team2_name);
                // Each half code maps to a label. First half, second half and both extra times
                // append the minute and an apostrophe, so second with 67 gives "Second half ,
                // 67'". An unlisted non-empty code leaves the line's text untouched but still
                // makes it visible below.
                if (m_football_half_status.equals("penalties")){
                    holder.txttournament_status_team2.setText("Penalties");
                }else if (m_football_half_status.equals("fulltime")){
                    holder.txttournament_status_team2.setText("Fulltime");
                }else if (m_football_half_status.equals("halftime")){
                    holder.txttournament_status_team2.setText("Halftime");
                }else if (m_football_half_status.equals("second")){
                    holder.txttournament_status_team2.setText("Second half , "
                            + m_football_minutes + "'");
                }else if (m_football_half_status.equals("first")){
                    holder.txttournament_status_team2.setText("First half , "
                            + m_football_minutes + "'");
                }else if (m_football_half_status.equals("starting_soon")){
                    holder.txttournament_status_team2.setText("Starting Soon");
                }else if (m_football_half_status.equals("extra_time_1")){
                    holder.txttournament_status_team2.setText("Extra Time 1 , "
                            + m_football_minutes + "'");
                }else if (m_football_half_status.equals("extra_time_2")){
                    holder.txttournament_status_team2.setText("Extra Time 2 , "
                            + m_football_minutes + "'");
                }else if (m_football_half_status.equals("end_of_extra_time_1")){
                    holder.txttournament_status_team2.setText("End of Extra Time 1");
                }else if (m_football_half_status.equals("end_of_extra_time_2")){
                    holder.txttournament_status_team2.setText("End of Extra Time 2");
                }else if (m_football_half_status.equals("end")){
                    holder.txttournament_status_team2.setText("");
                    // Clearing the status code as well as the text keeps the second line hidden by
                    // the visibility check below.
                    m_football_half_status = "";
                }
                holder.txttournament_status_team_score.setText(m_score_status);
                if (!(m_football_half_status.equals("")))
                    holder.txttournament_status_team2.setVisibility(View.VISIBLE);
                if (!(m_score_status.equals(""))) {
                    holder.txttournament_status_team_score.setVisibility(View.VISIBLE);
                }
                if (!(m_football_team1_name.equals("")))
                    holder.txttournament_status_team1.setVisibility(View.VISIBLE);
            }
        }

        else if (m_play_status.equalsIgnoreCase("abandoned") ||
                m_play_status.equalsIgnoreCase("concluded")) {
            // This branch is reached only when no score data qualified. The notice goes on the
            // first status line, which the title step has already made visible.
            if (m_play_status.equalsIgnoreCase("abandoned")) {
                holder.txttournament_status_team1.setText("Match abandoned");
            } else {
                holder.txttournament_status_team1.setText("Match concluded");
            }
        } else if (m_play_status.equals("upcoming")) {
            // For an upcoming match without score data, the countdown and its label take the place
            // of the first status line.
            holder.txttournament_status_team1.setVisibility(View.GONE);
            holder.countdown.setVisibility(View.VISIBLE);
            holder.matchText.setVisibility(View.VISIBLE);
            // The start time is parsed as UTC with a literal Z. If parsing fails, the countdown
            // and label are hidden and the first status line stays hidden.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date date = null;
            try {
                date = dateFormat.parse(m_start_time);
            } catch (ParseException e) {
                e.printStackTrace();
                holder.countdown.setVisibility(View.GONE);
                holder.matchText.setVisibility(View.GONE);
            }
            if (date != null) {
            Log.i("ConvertDateToUTC ", "Parsed Date " + date);

            // The output shows day, month and 12-hour time in the device's default time zone.
            SimpleDateFormat outputFmt = new SimpleDateFormat("dd MMM, hh:mm a ");
            outputFmt.setTimeZone(TimeZone.getDefault());
            Log.i("ConvertDateToUTC ", "Date " + outputFmt.format(date));
            String formattedTime = outputFmt.format(date);

            long start_time = date.getTime();
            long currenttime = System.currentTimeMillis();
            long difftime = start_time - currenttime;
            // Countdown only for matches starting within the next 24 hours
            if (difftime < (24 * 60 * 60 * 1000)) {
                // A start time that has already passed gives a negative difference, which also
                // takes this branch and is passed to start unchanged.
                holder.countdown.start(difftime);
            } else {
                // At 24 hours or more away (86,400,000 ms), the formatted local date and time
                // replace the countdown on the first status line.
                holder.countdown.setVisibility(View.GONE);
                holder.matchText.setVisibility(View.GONE);
                holder.txttournament_status_team1.setVisibility(View.VISIBLE);
                holder.txttournament_status_team1.setText(formattedTime);
            }
            }

        } else {
            // This fallback covers other statuses without score data and compares the start time
            // with the current time; an empty start time leaves the status lines as they were.
            if (!(m_start_time.equals(""))) {

                try {
                    Log.i("Received Date ", " dateToFormat " + m_start_time);

                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
                    dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                    Date date = dateFormat.parse(m_start_time);
                    Log.i("ConvertDateToUTC ", "Parsed Date " + date);

                    SimpleDateFormat outputFmt = new SimpleDateFormat("dd MMM, hh:mm a ");
                    outputFmt.setTimeZone(TimeZone.getDefault());
                    Log.i("ConvertDateToUTC ", "Date " + outputFmt.format(date));
                    String formattedTime = outputFmt.format(date);

                    long start_time = date.getTime();
                    long currenttime1 = System.currentTimeMillis();

                    long difftime = start_time - currenttime1;
                    // The difference is truncated to whole seconds, so the thresholds below are in
                    // seconds; a start 90 minutes ahead gives 5400.
                    difftime = TimeUnit.MILLISECONDS.toSeconds(difftime);
                    long hrs24 = 24 * 60 * 60;
                    Log.i("Diff ", difftime + " " + (hrs24));
                    // A start time that has been reached or passed shows the in-play string
                    // resource.
                    if (difftime <= 0) {
                        holder.txttournament_status_team1.setVisibility(View.VISIBLE);
                        holder.txttournament_status_team1.setText(R.string.match_inplay);

                    } else if (difftime < (24 * 60 * 60)) {

                        // Under 24 hours (86,400 s), the formatted local start time is shown.
                        holder.txttournament_status_team1.setText("" + formattedTime);
                        holder.txttournament_status_team1.setVisibility(View.VISIBLE);

                    } else if (difftime > (24 * 60 * 60)) {

                        // A difference of exactly 86,400 seconds matches neither branch, so the
                        // first line keeps its earlier text and visibility.
                        holder.txttournament_status_team1.setText("" + formattedTime);
                        holder.txttournament_status_team1.setVisibility(View.VISIBLE);
                    }
                } catch (ParseException e) {

                    // If parsing fails, the status line keeps whatever state the earlier steps
                    // left.
                    e.printStackTrace();

                }
            }
        }


        // The listener is set on each new row and calls show on this item, so a tap opens the
        // gifts for this row's own match.
        holder.showGiftsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show();
            }
        });


        return view;
    }

    class ViewHolder {

        /**
         * These fields cache the row's child views; they are filled once, right after inflation in
         * getView.
         */
        TextView txttournament_title, txttournament_venue, txttournament_match_click_listener, txttournament_team1, txttournament_opponent, txttournament_team2,
                txttournament_status_team1, txttournament_status_team2, txttournament_status_team_score, txt_balance_view_amount, txt_match_market_view_advance_commentry;
        ImageView imgIcon, proMatchImage, showGiftsButton;
        RelativeLayout proLeagueBalLayout;
        CountdownView countdown;
        TextView matchText;


    }

    @Override
    public boolean isEnabled(int position) {

        // Every match row reports itself as enabled, unlike the session title rows, which report
        // false.
        return true;
    }


    public void show() {
        // The extras carry this row's match_id and a fixed event type of Match; if the map has no
        // match_id, that extra is null.
        Intent intent = new Intent(context, GiftsAndWinnersActivity.class);
        intent.putExtra("match_id", map.get("match_id"));
        intent.putExtra("event_type", "Match");
        context.startActivity(intent);
    }


}
