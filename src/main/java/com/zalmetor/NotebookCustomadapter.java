/*
 * Adapts a list of match maps to a list view. Each row shows the creation date, both team names
 * and the tournament name. getCount follows the size of the shared list, getView fills each row
 * from the map at its position, and each row keeps its map as a tag. getItem and getItemId return
 * only null and 0, so the map travels through the row's tag rather than through the adapter.
 */
package com.zalmetor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class NotebookCustomadapter extends BaseAdapter {
	Context context;
	LayoutInflater inflater;
	ArrayList<HashMap<String, String>> listItems;
	/**
	 * Layout resource id that is inflated for every row.
	 */
	int notebookMatchListItem;

	public NotebookCustomadapter(Context context, int notebookMatchListItem,
			ArrayList<HashMap<String, String>> listItems, LayoutInflater inflater) {
		this.context = context;
		this.notebookMatchListItem = notebookMatchListItem;
		this.listItems = listItems;
		this.inflater = inflater;
	}

	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public Object getItem(int arg0) {
		// The adapter returns no item here. Code that needs the row's data reads the map stored as
		// the date view's tag.
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();

			// Inflates against the parent without attaching, so the parent's layout params apply
			// while the list stays in charge of adding the row.
			convertView = inflater.inflate(notebookMatchListItem, parent, false);

			holder.txtcreatedAt = (TextView) convertView.findViewById(R.id.txt_note_createdAt);
			holder.txtfirstteam = (TextView) convertView.findViewById(R.id.txt_note_team1);
			holder.txtsecondteam = (TextView) convertView.findViewById(R.id.txt_note_team2);
			holder.txttournament = (TextView) convertView.findViewById(R.id.txt_note_tournament);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		HashMap<String, String> map = new HashMap<String, String>();
		map = listItems.get(position);

		holder.txtcreatedAt.setText(map.get("created_date"));
		holder.txtfirstteam.setText(map.get("first_team"));
		holder.txtsecondteam.setText(map.get("second_team"));
		holder.txttournament.setText(map.get("tournament_name"));

		// The whole match map is put on the date view, so handlers on the row can read all of its
		// fields, not only the four shown.
		holder.txtcreatedAt.setTag(map);

		return convertView;
	}

	class ViewHolder {
		TextView txtcreatedAt;
		TextView txtfirstteam;
		TextView txtsecondteam;
		TextView txttournament;

	}
}
