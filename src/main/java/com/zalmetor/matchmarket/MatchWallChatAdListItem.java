/*
 * Supplies a list row holding a banner ad. The layout is inflated once per view and its holder is
 * kept in the tag. Every bind sets a new listener, built from the context and the ad's container
 * layout, and loads a fresh AdRequest into the AdView.
 */
package com.zalmetor.matchmarket;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.zalmetor.Item;
import com.zalmetor.ZalmeTorAdListener;
import com.zalmetor.R;
import com.zalmetor.helper.Helper;

public class MatchWallChatAdListItem  implements Item {

    private Context context;
    private final LayoutInflater inflater;

    public MatchWallChatAdListItem( Context context, LayoutInflater inflater) {
        this.context = context;
        this.inflater = inflater;

    }


    @Override
    public int getViewType() {
        return Helper.RowType.MATCH_WALL_CHAT_AD_LIST_ITEM.ordinal();
    }

    class ViewHolder {
        LinearLayout linadview;
        AdView mAdView;

    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflates with the inflater given to the constructor; the inflater passed to getView
            // is not used.
            convertView = this.inflater.inflate(R.layout.match_wall_chat_ad_list_item, null);
            holder.linadview = (LinearLayout) convertView.findViewById(R.id.lin_adview_matchmarket_chat);
            holder.mAdView = (AdView) convertView.findViewById(R.id.adView_matchmarket_chat);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        // This runs on every bind, including a recycled view, so each scroll back to the row
        // replaces the listener and requests another ad.
        holder.mAdView.setAdListener(new ZalmeTorAdListener( context , holder.linadview) );
        AdRequest adRequest = new AdRequest.Builder().build();
        holder.mAdView.loadAd(adRequest);


        return convertView;
    }
}
