package com.zalmetor.proleague;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zalmetor.Item;
import com.zalmetor.R;
import com.zalmetor.helper.Helper;

/**
 * Header above session bets: "Inning N, title" in the Ledger tab; the In Play tab passes no name
 * and gets "Session Bets". It shares its view type with the other bet headers, so it always
 * inflates its own row.
 */
public class MatchMarketSessionBetsHeaderProListItem implements Item {

    private final Context context;

    private final String name;

    public MatchMarketSessionBetsHeaderProListItem(Context context, String name) {
        this.context = context;
        this.name = name;
    }

    @Override
    public int getViewType() {
        return Helper.RowType.MATCH_MARKET_MATCH_BETS_HEADER_LIST_ITEM.ordinal();
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView) {
        ViewHolder holder = new ViewHolder();
        convertView = inflater.inflate(R.layout.match_market_pro_market_bet_header_listitem, null);
        convertView.setTag(holder);

        holder.txt_market_Name = (TextView) convertView
                .findViewById(R.id.txt_market_Name);

        holder.txt_market_Name.setText(name != null ? name : "Session Bets");

        return convertView;
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    class ViewHolder {
        TextView txt_market_Name;
    }
}
