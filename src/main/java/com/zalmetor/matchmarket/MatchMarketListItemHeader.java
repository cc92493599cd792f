/*
 * Renders the header row of a match market list from a map of string fields: a title line, the
 * venue, the two team names and up to three status lines. getView inflates or reuses a row, hides
 * the three status lines, then decides from the map whether a live score exists. With no score it
 * shows either an abandoned notice, the local start time, or an in-play label once the start has
 * passed. With a score it fills cricket batting and bowling lines or a football scoreline and
 * period label. The row is disabled as a list item.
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

public class MatchMarketListItemHeader implements Item {
	/**
	 * Supplies every value shown. Each key read in getView must map to a non-null string, because
	 * equals is called on every value.
	 */
	HashMap<String, String> map;
	CountDownTimer timer;

	public MatchMarketListItemHeader(HashMap<String, String> map) {
		super();
		this.map = map;
	}

	@Override
	public int getViewType() {
		return Helper.RowType.MATCH_MARKET_LIST_ITEM.ordinal();
	}

	@Override
	public View getView(LayoutInflater inflater, View convertView) {
		ViewHolder holder;
		// A new row is inflated and its views are looked up once. The holder stored as the tag
		// lets a recycled row skip findViewById.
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
		// The adapter may hand back a row that showed another match, so every status line starts
		// hidden and each branch below makes visible only the lines it fills.
		holder.txttournament_status_team1.setVisibility(View.GONE);
		holder.txttournament_status_team2.setVisibility(View.GONE);
		holder.txttournament_status_team_score.setVisibility(View.GONE);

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

		String M_tournament_title = map.get("tournament_name");
		String M_sequense_string = map.get("sequence_string");

		String M_venue = map.get("venue");

		if (timer != null) {
			timer.cancel();
			timer = null;
		}

		// Example: sequence "Match 3" with tournament "League" gives "Match 3 , League", while an
		// empty sequence gives just "League".
		if (M_sequense_string.equals("")) {
			holder.txttournament_title.setText(M_tournament_title);
		} else {
			holder.txttournament_title.setText(M_sequense_string + " , " + M_tournament_title);
		}
		holder.txttournament_venue.setText(M_venue);
		holder.txttournament_team1.setText(M_team1);
		holder.txttournament_team2.setText(M_team2);

		// No live score yet: show the abandoned state or the start time
		if ((M_batteam_desc.equals("") && M_batteam_name.equals("") && M_bwlteam_desc.equals("") && M_bwlteam_name.equals("") && M_score_status.equals("") &&
				(event_type.equals("cricket") || event_type.equals("")))
				|| m_football_team1_goal.equals("")
				&& m_football_team1_name.equals("") && event_type.equals("football")) {

			// Because && binds tighter than ||, the test above enters here for a cricket or
			// untyped event with all five score fields empty, or for a football event with empty
			// team1 goals and an empty team1 name. Abandoned is matched ignoring case and takes
			// precedence over the start time.
			if (M_play_status.equalsIgnoreCase("abandoned")){
				holder.txttournament_status_team1.setText("Match abandoned");
				holder.txttournament_status_team1.setVisibility(View.VISIBLE);
			}
			else {
				// An empty start time leaves all three status lines hidden.
				if (!M_start_time.equals("")) {
					Date parsed = null;
					try {
						Log.i("Received DDate ",
								" dateToFormat " + M_start_time);
						// The feed time is read as UTC with a literal Z and reformatted in the
						// device's zone. A string in any other shape throws ParseException, which
						// is caught below, and no status line is shown.
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
						sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
						parsed = sdf.parse(M_start_time);
						Log.i("ConvertDateToUTC ", "Parsed Date " + parsed);
						SimpleDateFormat destFormat = new SimpleDateFormat("dd MMM, hh:mm a ");
						destFormat.setTimeZone(TimeZone.getDefault());
						Log.i("ConvertDateToUTC ", "Date " + destFormat.format(parsed));
						String formattedDateInString = destFormat.format(parsed);

						long start_time = parsed.getTime(); // Converts into milliseconds
						long currenttime = System.currentTimeMillis();

						long difftime = start_time - currenttime;
						// toSeconds truncates toward zero, so a start 500 ms away gives 0 and
						// already counts as in play.
						difftime = TimeUnit.MILLISECONDS.toSeconds(difftime); // Converts into seconds

						long hrs24 = 24 * 60 * 60; // 1 day

						Log.i("Diff ", difftime + "" + " " + hrs24);

						// Example: a start 3600 s ahead is under 86400 and shows the local date
						// and time, while a start 120 s ago gives -120 and shows the in-play
						// label.
						if (difftime <= 0) {
							holder.txttournament_status_team1.setVisibility(View.VISIBLE);
							holder.txttournament_status_team1.setText(R.string.match_inplay);

						} else {
							// Both sides of the one-day split display the same formatted start
							// time.
							if (difftime < hrs24) {
							holder.txttournament_status_team1.setText("" + formattedDateInString);
							holder.txttournament_status_team1.setVisibility(View.VISIBLE);


						} else if (difftime > hrs24) {
							holder.txttournament_status_team1.setText("" + formattedDateInString);
							holder.txttournament_status_team1.setVisibility(View.VISIBLE);


						}
					}

					} catch (ParseException e) {
						e.printStackTrace();
					}

				}
			}
		} else {

			// An empty event type is handled as cricket. Each line is filled even when empty, but
			// the batting line shows only with a batting description, the bowling line only with a
			// bowling description, and the score line only with score text.
			if (event_type.equals("cricket") || event_type.equals("")) {
				holder.txttournament_status_team1.setText(M_batteam_name + " " + M_batteam_desc);
				holder.txttournament_status_team2.setText(M_bwlteam_name + " " + M_bwlteam_desc);
				holder.txttournament_status_team_score.setText(M_score_status);

				if (!M_bwlteam_desc.equals("")) {
					holder.txttournament_status_team2.setVisibility(View.VISIBLE);
				}

				if (!M_score_status.equals("")) {
					holder.txttournament_status_team_score.setVisibility(View.VISIBLE);
				}

				if (!M_batteam_desc.equals("")) {
					holder.txttournament_status_team1.setVisibility(View.VISIBLE);

				}
			} else if (event_type.equals("football")) {
				// Example: teams A and B with goals 2 and 1 give "A 2 - 1 B".
				holder.txttournament_status_team1.setText(m_football_team1_name + " " + m_football_team1_goal + " - " + m_football_team2_goal + " " + m_football_team2_name);

				// Maps the period code to a label. The running periods append the minute, so
				// "second" with minutes 67 gives "Second half , 67'".
				if (m_football_half_status.equals("penalties")) {
					holder.txttournament_status_team2.setText("Penalties");

				} else if (m_football_half_status.equals("fulltime")) {
					holder.txttournament_status_team2.setText("Fulltime");

				} else if (m_football_half_status.equals("halftime")) {
					holder.txttournament_status_team2.setText("Halftime");

				} else if (m_football_half_status.equals("second")) {
					holder.txttournament_status_team2.setText("Second half" + " , " + m_football_minutes + "'");

				} else if (m_football_half_status.equals("first")) {
					holder.txttournament_status_team2.setText("First half" + " , " + m_football_minutes + "'");

				} else if (m_football_half_status.equals("starting_soon")) {
					holder.txttournament_status_team2.setText("Starting Soon");

				} else if (m_football_half_status.equals("extra_time_1")) {
					holder.txttournament_status_team2.setText("Extra Time 1" + " , " + m_football_minutes + "'");

				} else if (m_football_half_status.equals("extra_time_2")) {
					holder.txttournament_status_team2.setText("Extra Time 2" + " , " + m_football_minutes + "'");

				} else if (m_football_half_status.equals("end_of_extra_time_1")) {
					holder.txttournament_status_team2.setText("End of Extra Time 1");

				} else if (m_football_half_status.equals("end_of_extra_time_2")) {
					holder.txttournament_status_team2.setText("End of Extra Time 2");

				} else if (m_football_half_status.equals("end")) {
					holder.txttournament_status_team2.setText("");
					// Clearing the local code makes the visibility check below keep the period
					// line hidden for a finished match.
					m_football_half_status = "";

				}

				holder.txttournament_status_team_score.setText(M_score_status);

				if (!m_football_half_status.equals("")) {
					holder.txttournament_status_team2.setVisibility(View.VISIBLE);
				}

				if (!M_score_status.equals("")) {
					holder.txttournament_status_team_score.setVisibility(View.VISIBLE);
				}

				// The scoreline is shown only when the team1 name is non-empty.
				if (!m_football_team1_name.equals("")) {
					holder.txttournament_status_team1.setVisibility(View.VISIBLE);
				}
			}

		}
		return convertView;
	}

	/**
	 * Header rows are never selectable.
	 */
	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	class ViewHolder {
		TextView txttournament_title,
				txttournament_team1,
				txttournament_team2,
				txttournament_status_team1,
				txttournament_opponent,
				txttournament_venue,
				txttournament_status_team2,
				txttournament_status_team_score;
	}
}
