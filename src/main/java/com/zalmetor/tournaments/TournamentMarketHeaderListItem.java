/*
 * Renders the header row of a tournament's market list: the tournament title, its start–end period
 * and a status line, all read from a string map fetched elsewhere. getView reuses a recycled row
 * through its ViewHolder tag and fills the texts. The status line comes from the play_status
 * value, and an upcoming tournament gets its start time parsed from UTC and shown in local time.
 * dateConverter does the same UTC-to-local formatting for the period text, and isEnabled makes the
 * row unclickable.
 */
package com.zalmetor.tournaments;

import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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

/**
 * Header Of Tournaments
 */
public class TournamentMarketHeaderListItem implements Item {

	HashMap<String, String> map;
	CountDownTimer timer;

	public TournamentMarketHeaderListItem(HashMap<String, String> map) {
		this.map = map;
	}

	@Override
	public int getViewType() {
		// The list adapter uses this ordinal to hand back only recycled views that were built for
		// this header layout.
		return Helper.RowType.TOURNAMENT_HEADER_LIST_ITEM.ordinal();
	}

	@Override
	public View getView(LayoutInflater inflater, View convertView) {
		ViewHolder holder;
		// A new row is inflated once and its child views are cached in the holder, so later binds
		// skip findViewById.
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = inflater.inflate(R.layout.tournament_listitem_layout, null);
			holder.txttournament_period = (TextView) convertView.findViewById(R.id.txt_tournament_period);
			holder.txttournament_title = (TextView) convertView.findViewById(R.id.txt_tournament_title);
			holder.txttournament_playstatus = (TextView) convertView.findViewById(R.id.txt_tournament_play_status);
			holder.txttournament_click_listener=(TextView) convertView.findViewById(R.id.txt_tournament_click_to_go_inmatchdetails);
			holder.imgIcon = (ImageView) convertView.findViewById(R.id.img_tournament_photo);
			holder.rel_imageview_content=(RelativeLayout) convertView.findViewById(R.id.rel_tournament_header_listitem_imagview_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// This is set on every bind, not only on inflate, because a recycled row may come from
		// another bind.
		holder.rel_imageview_content.setVisibility(View.GONE);
		String T_title = map.get("title");
		String T_play_status = map.get("play_status");
		String T_start_time = map.get("start_time");
		String T_end_time = map.get("end_time");
		// Each side ends in a trailing space from the output pattern, so 10:00 UTC on a device at
		// UTC+5:30 reads "03:30 PM - …". An unparseable time gives an empty side.
		holder.txttournament_period.setText(dateConverter(T_start_time) + "- " + dateConverter(T_end_time));
		holder.txttournament_title.setText(T_title);

		// play_status must not be null. A status other than these four clears the status text.
		if (T_play_status.equals("abandoned")) {
			holder.txttournament_playstatus.setText("Tournament Abandoned");
		} else if (T_play_status.equals("in_play")) {
			holder.txttournament_playstatus.setText("Ongoing");
		} else if (T_play_status.equals("upcoming")) {

			// An empty start time skips parsing and shows the plain "Upcoming" label.
			if (!T_start_time.equals("")) {
				Log.i("Received DDate ", " dateToFormat " + T_start_time);
				SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");

				inputFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
				Date parsedDate;
				try {
					parsedDate = inputFormat.parse(T_start_time);
					Log.i("ConvertDateToUTC ", "Parsed Date " + parsedDate);
					SimpleDateFormat outputFmt = new SimpleDateFormat("dd MMM, hh:mm a ");
					outputFmt.setTimeZone(TimeZone.getDefault());
					Log.i("ConvertDateToUTC ", "Date " + outputFmt.format(parsedDate));
					String formattedDateInString = outputFmt.format(parsedDate);
					long start_time = parsedDate.getTime();
					long currenttime = System.currentTimeMillis();
					long difftime = start_time - currenttime;
					long diffseconds = TimeUnit.MILLISECONDS.toSeconds(difftime);
					long hrs24 = 24 * 60 * 60;
					Log.i("Diff ", "" + difftime + " " + hrs24);
					// Zero or a negative gap means the start time has already been reached.
					if (difftime <= 0) {
						holder.txttournament_playstatus.setText("Starting Soon");
					} else if (difftime < 24 * 60 * 60) {
						holder.txttournament_playstatus.setText("" + formattedDateInString);

					} else {

						holder.txttournament_playstatus.setText("" + formattedDateInString);
					}
				} catch (ParseException e) {
					e.printStackTrace();
					holder.txttournament_playstatus.setText("Upcoming");
				}
			} else {
				holder.txttournament_playstatus.setText("Upcoming");
			}

		} else if (T_play_status.equals("concluded")) {
			holder.txttournament_playstatus.setText("Concluded");
		} else {
			holder.txttournament_playstatus.setText("");
		}
		return convertView;
	}

	/**
	 * Parses an ISO-like UTC timestamp and formats it in the device's default zone. A
	 * ParseException returns the empty string, so callers never get an exception for a malformed
	 * but non-null value.
	 */
	public static String dateConverter(String datetoformat) {
		String formattedDateInString = "";
		try {
			SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");

			inputFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
			Date parsedDate = inputFormat.parse(datetoformat);

			Log.i("ConvertDateToUTC ", "Parsed Date " + parsedDate);
			SimpleDateFormat outputFmt = new SimpleDateFormat("dd MMM, hh:mm a ");
			outputFmt.setTimeZone(TimeZone.getDefault());
			Log.i("ConvertDateToUTC ", "Date " + outputFmt.format(parsedDate));
			formattedDateInString = outputFmt.format(parsedDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return formattedDateInString;
	}

	class ViewHolder {
		TextView txttournament_period, txttournament_title, txttournament_playstatus,txttournament_click_listener;
		ImageView imgIcon;
		RelativeLayout rel_imageview_content;
	}

	@Override
	public boolean isEnabled(int position) {
		// The header row is display-only, so list clicks never fire for it.
		return false;
	}

}
