package com.zalmetor;

import android.content.Context;
import android.view.LayoutInflater;

import java.util.List;

/**
 * Lists the favourite markets' rows (match or tournament header, market header, runners). The list is the caller's own, kept by reference, so getCount follows it after each
 * notifyDataSetChanged. Each row builds its own view; its getViewType() keeps recycled views
 * with rows of the same layout.
 */
public class MyFavouritesCustomadapter extends ItemListAdapter {

	public MyFavouritesCustomadapter(Context context, LayoutInflater inflater, List<Item> listItems) {
		super(context, inflater, listItems);
	}
}
