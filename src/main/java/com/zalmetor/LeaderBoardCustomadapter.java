/*
 * Binds each row map built by LeaderBoardActivity to an inflated row layout showing username, coin
 * text, rank and a circular photo. It reads the activity's own listItems list, so its count and
 * rows follow that list whenever the activity calls notifyDataSetChanged.
 */
package com.zalmetor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;

public class LeaderBoardCustomadapter extends BaseAdapter{
	ArrayList<HashMap<String, String>> listItems;
	Context context;
	int leaderboardListItemLayout;
	
	public LeaderBoardCustomadapter(Context context,
			int leaderboardListItemLayout,
			ArrayList<HashMap<String, String>> listItems) {
		super();
		this.context = context;
		this.listItems = listItems;
		this.leaderboardListItemLayout = leaderboardListItemLayout;
	}
	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;

		// Rows are inflated only when the list offers no recycled view; the holder stored as the
		// tag avoids repeating findViewById when a row is reused.
		if (convertView == null) {
			holder = new ViewHolder();
			LayoutInflater mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(leaderboardListItemLayout,
					parent, false);
			holder.txtusersname = (TextView) convertView
			.findViewById(R.id.txt_leaderboard_list_item_username);

			holder.txtuserscoins = (TextView) convertView
					.findViewById(R.id.txt_leaderboard_list_item_users_coins_);
			holder.txtusersrank = (TextView) convertView
					.findViewById(R.id.txt_leaderboard_list_item_users_rank);
			holder.imgusersphoto = (CircleImageView) convertView
					.findViewById(R.id.img_users_profileimage);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		HashMap<String, String> map = new HashMap<String, String>();
		// Keys must match those the activity puts in each map; a missing key yields null text.
		map = listItems.get(position);

		String users_rank = map.get("rank");
		String users_name = map.get("username");
		String users_coins = map.get("coins");
		String users_photo_url = map.get("photo");

		holder.txtusersname.setText(users_name);
		holder.txtuserscoins.setText(users_coins + " COINS");
		holder.txtusersrank.setText("   " + users_rank);
		// Glide shows the default user image while the photo URL loads.
		Glide.with(context).load(users_photo_url)
				.placeholder(R.drawable.user_default_image).into(holder.imgusersphoto);
		return convertView;
	}
	/**
	 * Holds one row's views and is stored as that row's tag.
	 */
	class ViewHolder {
		TextView txtusersname, txtuserscoins, txtusersrank;
		CircleImageView imgusersphoto;

	}
}
