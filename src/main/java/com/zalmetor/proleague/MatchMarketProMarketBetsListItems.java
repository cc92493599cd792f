/*
 * Renders one placed market bet from a string map and reuses a recycled view through its
 * ViewHolder tag. getView reads runner, odds, stake and mode again on each call and writes them
 * into four text views.
 */
package com.zalmetor.proleague;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zalmetor.Item;
import com.zalmetor.R;
import com.zalmetor.helper.Helper;

import java.util.Map;

public class MatchMarketProMarketBetsListItems implements Item {
    /**
     * Keys read are runner, odds, stake and mode; a missing key gives null, which the TextView
     * shows as empty text.
     */
    private final Map < String, String > marketWinnerMap;
    String runnerName, odds, stake, mode;
    private Activity context;

    public MatchMarketProMarketBetsListItems(Activity context, Map < String, String > marketWinnerMap) {
        this.context = context;
        this.marketWinnerMap = marketWinnerMap;
    }

    @Override
    public int getViewType() {
        return Helper.RowType.MATCH_MARKET_PRO_BETS_LIST_ITEM.ordinal();
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView) {
        MatchMarketProMarketBetsListItems.ViewHolder holder;
        if (convertView == null) {
            holder = new MatchMarketProMarketBetsListItems.ViewHolder();
            convertView = inflater.inflate(R.layout.match_market_pro_bets_list_item, null);
            convertView.setTag(holder);
            holder.khaiTextView = (TextView) convertView.findViewById(R.id.khaiTextView);
            holder.lagaiTextView = (TextView) convertView.findViewById(R.id.lagaiTextView);
            holder.positionTextview = (TextView) convertView.findViewById(R.id.positionTextview);
            holder.runnerTextView = (TextView) convertView.findViewById(R.id.runnerTextView);

        } else {
            holder = (MatchMarketProMarketBetsListItems.ViewHolder) convertView.getTag();
        }

        runnerName = marketWinnerMap.get("runner");
        odds = marketWinnerMap.get("odds");
        stake = marketWinnerMap.get("stake");
        mode = marketWinnerMap.get("mode");


        holder.runnerTextView.setText(runnerName);
        // Mapping: odds go to lagaiTextView, stake to khaiTextView and mode to positionTextview;
        // change the layout ids and these lines together.
        holder.lagaiTextView.setText(odds);
        holder.khaiTextView.setText(stake);
        holder.positionTextview.setText(mode);

        return convertView;
    }

    @Override
    public boolean isEnabled(int position) {
        // Reports false for every position.
        return false;
    }

    class ViewHolder {
        TextView khaiTextView, lagaiTextView, positionTextview, runnerTextView;
    }
}
