package com.zalmetor;

import android.content.Context;
import android.view.LayoutInflater;

import java.util.List;

/**
 * Lists advance commentary: match details, an over header per ball, then the market odds or
 * session runs at that ball. The list is the caller's own, kept by reference: the caller refills
 * it and calls notifyDataSetChanged. Each row builds its own view, and its getViewType() keeps
 * recycled views with rows of the same layout.
 */
public class MatchAdvanceCommentaryCustomAdapter extends ItemListAdapter {

	public MatchAdvanceCommentaryCustomAdapter(Context context, LayoutInflater inflater, List<Item> listItems) {
		super(context, inflater, listItems);
	}
}
