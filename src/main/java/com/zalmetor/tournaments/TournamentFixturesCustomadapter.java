package com.zalmetor.tournaments;

import android.content.Context;
import android.view.LayoutInflater;

import com.zalmetor.Item;
import com.zalmetor.ItemListAdapter;

import java.util.List;

/**
 * Rows of a tournament's fixtures (TournamentFixturesListItemHeader).
 * The list is the caller's own: it is cleared and refilled there, then notifyDataSetChanged is
 * called. Each row draws itself and names its view type.
 */
public class TournamentFixturesCustomadapter extends ItemListAdapter {

	public TournamentFixturesCustomadapter(Context context, LayoutInflater inflater, List<Item> listItems) {
		super(context, inflater, listItems);
	}
}
