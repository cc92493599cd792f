/*
 * Builds a list row that shows a "Tip Rooms" label and opens TipRoomActivity when its content area
 * is tapped. getView inflates the layout once, caches the child views in a ViewHolder stored as
 * the view's tag, and reuses them when a recycled view is passed back. The label depends on the
 * "event_type" preference, which is read from the app's shared preferences on every call.
 */
package com.zalmetor.matchmarket;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.zalmetor.Item;
import com.zalmetor.ZalmeTorApplication;
import com.zalmetor.R;
import com.zalmetor.helper.Helper;
import com.zalmetor.tiproom.TipRoomActivity;

import org.json.JSONArray;

public class MatchMarketListItemsTipRoom implements Item {
    Context context;
    boolean status = false;
    JSONArray responseArray = null;
    RequestQueue requestQueue;


    public MatchMarketListItemsTipRoom(Context context) {
        this.context = context;
        requestQueue = ZalmeTorApplication.getRequestQueue();

    }

    @Override
    public int getViewType() {
        // The ordinal ties this row type to the declaration order of Helper.RowType, so reordering
        // that enum changes the number returned.
        return Helper.RowType.MATCH_MARKET_VIEW_Tip_Room_LIST_ITEM.ordinal();
    }

    @Override
    public boolean isEnabled(int position) {
        // Every position reports not enabled; taps reach the row only through the listener set on
        // its content layout in getView.
        return false;
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView) {
        ViewHolder holder = null;


        if (convertView == null) {
            holder = new ViewHolder();

            // Passing a null parent means the inflater does not apply the root element's XML
            // layout parameters.
            convertView = inflater.inflate(R.layout.match_market_view_tip_room, null);

            holder.linear_layout_view_coommetry_content = (LinearLayout) convertView.findViewById(R.id.lin_match_market_view_tiproom_content);
            holder.commentaryTxt = (TextView) convertView.findViewById(R.id.txt_match_market_view_tip_room);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        String textToSet = "";
        // The label stays empty when event_type is missing or empty; any non-empty value, whether
        // football, cricket or anything else, gives "Tip Rooms".
        if (!ZalmeTorApplication.mPrefs.getString("event_type", "").equals("")) {
            if (ZalmeTorApplication.mPrefs.getString("event_type", "").equals("football")) {
                textToSet = "Tip Rooms";
            }
            else if (ZalmeTorApplication.mPrefs.getString("event_type", "").equals("cricket")) {
                textToSet = "Tip Rooms";
            }
            else{
                textToSet = "Tip Rooms";

            }

        }
        holder.commentaryTxt.setText(textToSet);

        // The listener is set again on every call, so a recycled view launches from this item's
        // context.
        holder.linear_layout_view_coommetry_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, TipRoomActivity.class);
                intent.putExtra("selected_title", "Tip Rooms");
                // FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing TipRoomActivity
                // in the task before this launch is delivered.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);

            }
        });

        return convertView;
    }

    class ViewHolder {
        protected LinearLayout linear_layout_view_coommetry_content;
        protected TextView commentaryTxt;
        protected ProgressBar progressBar;
    }
}
