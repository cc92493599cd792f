/*
 * Renders the match header row above the commentary: getView inflates or reuses the header layout,
 * fills tournament, venue and team names from the map, then picks one of three status displays.
 * When no score data exists it shows an abandoned notice, an in-play label or the local start
 * time; otherwise it shows cricket batting and bowling lines or a football score with a phase
 * label. The three status views are hidden first and shown only when their content is non-empty.
 * The row reports itself as not enabled.
 */
package com.zalmetor.matchmarket;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zalmetor.Item;
import com.zalmetor.R;
import com.zalmetor.helper.Helper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

public class LiveCommentryListItemMatchHeader implements Item{
	HashMap<String, String> map;
	

	 /**
	  * The map is kept by reference and read afresh on every getView, so changes to it appear on
	  * the next bind.
	  */
	 public LiveCommentryListItemMatchHeader(HashMap<String, String> map) {
		 
		 this.map = map; 
		 
		 
	    }
	 
	@Override
	public int getViewType() {
		return Helper.RowType.LIST_ITEM_MATCH_HEADER.ordinal();
	}

	@SuppressWarnings("unused")
	@Override
	public View getView(LayoutInflater inflater, View convertView) {
		View view;
		ViewHolder holder;
		
		// With no recycled view, the header layout is inflated without a parent and every text
		// view lookup is cached in the holder, so later binds of a reused view skip findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
	        LayoutInflater vi = (LayoutInflater)inflater;
	        view = vi.inflate(R.layout.match_market_header_listitem_layout, null);
	        holder.txttournament_title = (TextView) view.findViewById(R.id.txt_market_match_tournament);
	        holder.txttournament_venue = (TextView) view.findViewById(R.id.txt_market_match_venue);
	        holder.txttournament_team1 = (TextView) view.findViewById(R.id.txt_market_match_opponent1);
	        holder.txttournament_opponent = (TextView) view.findViewById(R.id.txt_market_match_opponentvs);
	        holder.txttournament_team2 = (TextView) view.findViewById(R.id.txt_market_match_opponent2);
	        
	        
	        holder.txttournament_status_team1 = (TextView) view.findViewById(R.id.txt_market_match_status_team1);
	        holder.txttournament_status_team2 = (TextView) view.findViewById(R.id.txt_market_match_status_team2);
	        holder.txttournament_status_team_score = (TextView) view.findViewById(R.id.txt_market_match_team_score_status);

	        view.setTag(holder);

	    } else {
	        view = convertView;
	        holder = (ViewHolder) view.getTag();
	    }
		// A recycled view may still show status lines from an earlier match, so all three start
		// hidden and each branch below re-shows only what it fills.
		holder.txttournament_status_team1.setVisibility(View.GONE);
		holder.txttournament_status_team2.setVisibility(View.GONE);
		holder.txttournament_status_team_score.setVisibility(View.GONE);

		
		// Keys whose values are later compared with equals must map to non-null strings, because
		// equals is called on the values directly.
		String event_type = map.get("event_type");		
		String m_play_status= map.get("play_status");
		String m_start_time= map.get("start_time");
		
		String m_team1= map.get("team1");
		String m_team2= map.get("team2");
		
		//Cricket
		String m_batteam_name = map.get("batteamname");
		String m_batteam_desc = map.get("batteamdesc");
		String m_bwlteam_name = map.get("bwlteamname");
		String m_bwlteam_desc = map.get("bwlteamdesc");
		
		//Football
		String m_football_team1_name = map.get("football_team1");
		String m_football_team2_name = map.get("football_team2");
		String m_football_team1_goal = map.get("team1_goals");
		String m_football_team2_goal = map.get("team2_goals");
		String m_football_half_status = map.get("half");
		String m_football_minutes = map.get("minutes");
		
		
		String m_score_status = map.get("score_status");


		String m_tournament_title= map.get("tournament_name");		
		String m_sequense_string= map.get("sequence_string");
		
		
		String m_venue= map.get("venue");
		
