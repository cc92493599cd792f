/*
 * Shows one event's leaderboard: the signed-in user's rank and coins in two header views, and
 * every subscribed player in a pull-to-refresh list. onCreate and onRefresh each build the request
 * URL from the stored auth token and start a ProgressTask. The task fetches and parses the JSON
 * off the main thread into its own row list. Back on the main thread, it copies those rows into
 * the shared listItems that back the adapter. The shared refreshflag, read by each task when it is
 * built, decides whether listItems is cleared before the new rows go in; onLoad then closes the
 * list's pull indicators.
 */
package com.zalmetor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.zalmetor.helper.Helper;
import com.zalmetor.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WinnerRankingActivity extends BaseActivity implements XListView.IXListViewListener {

	private XListView mList_leaderbord;
	String TAG = "WinnerRankingActivity";
	
	Context context;
	
	LeaderBoardCustomadapter customadapter;
	boolean refreshflag = false;
	boolean loaderflag = false;
	 
	TextView txtusercoins;
	TextView txtuserrank;
	int total_pages,current_page_no,total;
	String leaderboard_url;
	String authToken;	
  
	 
	/**
	 * Rows shown by the list, one map per player with keys users_id, rank, username, coins and
	 * photo. Only onPostExecute changes it, on the main thread.
	 */
	ArrayList<HashMap<String, String>> listItems = new ArrayList<HashMap<String,String>>();
	 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setTitle("Winner");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		setContentView(R.layout.leaderboard_layout); 
		floatingActionButton = (FloatingActionButton) findViewById(R.id.speakerButton);
		 
		context = this;
		

		txtusercoins = (TextView)findViewById(R.id.txt_leaderboard_coins);
		txtuserrank = (TextView)findViewById(R.id.txt_leaderbord_user_rank);
		mList_leaderbord = (XListView)findViewById(R.id.xListView_leaderboard);
		
		// Nothing is loaded and no listener is set unless a token is stored, so without one the
		// list stays empty and pulling does nothing.
		if (ZalmeTorApplication.mPrefs.contains("auth_token")) {
			 

			// Every player arrives in one response, so pull-up paging is off and onLoadMore is
			// left empty.
			mList_leaderbord.setPullLoadEnable(false);
			mList_leaderbord.setPullRefreshEnable(true);
			mList_leaderbord.setXListViewListener(this);
			  
			if(ZalmeTorApplication.mPrefs.contains("auth_token")){
		     	 authToken = ZalmeTorApplication.mPrefs.getString("auth_token",""); 
			  }
			    
				 // The first load reads the event leaderboard for a fixed match_id. onRefresh
				 // reloads the same board.
				 leaderboard_url = "https://scoreapp.example/api/v2/pro_event_leaderboard.json" + 
						 "?auth_token=" + authToken + "&match_id=2318";
				 Log.e (TAG, ""+ maskToken(leaderboard_url));
			
				 // refreshflag is still false here, so this first result is appended to the empty
				 // list.
				 new ProgressTask(WinnerRankingActivity.this).execute(leaderboard_url);
			  
		}
		
	}
	@Override
	protected void onStart() {
		super.onStart();
	    EasyTracker.getInstance().activityStart(this);
	
	}
	 
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int itemId = item.getItemId();
		if (itemId == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
	 
	
	@Override
	protected void onStop() {
	   
	   super.onStop();
	  EasyTracker.getInstance().activityStop(this);
	
	}

	/**
	 * Closes both pull indicators. ProgressTask calls it after every result, with or without a
	 * network, so a started refresh spinner is closed even when no rows came back.
	 */
	public void onLoad() {
		 
 		mList_leaderbord.stopRefresh();
 		mList_leaderbord.stopLoadMore();
 		mList_leaderbord.setRefreshTime("");
			
	}
	
	@Override
	public void onRefresh(){
		  
		
			 // Without a network the URL is not rebuilt and refreshflag stays unset, but the task
			 // below still runs with the previous URL. Its onPostExecute then shows the
			 // no-connection message and closes the spinner.
			 if (Helper.isNetworkConnected(context)) {
			     // Tells the next task's onPostExecute to replace the rows instead of appending to them.
			     refreshflag = true; 
			     String auth_token = ZalmeTorApplication.mPrefs.getString("auth_token", "");
			     String user_id =ZalmeTorApplication.mPrefs.getString("id", "");
			     		  
			      leaderboard_url = "https://scoreapp.example/api/v2/pro_event_leaderboard.json" 
			    		 		    + "?auth_token=" + auth_token + "&match_id=2318";
			      Log.e (TAG, ""+ maskToken(leaderboard_url));
			}
			 
			  new ProgressTask(WinnerRankingActivity.this).execute(leaderboard_url);
		 
	}
	
	@Override
	public void onLoadMore() {

	} 

	// Hides the auth token when a request URL is logged.
	private static String maskToken(String url) {
		// The match stops at the next ampersand, so "...?auth_token=abc&match_id=5" becomes
		// "...?auth_token=***&match_id=5".
		return url.replaceAll("auth_token=[^&]*", "auth_token=***");
	}
	
	/**
	 * Loads one leaderboard URL. doInBackground fills rank, coins and tempListItems; onPostExecute
	 * moves them into the header views and listItems. Like any AsyncTask, each instance can be
	 * executed once.
	 */
	public class ProgressTask extends AsyncTask<String, Void, Boolean> {
		
		private Context context;
		private ProgressDialog dialog;
		String rank,coins;
		// Whether this load is a refresh, fixed when the task is made, so a refresh that starts while
		// an earlier load runs replaces the rows once that earlier load has appended its own.
		boolean refresh = refreshflag;

		ArrayList<HashMap<String, String>> tempListItems = new ArrayList<HashMap<String, String>>();
		
		public ProgressTask(Activity activity) {
			context = activity;
			dialog = new ProgressDialog(context);  
		}

		@Override
		protected void onPreExecute() {
			
		     Log.e("msg", "Inside on PreExcecute()");
		}

		@Override
		protected Boolean doInBackground(String... args) {
			Log.e("msg", "Inside doin background()");
			
           try {
				
				// The task can be started with no network; then nothing is fetched, and rank,
				// coins and tempListItems stay unset or empty.
				if (Helper.isNetworkConnected(context)) {
					
					JSONparser jsoNparser = new JSONparser(context);
					JSONObject originalResponse = jsoNparser.getJSONFromUrl(args[0]);
		 			 Log.e("URL:", maskToken(args[0]));
									 
			        // A null response leaves rank, coins and tempListItems untouched, so the
			        // headers show empty text and no rows are added.
			        if (originalResponse!=null) {
		        		 
			            JSONArray jsonArray_proEventLogedInUser = Helper.getSafeArrayFromJson(originalResponse, "pro_event_subscriptions");
		 				 
		         		// The first subscription is taken as the signed-in user's. A player with no
		         		// entry gets an empty array: rank and coins are then empty and the board shows.
		         		JSONObject jsonObject_proEventLogedInUser = Helper.getSafeObjectFromJson(jsonArray_proEventLogedInUser.optJSONObject(0), "pro_event_subscription");
		         		
		         		 rank = Helper.getSafeStringObjectFromJson(jsonObject_proEventLogedInUser, "rank");
		         		 coins = Helper.getSafeStringObjectFromJson(jsonObject_proEventLogedInUser, "coins");
		         		 
			             
	        	    	 JSONArray jsonArray_usercoinshistories = Helper.getSafeArrayFromJson(originalResponse, "pro_event_subscription_users");
	         		  	        	        
	                	 int arraysize = jsonArray_usercoinshistories.length();
	                	 
	                	 tempListItems.clear();
	                	 
	                	 // One map per entry of pro_event_subscription_users, in server order.
	                	 // getJSONObject throws if an entry or its pro_event_subscription is
	                	 // missing; control then jumps to the catch, keeping only the rows added
	                	 // so far.
	                	 for (int i = 0; i < arraysize; i++) {
	                         JSONObject jsonObject = jsonArray_usercoinshistories.getJSONObject(i);
	                         JSONObject jsonObject_proEventUser = jsonObject.getJSONObject("pro_event_subscription");
	
	                          HashMap<String, String> map1 = new HashMap<String, String>();
	 						  
	                          String users_id = Helper.getSafeStringObjectFromJson(jsonObject_proEventUser, "id");
	                          String users_rank = Helper.getSafeStringObjectFromJson(jsonObject_proEventUser, "rank");
	                          String users_coins = Helper.getSafeStringObjectFromJson(jsonObject_proEventUser, "coins");
	                          
	                          JSONObject jsonObject_users = Helper.getSafeObjectFromJson(jsonObject_proEventUser, "user");
	                          String users_name = Helper.getSafeStringObjectFromJson(jsonObject_users, "username");
	                          String users_photo = Helper.getSafeStringObjectFromJson(jsonObject_users, "photo");
	                
		                         
	 						    map1.put("users_id", users_id);
	 						    map1.put("rank", users_rank);
		 	                    map1.put("username", users_name);
		 	                    // Only list rows pass coins through coinAmountFormator; the header
		 	                    // keeps the raw coins string.
		 	                    map1.put("coins",Helper.coinAmountFormator(users_coins));
		                        map1.put("photo", users_photo); 
	  
		                        tempListItems.add(map1);
	  					   
	                	 }
	                	 
 					
				   }	
				}
				 
			} catch (JSONException e) {
				e.printStackTrace();
			}
     			
			// The result is always null. onPostExecute ignores it and decides by the network state
			// instead.
			return null;
		}

		@Override
		protected void onPostExecute(final Boolean success) {
		   
			if (Helper.isNetworkConnected(context)) {
				 
				txtusercoins.setText(coins);
				txtuserrank.setText(rank);
				
				// The scroll position is saved as the first visible row and its pixel offset, then
				// restored after the rows change so the list does not jump. For example, row 12
				// drawn 30 px above the top is saved as index 12, top -30.
				int index = mList_leaderbord.getFirstVisiblePosition();
		   	    View v =   mList_leaderbord.getChildAt(0);
		   	    int  top = (v == null) ? 0 : (v.getTop() );
	
		   	    // refresh was copied when this task was built. Clearing refreshflag here makes
		   	    // later tasks append again.
		   	    if (refresh){
		   	    	listItems.clear();
		   	    	refreshflag =false;
		   	    }
		   	    
		   	    for (int i=0; i < tempListItems.size(); i++){
		   	    	listItems.add(tempListItems.get(i)); 
		   	    }
		   	    
		   	    // The adapter is made once, on the first result, over listItems. Later results
		   	    // only change listItems and call notifyDataSetChanged.
		   	    if (customadapter==null){
		   	    	customadapter = new LeaderBoardCustomadapter(context, R.layout.leaderboard_list_item_layout, listItems);
		   	    	mList_leaderbord.setAdapter(customadapter);
		   	    }
		   	    mList_leaderbord.setSelectionFromTop(index, top);
		   	    customadapter.notifyDataSetChanged();
			 
				 
		    } else{
   			   	Helper.noConnection(context);
			} 
			
	    	onLoad();
		} 
	}
	
	 
}
