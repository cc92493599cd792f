/*
 * Builds the header row of a match list, showing the tournament title, venue, the two teams and a
 * live status block for a cricket or football event. All data comes from the string map given to
 * the constructor, and getView reads it again on every bind. Each bind first hides the three
 * status views and then chooses one of two paths. With no score yet it shows "Match abandoned",
 * the in-play text or the local start time. With a score it shows cricket innings lines or a
 * football scoreline with the match phase.
 */
package com.zalmetor.matchmarket;

import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zalmetor.Item;
import com.zalmetor.R;
import com.zalmetor.helper.Helper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class MatchNewsListItemMatchHeader implements Item {


    CountDownTimer timer;
    /**
     * Row data keyed by field name. getView calls equals on most values, so every key it reads
     * that way must map to a non-null string, or the bind throws a NullPointerException.
     */
    HashMap<String, String> map;
    public MatchNewsListItemMatchHeader(HashMap<String, String> map) {
        this.map = map;

    }


    @Override
    public int getViewType() {
        // The view type is the declaration position of the constant in Helper.RowType, so
        // reordering that enum changes the number this row reports.
        return Helper.RowType.LIST_ITEM_MATCH_HEADER.ordinal();
    }


    /**
     * Caches the eight TextViews so a recycled row skips the findViewById lookups.
     */
    class ViewHolder {
        TextView txttournament_title;
        TextView txttournament_venue;
        TextView txttournament_team1;
        TextView txttournament_opponent;
        TextView txttournament_team2;
        TextView txttournament_status_team1;
        TextView txttournament_status_team2;
        TextView txttournament_status_team_score;
    }


    @Override
    public boolean isEnabled(int position) {
        // Returns false for every position; the position argument is not consulted.
        return false;
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView) {
        ViewHolder holder;
        // A new view is inflated and its holder is stored as the tag only when there is nothing to
        // recycle; a recycled view brings its holder back through getTag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.match_market_header_listitem_layout, null);
            holder.txttournament_title = (TextView) convertView.findViewById(R.id.txt_market_match_tournament);
            holder.txttournament_venue = (TextView) convertView.findViewById(R.id.txt_market_match_venue);
            holder.txttournament_team1 = (TextView) convertView.findViewById(R.id.txt_market_match_opponent1);
            holder.txttournament_opponent = (TextView) convertView.findViewById(R.id.txt_market_match_opponentvs);
            holder.txttournament_team2 = (TextView) convertView.findViewById(R.id.txt_market_match_opponent2);
            holder.txttournament_status_team1 = (TextView) convertView.findViewById(R.id.txt_market_match_status_team1);
            holder.txttournament_status_team2 = (TextView) convertView.findViewById(R.id.txt_market_match_status_team2);
            holder.txttournament_status_team_score = (TextView) convertView.findViewById(R.id.txt_market_match_team_score_status);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A recycled view may still show status views from another match, so all three are hidden
        // first and each branch below turns on only what it fills.
        holder.txttournament_status_team1.setVisibility(View.GONE);
        holder.txttournament_status_team2.setVisibility(View.GONE);
        holder.txttournament_status_team_score.setVisibility(View.GONE);


        //for both football cricket , checking play status of event inprogress
        String  event_type = map.get("event_type");
        String play_status = map.get("play_status");
        String  start_time = map.get("start_time");

        //for cricket
        String   team1 = map.get("team1"); //Team A
        String  team2 = map.get("team2"); //Team B
        String  batteamname = map.get("batteamname"); //Team A
        String  batteamdesc = map.get("batteamdesc"); //    (27/30)
        String  bwlteamname = map.get("bwlteamname");  //Team B
        String  bwlteamdesc = map.get("bwlteamdesc"); //   (3/4)
        //for football
        String  football_team1 = map.get("football_team1"); //Team A
        String  football_team2 = map.get("football_team2");   //Team B
        String  team1_goals = map.get("team1_goals");     //(1) display with scoreboard
        String  team2_goals = map.get("team2_goals");    //(1)  display with scoreboard
        String  half = map.get("half");              //first,second,halftime,fulltime.
        String  minutes = map.get("minutes");         //21min (like this)
        //for both football and cricket
        String  score_status = map.get("score_status");


        //header texts
        String  tournament_name = map.get("tournament_name");
        String  sequence_string = map.get("sequence_string");
        String  venue = map.get("venue");



        //setting counter to null
        if (timer != null) {
            // Cancels and drops any timer held in the field before the row is rebound.
            timer.cancel();
            timer = null;
        }


        //header texts for cricket and football
        if(sequence_string.equals("")) {
                                 // With an empty sequence_string the title is just the tournament
                                 // name; otherwise it is prefixed, e.g. "Match 3" and "League"
                                 // give "Match 3 , League".
                                 holder.txttournament_title.setText(tournament_name);

                              }
        else  {
            holder.txttournament_title.setText(sequence_string+" , "+tournament_name);
        }
        holder.txttournament_venue.setText(venue);
        holder.txttournament_team1.setText(team1);
        holder.txttournament_team2.setText(team2);



        //visibility setting

        if ((batteamdesc.equals("") && batteamname.equals("") &&  bwlteamdesc.equals("") && bwlteamname.equals("") && score_status.equals("")) && (event_type.equals("cricket")||event_type.equals("")) ||
                (team1_goals.equals("") && football_team1.equals("") && event_type.equals("football")))

                        {
                        // The enclosing test groups as (all cricket score fields and score_status
                        // empty, with event_type "cricket" or empty) or (event_type "football"
                        // with empty team1_goals and football_team1), so this branch handles
                        // matches with no score to show; "abandoned" is matched ignoring case.
                        if (play_status.equalsIgnoreCase("abandoned")) {
                           holder.txttournament_status_team1.setText("Match abandoned");
                           holder.txttournament_status_team1.setVisibility(View.VISIBLE);

                        }
            else {
                    // An empty start_time leaves all status views hidden.
                    if (!start_time.equals("")) {
                        try {
                            Log.i("Received DDate ", " dateToFormat " + start_time);
                            // The trailing Z is matched as a literal character, so the zone comes
                            // only from setting the parser to UTC.
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
                            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                            Date myDate = sdf.parse(start_time);
                            Log.i("ConvertDateToUTC ", "Parsed Date " + myDate);

                            // The UTC instant is reformatted in the device's default zone as day,
                            // short month, 12-hour time and AM/PM marker.
                            SimpleDateFormat sdf2 = new SimpleDateFormat("dd MMM, hh:mm a ");
                            sdf2.setTimeZone(TimeZone.getDefault());
                            Log.i("ConvertDateToUTC ", "Date " + sdf2.format(myDate));
                            String formattedDateInString = sdf2.format(myDate);

                            long starttime = myDate.getTime();
                            long currenttime = System.currentTimeMillis();
                            long difftime = starttime - currenttime;
                            // Seconds until the start; 86400 seconds is 24 hours. For example, a
                            // start 90 minutes away gives 5400, the under-24-hours branch.
                            long seconds = TimeUnit.MILLISECONDS.toSeconds(difftime);
                            long hrs24 = 86400;
                            Log.i("Diff ", "" + seconds + " " + hrs24);
                            // A start time now or in the past shows the in-play string resource
                            // instead of a time.
                            if (seconds <= 0) {
                                // already started
                                holder.txttournament_status_team1.setVisibility(View.VISIBLE);
                                holder.txttournament_status_team1.setText(R.string.match_inplay);
                            } else if (seconds < hrs24) {
                                //less than 24 hours
                                holder.txttournament_status_team1.setText("" + formattedDateInString);
                                holder.txttournament_status_team1.setVisibility(View.VISIBLE);
                            } else if (seconds > hrs24) {
                                //date
                                holder.txttournament_status_team1.setText("" + formattedDateInString);
                                holder.txttournament_status_team1.setVisibility(View.VISIBLE);
                            }


                        } catch (ParseException e) {
                            // On a parse failure the stack trace is printed and the status views
                            // stay hidden from the reset above.
                            e.printStackTrace();
                        }

                    }
                                 }
                    }
        else {
            // An empty event_type is treated as cricket. Each line joins name and description,
            // e.g. "Team A" and "(27/30)" give "Team A (27/30)", and each view is shown only when
            // its description or score_status is non-empty.
            if(event_type.equals("cricket") || event_type.equals("")) {
                holder.txttournament_status_team1.setText(batteamname + " " + batteamdesc);
                holder.txttournament_status_team2.setText(bwlteamname + " " + bwlteamdesc);
                holder.txttournament_status_team_score.setText(score_status);
                if( !bwlteamdesc.equals("")) {
                    holder.txttournament_status_team2.setVisibility(View.VISIBLE);
                }
                if( !score_status.equals("")) {
                    holder.txttournament_status_team_score.setVisibility(View.VISIBLE);
                }
                if( !batteamdesc.equals("")) {
                    holder.txttournament_status_team1.setVisibility(View.VISIBLE);
                }
            }
            else if(event_type.equals("football")) {
                // Builds the scoreline, e.g. "Team A", "1", "0", "Team B" give "Team A 1 - 0 Team
                // B".
                holder.txttournament_status_team1.setText(football_team1 + " " + team1_goals + " - " + team2_goals + " " + football_team2);

                // Maps the half code to a phase label; running phases append the minute, e.g.
                // "second" with minutes "21" gives "Second half , 21'".
                if (half.equals("penalties")) {
                    holder.txttournament_status_team2.setText("Penalties");
                } else if (half.equals("fulltime")) {
                    holder.txttournament_status_team2.setText("Fulltime");
                } else if (half.equals("halftime")) {
                    holder.txttournament_status_team2.setText("Halftime");
                } else if (half.equals("second")) {
                    holder.txttournament_status_team2.setText("Second half , " + minutes + "'");
                } else if (half.equals("first")) {
                    holder.txttournament_status_team2.setText("First half , " + minutes + "'");
                } else if (half.equals("starting_soon")) {
                    holder.txttournament_status_team2.setText("Starting Soon");
                } else if (half.equals("extra_time_1")) {
                    holder.txttournament_status_team2.setText("Extra Time 1 , " + minutes + "'");
                } else if (half.equals("extra_time_2")) {
                    holder.txttournament_status_team2.setText("Extra Time 2 , " + minutes + "'");
                } else if (half.equals("end_of_extra_time_1")) {
                    holder.txttournament_status_team2.setText("End of Extra Time 1");
                } else if (half.equals("end_of_extra_time_2")) {
                    holder.txttournament_status_team2.setText("End of Extra Time 2");
                } else if(half.equals("end")) {
                    holder.txttournament_status_team2.setText("");
                    // Clearing half here makes the non-empty check below hide the phase view for
                    // an ended match.
                    half = "";
                }

                holder.txttournament_status_team_score.setText(score_status);
                if( !half.equals("")) {
                    holder.txttournament_status_team2.setVisibility(View.VISIBLE);
                 }
                if( !score_status.equals("")) {
                    holder.txttournament_status_team_score.setVisibility(View.VISIBLE);
                }
                // The scoreline is shown only when football_team1 is non-empty.
                if( !football_team1.equals("")) {
                    holder.txttournament_status_team1.setVisibility(View.VISIBLE);
                }
            }
        }


        return convertView;
    }


}
