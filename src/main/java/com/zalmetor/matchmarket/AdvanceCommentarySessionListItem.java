/*
 * Renders one session market row: the session name and two button labels taken from the map given
 * at construction. getView inflates the layout once, caches the views in a ViewHolder kept as the
 * tag, and rebinds the three texts on every call. The buttons get only text here; no click
 * handling is set.
 */
package com.zalmetor.matchmarket;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmetor.Item;
import com.zalmetor.R;
import com.zalmetor.helper.Helper;

import java.util.HashMap;

public class AdvanceCommentarySessionListItem implements Item {

	String TAG = "MatchSessionRunsListItem1";
	HashMap<String, String> mapSession;
	static HashMap<String, String> map;
	Activity context;

	public AdvanceCommentarySessionListItem(Activity context, HashMap<String, String> mapSession)
	{
		this.context = context;
		this.mapSession = mapSession;
	}

	@Override
	public int getViewType() { return Helper.RowType.SESSION_RUN_LISTITEM2.ordinal(); }

	@Override
	public View getView(LayoutInflater inflater, View convertView)
	{
		final ViewHolder holder;
		if (convertView == null)
		{
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.advance_commentary_session_item, null);
			holder.chart_image = (ImageView) convertView.findViewById(R.id.img_chart_session);
			holder.txt_session_name = (TextView) convertView.findViewById(R.id.txt_session_name);
			holder.yes = (Button) convertView.findViewById(R.id.btn_yes);
			holder.no = (Button) convertView.findViewById(R.id.btn_no);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Keys are read as spelled: the yes button shows "bet2" and the no button "bet_1", the
		// reverse of the back and lay order in AdvanceCommentaryTeamListItem; a missing key yields
		// null.
		holder.txt_session_name.setText(mapSession.get("runner"));
		holder.yes.setText(mapSession.get("bet2"));
		holder.no.setText(mapSession.get("bet_1"));

		return convertView;
	}

	@Override
	public boolean isEnabled(int position)
	{
		return false;
	}

	class ViewHolder
	{
		TextView txt_session_name;
		ImageView chart_image;
		Button yes;
		Button no;
	}
}
