/*
 * A list row whose heading is either "Session" or "Innings " followed by the id passed as m_id,
 * chosen by the is_session flag given at construction. getView reuses a ViewHolder stored in the
 * view tag and rewrites the title on every call, so a recycled row never keeps a stale heading.
 * The row reports the SESSION_HEADER type and a disabled state.
 */
package com.zalmetor;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmetor.helper.Helper;

public class MatchSessionHeader implements Item {

	String session_id, session_market_type, session_match_id;
	boolean isSession;
	Context context;
	SQLiteDatabase Betfairmarket_fav_db;
	Cursor cursor;

	public MatchSessionHeader(Context c, String m_id, String m_status, String match_id, boolean is_session) {
		this.session_id = m_id;
		context = c;
		session_market_type = m_status;
		session_match_id = match_id;
		isSession = is_session;
	}

	@Override
	public int getViewType() {
		return Helper.RowType.SESSION_HEADER.ordinal();
	}

	@Override
	public View getView(LayoutInflater inflater, View convertView) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.home_match_session_header_layout, null);
			holder.txtsessionheadertitle = (TextView) convertView.findViewById(R.id.txt_session_header_title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (isSession) {
			holder.txtsessionheadertitle.setText("Session");
		} else {
			// For an id of "2" this shows "Innings 2"; a null id shows "Innings null".
			holder.txtsessionheadertitle.setText("Innings " + session_id);
		}
		return convertView;
	}

	class ViewHolder {
		ImageView session_market_favourites;
		TextView txtmatchsessionstatus, txtsessionheadertitle;
	}

	@Override
	public boolean isEnabled(int position) {
		return false;
	}
}
