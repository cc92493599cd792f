package com.zalmetor.matchmarket;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zalmetor.Item;
import com.zalmetor.helper.Helper;

import java.util.List;

/**
 * Lists the rows of the match overview: header, weather, live commentary, session, advance
 * commentary, tip rooms, pro league and the market rows. The list is the caller's own, kept by
 * reference: the caller refills it and calls notifyDataSetChanged. Each row builds its own view,
 * and its getViewType() keeps recycled views with rows of the same layout.
 */
public class MatchMarketCustomadapter extends BaseAdapter {
	Context context;
	LayoutInflater inflater;
	List<Item> listItems;

	public MatchMarketCustomadapter(Context context, LayoutInflater inflater, List<Item> listItems) {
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
		// Rows report RowType ordinals, so the count covers every ordinal.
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
