/*
 * Renders the match summary header: tournament title, venue, both team names, two scores and a
 * status line, each read by a fixed key from the map given at construction. getView inflates the
 * layout once, stores its seven text views in a ViewHolder set as the view's tag, and rebinds
 * every field on each call. The map is held by reference, so later changes to it show the next
 * time the row is drawn.
 */
package com.zalmetor.matchmarket;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zalmetor.Item;
import com.zalmetor.R;
import com.zalmetor.helper.Helper;

import java.util.HashMap;

public class AdvanceCommentaryMatchDetailsItem implements Item {

	String TAG = "MatchSessionRunsListItem1";
	private final HashMap<String,String> matchMap;
	Activity context;

	public AdvanceCommentaryMatchDetailsItem(Activity context,HashMap<String,String> matchMap)
	{
		this.context = context;
		this.matchMap = matchMap;
	}

	@Override
	public int getViewType() {return Helper.RowType.ADVANCE_COMMENTARY_MATCH_DETAILS_LIST.ordinal();}

	@Override
	public View getView(LayoutInflater inflater, View convertView)
	{
		final ViewHolder holder;
		// Recycled views are reused through their tag, so convertView must come from this class.
		if (convertView == null)
		{
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.advance_commentary_match_detail_layout, null);
			holder.txt_cricc_tournament = (TextView) convertView.findViewById(R.id.txt_cricc_tournament);
			holder.txt_cricc_match_venue = (TextView) convertView.findViewById(R.id.txt_cricc_match_venue);
			holder.txt_cricc_opponent1 = (TextView) convertView.findViewById(R.id.txt_cricc_opponent1);
			holder.txt_cricc_opponent2 = (TextView) convertView.findViewById(R.id.txt_cricc_opponent2);
			holder.txt_cricc_status_team1 = (TextView) convertView.findViewById(R.id.txt_cricc_status_team1);
			holder.txt_cricc_status_team2 = (TextView) convertView.findViewById(R.id.txt_cricc_status_team2);
			holder.txt_cricc_team_score_status = (TextView) convertView.findViewById(R.id.txt_cricc_team_score_status);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// A key absent from the map yields null from get, and that null is passed straight to
		// setText.
		holder.txt_cricc_tournament.setText(matchMap.get("MatchTitle"));
		holder.txt_cricc_match_venue.setText(matchMap.get("Venue"));
		holder.txt_cricc_opponent1.setText(matchMap.get("Team1"));
		holder.txt_cricc_opponent2.setText(matchMap.get("Team2"));
		// Scores are keyed by batting and bowling side rather than Team1 and Team2, so
		// txt_cricc_status_team1 holds the batting side's score whichever team that is.
		holder.txt_cricc_status_team1.setText(matchMap.get("BatTeamScore"));
		holder.txt_cricc_status_team2.setText(matchMap.get("BwlTeamScore"));
		holder.txt_cricc_team_score_status.setText(matchMap.get("Status"));

		return convertView;
	}

	@Override
	public boolean isEnabled(int position)
	{
		return false;
	}

	class ViewHolder {

		TextView txt_cricc_tournament, txt_cricc_match_venue,txt_cricc_opponent1;
		TextView txt_cricc_opponent2,txt_cricc_status_team1;
		TextView txt_cricc_status_team2 ,txt_cricc_team_score_status;

	}
}
