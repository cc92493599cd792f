/*
 * Renders one history row for a bet that was placed, settled or reverted, reading every value from
 * a string map keyed by server field names. getView inflates the layout only for a fresh row and
 * caches its child views in a ViewHolder kept as the row's tag, then fills them from the map. The
 * event type picks the labels and whether the liability block shows. The sign of the coin change
 * picks the credit marker, team presence picks match or tournament layout, and the bet action
 * picks the odds button colour. dateConverter turns UTC timestamps into short local times.
 */
package com.zalmetor;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalmetor.helper.Helper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

public class MyHistoryBetSettedOrPlacedOrRevertedListItem implements Item{
	
	/**
	 * Raw values for one history entry; numeric keys such as coins, stake, potential_profit and
	 * liability must hold parsable numbers or getView throws NumberFormatException.
	 */
	HashMap<String, String> map;
	Context context;
	/**
	 * Layout resource inflated for new rows; it must contain every id looked up in getView,
	 * because each found view is written to directly.
	 */
	int myHistoryListItemLayout;
	
	public MyHistoryBetSettedOrPlacedOrRevertedListItem(Context context, int myHistoryListItemLayout, HashMap<String, String> map)
	{
		this.context = context;
		this.map = map;
		this.myHistoryListItemLayout = myHistoryListItemLayout;
		
	}

	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	/**
	 * getView casts a recycled row's tag to this class's ViewHolder, so views may only be reused
	 * between rows that report this same type.
	 */
	@Override
	public int getViewType() {
		return Helper.RowType.MY_HISTORY_BET_SETTELED_OR_PLACED_LISTITEM.ordinal();
	}

