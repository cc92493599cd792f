package com.zalmetor;

import android.view.LayoutInflater;
import android.view.View;

// Item view for a list adapter with multiple view types -----------------------------------------------v
public interface Item {
    int getViewType();              // type of view (type)
    View getView(LayoutInflater layoutInflater, View convertView);
    boolean isEnabled(int position);
}
