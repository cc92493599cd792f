/*
 * Renders one bet as a list row from a string map: creation time, stake, a "Backed/Layed team at
 * odds" line, and a profit or loss figure for each team with a green or red arrow. It implements
 * the Item contract. getViewType reports this row's kind as an ordinal of Helper.RowType, getView
 * builds or reuses the row, and isEnabled lets the row be selected. The map is kept by reference
 * and read again on every getView call.
 */
package com.zalmetor;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmetor.helper.Helper;

import java.util.HashMap;

public class NotebookBetListItemAdd implements Item {
	/**
	 * String fields for one bet, read by key: created_at, stake, bet_id, action, selected_team,
	 * odds, first_team, second_team, profit and loss.
	 */
	HashMap<String, String> map;

	public NotebookBetListItemAdd(HashMap<String, String> map) {
		this.map = map;
	}

	@Override
	public int getViewType() {
		return Helper.RowType.NOTEBOOK_ADD_BET_DETAILS_LISTITEM.ordinal();
	}

	@Override
	public View getView(LayoutInflater inflater, View convertView) {
		ViewHolder holder;
		// A new row is inflated and its views are looked up once. The holder is then stored as the
		// view's tag, so a recycled row skips findViewById and only has its values rebound below.
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = inflater.inflate(R.layout.notebook_bet_add_listitem_layout, null);

			holder.txtcreated_at = (TextView) convertView.findViewById(R.id.txt_notebook_bet_created_at);
			holder.txtbetaction = (TextView) convertView.findViewById(R.id.txt_notebook_bet_action_at);
			holder.txtstakeamount = (TextView) convertView.findViewById(R.id.txt_notebook_bet_stake_value);
			holder.txtbetgainloss_team1 = (TextView) convertView.findViewById(R.id.txt_notebook_bet_credited_amount);
			holder.txtbetgainloss_team2 = (TextView) convertView.findViewById(R.id.txt_notebook_bet_debited_amount);

			holder.imgstatusicon1 = (ImageView) convertView.findViewById(R.id.img_notebook_bet_credited);
			holder.imgstatusicon2 = (ImageView) convertView.findViewById(R.id.img_notebook_bet_debited);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.txtcreated_at.setText(map.get("created_at"));
		holder.txtstakeamount.setText(map.get("stake"));
		holder.txtcreated_at.setTag(map.get("bet_id"));// keep the bet id on the row

		// Backed or Layed.....
		if (map.get("action").equalsIgnoreCase("back")) {
			// Backed
			holder.txtbetaction.setText("Backed " + map.get("selected_team") + " at " + map.get("odds"));
			// For a back bet on the first team, that team's column shows the profit and the other
			// team's column shows the loss. For example, profit "50" and loss "20" give team1 "50"
			// with a green arrow and team2 "-20" with a red arrow.
			if (map.get("selected_team").equals(map.get("first_team"))) {
				holder.txtbetgainloss_team1.setText(map.get("profit"));
				holder.txtbetgainloss_team2.setText("-" + map.get("loss"));
				holder.imgstatusicon1.setImageResource(R.drawable.green_arrow);
				holder.imgstatusicon2.setImageResource(R.drawable.red_arrow);
			}
			// This is a separate check, not an else. If both team names are equal, both blocks run
			// and the values set here are the ones that stay.
			if (map.get("selected_team").equals(map.get("second_team"))) {
				holder.txtbetgainloss_team2.setText(map.get("profit"));
				holder.txtbetgainloss_team1.setText("-" + map.get("loss"));
				holder.imgstatusicon2.setImageResource(R.drawable.green_arrow);
				holder.imgstatusicon1.setImageResource(R.drawable.red_arrow);
			}
		} else {
			// Layed
			holder.txtbetaction.setText("Layed " + map.get("selected_team") + " at " + map.get("odds"));
			// A lay bet is the mirror image. Laying the first team puts the loss against that team
			// and the profit against the other, so profit "50" and loss "20" show team1 "-20" in
			// red and team2 "50" in green.
			if (map.get("selected_team").equals(map.get("first_team"))) {
				holder.txtbetgainloss_team1.setText("-" + map.get("loss"));
				holder.txtbetgainloss_team2.setText(map.get("profit"));
				holder.imgstatusicon1.setImageResource(R.drawable.red_arrow);
				holder.imgstatusicon2.setImageResource(R.drawable.green_arrow);
			}
			if (map.get("selected_team").equals(map.get("second_team"))) {
				holder.txtbetgainloss_team2.setText("-" + map.get("loss"));
				holder.txtbetgainloss_team1.setText(map.get("profit"));
				holder.imgstatusicon2.setImageResource(R.drawable.red_arrow);
				holder.imgstatusicon1.setImageResource(R.drawable.green_arrow);
			}
		}

		return convertView;
	}

	@Override
	public boolean isEnabled(int position) {
		// Bet rows can be selected, unlike the header and totals rows.
		return true;
	}

	/**
	 * Caches the row's child views so they are found once, when the row is inflated.
	 */
	class ViewHolder {
		TextView txtcreated_at;
		TextView txtbetaction;
		TextView txtstakeamount;
		/**
		 * These two fields hold the figures for the first and second team. They are bound to the
		 * credited and debited text views respectively.
		 */
		TextView txtbetgainloss_team1;
		TextView txtbetgainloss_team2;

		ImageView imgstatusicon1;
		ImageView imgstatusicon2;

	}
}
