package com.zalmetor.tournaments;

import android.content.Context;
import android.view.LayoutInflater;

import com.zalmetor.Item;
import com.zalmetor.ItemListAdapter;
import com.zalmetor.helper.Helper;

import java.util.List;

/**
 * Rows of a tournament market: the tournament row, the odds header and title, and one runner row
 * each. The tournament row's type comes from TournamentCustomadapter.RowType, so its ordinal is
 * placed after every Helper.RowType ordinal to keep the two apart.
 * The list is the caller's own: it is cleared and refilled there, then notifyDataSetChanged is
 * called. Each row draws itself and names its view type.
 */
public class TournamentMarketDetailsCustomadapter extends ItemListAdapter {

	public TournamentMarketDetailsCustomadapter(Context context, LayoutInflater inflater, List<Item> listItems) {
		super(context, inflater, listItems);
	}

	@Override
	public int getViewTypeCount() {
		return Helper.RowType.values().length + TournamentCustomadapter.RowType.values().length;
	}

	@Override
	public int getItemViewType(int position) {
		Item item = listItems.get(position);
		if (item instanceof TournamentListItem) {
			return Helper.RowType.values().length + item.getViewType();
		}
		return item.getViewType();
	}
}
