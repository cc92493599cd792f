package com.zalmetor.proleague;

import android.content.Context;

/**
 * Header above session bets: "Inning N, title" in the Ledger tab; the In Play tab passes no name
 * and gets "Session Bets". It is drawn as the market bets header.
 */
public class MatchMarketSessionBetsHeaderProListItem extends MatchMarketMatchBetsHeaderProListItem {

    public MatchMarketSessionBetsHeaderProListItem(Context context, String name) {
        super(context, name != null ? name : "Session Bets");
    }
}
