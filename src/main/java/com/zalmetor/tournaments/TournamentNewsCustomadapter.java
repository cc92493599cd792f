package com.zalmetor.tournaments;

import android.content.Context;
import android.view.LayoutInflater;

import com.zalmetor.Item;
import com.zalmetor.ItemListAdapter;

import java.util.List;

/**
 * Rows of a news list: MatchNewsListItem articles, after a tournament header in the tournament's
 * news.
 * The list is the caller's own: it is cleared and refilled there, then notifyDataSetChanged is
 * called. Each row draws itself and names its view type.
 */
public class TournamentNewsCustomadapter extends ItemListAdapter {

	public TournamentNewsCustomadapter(Context context, LayoutInflater inflater, List<Item> listItems) {
		super(context, inflater, listItems);
	}
}
