/*
 * Renders one session bet row from a string map, reusing recycled views through a ViewHolder tag
 * and rewriting each text field on every call.
 */
package com.zalmetor.proleague;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zalmetor.Item;
import com.zalmetor.R;
import com.zalmetor.helper.Helper;

import java.util.Map;

public class MatchMarketSessionProBetsListItems implements Item {
    private final Context context;
    /**
     * Keys read are id, runs, rate, amount, settleAmount and mode.
     */
    private final Map < String, String > sessionWinnerMap;
    String session, runs, rate, amount, settelAmount, mode;

    public MatchMarketSessionProBetsListItems(Activity context, Map < String, String > sessionWinnerMap) {
        this.context = context;
        this.sessionWinnerMap = sessionWinnerMap;
    }

    @Override
    public int getViewType() {
        return Helper.RowType.MATCH_MARKET_SESSION_PRO_BETS_LIST_ITEM.ordinal();
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.match_market_session_pro_bets_list_items, null);
            convertView.setTag(holder);
            // Holder fields point to layout ids with other names: runs uses noButton, the rate
            // field uses rateNoTextView, amount uses betAmount and mode uses rateYesTextView.
            holder.sessionTextView = (TextView) convertView.findViewById(R.id.sessionTextView);
            holder.runsTextView = (TextView) convertView.findViewById(R.id.noButton);
            holder.rateTextView = (TextView) convertView.findViewById(R.id.rateNoTextView);
            holder.amountTextView = (TextView) convertView.findViewById(R.id.betAmount);
            holder.modeTextView = (TextView) convertView.findViewById(R.id.rateYesTextView);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        session = sessionWinnerMap.get("id");
        runs = sessionWinnerMap.get("runs");
        rate = sessionWinnerMap.get("rate");
        amount = sessionWinnerMap.get("amount");
        settelAmount = sessionWinnerMap.get("settleAmount");
        mode = sessionWinnerMap.get("mode");


        // The session cell shows the map's id value.
        holder.sessionTextView.setText(session);
        holder.runsTextView.setText(runs);
        // The rate cell always shows the fixed text "2.0", whatever the map holds.
        holder.rateTextView.setText("2.0");
        holder.amountTextView.setText(amount);
        holder.modeTextView.setText(mode);


        return convertView;
    }

    @Override
    public boolean isEnabled(int position) {
        // Reports false for every position.
        return false;
    }

    class ViewHolder {
        TextView sessionTextView, runsTextView, rateTextView, amountTextView, modeTextView;
    }
}
