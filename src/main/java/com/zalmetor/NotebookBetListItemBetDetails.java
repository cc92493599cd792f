/*
 * Shows a summary row with the net total for each team. Each total appears as a number with an
 * arrow beside it: red below zero, green above zero, and hidden at zero. The totals are fixed when
 * the item is built, and each getView call formats them into a new or recycled row held through a
 * ViewHolder tag. isEnabled returns false, so the row cannot be selected.
 */
package com.zalmetor;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmetor.helper.Helper;

public class NotebookBetListItemBetDetails implements Item {
	double totalbetgainlossteam1;
	double totalbetgainlossteam2;

	public NotebookBetListItemBetDetails(double totalbetgainlossteam1, double totalbetgainlossteam2) {
		this.totalbetgainlossteam1 = totalbetgainlossteam1;
		this.totalbetgainlossteam2 = totalbetgainlossteam2;

	}

	@Override
	public int getViewType() {
		return Helper.RowType.NOTEBOOK_BET_DETAILS_LISTITEM.ordinal();
	}

	@Override
	public View getView(LayoutInflater inflater, View convertView) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = inflater.inflate(R.layout.notebook_bet_details_listitem_layout, null);

			holder.imgstatusicon1 = (ImageView) convertView.findViewById(R.id.img_notebook_bet_total_credited);
			holder.imgstatusicon2 = (ImageView) convertView.findViewById(R.id.img_notebook_bet_total_debited);

			holder.totalbetgainlossteam1 = (TextView) convertView
					.findViewById(R.id.txt_notebook_bet_total_credited_amount);
			holder.totalbetgainlossteam2 = (TextView) convertView
					.findViewById(R.id.txt_notebook_bet_total_debited_amount);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Each total falls into one of three cases. The text is always "" + the double, which
		// gives Java's default double string: -12.5 shows "-12.5", 0 shows "0.0" and 30 shows
		// "30.0".
		if (totalbetgainlossteam1 < 0) {
			holder.totalbetgainlossteam1.setText("" + totalbetgainlossteam1);
			holder.imgstatusicon1.setVisibility(View.VISIBLE);
			holder.imgstatusicon1.setImageResource(R.drawable.red_arrow);
		} else if (totalbetgainlossteam1 == 0) {
			holder.totalbetgainlossteam1.setText("" + totalbetgainlossteam1);
			// INVISIBLE keeps the arrow's space, so the number does not shift. The other branches
			// set VISIBLE again because a recycled row may still have the arrow hidden.
			holder.imgstatusicon1.setVisibility(View.INVISIBLE);
		} else {
			holder.totalbetgainlossteam1.setText("" + totalbetgainlossteam1);
			holder.imgstatusicon1.setVisibility(View.VISIBLE);
			holder.imgstatusicon1.setImageResource(R.drawable.green_arrow);
		}
		// The same three-way rule as for team1, applied to the second total and its own arrow.
		if (totalbetgainlossteam2 < 0) {
			holder.totalbetgainlossteam2.setText("" + totalbetgainlossteam2);
			holder.imgstatusicon2.setVisibility(View.VISIBLE);
			holder.imgstatusicon2.setImageResource(R.drawable.red_arrow);
		} else if (totalbetgainlossteam2 == 0) {
			holder.totalbetgainlossteam2.setText("" + totalbetgainlossteam2);
			holder.imgstatusicon2.setVisibility(View.INVISIBLE);
		} else {
			holder.totalbetgainlossteam2.setText("" + totalbetgainlossteam2);
			holder.imgstatusicon2.setVisibility(View.VISIBLE);
			holder.imgstatusicon2.setImageResource(R.drawable.green_arrow);
		}

		return convertView;
	}

	@Override
	public boolean isEnabled(int position) {
		// This is a summary line, so the list does not let it be selected.
		return false;
	}

	class ViewHolder {
		TextView totalbetgainlossteam1;
		TextView totalbetgainlossteam2;

		ImageView imgstatusicon1;
		ImageView imgstatusicon2;

	}
}
