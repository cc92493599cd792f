/*
 * Supplies a non-clickable section-header row for a multi-type list: it reports the SESSION_TITLE
 * row type, inflates the session title layout only when no recycled view is given, and otherwise
 * returns convertView unchanged.
 */
package com.zalmetor;

import android.view.LayoutInflater;
import android.view.View;

import com.zalmetor.helper.Helper;

public class MatchDefaultSessionTitle implements Item {


    @Override
    public int getViewType() {
        return Helper.RowType.SESSION_TITLE.ordinal();
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView) {
        View view;
        if (convertView == null) {
            view = (View) inflater.inflate(R.layout.home_match_session_title_layout, null);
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
