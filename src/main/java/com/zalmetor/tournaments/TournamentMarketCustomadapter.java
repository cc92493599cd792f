package com.zalmetor.tournaments;

import android.content.Context;
import android.view.LayoutInflater;

import com.zalmetor.Item;
import com.zalmetor.ItemListAdapter;

import java.util.List;

/**
 * Rows of a tournament's markets: the tournament header, the "all markets" header and one row
 * per market type.
 * The list is the caller's own: it is cleared and refilled there, then notifyDataSetChanged is
 * called. Each row draws itself and names its view type.
 */
public class TournamentMarketCustomadapter extends ItemListAdapter {

	public TournamentMarketCustomadapter(Context context, LayoutInflater inflater, List<Item> listItems) {
		super(context, inflater, listItems);
	}
}
