/*
 * A stateless list row that inflates a fixed title layout only when no recycled view is given,
 * returns the view unchanged otherwise, and reports itself as disabled.
 */
package com.zalmetor;

import android.view.LayoutInflater;
import android.view.View;

import com.zalmetor.helper.Helper;

public class MatchOddsTitle implements Item {

	public MatchOddsTitle() {

	}

	@Override
	public int getViewType() {
		return Helper.RowType.MATCH_ODDS_TITLE.ordinal();
	}

	@Override
	public View getView(LayoutInflater inflater, View convertView) {
		View view;
		if (convertView == null) {
			view = (View) inflater.inflate(R.layout.home_match_runners_title_layout, null);
		} else {
			view = convertView;
		}

		return view;
	}

	@Override
	public boolean isEnabled(int position) {
		return false;
	}
}
