package com.zalmetor.matchmarket;

import android.content.Context;
import android.view.LayoutInflater;

import com.zalmetor.Item;
import com.zalmetor.ItemListAdapter;

import java.util.List;

/**
 * Lists the match header and the live commentary rows, with or without a ball number. The list is
 * the caller's own, kept by reference: the caller refills it and calls notifyDataSetChanged. Each
 * row builds its own view, and its getViewType() keeps recycled views with rows of the same
 * layout.
 */
public class LiveCommentryCustomadapter extends ItemListAdapter {

	public LiveCommentryCustomadapter(Context context, LayoutInflater inflater, List<Item> listItems) {
		super(context, inflater, listItems);
	}
}