	@Override
	public View getView(LayoutInflater inflater, View convertView) {
		ViewHolder holder = null;
		View rowView = convertView;
		
		// A null convertView means there is no recycled row: inflate one and find its children
		// once, so later reuse only rebinds values through the cached holder.
		if(convertView == null)
		{
			// Get a new instance of the row layout view
			holder = new ViewHolder();
			rowView = inflater.inflate(myHistoryListItemLayout, null);
			holder.relbetplaced_setteled_content = (RelativeLayout)rowView.findViewById(R.id.rel_myhistory_liabitity_content);
			holder.txtcreditedat = (TextView)rowView.findViewById(R.id.txt_my_history_created_at);
			holder.txtbetsetteledfor = (TextView)rowView.findViewById(R.id.txt_my_history_bet_type_for);
			holder.txtstakeamount = (TextView)rowView.findViewById(R.id.txt_my_history_stake_amount);
			holder.txtprofit = (TextView)rowView.findViewById(R.id.txt_my_history_potential_profit);
			holder.txtprofitamount = (TextView)rowView.findViewById(R.id.txt_my_history_potential_profit_amount);
			holder.divider_view3 = (View)rowView.findViewById(R.id.view_divider3);
			holder.txtliabilityamount = (TextView)rowView.findViewById(R.id.txt_my_history_liability_amount);
			holder.txtcredit = (TextView)rowView.findViewById(R.id.txt_my_history_credit);
			holder.txtcreditedcoins = (TextView)rowView.findViewById(R.id.txt_my_history_credited_coins);
			holder.txttournamenttitle = (TextView)rowView.findViewById(R.id.txt_my_history_tournament_title);
			holder.txtteam1 = (TextView)rowView.findViewById(R.id.txt_my_history_opponent1);
			holder.txtteam2 = (TextView)rowView.findViewById(R.id.txt_my_history_opponent2);
			holder.txtteamvs = (TextView)rowView.findViewById(R.id.txt_my_history_opponentvs);
			holder.txtaction = (TextView)rowView.findViewById(R.id.txt_my_history_action);
			holder.txtrunnername = (TextView)rowView.findViewById(R.id.txt_my_history_action_on_betfair_runner_name);
			holder.imgcreditedicon = (ImageView)rowView.findViewById(R.id.img_my_history_credited_or_not);
			holder.btnactionvalue = (Button)rowView.findViewById(R.id.btn_my_history_action_odds);
			
			rowView.setTag(holder);
		}
		else
			holder = (ViewHolder) rowView.getTag();
		
		
		String h_created_at = map.get("created_at");
		String h_created_type = map.get("_type");
		// coins must be a whole number: Long.parseLong throws on a decimal such as 12.5 and on a
		// missing key, which map.get returns as null.
		long h_created_coins = Long.parseLong(map.get("coins"));
		String h_betslip_stake = map.get("stake");
		String h_betslip_liability = map.get("liability");
		String h_betslip_odds = map.get("odds");
		String h_betslip_profit = map.get("potential_profit");
		String h_betslip_actions = map.get("actions");
		
		String h_runner_betfair_runner_name = map.get("betfair_runner_name");
		String h_betfair_market_type = map.get("betfair_market_type");
		
		String h_match_team1 = map.get("team1");
		String h_match_team2 = map.get("team2");
		String h_tournament_endtime = map.get("end_time");
		String h_tournament_starttime = map.get("tournament_start_time");
		String h_tournament_title = map.get("tournament_title");
		
		
		// dateConverter yields an empty string when the text does not match its pattern, so an
		// unparsable created_at shows a blank date.
		if(!h_created_at.equals(""))
		{
			holder.txtcreditedat.setText(""+dateConverter(h_created_at));
		}
		
		// The type checks are independent ifs. Placed and reverted events hide the liability block
		// and divider and label the amount as potential profit.
		if(h_created_type.equals("bet_reverted")||h_created_type.equals("session_bet_reverted"))
		{
			holder.relbetplaced_setteled_content.setVisibility(View.GONE);
			holder.divider_view3.setVisibility(View.GONE);
			holder.txtprofit.setText("Potential Profit");
			
			double potential_profit = Double.parseDouble(h_betslip_profit);
			// Casting to long truncates toward zero, so 123.75 shows as 123 and -12.9 as -12.
			holder.txtprofitamount.setText(""+(long)potential_profit);
			
			holder.txtbetsetteledfor.setText("Bet Reverted for "+h_betfair_market_type);
		}
		
		if(h_created_type.equals("bet_placed")||h_created_type.equals("session_bet_placed"))
		{
			holder.relbetplaced_setteled_content.setVisibility(View.GONE);
			holder.divider_view3.setVisibility(View.GONE);
			holder.txtprofit.setText("Potential Profit");
			
			double potential_profit = Double.parseDouble(h_betslip_profit);
			holder.txtprofitamount.setText(""+(long)potential_profit);
			
			holder.txtbetsetteledfor.setText("Bet Placed for "+h_betfair_market_type);
		}
		
		// Only settled bets show the liability block and divider and call the amount plain Profit.
		// The liability is truncated the same way as the profit.
		if(h_created_type.equals("bet_settled")||h_created_type.equals("session_bet_settled"))
		{
			holder.relbetplaced_setteled_content.setVisibility(View.VISIBLE);
			holder.divider_view3.setVisibility(View.VISIBLE);
			holder.txtprofit.setText("Profit");
			
			double potential_profit = Double.parseDouble(h_betslip_profit);
			holder.txtprofitamount.setText(""+(long)potential_profit);
			
			double liability = Double.parseDouble(h_betslip_liability);
			holder.txtliabilityamount.setText(""+(long)liability);
			
			holder.txtbetsetteledfor.setText("Bet Setteled for "+h_betfair_market_type);
		}
		
		// Stake is set for every type, so 50.0 displays as 50.
		double stakeamount = Double.parseDouble(h_betslip_stake);
		holder.txtstakeamount.setText(""+(long)stakeamount);
		
		// A negative change shows Liability with a red arrow, and zero or more shows Credited with
		// a green arrow. The amount is printed unsigned, so -250 and 250 both display 250.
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
		holder.txtcreditedcoins.setText(""+Math.abs(h_created_coins));
		
		  // A bet without match teams whose start and end times are both set is a tournament-wide
		  // bet: the date range takes the title slot, the tournament title takes team1, and the "V"
		  // and team2 slots are blanked.
		  if(h_match_team1 == null && !h_tournament_starttime.equals("") && !h_tournament_endtime.equals(""))
		  {
				// dateConverter output ends with a space, so the range reads start, space, dash,
				// space, end.
				holder.txttournamenttitle.setText(dateConverter(h_tournament_starttime)+"- "+dateConverter(h_tournament_endtime));
				holder.txtteam1.setText(h_tournament_title);
				holder.txtteamvs.setText(" ");
				holder.txtteam2.setText(" ");
				holder.txtrunnername.setText(h_runner_betfair_runner_name);
		  }
		  else
		  {
				holder.txttournamenttitle.setText(h_tournament_title);
				holder.txtteam1.setText(h_match_team1);
				holder.txtteamvs.setText("V");
				holder.txtteam2.setText(h_match_team2);
				holder.txtrunnername.setText(h_runner_betfair_runner_name);
		  }
		
		// Actions match case-insensitively against back, lay, yes and no; each sets the label,
		// shows the odds string unchanged and picks a colour. Any other action leaves the label
		// and button untouched.
		if(h_betslip_actions.equalsIgnoreCase("back")) // Bet Action
		{
			holder.txtaction.setText("Backed");
			holder.btnactionvalue.setText(h_betslip_odds);
			holder.btnactionvalue.setBackgroundResource(R.color.back_color);
		}
		if(h_betslip_actions.equalsIgnoreCase("lay")) // Bet Action
		{
			holder.txtaction.setText("Layed");
			holder.btnactionvalue.setText(h_betslip_odds);
			holder.btnactionvalue.setBackgroundResource(R.color.lay_color);	
		}		
		if(h_betslip_actions.equalsIgnoreCase("yes")) // Bet Action
		{
			holder.txtaction.setText("Yes");
			holder.btnactionvalue.setText(h_betslip_odds);
			holder.btnactionvalue.setBackgroundResource(R.color.yes_color);
		}
		if(h_betslip_actions.equalsIgnoreCase("no"))   // Bet Action
		{
			holder.txtaction.setText("No");
			holder.btnactionvalue.setText(h_betslip_odds);
			holder.btnactionvalue.setBackgroundResource(R.color.no_color);
		}
		
		return rowView;
	}
	
	/**
	 * Parses a UTC timestamp shaped yyyy-MM-ddTHH:mm:ssZ and reformats it in the device zone as
	 * day, short month and 12-hour time with AM/PM. Text with fractional seconds does not match. A
	 * ParseException is logged and an empty string returned instead.
	 */
	public static String dateConverter(String datetoformat) 
     {
    	String formattedDateInString = "";
    	try {
        
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
    	// The quoted Z in the pattern is only a literal character and carries no zone, so without
    	// UTC here the text would be read as local time.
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
		
		RelativeLayout relbetplaced_setteled_content;
		TextView txtcreditedat;
		TextView txtbetsetteledfor;
		TextView txtstakeamount;
		TextView txtprofit;
		TextView txtprofitamount;
		View divider_view3;
		TextView txtliabilityamount;
		TextView txtcredit;
		TextView txtcreditedcoins;
		TextView txttournamenttitle;
		TextView txtteam1;
		TextView txtteam2;
		TextView txtteamvs;
		TextView txtrunnername;
	    TextView txtaction;
	    Button btnactionvalue;
	    ImageView imgcreditedicon;
	}
}
