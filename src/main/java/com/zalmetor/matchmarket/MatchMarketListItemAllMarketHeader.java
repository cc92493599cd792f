/*
 * Non-selectable header row that inflates a fixed layout once and otherwise returns the recycled
 * view as it is, since it binds no data.
 */
package com.zalmetor.matchmarket;

import android.view.LayoutInflater;
import android.view.View;

import com.zalmetor.Item;
import com.zalmetor.R;
import com.zalmetor.helper.Helper;

public class MatchMarketListItemAllMarketHeader implements Item {
    public MatchMarketListItemAllMarketHeader() {
    }

    @Override
    public int getViewType() {
        return Helper.RowType.MATCH_MARKET_ALL_MARKET_HEADER_LIST_ITEM.ordinal();
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView) {
        View view;
        if (convertView == null) {
            view = inflater.inflate(R.layout.match_market_all_market_header_layout, null);
        } else {
            view = convertView;
        }

        return view;
    }

    /**
     * Returning false keeps the list from treating the header as a clickable row.
     */
    @Override
    public boolean isEnabled(int position) {
        return false;
    }
}
