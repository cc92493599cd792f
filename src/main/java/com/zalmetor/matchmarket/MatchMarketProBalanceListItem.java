/*
 * Builds the pro balance list row, which opens TournamentProActivity when its content layout is
 * tapped. getView inflates the layout once and keeps both child views in a ViewHolder stored as
 * the tag. On each call it only rebinds the click listener and sets no text.
 */
package com.zalmetor.matchmarket;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalmetor.Item;
import com.zalmetor.R;
import com.zalmetor.helper.Helper;
import com.zalmetor.proleague.TournamentProActivity;

public class MatchMarketProBalanceListItem implements Item {

    /**
     * Supplied by the caller and used both as the Intent's package context and as the object that
     * starts the activity.
     */
    private final Context context;

    public MatchMarketProBalanceListItem(Context context)
    {
        this.context=context;
    }

    @Override
    public int getViewType() {
        return Helper.RowType.MATCH_MARKET_PRO_MARKET_LIST_ITEM.ordinal();
    }

    @Override
    public boolean isEnabled(int position) {
        // No position is enabled; taps are handled by the content layout's listener.
        return false;
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView) {

        ViewHolder holder = null;

        if (convertView == null) {
            holder = new ViewHolder();

            convertView = inflater.inflate(R.layout.match_market_pro_balance_listitem_layout, null);

            holder.txt_balance_view_amount=(TextView)convertView.findViewById(R.id.txt_balance_view_amount);
            holder.lin_match_market_view_pro_balance_content=(LinearLayout)convertView.findViewById(R.id.lin_match_market_view_pro_balance_content);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        // The listener is rebound every time, so a recycled view launches from this item's
        // context.
        holder.lin_match_market_view_pro_balance_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                context.startActivity(new Intent(context, TournamentProActivity.class));

            }
        });
        return convertView;
    }

    class ViewHolder {
        protected TextView txt_balance_view_amount;
        protected LinearLayout lin_match_market_view_pro_balance_content;
    }
}
