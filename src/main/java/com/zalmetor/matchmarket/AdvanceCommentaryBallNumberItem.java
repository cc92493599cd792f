/*
 * Renders one ball header row showing ball number, team name, event text and the ball time
 * converted from a UTC timestamp into the device's time zone. getView inflates the layout once,
 * caches its four text views in a ViewHolder kept as the view's tag, and rebinds all four values
 * on each call, so a recycled row never keeps old text. The strings are fixed at construction.
 */
package com.zalmetor.matchmarket;

import android.app.Activity;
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
import java.util.TimeZone;

public class AdvanceCommentaryBallNumberItem implements Item {

	String TAG = "MatchSessionRunsListItem1";
	private final String ballNumber, event, teamName, time;
	Activity context;

	public AdvanceCommentaryBallNumberItem(Activity context, String ballNumber, String teamName, String event, String time)
	{
		this.context = context;
		this.ballNumber = ballNumber;
		this.event = event;
		this.teamName = teamName;
		this.time = time;

	}

	@Override
	public int getViewType() { return Helper.RowType.SESSION_RUN_LISTITEM1.ordinal(); }

	@Override
	public View getView(LayoutInflater inflater, View convertView)
	{
		final ViewHolder holder;
		// A recycled convertView is reused through its tag, so it must have been built by this
		// class; a view from another row type would fail the cast below.
		if (convertView == null)
		{
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.ball_header_list, null);
			holder.txtbetfair_team = (TextView) convertView.findViewById(R.id.txtbetfair_team);
			holder.txtbetfair_ball = (TextView) convertView.findViewById(R.id.txtbetfair_ball);
			holder.txtbetfair_event = (TextView) convertView.findViewById(R.id.txtbetfair_event);
			holder.txtBallTime = (TextView) convertView.findViewById(R.id.txtBallTime);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.txtbetfair_ball.setText(ballNumber);
		holder.txtbetfair_team.setText(teamName);
		holder.txtbetfair_event.setText(event);

		// On a ParseException the time text is cleared, and the row still shows ball, team and
		// event.
		try
		{
			Log.i("Received Date ", " dateToFormat "+time);
			// Input must match this pattern with a literal trailing Z; with UTC set below,
			// 14:05:00 becomes 07:35 PM on a device five and a half hours ahead of UTC.
			SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");

			inputFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
			Date parsedDate = inputFormat.parse(time);
			Log.i("ConvertDateToUTC " , "Parsed Date "+parsedDate);

			// Output is the day, short month name and 12-hour clock with AM/PM, ending in a space;
			// month and marker text follow the default locale.
			SimpleDateFormat outputFmt = new SimpleDateFormat("dd MMM, hh:mm a ");
			outputFmt.setTimeZone(TimeZone.getDefault());
			Log.i("ConvertDateToUTC " , "Date "+outputFmt.format(parsedDate));

			String formattedDateInString = outputFmt.format(parsedDate);
			holder.txtBallTime.setText(formattedDateInString);
		} catch (ParseException e)
		{
			holder.txtBallTime.setText("");
			e.printStackTrace();
		}
		return convertView;
	}

	@Override
	public boolean isEnabled(int position)
	{
		return false;
	}

	class ViewHolder {

		TextView txtbetfair_team,txtbetfair_ball,txtbetfair_event,txtBallTime;
	}
}
