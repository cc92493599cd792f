package com.zalmetor;

import android.content.Context;
import android.view.LayoutInflater;

import java.util.List;

/**
 * Lists the session screen: match header, flagged sessions, then per innings a header, a title
 * and the session rows. The list is the caller's own, kept by reference: the caller refills it
 * and calls notifyDataSetChanged. Each row builds its own view, and its getViewType() keeps
 * recycled views with rows of the same layout.
 */
public class SessionCustomAdapter extends ItemListAdapter {

	public SessionCustomAdapter(Context context, LayoutInflater inflater, List<Item> listItems) {
		super(context, inflater, listItems);
	}
}
