package com.zalmetor.proleague;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zalmetor.Item;
import com.zalmetor.helper.Helper;

import java.util.ArrayList;

/**
 * Rows of the In Play and Ledger tabs. The list is the caller's own: it is cleared and refilled
 * there, then notifyDataSetChanged is called. Each row draws itself and names its view type.
 */
public class InPlayMatchDetailsAdapter extends BaseAdapter {
    Activity context;
    LayoutInflater inflater;
    ArrayList<Item> listItems;

    public InPlayMatchDetailsAdapter(Activity context, ArrayList<Item> listItems, LayoutInflater inflater) {
        this.context = context;
        this.listItems = listItems;
        this.inflater = inflater;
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
