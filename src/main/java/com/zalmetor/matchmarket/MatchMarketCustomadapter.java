package com.zalmetor.matchmarket;

import android.content.Context;
import android.view.LayoutInflater;

import com.zalmetor.Item;
import com.zalmetor.ItemListAdapter;

import java.util.List;

/**
 * Lists the rows of the match overview: header, weather, live commentary, session, advance
 * commentary, tip rooms, pro league and the market rows. The list is the caller's own, kept by
 * reference: the caller refills it and calls notifyDataSetChanged. Each row builds its own view,
 * and its getViewType() keeps recycled views with rows of the same layout.
 */
public class MatchMarketCustomadapter extends ItemListAdapter {

	public MatchMarketCustomadapter(Context context, LayoutInflater inflater, List<Item> listItems) {
		super(context, inflater, listItems);
	}
}
