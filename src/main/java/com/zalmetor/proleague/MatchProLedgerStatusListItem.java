/*
 * Renders one non-clickable summary row for a market or session in the ledger list: a status line
 * and, for settled bets, a won or lost coin line. The row reuses a recycled view through a
 * tag-held holder. Every call rewrites both text views, so no text from a previous row carries
 * over.
 */
package com.zalmetor.proleague;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zalmetor.Item;
import com.zalmetor.R;
import com.zalmetor.helper.Helper;

public class MatchProLedgerStatusListItem implements Item {
    private Activity context;
    private final String coins;
    private final String betStatus;

    /**
     * betStatus must be non-null, since getView calls methods on it. coins may be null, in which
     * case no coin line is shown.
     */
    public MatchProLedgerStatusListItem(Activity context, String betStatus, String coins) {
        this.context = context;
        this.coins = coins;
        this.betStatus = betStatus;

    }

    @Override
    public int getViewType() {
        return Helper.RowType.MATCH_PRO_BET_STATUS_LIST_ITEM.ordinal();
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.match_pro_ledger_status_list_item_layout, null);
            convertView.setTag(holder);
            holder.txt_status_bets = (TextView) convertView.findViewById(R.id.txt_status_bets);
            holder.statusText = (TextView) convertView.findViewById(R.id.statusText);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.txt_status_bets.setText("");
        if (betStatus.equalsIgnoreCase("settled")) {


            if (coins != null) {
                // coins must be an integer string when the status is settled. Example: "250" shows
                // YOU WON 250 COINS. "-150" goes to the else branch and shows YOU LOST 150 COINS,
                // and "0" also lands there as YOU LOST 0 COINS.
                int coinsWonLoose = Integer.parseInt(coins);
                if (coinsWonLoose > 0)
                    holder.txt_status_bets.setText(" YOU WON " + coins + " COINS");
                else {
                    coinsWonLoose = Math.abs(coinsWonLoose);
                    holder.txt_status_bets.setText(" YOU LOST " + coinsWonLoose + " COINS");
                }

            }
        }

        // An empty status means no bets were placed. Any other status, settled included, is shown
        // upper-cased.
        if (betStatus.equalsIgnoreCase("")) {
            holder.statusText.setText(" No Bets Placed");
        } else {
            holder.statusText.setText(betStatus.toUpperCase());
        }


        return convertView;
    }

    @Override
    public boolean isEnabled(int position) {
        // Always false, so tapping the row does nothing.
        return false;
    }

    class ViewHolder {
        TextView statusText, txt_status_bets;
    }
}
