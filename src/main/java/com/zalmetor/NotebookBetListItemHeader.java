/*
 * Shows a non-selectable header row holding the two team names. The names are passed in at
 * construction and bound on every getView call. The row view is reused through a ViewHolder kept
 * in the view's tag.
 */
package com.zalmetor;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zalmetor.helper.Helper;

public class NotebookBetListItemHeader implements Item {
	String team1;
	String team2;

	public NotebookBetListItemHeader(String team1, String team2) {
		this.team1 = team1;
		this.team2 = team2;
	}

	@Override
	public int getViewType() {
		return Helper.RowType.NOTEBOOK_HEADER_LISTITEM.ordinal();
	}

	@Override
	public View getView(LayoutInflater inflater, View convertView) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = inflater.inflate(R.layout.notebook_bet_header_listitem_layout, null);

			holder.txtnotebookbetteam1 = (TextView) convertView.findViewById(R.id.txt_notebook_bet_team1);
			holder.txtnotebookbetteam2 = (TextView) convertView.findViewById(R.id.txt_notebook_bet_team2);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The names are set on every call, both for new and for recycled rows, so a reused header
		// never keeps old names.
		holder.txtnotebookbetteam1.setText(team1);
		holder.txtnotebookbetteam2.setText(team2);

		return convertView;
	}

	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	class ViewHolder {
		TextView txtnotebookbetteam1;
		TextView txtnotebookbetteam2;

	}
}
