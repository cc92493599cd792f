/*
 * Builds one list row for a single match from a map of string fields. It inflates the row layout
 * once and caches its child views in a ViewHolder, or reuses a recycled row. It then fills the
 * date, title, venue and team names, and picks status lines from the sport type and from which
 * score fields are empty. It also loads a weather image keyed by the match id. Tapping that image
 * opens a dialog with a WebView showing the same match's weather page, but only while a network
 * connection is available. If the start time fails to parse, only the plain text fields are
 * filled.
 */
package com.zalmetor.tournaments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zalmetor.Item;
import com.zalmetor.R;
import com.zalmetor.helper.Helper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class TournamentFixturesListItemHeader implements Item {
    /**
     * Per-match fields read by key in getView and as the dialog's fallback; most values are
     * compared with equals, so the keys read here must be present with non-null values.
     */
    HashMap<String, String> map;

    /**
     * Appended to the weather image URL as a query parameter; a new value gives a new URL, so
     * Glide loads the image again instead of serving it from its cache.
     */
    String uniquenumber;

    Context context;

    public TournamentFixturesListItemHeader(Context context,
                                            HashMap<String, String> map, String uniquenumber) {
        this.map = map;
        this.uniquenumber = uniquenumber;
        this.context = context;
    }

    /**
     * Returns the ordinal of this row kind; getView casts a recycled view's tag to this class's
     * ViewHolder, so only views built here may come back under this type.
     */
    @Override
    public int getViewType() {
        return Helper.RowType.TOURNAMENT_FIXTURES_LISTITEM_HEADER.ordinal();
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView) {
        View view;
        ViewHolder holder;

        // First use inflates the layout and stores the looked-up children in a ViewHolder kept as
        // the view's tag; a recycled view reads the holder back and skips the lookups.
        if (convertView == null) {
            holder = new ViewHolder();

            view = inflater.inflate(
                    R.layout.tournament_fixtures_listitem_layout, null);
            holder.txttournament_fixtures_date = (TextView) view
                    .findViewById(R.id.txt_market_match_tournament_fix_date);
            holder.txttournament_fixtures_venue = (TextView) view
                    .findViewById(R.id.txt_market_match_tournament_fix_venue);
            holder.txttournament_title = (TextView) view
                    .findViewById(R.id.txt_market_match_tournament_fix);
            holder.txttournament_team1 = (TextView) view
                    .findViewById(R.id.txt_market_match_tournament_fix_opponent1);
            holder.txttournament_opponent = (TextView) view
                    .findViewById(R.id.txt_market_match_tournament_fix_opponentvs);
            holder.txttournament_team2 = (TextView) view
                    .findViewById(R.id.txt_market_match_tournament_fix_opponent2);
            holder.txttournament_status_team1 = (TextView) view
                    .findViewById(R.id.txt_market_match_status_tournament_fix_team1);
            holder.txttournament_status_team2 = (TextView) view
                    .findViewById(R.id.txt_market_match_status_tournament_fix_team2);
            holder.txttournament_status_team_score = (TextView) view
                    .findViewById(R.id.txt_market_match_tournament_fix_team_score_status);
            holder.imgtournament_weather = (ImageView) view
                    .findViewById(R.id.img_tournament_fix_matchweather);
            view.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
            view = convertView;
        }
        // A recycled row may still show status lines from a previous match, so all three are
        // hidden first and each branch below reveals only the lines it fills.
        holder.txttournament_status_team1.setVisibility(View.GONE);
        holder.txttournament_status_team2.setVisibility(View.GONE);
        holder.txttournament_status_team_score.setVisibility(View.GONE);

        // Concluded or abandoned matches hide and disable the weather image; for any other status
        // it is shown and clickable.
        if (map.get("play_status").equals("concluded")
                || map.get("play_status").equals("abandoned")) {

            holder.imgtournament_weather.setEnabled(false);
            holder.imgtournament_weather.setVisibility(View.GONE);
        } else {
            holder.imgtournament_weather.setEnabled(true);
            holder.imgtournament_weather.setVisibility(View.VISIBLE);
        }

        // The map rides on the title view so showWeatherForecastDialog can read it back when the
        // clicked view contains that title.
        holder.txttournament_title.setTag(map);

        String weather_url = "http://sportsfeed.example/api/v1/matches/"
                + map.get("match_id") + "/weather_image.json?cache_refresh_id="
                + uniquenumber;

        // The white placeholder shows until the download finishes; the load is started even when
        // the image was hidden above.
        Glide.with(context)
                .load(weather_url)
                .placeholder(R.drawable.white_color_image)
                .into(holder.imgtournament_weather);

        // Setting the listener on every bind replaces the one from the row's previous match, so
        // the dialog's fallback map is this item's map.
        holder.imgtournament_weather.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (Helper.isNetworkConnected(context)) {
                    showWeatherForecastDialog(v);
                } else {
                    Helper.noConnection(context);
                }
            }
        });

        String event_type = map.get("event_type");
        String M_play_status = map.get("play_status");
        String M_start_time = map.get("start_time");
        String M_team1 = map.get("team1");
        String M_team2 = map.get("team2");
        String M_batteam_name = map.get("batteamname");
        String M_batteam_desc = map.get("batteamdesc");
        String M_bwlteam_name = map.get("bwlteamname");
        String M_bwlteam_desc = map.get("bwlteamdesc");

        String m_football_team1_name = map.get("football_team1");
        String m_football_team2_name = map.get("football_team2");
        String m_football_team1_goal = map.get("team1_goals");
        String m_football_team2_goal = map.get("team2_goals");
        String m_football_half_status = map.get("half");
        String m_football_minutes = map.get("minutes");
        String M_score_status = map.get("score_status");
        String M_sequense_string = map.get("sequence_string");
        String M_venue = map.get("venue");

        // All field filling sits inside the try, so a start time that fails to parse skips the
        // status logic and the catch fills only the text fields.
        try {

            // The T and Z are quoted literals, so the pattern carries no zone; the explicit UTC
            // zone makes the string read as UTC.
            SimpleDateFormat inputFormat = new SimpleDateFormat(
                    "yyyy-MM-dd'T'HH:mm:ss'Z'");
            inputFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

            Date parsedDate = null;

            parsedDate = inputFormat.parse(M_start_time);
            Log.i("ConvertDateToUTC ", "Parsed Date " + parsedDate);
            // Formats in the device's default zone as weekday, month, day, year and 12-hour time
            // with an AM/PM marker; the same string is reused for the status line below.
            SimpleDateFormat outputFmt = new SimpleDateFormat(
                    "EEE MMM d, yyyy hh:mm a ");
            outputFmt.setTimeZone(TimeZone.getDefault());
            Log.i("ConvertDateToUTC ", "Date " + outputFmt.format(parsedDate));
            String formattedDateInString = outputFmt.format(parsedDate);

            holder.txttournament_fixtures_date.setText(formattedDateInString);
            holder.txttournament_title.setText(M_sequense_string);
            holder.txttournament_fixtures_venue.setText(M_venue);
            holder.txttournament_team1.setText(M_team1);
            holder.txttournament_team2.setText(M_team2);

            // True when no score exists yet. For cricket, or an empty event type, that means all
            // batting, bowling and score fields are empty. For football it means team1's goals and
            // name are empty. Such rows show abandonment or a timing label; otherwise the sport
            // branches below show scores.
            if ((M_batteam_desc.equals("") && M_batteam_name.equals("")
                    && M_bwlteam_desc.equals("") && M_bwlteam_name.equals("")
                    && M_score_status.equals("")
                    && (event_type.equals("cricket") || event_type.equals("")))

            // for football match
                    || (m_football_team1_goal.equals("")
                    && m_football_team1_name.equals("") && event_type
                    .equals("football"))) {

                // Abandonment wins over timing, and the start-time check below only runs when the
                // string is non-empty.
                if (M_play_status.equalsIgnoreCase("abandoned")) {

                    holder.txttournament_status_team1
                            .setText("Match abandoned");
                    holder.txttournament_status_team1
                            .setVisibility(View.VISIBLE);

                } else if (!M_start_time.equals("")) {

                    Log.i("Received DDate ", " dateToFormat " + M_start_time);

                    Log.i("ConvertDateToUTC ", "Parsed Date " + parsedDate);
                    SimpleDateFormat outputFmts = new SimpleDateFormat(
                            "dd MMM, hh:mm a ");
                    outputFmt.setTimeZone(TimeZone.getDefault());
                    Log.i("ConvertDateToUTC ", "Date " + outputFmts.format(parsedDate));
                    outputFmt.format(parsedDate);

                    long difftime;

                    long start_time = parsedDate.getTime();
                    long currenttime = System.currentTimeMillis();

                    // Seconds until kickoff, negative once started; for example, a start 90
                    // minutes ahead gives 5400, which is under hrs24 (86400) and shows the
                    // formatted date.
                    difftime = (start_time - currenttime);
                    difftime = TimeUnit.MILLISECONDS.toSeconds(difftime);
                    long hrs3600 = 60 * 60;
                    long hrs24 = 24 * hrs3600;
                    Log.i("Diff ", "" + difftime + " " + hrs24);
                    // A start time at or before now counts as under way and is labelled In Play.
                    if (difftime <= 0) {
                        holder.txttournament_status_team1
                                .setVisibility(View.VISIBLE);
                        holder.txttournament_status_team1.setText("In Play");

                    } else if (difftime < hrs24) {
                        holder.txttournament_status_team1.setText("" + formattedDateInString);
                        holder.txttournament_status_team1.setVisibility(View.VISIBLE);
                    } else if (difftime > hrs24) {
                        holder.txttournament_status_team1.setText("" + formattedDateInString);
                        holder.txttournament_status_team1.setVisibility(View.VISIBLE);
                    }

                }

            } else if (event_type.equals("cricket") || event_type.equals("")) {

                holder.txttournament_status_team1.setText(M_batteam_name + " "
                        + M_batteam_desc);
                holder.txttournament_status_team2.setText(M_bwlteam_name + " "
                        + M_bwlteam_desc);
                holder.txttournament_status_team_score.setText(M_score_status);

                if (!M_bwlteam_desc.equals(""))
                    holder.txttournament_status_team2.setVisibility(View.VISIBLE);
                if (!M_score_status.equals(""))
                    holder.txttournament_status_team_score.setVisibility(View.VISIBLE);
                if (!M_batteam_desc.equals(""))
                    holder.txttournament_status_team1.setVisibility(View.VISIBLE);
            } else if (event_type.equals("football")) {

                // Team1 line reads name, goals, dash, goals, name; for example "A 2 - 1 B".
                holder.txttournament_status_team1.setText(m_football_team1_name
                        + " " + m_football_team1_goal + " - "
                        + m_football_team2_goal + " " + m_football_team2_name);

                // Maps the period code to a label; running periods append the minute with an
                // apostrophe, so "second" with minutes "67" gives "Second half , 67'".
                if (m_football_half_status.equals("penalties")) {

                    holder.txttournament_status_team2.setText("Penalties");

                } else if (m_football_half_status.equals("fulltime")) {
                    holder.txttournament_status_team2.setText("Fulltime");
                } else if (m_football_half_status.equals("halftime")) {
                    holder.txttournament_status_team2.setText("Halftime");
                }else if (m_football_half_status.equals("second")) {
                    holder.txttournament_status_team2
                            .setText("Second half , " + m_football_minutes
                                    + "'");
                } else if (m_football_half_status.equals("first")) {
                    holder.txttournament_status_team2.setText("First half , "
                            + m_football_minutes + "'");
                } else if (m_football_half_status.equals("starting_soon")) {

                    holder.txttournament_status_team2.setText("Starting Soon");
                } else if (m_football_half_status.equals("extra_time_1")) {

                    holder.txttournament_status_team2
                            .setText("Extra Time 1 , " + m_football_minutes
                                    + "'");
                } else if (m_football_half_status.equals("extra_time_2")) {

                    holder.txttournament_status_team2
                            .setText("Extra Time 2 , " + m_football_minutes
                                    + "'");
                } else if (m_football_half_status
                        .equals("end_of_extra_time_1")) {

                    holder.txttournament_status_team2
                            .setText("End of Extra Time 1");
                } else if (m_football_half_status
                        .equals("end_of_extra_time_2")) {

                    holder.txttournament_status_team2
                            .setText("End of Extra Time 2");
                } else if (m_football_half_status.equals("end")) {

                    holder.txttournament_status_team2.setText("");
                    // Clearing the local status as well keeps the visibility check below from
                    // revealing the emptied line.
                    m_football_half_status = "";
                }

                holder.txttournament_status_team_score.setText(M_score_status);

                if (!m_football_half_status.equals("")) {
                    holder.txttournament_status_team2
                            .setVisibility(View.VISIBLE);
                }
                if (!M_score_status.equals("")) {
                    holder.txttournament_status_team_score
                            .setVisibility(View.VISIBLE);
                }

                // The score line is shown only when a team1 name exists.
                if (!m_football_team1_name.equals("")) {
                    holder.txttournament_status_team1
                            .setVisibility(View.VISIBLE);
                }

            }

        } catch (ParseException e) {
            // On a parse failure the date text is blanked and the status lines stay hidden from
            // the reset above; the weather image was already set before the try.
            e.printStackTrace();
            holder.txttournament_fixtures_date.setText("");
            holder.txttournament_title.setText(M_sequense_string);
            holder.txttournament_fixtures_venue.setText(M_venue);
            holder.txttournament_team1.setText(M_team1);
            holder.txttournament_team2.setText(M_team2);
        }

        return view;

    }

    /**
     * Reports the row as disabled for every position.
     */
    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    class ViewHolder {
        TextView txttournament_fixtures_date, txttournament_fixtures_venue,
                txttournament_title, txttournament_team1, txttournament_opponent,
                txttournament_team2, txttournament_status_team1,
                txttournament_status_team2, txttournament_status_team_score;
        ImageView imgtournament_weather;
        ProgressBar progressbar;
    }


    /**
     * Receives the clicked weather image. Its title lookup searches only inside that view, which
     * decides between the tagged map and this item's own map.
     */
    void showWeatherForecastDialog(View v) {
        TextView txttournament_title = (TextView) v.findViewById(R.id.txt_market_match_tournament_fix);

        // the clicked weather image has no title child; fall back to this row's map
        final HashMap<String, String> weathermap = txttournament_title != null
                ? (HashMap<String, String>) txttournament_title.getTag() : map;

        // The dialog combines a custom header, holding the title and a spinner, with a body
        // holding a WebView.
        AlertDialog.Builder alert = new AlertDialog.Builder(context);

        LayoutInflater factory = LayoutInflater.from(context);
        View chart_view = factory.inflate(R.layout.chart_custom_dialog_layout, null);

        alert.setView(chart_view);

        final WebView wv = (WebView) chart_view.findViewById(R.id.webview_custom_dialog_chart);

        View header_view = factory.inflate(R.layout.chart_custom_dialog_header_layout, null);

        TextView txtchartheader_title = (TextView) header_view.findViewById(R.id.txt_chart_header_title);

        final ProgressBar progressBar_chart_dialog = (ProgressBar) header_view.findViewById(R.id.progressBar_chart_dialog);

        txtchartheader_title.setText("Weather Forecast");

        alert.setCustomTitle(header_view);

        // The spinner shows from the start and is hidden by the WebViewClient once the page
        // finishes loading.
        progressBar_chart_dialog.setVisibility(View.VISIBLE);

        // DOM storage and JavaScript are enabled so the page's scripts can run and store data
        // locally.
        wv.getSettings().setDomStorageEnabled(true);

        wv.getSettings().setJavaScriptEnabled(true);

        wv.setWebChromeClient(new WebChromeClient());
        wv.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        wv.loadUrl("http://sportsfeed.example/mobile_html/matches/" + weathermap.get("match_id") + "/weather");

        // onPageFinished sets the spinner to INVISIBLE, which keeps its space in the header.
        // shouldOverrideUrlLoading loads each followed link in this same WebView and returns true,
        // so links do not leave the dialog.
        wv.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar_chart_dialog.setVisibility(View.INVISIBLE);

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                view.loadUrl(url);
                return true;
            }

        });

        // Close is the dialog's only button and simply dismisses it.
        alert.setNegativeButton("Close",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        dialog.dismiss();
                    }
                });
        alert.show();
    }

}
