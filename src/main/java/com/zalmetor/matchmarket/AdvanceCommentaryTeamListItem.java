/*
 * Renders one team row of a match market: the runner name plus back and lay button labels from the
 * map given at construction. getView inflates the layout once, caches its views in a ViewHolder
 * stored as the tag, and rebinds the three texts on each call.
 */
package com.zalmetor.matchmarket;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmetor.Item;
import com.zalmetor.R;
import com.zalmetor.helper.Helper;

import java.util.HashMap;

public class AdvanceCommentaryTeamListItem implements Item {

	String TAG = "MatchMarketRunnerListItem";
	static HashMap<String, String> map;
	HashMap<String, String> teamMap;
	Activity context;
	/**
	 * Unlike the other Advance commentary rows, the map comes before the Activity in the argument
	 * list.
	 */
	public AdvanceCommentaryTeamListItem(HashMap<String, String> teamMap,
										 Activity context)
	{
		this.teamMap = teamMap;
		this.context = context;
	}

	@Override
	public int getViewType() { return Helper.RowType.RUNNRS_LIST.ordinal(); }

	@Override
	public View getView(LayoutInflater inflater, View convertView)
	{
		final ViewHolder holder;
		if (convertView == null)
		{
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.match_team_layout, null);
			holder.chart_image = (ImageView) convertView.findViewById(R.id.img_chart_runner);
			holder.txtbetfair_runner_name = (TextView) convertView.findViewById(R.id.txtbetfair_runner_name);
			holder.back = (Button)convertView.findViewById(R.id.btn_back);
			holder.lay = (Button)convertView.findViewById(R.id.btn_lay);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.txtbetfair_runner_name.setText(teamMap.get("runner"));
		// Back shows "bet_1" and lay shows "bet2"; the two keys differ in form, so both spellings
		// must match what the map's producer writes.
		holder.back.setText(teamMap.get("bet_1"));
		holder.lay.setText(teamMap.get("bet2"));

		return convertView;
	}

	@Override
	public boolean isEnabled(int position)
	{
		return false;
	}

	class ViewHolder {
		ImageView chart_image;
		TextView txtbetfair_runner_name;
		Button back;
		Button lay;
	}
}
