package com.zalmetor.proleague;

import android.app.Activity;
import android.view.LayoutInflater;

import com.zalmetor.Item;
import com.zalmetor.ItemListAdapter;

import java.util.ArrayList;

/**
 * Rows of the In Play and Ledger tabs. The list is the caller's own: it is cleared and refilled
 * there, then notifyDataSetChanged is called. Each row draws itself and names its view type.
 */
public class InPlayMatchDetailsAdapter extends ItemListAdapter {

    public InPlayMatchDetailsAdapter(Activity context, ArrayList<Item> listItems, LayoutInflater inflater) {
        super(context, inflater, listItems);
    }
}
