/*
 * Renders a winner-market header row with one name. A recycled view keeps its holder in the tag,
 * and the name is set again on every call so a reused row never shows an old name.
 */
package com.zalmetor.proleague;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zalmetor.Item;
import com.zalmetor.R;
import com.zalmetor.helper.Helper;

public class MatchMarketWinnerHeaderProListItem implements Item {

    private final Context context;

    private final String name;

    public MatchMarketWinnerHeaderProListItem(Context context, String name) {
        this.context = context;
        this.name = name;
    }

    @Override
    public int getViewType() {
        return Helper.RowType.MATCH_MARKET_WINNER_HEADER_LIST_ITEM.ordinal();
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView) {
        ViewHolder holder;
        // Inflation and view lookup happen once for each new view; a reused view takes its holder
        // from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.match_market_winner_header_list_item, null);
            convertView.setTag(holder);
            holder.txt_market_Name = (TextView) convertView.findViewById(R.id.txt_market_Name);


        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.txt_market_Name.setText(name);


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
