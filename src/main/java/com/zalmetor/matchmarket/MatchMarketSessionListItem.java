/*
 * Builds a list row for a match market whose header reads "Session" or "Innings " followed by the
 * session id, reusing recycled views through a ViewHolder kept in the view's tag. For a session
 * row, tapping the row's layout reads back the match id stored as a tag on the title and opens
 * MatchMarketSessionActivity with it as the "match_id" extra.
 */
package com.zalmetor.matchmarket;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalmetor.Item;
import com.zalmetor.R;
import com.zalmetor.helper.Helper;

public class MatchMarketSessionListItem implements Item {
    Context context;
    String session_id, session_match_id, session_market_type;
    Cursor cursor;
    SQLiteDatabase Betfairmarket_fav_db;
    /**
     * Chooses between a session header that opens the session screen on tap and an innings header
     * whose tap does nothing.
     */
    boolean isSession = false;

    public MatchMarketSessionListItem(Context context, String session_id, String session_market_type, String session_match_id, boolean isSession) {
        this.session_id = session_id;
        this.context = context;
        this.session_market_type = session_market_type;
        this.session_match_id = session_match_id;
        this.isSession = isSession;
    }


    @Override
    public int getViewType() {
        // Every instance reports the same type, so the list may hand any of these rows' views to
        // another, which is why getView rebinds text, tag and listener each time.
        return Helper.RowType.SESSION_HEADER.ordinal();
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView) {
        MatchMarketSessionListItem.ViewHolder holder;
        if (convertView == null) {
            holder = new MatchMarketSessionListItem.ViewHolder();
            convertView = inflater.inflate(R.layout.match_market_session_listitem_layout, null);
            holder.linear_layout_view_session = (LinearLayout) convertView.findViewById(R.id.lin_match_market_view_session);
            holder.txtsessionheadertitle = (TextView) convertView.findViewById(R.id.txt_match_market_view_session);
            convertView.setTag(holder);
        } else {
            holder = (MatchMarketSessionListItem.ViewHolder) convertView.getTag();
        }

        // The click handler reads the match id back from this tag, not from the field.
        holder.txtsessionheadertitle.setTag(session_match_id);
        // Setting a new listener on every bind keeps a recycled row from keeping an earlier item's
        // handler.
        holder.linear_layout_view_session.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (isSession) {
                    TextView txtmatch_id = (TextView) v.findViewById(R.id.txt_match_market_view_session);
                    String getmatch_id = (String) txtmatch_id.getTag();

                    // Without a stored match id nothing is opened.
                    if (getmatch_id != null) {
                        Log.e("msg", "Match_id" + getmatch_id);
                        Intent intent = new Intent(context, MatchMarketSessionActivity.class);
                        intent.putExtra("match_id", getmatch_id);
                        context.startActivity(intent);
                    }
                }
            }
        });

        if (isSession) {
            holder.txtsessionheadertitle.setText("Session");
        } else {
            // A session_id of "2" shows "Innings 2".
            holder.txtsessionheadertitle.setText("Innings " + session_id);
        }
        return convertView;
    }


    @Override
    public boolean isEnabled(int position) {
        // Every position is reported as not enabled, so taps reach only the layout's own listener.
        return false;
    }

    class ViewHolder {
        TextView txtsessionheadertitle, txtmatchsessionstatus;
        LinearLayout linear_layout_view_session;
        ImageView session_market_favourites;
    }

}
