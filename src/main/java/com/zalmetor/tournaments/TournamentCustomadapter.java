package com.zalmetor.tournaments;

import android.content.Context;
import android.view.LayoutInflater;

import com.zalmetor.Item;
import com.zalmetor.ItemListAdapter;

import java.util.List;

/**
 * Rows of the tournament list (TournamentListItem). Its row type is the nested RowType, which
 * TournamentListItem also reports inside the market details list.
 * The list is the caller's own: it is cleared and refilled there, then notifyDataSetChanged is
 * called. Each row draws itself and names its view type.
 */
public class TournamentCustomadapter extends ItemListAdapter {

	/** View types of tournament rows; a row's view type is its value's ordinal. */
	public enum RowType {
		MAIN_TOURNAMENT_LIST_ITEM
	}

	public TournamentCustomadapter(Context context, LayoutInflater inflater, List<Item> listItems) {
		super(context, inflater, listItems);
	}

	@Override
	public int getViewTypeCount() {
		return RowType.values().length;
	}
}
