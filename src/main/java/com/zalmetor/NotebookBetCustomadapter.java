package com.zalmetor;

import android.content.Context;
import android.view.LayoutInflater;

import java.util.List;

/**
 * Shows the rows of one notebook page: header, one row per bet, totals. Each row builds its own
 * view; the list is the activity's own, so it is rebuilt in place and then notified.
 */
public class NotebookBetCustomadapter extends ItemListAdapter {

	public NotebookBetCustomadapter(Context context, LayoutInflater inflater, List<Item> listItems) {
		super(context, inflater, listItems);
	}
}
