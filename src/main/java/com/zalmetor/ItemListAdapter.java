package com.zalmetor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zalmetor.helper.Helper;

import java.util.List;

/**
 * What the lists of Item rows share: the list is the caller's own, kept by reference (it is cleared and
 * refilled there, then notifyDataSetChanged is called); each row draws itself, names its view type
 * (a Helper.RowType ordinal) and says whether it can be tapped.
 */
public class ItemListAdapter extends BaseAdapter {
	protected Context context;
	protected LayoutInflater inflater;
	protected List<Item> listItems;

	public ItemListAdapter(Context context, LayoutInflater inflater, List<Item> listItems) {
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
		// One type per RowType, so every row's ordinal is below the count.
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
