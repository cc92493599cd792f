/*
 * Displays a list of subscribable features, one row per JSONObject, showing its "feature_title"
 * and its integer "amount".
 */
package com.zalmetor.subscribe;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zalmetor.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SubscribeListAdapter extends ArrayAdapter {


    private final Context context;
    private final ArrayList<JSONObject> itemArray;


    public SubscribeListAdapter(Context context, ArrayList<JSONObject> itemArray) {
        // The superclass gets resource 0 and no list, which is why getCount is overridden to read
        // itemArray.
        super(context, 0);
        this.context = context;
        this.itemArray = itemArray;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        JSONObject itemJsonObject = itemArray.get(position);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.subscribe_list_items, parent, false);
        TextView itemName = (TextView) rowView.findViewById(R.id.itemName);
        TextView itemAmount = (TextView) rowView.findViewById(R.id.itemAmount);
        try {
            String amount = String.valueOf(itemJsonObject.getInt("amount"));
            itemName.setText(itemJsonObject.getString("feature_title"));
            itemAmount.setText(amount);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return rowView;
    }

    @Override
    public int getCount() {
        return itemArray.size();
    }


}