		// An empty sequence string leaves just the tournament name; otherwise the title reads
		// sequence, comma, tournament, e.g. 2nd Test and Series X gives "2nd Test , Series X".
		if(m_sequense_string.equals("")){
			holder.txttournament_title.setText(m_tournament_title);
			
		}else{
			holder.txttournament_title.setText(""+m_sequense_string+" , "+m_tournament_title);

		}
		
		holder.txttournament_venue.setText(m_venue);		
		
		holder.txttournament_team1.setText(m_team1);
		holder.txttournament_team2.setText(m_team2);

	    // No score data yet: show abandoned state or the start time instead
	    if ((m_batteam_desc.equals("") && m_batteam_name.equals("") && m_bwlteam_desc.equals("") && m_bwlteam_name.equals("") && m_score_status.equals("")
	    		&& (event_type.equals("cricket")||event_type.equals("")))
	    		|| (m_football_team1_goal.equals("") && m_football_team1_name.equals("") && event_type.equals("football")))
	    {
	    	
	    	// Abandoned is matched case-insensitively and takes priority over any start time.
	    	if(m_play_status.equalsIgnoreCase("abandoned")){
	    		
	    		holder.txttournament_status_team1.setText("Match abandoned");
	    		holder.txttournament_status_team1.setVisibility(View.VISIBLE);
	    	}else if(!m_start_time.equals("")){
	    		
				try {
					
		            Log.i("Received DDate ", " dateToFormat "+m_start_time);
		            // The start time must match this UTC pattern with a literal Z; parsing in UTC
		            // and formatting in the device's default zone converts it to local time, shown
		            // as day, short month and 12-hour clock with AM/PM.
		            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		            inputFormat.setTimeZone(TimeZone.getTimeZone("UTC"));//set time zone
		            Date parsedDate = inputFormat.parse(m_start_time);
		            Log.i("ConvertDateToUTC ", "Parsed Date "+parsedDate);
		            SimpleDateFormat outputFormat = new SimpleDateFormat("dd MMM, hh:mm a ");
		            outputFormat.setTimeZone(TimeZone.getDefault());
		            Log.i("ConvertDateToUTC ", "Date "+outputFormat.format(parsedDate));
		            String formattedDateInString = outputFormat.format(parsedDate);
		           long start_time = parsedDate.getTime();
		            
		            long currenttime = System.currentTimeMillis(); 
		            // Difftime is seconds until the start: a start two hours ahead gives 7200,
		            // below the 86400 of hrs24, so the formatted local time is shown; zero or
		            // negative means the start has passed and the in-play string resource is shown
		            // instead.
		            long Difftime = start_time-currenttime; 
		            Difftime = Difftime/1000 ;
		            
		            long hrs24 = 24 * 60 * 60;
		            Log.i("Diff ", Difftime+" "+hrs24);
		            
	    		if(Difftime <= 0){
	    			
	    			holder.txttournament_status_team1.setVisibility(View.VISIBLE);
			        holder.txttournament_status_team1.setText(R.string.match_inplay);
	    			
	    		}else if (Difftime < hrs24){
	    			
		    		
			        holder.txttournament_status_team1.setText(""+formattedDateInString);
			        holder.txttournament_status_team1.setVisibility(View.VISIBLE);
				        	    		}else if (Difftime > hrs24){
				        	    			
					        holder.txttournament_status_team1.setText(""+formattedDateInString);
					        holder.txttournament_status_team1.setVisibility(View.VISIBLE);
				        

				        	    		}
	    		
				} catch (ParseException e) {
					// A start time not matching the pattern is only logged, and the status line
					// stays hidden from the reset above.
					e.printStackTrace();
				}
				
				
			}
				
			        
			
	}else if((event_type != null && event_type.equals("cricket")) || event_type.equals("")){					        
	
					        // Cricket, or an empty event type, fills batting team and description,
					        // bowling team and description, and the score status; each line
					        // becomes visible only when its description or status text is
					        // non-empty.
					        holder.txttournament_status_team1.setText(""+m_batteam_name+" "+m_batteam_desc);	
					        holder.txttournament_status_team2.setText(""+m_bwlteam_name+" "+m_bwlteam_desc);	
					        holder.txttournament_status_team_score.setText(m_score_status);	
					        if(!m_bwlteam_desc.equals("")){									        	
					        	holder.txttournament_status_team2.setVisibility(View.VISIBLE);
					        }
					        if(!m_score_status.equals("")){									        	
					        	holder.txttournament_status_team_score.setVisibility(View.VISIBLE);
					        }
					        if(!m_batteam_desc.equals("")){									        	
					        	holder.txttournament_status_team1.setVisibility(View.VISIBLE);
					        }
					        
	    }else if((event_type != null && event_type.equals("football"))){					        
		
	        // Football puts the whole score on the first status line, e.g. teams A and B with
	        // goals 2 and 1 give "A 2 - 1 B"; the second line carries the phase label. Any other
	        // event type with score data leaves all status lines hidden.
	        holder.txttournament_status_team1.setText(""+m_football_team1_name+" "+m_football_team1_goal+" - "+m_football_team2_goal+" "+m_football_team2_name);	
	        	     
	        // Phases with a running clock append the minutes and a prime mark, e.g. second with
	        // minutes 67 gives "Second half , 67'".
	        if (m_football_half_status.equals("penalties")){
	        	holder.txttournament_status_team2.setText("Penalties");
	        }else if (m_football_half_status.equals("fulltime")){        		
	        	holder.txttournament_status_team2.setText("Fulltime");
	        	
	        }else if (m_football_half_status.equals("halftime")){        		
	        	holder.txttournament_status_team2.setText("Halftime");
	        	
	        }else if (m_football_half_status.equals("second")){        		
	        	holder.txttournament_status_team2.setText("Second half , "+m_football_minutes+"'");
	        	
	        }else if (m_football_half_status.equals("first")){        		
	        	holder.txttournament_status_team2.setText("First half , "+m_football_minutes+"'");
	        	
	        }else if (m_football_half_status.equals("starting_soon")){        		
	        	holder.txttournament_status_team2.setText("Starting Soon");
	        	
	        }else if (m_football_half_status.equals("extra_time_1")){        		
	        	holder.txttournament_status_team2.setText("Extra Time 1 , "+m_football_minutes+"'");
	        	
	        }else if (m_football_half_status.equals("extra_time_2")){        		
	        	holder.txttournament_status_team2.setText("Extra Time 2 , "+m_football_minutes+"'");
	        	
	        }else if (m_football_half_status.equals("end_of_extra_time_1")){        		
	        	holder.txttournament_status_team2.setText("End of Extra Time 1");
	        	
	        }else if (m_football_half_status.equals("end_of_extra_time_2")){        		
	        	holder.txttournament_status_team2.setText("End of Extra Time 2");
	        	
	        }else if (m_football_half_status.equals("end")){        		
	        	holder.txttournament_status_team2.setText("");
	        	// Clearing the phase for end keeps the second line hidden by the non-empty check
	        	// below.
	        	m_football_half_status="";
	        }

	        holder.txttournament_status_team_score.setText(m_score_status);
	        
	        if(!m_football_half_status.equals("")){									        	
	        	holder.txttournament_status_team2.setVisibility(View.VISIBLE);
	        }
	        if(!m_score_status.equals("")){									        	
	        	holder.txttournament_status_team_score.setVisibility(View.VISIBLE);
	        }
	        // The first line's visibility follows the first team's name rather than the goals.
	        if(!m_football_team1_name.equals("")){									        	
	        	holder.txttournament_status_team1.setVisibility(View.VISIBLE);
	        }

	        
}
	    
		return view;
	}
	@Override
	 public boolean isEnabled(int position) {
	  // Returns false, unlike the commentary rows, so the header reports itself as not enabled for
	  // selection.
	  return false;
	 }
	/**
	 * Holds the header's view lookups; one instance is stored as each inflated view's tag and
	 * recovered when that view is recycled.
	 */
	class ViewHolder {
	    TextView txttournament_title;
	    TextView txttournament_venue;
	    TextView txttournament_team1;
	    TextView txttournament_opponent;
	    TextView txttournament_team2;
	    
	    TextView txttournament_status_team1;
	    TextView txttournament_status_team2;	    
	    TextView txttournament_status_team_score;

	}
	
	

}
