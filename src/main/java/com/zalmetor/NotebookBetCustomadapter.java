package com.zalmetor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zalmetor.helper.Helper;

import java.util.List;

/**
 * Shows the rows of one notebook page: header, one row per bet, totals. Each row builds its own
 * view; the list is the activity's own, so it is rebuilt in place and then notified.
 */
public class NotebookBetCustomadapter extends BaseAdapter {
	Context context;
	LayoutInflater inflater;
	List<Item> listItems;

	public NotebookBetCustomadapter(Context context, LayoutInflater inflater,
			List<Item> listItems) {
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
		// The row's view type is its RowType ordinal, so every ordinal must be below this count.
		return Helper.RowType.values().length;
	}

	@Override
	public int getItemViewType(int position) {
		return listItems.get(position).getViewType();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return listItems.get(position).getView(inflater, convertView);
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		// Only bet rows can be tapped; the header and totals rows say no.
		return listItems.get(position).isEnabled(position);
	}
}
