/*
 * Wraps one article's string map as a list row: the activity's click handler reads article_id from
 * map, and getView binds title, publish_date and thumb into a recycled row view.
 */
package com.zalmetor.matchmarket;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zalmetor.Item;
import com.zalmetor.R;
import com.zalmetor.helper.Helper;

import java.util.HashMap;

public class MatchNewsListItem implements Item {

	public HashMap<String, String> map;
	Context context;

	public MatchNewsListItem(HashMap<String, String> map, Context context) {
		this.map = map;
		this.context = context;
	}

	@Override
	public int getViewType() {
		// Reports the LIST_ITEM ordinal of Helper.RowType, distinguishing article rows from other
		// row types.
		return Helper.RowType.LIST_ITEM.ordinal();
	}

	@Override
	public boolean isEnabled(int position) {
		return true;
	}

	@Override
	public View getView(LayoutInflater inflater, View convertView) {
		ViewHolder holder;

		// A view is inflated only when none is offered for reuse; its children are looked up once
		// and kept in the tag so recycled rows skip findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(
					R.layout.match_news_list_item_layout, null);

			holder.imgmatch_news = (ImageView) convertView
					.findViewById(R.id.img_match_news);
			holder.txtmatchnews = (TextView) convertView
					.findViewById(R.id.txt_match_news_article);
			holder.txtmatchnewsdate = (TextView) convertView
					.findViewById(R.id.txt_match_news_date);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String M_article_title = map.get("title");
		String M_article_publish_date = map.get("publish_date");
		String M_article_thumb = map.get("thumb");

		// Glide shows the placeholder until the thumbnail loads into the image view.
		Glide.with(context)
				.load(M_article_thumb)
				.placeholder(R.drawable.match_placeholder)
				.into(holder.imgmatch_news);
		Log.e("ImgUrl", M_article_thumb);
		holder.txtmatchnews.setText(M_article_title);
		holder.txtmatchnewsdate.setText(M_article_publish_date);

		return convertView;
	}

	class ViewHolder {
		ImageView imgmatch_news;
		TextView txtmatchnews, txtmatchnewsdate;

	}

}
