/*
 * Renders one live commentary line: the comment text, with an arrow image in front when the entry
 * carries a non-empty event. getView inflates the layout once, caches the image and text views in
 * a ViewHolder kept as the tag, and sets both on every call.
 */
package com.zalmetor.matchmarket;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmetor.Item;
import com.zalmetor.R;
import com.zalmetor.helper.Helper;

import java.util.HashMap;

public class LiveCommentaryEventListItem implements Item {

	HashMap<String, String> map;

	public LiveCommentaryEventListItem(HashMap<String, String> map)
	{
		this.map = map;
	}

	@Override
	public int getViewType() {return Helper.RowType.LIST_ITEM.ordinal();
	}

	@Override
	public View getView(LayoutInflater inflater, View convertView)
	{
		final ViewHolder holder;
		if (convertView == null)
		{
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.live_commentary_events_list_item, null);
			holder.commentaryEventImgVw = (ImageView) convertView.findViewById(R.id.commentary_event_imgvw);
			holder.txtlivecommentry = (TextView) convertView.findViewById(R.id.txtlivecommentry);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		//show the event image only if the comment has an event
		if(map.get("event") != null && !map.get("event").equals(""))
		{
			holder.commentaryEventImgVw.setImageResource(R.drawable.arrow_right);
		}
		else
		{
			// Clearing the image matters on recycled rows, which would otherwise keep the arrow
			// from an earlier entry that had an event.
			holder.commentaryEventImgVw.setImageDrawable(null);
		}

		String M_commentry_comment = map.get("comment");
		// A missing comment is shown as empty text.
		holder.txtlivecommentry.setText(M_commentry_comment == null ? "" : M_commentry_comment);

		return convertView;
	}

	@Override
	public boolean isEnabled(int position)
	{
		// Unlike the Advance commentary rows, these rows report themselves enabled for every
		// position.
		return true;
	}

	class ViewHolder
	{
		ImageView commentaryEventImgVw;
		TextView txtlivecommentry;
	}

	/**
	 * Every id maps to 0, so ids cannot tell rows apart.
	 */
	public long getItemId(int id)
	{
		return 0;
	}
}
