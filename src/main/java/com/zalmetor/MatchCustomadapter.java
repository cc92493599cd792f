package com.zalmetor;

import android.content.Context;
import android.view.LayoutInflater;

import java.util.List;

/**
 * Lists match rows (match cards, market headers, runners, sessions) of mixed types. The list is the caller's own, kept by reference, so getCount follows it after each
 * notifyDataSetChanged. Each row builds its own view; its getViewType() keeps recycled views
 * with rows of the same layout.
 */
public class MatchCustomadapter extends ItemListAdapter {

	public MatchCustomadapter(Context context, LayoutInflater inflater, List<Item> listItems) {
		super(context, inflater, listItems);
	}
}
