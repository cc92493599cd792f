/*
 * Renders a fixed session header row with no data, inflating a fresh layout on each call.
 */
package com.zalmetor.proleague;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.zalmetor.Item;
import com.zalmetor.R;
import com.zalmetor.helper.Helper;

public class MatchMarketSessionHeaderProListItem implements Item
{
    private final Context context;

    
    public MatchMarketSessionHeaderProListItem(Context context)
    {
        this.context = context;
    }
    
    @Override
    public int getViewType()
    {
        // Reports the same row type as the match-bets header; both inflate a new view and ignore
        // convertView, so sharing the type never puts one layout in place of the other.
        return Helper.RowType.MATCH_MARKET_MATCH_BETS_HEADER_LIST_ITEM.ordinal();
    }
    
    @Override
    public View getView(LayoutInflater inflater, View convertView)
    {
        convertView = inflater.inflate(R.layout.match_market_session_header_list_item_layout, null);
        
        return convertView;
    }
    
    @Override
    public boolean isEnabled(int position)
    {
        return false;
    }
    
}
