package com.zalmetor.matchmarket;

import android.content.Context;
import android.view.LayoutInflater;

import com.zalmetor.Item;
import com.zalmetor.ItemListAdapter;

import java.util.List;

/**
 * Lists chat messages: the user's own, other members', and blocked or deleted ones (and, in tip
 * rooms, advance commentary rows). The list is the caller's own, kept by reference: the caller
 * refills it and calls notifyDataSetChanged. Each row builds its own view, and its getViewType()
 * keeps recycled views with rows of the same layout.
 */
public class MatchWallChatCustomAdapter extends ItemListAdapter {

	public MatchWallChatCustomAdapter(Context context, LayoutInflater inflater, List<Item> listItems) {
		super(context, inflater, listItems);
	}
}
