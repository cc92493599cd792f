package com.zalmetor;

import android.content.Context;
import android.view.LayoutInflater;

import java.util.List;

/**
 * Lists coin history rows: bets and session bets, and bonus entries. The list is the caller's own, kept by reference, so getCount follows it after each
 * notifyDataSetChanged. Each row builds its own view; its getViewType() keeps recycled views
 * with rows of the same layout.
 */
public class MyHistoryCustomadapter extends ItemListAdapter {

	public MyHistoryCustomadapter(Context context, LayoutInflater inflater, List<Item> listItems) {
		super(context, inflater, listItems);
	}
}
