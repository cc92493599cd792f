package com.zalmetor.tournaments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zalmetor.Item;
import com.zalmetor.helper.Helper;

import java.util.List;

/**
 * Rows of a tournament's fixtures (TournamentFixturesListItemHeader).
 * The list is the caller's own: it is cleared and refilled there, then notifyDataSetChanged is
 * called. Each row draws itself and names its view type.
 */
public class TournamentFixturesCustomadapter extends BaseAdapter {

	Context context;
	LayoutInflater inflater;
	List<Item> listItems;

	public TournamentFixturesCustomadapter(Context context, LayoutInflater inflater, List<Item> listItems) {
		this.context = context;
		this.inflater = inflater;
		this.listItems = listItems;
	}

	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public Object getItem(int position) {
		return listItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return Helper.RowType.values().length;
	}

	@Override
	public int getItemViewType(int position) {
		return listItems.get(position).getViewType();
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return listItems.get(position).isEnabled(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return listItems.get(position).getView(inflater, convertView);
	}
}
