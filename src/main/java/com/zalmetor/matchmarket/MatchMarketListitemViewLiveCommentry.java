/*
 * Builds a list row whose label names the live commentary feed for the current sport, and opens
 * LiveCommentryActivity when its content area is tapped. getView inflates the layout on first use
 * and caches the label and container in a ViewHolder kept as the view's tag. On recycled views it
 * only refreshes the text and the click listener. The label is chosen from the "event_type"
 * preference on each call.
 */
package com.zalmetor.matchmarket;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalmetor.Item;
import com.zalmetor.ZalmeTorApplication;
import com.zalmetor.R;
import com.zalmetor.helper.Helper;

public class MatchMarketListitemViewLiveCommentry implements Item{

    Context context;
    public MatchMarketListitemViewLiveCommentry(Context context){
        this.context=context;
    }

    @Override
    public int getViewType() {
        // Returns the ordinal of this row's Helper.RowType constant, so the value follows that
        // enum's declaration order.
        return Helper.RowType.MATCH_MARKET_VIEW_LIVE_COMMENTRY_LIST_ITEM.ordinal();
    }

    @Override
    public boolean isEnabled(int position) {
        // No position is enabled; the content layout's own listener handles taps instead.
        return false;
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView) {
        ViewHolder holder = null;


        if (convertView == null) {
            holder = new ViewHolder();

            convertView = inflater.inflate(R.layout.match_market_view_live_commentry_layout, null);

            holder.linear_layout_view_coommetry_content=(LinearLayout)convertView.findViewById(R.id.lin_match_market_view_livecommentry_content);
            holder.commentaryTxt=(TextView)convertView.findViewById(R.id.txt_match_market_view_live_commentry);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        String textToSet = "";
        // Example: event_type "football" gives "Match by the minute"; "cricket" or any other
        // non-empty value gives "Ball by Ball Commentary"; an empty or missing value leaves the
        // label blank.
        if (!ZalmeTorApplication.mPrefs.getString("event_type", "").equals("")) {
            if (ZalmeTorApplication.mPrefs.getString("event_type", "").equals("football")) {
                textToSet = "Match by the minute";
            }
           else if (ZalmeTorApplication.mPrefs.getString("event_type", "").equals("cricket")) {
                textToSet = "Ball by Ball Commentary";
            }
            else{
                textToSet = "Ball by Ball Commentary";

            }

        }
        holder.commentaryTxt.setText(textToSet);

        // The listener is rebound on each call, so a reused view starts the activity from this
        // item's context.
        holder.linear_layout_view_coommetry_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                Intent intent = new Intent(context, LiveCommentryActivity.class);
                // The title extra is always "Live Commentary", whatever label the row shows, and
                // no intent flags are set here.
                intent.putExtra("selected_title", "Live Commentary");
                context.startActivity(intent);


            }
        });

        return convertView;
    }

    class ViewHolder {
        protected LinearLayout linear_layout_view_coommetry_content;
        protected TextView commentaryTxt;
    }
}
