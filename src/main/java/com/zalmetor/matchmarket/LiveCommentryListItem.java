/*
 * Builds one plain commentary row for a list: it keeps a string map and, on each getView call,
 * inflates or reuses a row view whose ViewHolder caches the text view, then shows the map's
 * comment value.
 */
package com.zalmetor.matchmarket;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zalmetor.Item;
import com.zalmetor.R;
import com.zalmetor.helper.Helper;

import java.util.HashMap;

public class LiveCommentryListItem implements Item{
	HashMap<String, String> map;
	

	 public LiveCommentryListItem(HashMap<String, String> map) {
		 
		 this.map = map; 
		 
		 
	    }
	 
	@Override
	public int getViewType() {
		return Helper.RowType.LIST_ITEM.ordinal();
	}

	@Override
	public View getView(LayoutInflater inflater, View convertView) {
		View view;
		ViewHolder holder;
		
		// A null convertView means no recycled row exists, so the layout is inflated and its
		// lookup cached in the tag; a reused view's tag must be this class's ViewHolder.
		if (convertView == null) {
			holder = new ViewHolder();
	        LayoutInflater vi = (LayoutInflater)inflater;
	        view = vi.inflate(R.layout.live_commentry_list_item, null);
	        holder.txtlivecommentry = (TextView) view.findViewById(R.id.txtlivecommentry);
	        view.setTag(holder);

	    } else {
	        view = convertView;
	        holder = (ViewHolder) view.getTag();
	    }
		
		String M_commentry_comment= map.get("comment");
		
		holder.txtlivecommentry.setText(""+M_commentry_comment);
				
		return view;
	}
	@Override
	 public boolean isEnabled(int position) {
	  return true;
	 }
	class ViewHolder {
	    TextView txtlivecommentry;

	}

}
