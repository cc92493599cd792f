/*
 * Builds a commentary row that pairs a comment with its ball number: getView inflates or reuses
 * the ball layout, caches both text views in a ViewHolder stored as the view's tag, and fills them
 * from the map's comment and ball_number values.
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

public class LiveCommentryListItemBall implements Item{
	HashMap<String, String> map;
	

	 public LiveCommentryListItemBall(HashMap<String, String> map) {
		 
		 this.map = map; 
		 
		 
	    }
	 
	@Override
	public int getViewType() {
		return Helper.RowType.LIST_ITEM_WITH_BALL.ordinal();
	}

	@Override
	public View getView(LayoutInflater inflater, View convertView) {
		View view;
		ViewHolder holder;
		
		// A reused convertView must have come from this class, since its tag is cast to this
		// ViewHolder.
		if (convertView == null) {
			holder = new ViewHolder();
	        LayoutInflater vi = (LayoutInflater)inflater;
	        view = vi.inflate(R.layout.live_commentry_ball_list_item, null);
	        holder.txtlivecommentry = (TextView) view.findViewById(R.id.txtlivecommentry_ball);
	        holder.txtlivecommentrywithball = (TextView) view.findViewById(R.id.txt_ball);
	        view.setTag(holder);

	    } else {
	        view = convertView;
	        holder = (ViewHolder) view.getTag();
	    }
		
		String M_commentry_comment= map.get("comment");
		String M_commentry_ball_number= map.get("ball_number");
		
		// Concatenating with an empty string turns a missing key into the text null instead of
		// throwing.
		holder.txtlivecommentry.setText(""+M_commentry_comment);
		holder.txtlivecommentrywithball.setText(""+M_commentry_ball_number);
		
		return view;
	}
	
	@Override
	 public boolean isEnabled(int position) {
	  return true;
	 }
	
	class ViewHolder {
	    TextView txtlivecommentry;
	    TextView txtlivecommentrywithball;
	    ImageView commentaryEventImgVw;


	}

}
