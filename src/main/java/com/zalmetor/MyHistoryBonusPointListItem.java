/*
 * Renders one bonus-point history row from a string map holding created_at, coins and message.
 * getView inflates the layout only for a fresh row and caches its five child views in a ViewHolder
 * tag. It then sets the local date, the message text, a Liability/red or Credited/green marker
 * chosen by the sign of coins, and the formatted coin amount.
 */
package com.zalmetor;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmetor.helper.Helper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

public class MyHistoryBonusPointListItem implements Item{
	
	HashMap<String, String> map;
	Context context;
	int myHistoryListItemBonusPoints;
	
	public MyHistoryBonusPointListItem(Context context, int myHistoryListItemBonusPoints, HashMap<String, String> map)
	{
		this.context = context;
		this.map = map;
		this.myHistoryListItemBonusPoints = myHistoryListItemBonusPoints;
	}

	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	/**
	 * getView casts a recycled row's tag to this class's ViewHolder, so only rows reporting this
	 * type may share views.
	 */
	@Override
	public int getViewType() {
		return Helper.RowType.MY_HISTORY_BET_BONUSPOINT_LISTITEM.ordinal();
	}

	@Override
	public View getView(LayoutInflater inflater, View convertView) {
		ViewHolder holder = null;
		View rowView = convertView;

		if(convertView == null)
		{
			// Get a new instance of the row layout view
			holder = new ViewHolder();
			rowView = inflater.inflate(myHistoryListItemBonusPoints, null);
			holder.txtcreditedat = (TextView)rowView.findViewById(R.id.txt_my_history_bonus_points_created_at);
			holder.imgcreditedicon = (ImageView)rowView.findViewById(R.id.img_my_history_credited_or_not);
			holder.txtbonus_reason = (TextView)rowView.findViewById(R.id.txt_my_history_bonus_points_reasons);
			holder.txtcredit = (TextView)rowView.findViewById(R.id.txt_my_history_credit_bonus_title);
			holder.txtcreditedcoins = (TextView)rowView.findViewById(R.id.txt_my_history_credited_bonus_coins);

			rowView.setTag(holder);
		}
		else
			holder = (ViewHolder) rowView.getTag();
		
		String h_created_at = map.get("created_at");
		// coins is parsed as an int, so it must be a whole number within int range. A value of -40
		// selects Liability, and 0 or more selects Credited.
		int h_created_coins = Integer.parseInt(map.get("coins"));
		String h_created_message = map.get("message");	
		
		// dateConverter expects UTC text ending in a literal Z and returns an empty string when
		// parsing fails, which leaves a blank date.
		if(!h_created_at.equals(""))
		{
			holder.txtcreditedat.setText(""+dateConverter(h_created_at));
		}
		
		holder.txtbonus_reason.setText(h_created_message);
		
		if(h_created_coins<0)
		{
			holder.txtcredit.setText("Liability");
			holder.imgcreditedicon.setImageResource(R.drawable.red_arrow);
		}
		else
		{
			holder.txtcredit.setText("Credited");
			holder.imgcreditedicon.setImageResource(R.drawable.green_arrow);
		}
		ZalmeTorApplication.mPrefs.getString("coins", "");
		
		
		// Unlike the bet row, the signed value is handed to Helper.coinAmountFormator, so -40
		// reaches it as -40, not 40.
		holder.txtcreditedcoins.setText(Helper.coinAmountFormator(""+h_created_coins));
		
		return rowView;
	}
	
	public static String dateConverter(String datetoformat) 
     {
    	String formattedDateInString = "";
    	try {
        
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
    	inputFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date parsedDate = inputFormat.parse(datetoformat);
        Log.i("ConvertDateToUTC ", "Parsed Date "+parsedDate);

        SimpleDateFormat outputFmt = new SimpleDateFormat("dd MMM, hh:mm a ");
        outputFmt.setTimeZone(TimeZone.getDefault());
        Log.i("ConvertDateToUTC ", "Date "+outputFmt.format(parsedDate));
        formattedDateInString = outputFmt.format(parsedDate);
        
        
    	}	
    	catch (ParseException e) 
        {
          e.printStackTrace();
        }
        return formattedDateInString;
    }
	
	class ViewHolder {
		
		TextView txtcreditedat;
		ImageView imgcreditedicon;
		TextView txtcredit;
		TextView txtcreditedcoins;
		TextView txtbonus_reason;
		
	}

}
