/*
 * Shows a signed-in user's coin history as a paged, pull-to-refresh list, or a please-login panel
 * when no auth token is stored. onCreate, the login receiver, onRefresh and onLoadMore each build
 * a history URL and start a ProgressTask. That task fetches and parses one page off the UI thread,
 * then merges the rows into listItems, updates the stored coin balance and sets the paging state
 * on the UI thread. The fields refreshflag, loaderflag, dialogshow and the page counters carry
 * state between these calls and the task.
 */
package com.zalmetor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.zalmetor.helper.Helper;
import com.zalmetor.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts the history screen inside the dashboard's content frame and serves as the list's refresh
 * and load-more listener.
 */
public class MyHistoryActivity extends DashBoardActivity implements XListView.IXListViewListener{
	Context context;
	RelativeLayout rel_my_history_main,rel_my_history_coin_header,rel_my_history_please_login_screen;
	TextView txtusercoins, txtlogin;
	private LinearLayout linadview;
	private AdView mAdView;
	private XListView mList_history;
	/**
	 * Rows the adapter displays; it grows by one page per task, and is cleared on login and on a
	 * refresh that was started while online.
	 */
	List<Item> listItems=new ArrayList<Item>();
	/**
	 * Filled from each response in doInBackground on the worker thread, then read by onPostExecute
	 * and onLoadMore to decide whether another page exists.
	 */
	int total,total_pages,current_page_no;
	String history_url,actionbar_title;
	String TAG = MyHistoryActivity.class.getSimpleName();
	/**
	 * Set by onRefresh when online so the next onPostExecute clears listItems before adding page
	 * one, instead of appending it.
	 */
	boolean refreshflag = false;
	boolean loaderflag = false;
	/**
	 * True only until the first onPostExecute, so only the first load shows the blocking progress
	 * dialog.
	 */
	boolean dialogshow = true;
	/**
	 * Created on the first page that has a history array, and reused after that so later pages
	 * only notify it.
	 */
	MyHistoryCustomadapter customadapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		
		// The shared content frame is emptied and filled with the history layout first, because
		// every findViewById below looks up views inside that layout.
		FrameLayout content = (FrameLayout)findViewById(R.id.content_frame);
		content.removeAllViewsInLayout();
		View v = getLayoutInflater().inflate(R.layout.my_history_layout, content, false);
		
		content.addView(v);
		
		// The title comes from the "selected_title" extra when the launching intent has one.
		if (getIntent()!=null) {
			try {
				Bundle params = getIntent().getExtras();
				if (params!=null) {
					actionbar_title = getIntent().getExtras().getString("selected_title");
					setTitle(actionbar_title);
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
		rel_my_history_main = (RelativeLayout) findViewById(R.id.rel_my_history_screen_container);
		rel_my_history_coin_header = (RelativeLayout) findViewById(R.id.relative_layout_coins_header);
		rel_my_history_please_login_screen = (RelativeLayout) findViewById(R.id.rel_my_history_please_login_screen);
		txtusercoins = (TextView) findViewById(R.id.txt_my_history_coins);
		txtlogin = (TextView) findViewById (R.id.txt_please_login);
		mList_history = (XListView) findViewById (R.id.xListView_my_history);
		// Load-more stays off until a response reports more pages than the current one; see
		// onPostExecute.
		mList_history.setPullLoadEnable(false);
		mList_history.setPullRefreshEnable(true);
		mList_history.setXListViewListener(this);
		
		//ad code
		linadview = (LinearLayout) findViewById(R.id.lin_adview_history);
		mAdView = (AdView) findViewById(R.id.adView);
		mAdView.setAdListener(new ZalmeTorAdListener(context, linadview));
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);

		try {
			// A stored auth_token is the only test for being logged in; without one, only the
			// login panel is shown and no request is made.
			if (ZalmeTorApplication.mPrefs.contains("auth_token")) {
				
				rel_my_history_main.setVisibility(View.VISIBLE);
				rel_my_history_coin_header.setVisibility(View.VISIBLE);
				rel_my_history_please_login_screen.setVisibility(View.GONE);
				String coin = ZalmeTorApplication.mPrefs.getString("coins", "");
				txtusercoins.setText(Helper.coinAmountFormator(coin).toString());
				// Page 1 is always requested first; onLoadMore later substitutes the page number
				// in the same URL.
				history_url = "https://api.coins-app.example/api/v1/user_coins_histories.json?auth_token="+ZalmeTorApplication.mPrefs.getString("auth_token", "")+"&page=1&version=1.2";
				Log.i(TAG, "Loading user coins history");
				new ProgressTask(this).execute(new String[] {history_url});
			}else {
				
				rel_my_history_main.setVisibility(View.GONE);
				rel_my_history_coin_header.setVisibility(View.GONE);
				rel_my_history_please_login_screen.setVisibility(View.VISIBLE);
			}
		} catch (NullPointerException e) {
			rel_my_history_main.setVisibility(View.GONE);
			rel_my_history_coin_header.setVisibility(View.GONE);
			rel_my_history_please_login_screen.setVisibility(View.VISIBLE);
		}
		
		// Both receivers stay registered for the activity's whole life and are unregistered in
		// onDestroy.
		registerReceiver(authentication, new IntentFilter("Action_Login"));
		registerReceiver(unauthentication, new IntentFilter("Action_Logout"));

		setNavigationManagerDetails(activityName, null,null,null,null,null,null);
	}

	/**
	 * On logout the list and coin header are hidden, but listItems keeps its rows.
	 */
	BroadcastReceiver unauthentication = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.e(TAG, "Logout successfully done!!");
			rel_my_history_main.setVisibility(View.GONE);
			rel_my_history_coin_header.setVisibility(View.GONE);
			rel_my_history_please_login_screen.setVisibility(View.VISIBLE);
		}
	};

	/**
	 * On login the old rows are cleared first, so the fresh page-1 fetch replaces them rather than
	 * appending to them.
	 */
	BroadcastReceiver authentication = new BroadcastReceiver() {
		  
		@Override
		public void onReceive(Context context, Intent intent) {
			if (ZalmeTorApplication.mPrefs.contains("auth_token")) {
				Log.e(TAG, "Login successfully done!!");
				 listItems.clear();
				 rel_my_history_please_login_screen.setVisibility(View.GONE);
				 rel_my_history_main.setVisibility(View.VISIBLE);
				 rel_my_history_coin_header.setVisibility(View.VISIBLE);
				 String coin = ZalmeTorApplication.mPrefs.getString("coins", "");
				 txtusercoins.setText(Helper.coinAmountFormator(coin));
				 history_url = "https://api.coins-app.example/api/v1/user_coins_histories.json?auth_token="+ZalmeTorApplication.mPrefs.getString("auth_token", "")+"&page=1&version=1.2";
				 new ProgressTask(MyHistoryActivity.this).execute(new String[] {history_url});
				
			}
		}
	};

	 /**
	  * Called at the end of every onPostExecute, on both the success and failure paths, so the
	  * list leaves its refreshing or loading state.
	  */
	 private void onLoad() {
	        mList_history.stopRefresh();
	        mList_history.stopLoadMore();
	        mList_history.setRefreshTime("");
	    }

	@Override
	public void onRefresh() {
		// When offline, refreshflag stays false and history_url keeps its last value; the task
		// still runs, finds no network, leaves response null and shows the no-connection message.
		if (Helper.isNetworkConnected(context)) {
			refreshflag = true;
			history_url = "https://api.coins-app.example/api/v1/user_coins_histories.json?auth_token="+ZalmeTorApplication.mPrefs.getString("auth_token", "")+"&page=1&version=1.2";
		}
		
		new ProgressTask(this).execute(new String[] {history_url});
		
	}
	
	@Override
	public void onLoadMore() {
		// Example: with total_pages 3 and current_page_no 1, the counter becomes 2 and page=2 is
		// requested; once a response reports page_num 3, this check stops further requests.
		if (total_pages != current_page_no) {
		if (Helper.isNetworkConnected(context)) {
			current_page_no++;
			loaderflag = true;
			history_url = "https://api.coins-app.example/api/v1/user_coins_histories.json?auth_token="+ZalmeTorApplication.mPrefs.getString("auth_token", "")+"&page="+current_page_no+"&version=1.2";
		}
		new ProgressTask(this).execute(new String[] {history_url});
		}
	}
	
	/**
	 * Fetches one page of history; doInBackground parses it into local fields and tempListItems,
	 * and onPostExecute applies them to the activity's views and list.
	 */
	public class ProgressTask extends AsyncTask<String, Void, Boolean> {

		private Context context;
		private ProgressDialog dialog;
		JSONObject response;
		String usercoins;
		JSONArray jsonArray_usercoinshistories;
		int arraysize;
		/**
		 * Rows parsed by this task only; they are merged into listItems on the UI thread in
		 * onPostExecute.
		 */
		List<Item> tempListItems=new ArrayList<Item>();

		public ProgressTask(Activity activity) {
			context = activity;
			dialog = new ProgressDialog(context);
		
		}

		@Override
		protected void onPreExecute() {
			Log.e("msg", "Inside on PreExcecute()");
			
			// A dialog is built for every task, but it is shown only while dialogshow is still
			// true.
			if (dialogshow) {
			this.dialog.setMessage("Loading...");
			this.dialog.show();
			}
		}

		@Override
		protected Boolean doInBackground(final String... args) {
			Log.e("msg", "Inside doin background()");
			// Without a network nothing is fetched, response stays null and onPostExecute takes
			// its failure branch.
			if (Helper.isNetworkConnected(context)) {
				try {
					JSONparser jsoNparser = new JSONparser(context);
					response = jsoNparser.getJSONFromUrl(args[0]);
					if (response != null) {
						// These overwrite the activity's paging fields, so the server's page_num,
						// not the local increment, becomes the current page.
						total = response.getInt("total");
						total_pages = response.getInt("total_pages");
						current_page_no = response.getInt("page_num");
						
						// The balance is kept here and written to preferences in onPostExecute.
						usercoins = Helper.getSafeStringObjectFromJson(response.getJSONObject("user"), "coins");
						
						// A missing array leaves the field null; onPostExecute then shows the
						// empty list area without adding rows.
						jsonArray_usercoinshistories = Helper.getSafeArrayFromJson(response,"user_coins_histories");
						if (jsonArray_usercoinshistories != null) {
							arraysize = jsonArray_usercoinshistories.length();
							for (int i = 0; i < arraysize; i++) {
								
								JSONObject jsonObject = jsonArray_usercoinshistories.getJSONObject(i);
								HashMap<String, String> map = new HashMap<String, String>();
								
								JSONObject jsonObject_usercoinshistory = Helper.getSafeObjectFromJson(jsonObject, "user_coins_history");
							
								String h_created_at = Helper.getSafeStringObjectFromJson(jsonObject_usercoinshistory, "created_at");
								String h_created_type = Helper.getSafeStringObjectFromJson(jsonObject_usercoinshistory, "_type");
								String h_created_coins = Helper.getSafeStringObjectFromJson(jsonObject_usercoinshistory, "coins");
								String h_created_message = Helper.getSafeStringObjectFromJson(jsonObject_usercoinshistory, "message");
							
								map.put("created_at", h_created_at);
								map.put("_type", h_created_type);
								map.put("coins", h_created_coins);
								map.put("message", h_created_message);
								
								// Bet placed, settled and reverted entries with a bet_slip become
								// bet rows; any of these three without a bet_slip becomes a bonus
								// row. Other types go to the session branch below.
								if ((h_created_type.equalsIgnoreCase("bet_placed")) || (h_created_type.equalsIgnoreCase("bet_settled")) || (h_created_type.equalsIgnoreCase("bet_reverted"))) {
								
									JSONObject jsonObject_betslip = Helper.getSafeObjectFromJson(jsonObject_usercoinshistory, "bet_slip");
									
									if (jsonObject_betslip != null) {
									
										String h_betslip_stake = Helper.getSafeStringObjectFromJson(jsonObject_betslip, "stake");
										String h_betslip_liability = Helper.getSafeStringObjectFromJson(jsonObject_betslip, "liability");
										String h_betslip_odds = Helper.getSafeStringObjectFromJson(jsonObject_betslip, "odds");
										String h_betslip_profit = Helper.getSafeStringObjectFromJson(jsonObject_betslip, "potential_profit");
										String h_betslip_actions = Helper.getSafeStringObjectFromJson(jsonObject_betslip, "actions");
							
										map.put("stake", h_betslip_stake);
										map.put("liability", h_betslip_liability);
										map.put("odds", h_betslip_odds);
										map.put("potential_profit", h_betslip_profit);
										map.put("actions", h_betslip_actions);
							
									
										JSONObject jsonObject_runner = Helper.getSafeObjectFromJson(jsonObject_betslip, "runner");
									
										String h_runner_betfair_runner_name = Helper.getSafeStringObjectFromJson(jsonObject_runner, "betfair_runner_name");
									
										map.put("betfair_runner_name", h_runner_betfair_runner_name);
									
									
										JSONObject jsonObject_market = Helper.getSafeObjectFromJson(jsonObject_runner, "market");
									
										String h_betfair_market_type = Helper.getSafeStringObjectFromJson(jsonObject_market, "betfair_market_type");
									
										map.put("betfair_market_type", h_betfair_market_type);
								
									
										JSONObject jsonObject_match = Helper.getSafeObjectFromJson(jsonObject_market, "match");
										
										// With a match, the tournament is read from the match;
										// without one, it is read directly from the market. Both
										// paths add the same bet row layout.
										if (jsonObject_match != null) {
										
											String h_match_start_title = Helper.getSafeStringObjectFromJson(jsonObject_match, "title");
											String h_match_team1 = Helper.getSafeStringObjectFromJson(jsonObject_match, "team1");
											String h_match_team2 = Helper.getSafeStringObjectFromJson(jsonObject_match, "team2");
									
											map.put("match_title", h_match_start_title);
											map.put("team1", h_match_team1);
											map.put("team2", h_match_team2);
									
									
									
											JSONObject jsonObject_tournament = Helper.getSafeObjectFromJson(jsonObject_match, "tournament");
									
											String h_tournament_endtime = Helper.getSafeStringObjectFromJson(jsonObject_tournament, "end_time");
											String h_tournament_starttime = Helper.getSafeStringObjectFromJson(jsonObject_tournament, "start_time");
											String h_tournament_title = Helper.getSafeStringObjectFromJson(jsonObject_tournament, "title");
									
											map.put("end_time", h_tournament_endtime);
											map.put("tournament_start_time", h_tournament_starttime);
											map.put("tournament_title", h_tournament_title);
									
									
											tempListItems.add(new MyHistoryBetSettedOrPlacedOrRevertedListItem(context, R.layout.my_history_list_item_layout, map));
										
										}else {
									
											JSONObject jsonObject_tournament = Helper.getSafeObjectFromJson(jsonObject_market, "tournament");
									
											String h_tournament_endtime = Helper.getSafeStringObjectFromJson(jsonObject_tournament, "end_time");
											String h_tournament_starttime = Helper.getSafeStringObjectFromJson(jsonObject_tournament, "start_time");
											String h_tournament_title = Helper.getSafeStringObjectFromJson(jsonObject_tournament, "title");
									
											map.put("end_time", h_tournament_endtime);
											map.put("tournament_start_time", h_tournament_starttime);
											map.put("tournament_title", h_tournament_title);
									
									
											tempListItems.add(new MyHistoryBetSettedOrPlacedOrRevertedListItem(context, R.layout.my_history_list_item_layout, map));
										}
								
									}else {
									
										// A bet-type entry with no bet_slip is shown with the
										// bonus layout, using only the four base fields.
										tempListItems.add(new MyHistoryBonusPointListItem(context, R.layout.my_history_list_item_bonus_points, map));
									}
							
								}else {
										
									// Session entries reuse the same map keys as bet slips so that
									// one row class can display both.
									JSONObject jsonObject_sessioncoinhistory = Helper.getSafeObjectFromJson(jsonObject_usercoinshistory, "session_bet_slip");
										
										if (jsonObject_sessioncoinhistory != null) {
										
											String h_betslip_stake = Helper.getSafeStringObjectFromJson(jsonObject_sessioncoinhistory, "coins_debited");
											// Example: coins_debited "50" and runs "120" give
											// stake, liability and potential_profit of "50", odds
											// of "120" and market type "Session".
											String h_betslip_liability = h_betslip_stake;
											String h_betslip_odds = Helper.getSafeStringObjectFromJson(jsonObject_sessioncoinhistory, "runs");
											String h_betslip_profit = h_betslip_stake;
											String h_betslip_actions = Helper.getSafeStringObjectFromJson(jsonObject_sessioncoinhistory, "action");
								
											map.put("stake", h_betslip_stake);
											map.put("liability", h_betslip_liability);
											map.put("odds", h_betslip_odds);
											map.put("potential_profit", h_betslip_profit);
											map.put("actions", h_betslip_actions);
								
										
											JSONObject jsonObject_runner = Helper.getSafeObjectFromJson(jsonObject_sessioncoinhistory, "session_run");
										
											JSONObject jsonObject_market = Helper.getSafeObjectFromJson(jsonObject_runner, "session");
										
											String h_betfair_market_type = "Session";
										
											// The session title fills the runner-name slot.
											String h_runner_betfair_runner_name = Helper.getSafeStringObjectFromJson(jsonObject_market, "title");
											
											map.put("betfair_runner_name", h_runner_betfair_runner_name);
										
											map.put("betfair_market_type", h_betfair_market_type);
										
											
											JSONObject jsonObject_match = Helper.getSafeObjectFromJson(jsonObject_market, "match");
											
											// A session slip whose session has no match adds no
											// row.
											if (jsonObject_match != null) {
											
												String h_match_start_title = Helper.getSafeStringObjectFromJson(jsonObject_match, "title");
												String h_match_team1 = Helper.getSafeStringObjectFromJson(jsonObject_match, "team1");
												String h_match_team2 = Helper.getSafeStringObjectFromJson(jsonObject_match, "team2");
										
												map.put("match_title", h_match_start_title);
												map.put("team1", h_match_team1);
												map.put("team2", h_match_team2);
										
										
										
												JSONObject jsonObject_tournament = Helper.getSafeObjectFromJson(jsonObject_match, "tournament");
										
												String h_tournament_endtime = Helper.getSafeStringObjectFromJson(jsonObject_tournament, "end_time");
												String h_tournament_starttime = Helper.getSafeStringObjectFromJson(jsonObject_tournament, "start_time");
												String h_tournament_title = Helper.getSafeStringObjectFromJson(jsonObject_tournament, "title");
										
												map.put("end_time", h_tournament_endtime);
												map.put("tournament_start_time", h_tournament_starttime);
												map.put("tournament_title", h_tournament_title);
										
										
												tempListItems.add(new MyHistoryBetSettedOrPlacedOrRevertedListItem(context, R.layout.my_history_list_item_layout, map));
											}
									
										}else {
										
											tempListItems.add(new MyHistoryBonusPointListItem(context, R.layout.my_history_list_item_bonus_points, map));
										}
								}
							}	
						}
					}
				} catch (JSONException e) {
					// A parse error keeps whatever rows were already added to tempListItems, and
					// any paging fields set before the error stay as they were read.
					e.printStackTrace();
					// toasts must be shown on the UI thread
					MyHistoryActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(MyHistoryActivity.this, "Action web serach", Toast.LENGTH_LONG).show();
						}
					});
				}
			}
			// onPostExecute decides by the response field, so this return value carries no
			// meaning.
			return null;
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			Log.e("msg", "Inside on PostExcecute()");
			// A non-null response means a page was fetched, even if its history array was missing.
			if (response != null) {
                // The dialog is showing only on the first load, so this block saves the new
                // balance, shows it and sends the Action_betplace broadcast once. Refreshes do the
                // same below.
                if (this.dialog.isShowing()) {
                    dialog.dismiss();
                    dialogshow = false;
                    ZalmeTorApplication.appEditor.putString("coins", usercoins);
    				ZalmeTorApplication.appEditor.commit();
    				String coin = ZalmeTorApplication.mPrefs.getString("coins", "");
					txtusercoins.setText(Helper.coinAmountFormator(coin));
					Intent refreshIntent = new Intent();
    				refreshIntent.setAction("Action_betplace");
    				context.sendBroadcast(refreshIntent);
                }
				if (Helper.isNetworkConnected(context)) {
					if (response == null) {
						rel_my_history_main.setVisibility(View.GONE);
						rel_my_history_coin_header.setVisibility(View.GONE);
						rel_my_history_please_login_screen.setVisibility(View.VISIBLE);
					}else if(jsonArray_usercoinshistories == null){
						rel_my_history_coin_header.setVisibility(View.VISIBLE);
						rel_my_history_main.setVisibility(View.VISIBLE);
						rel_my_history_please_login_screen.setVisibility(View.GONE);
					}else{
						rel_my_history_please_login_screen.setVisibility(View.GONE);
						rel_my_history_main.setVisibility(View.VISIBLE);
						rel_my_history_coin_header.setVisibility(View.VISIBLE);	
						
						// Example: total_pages 3 with page_num 3 turns load-more off; page_num 2
						// keeps it on.
						if (total_pages != current_page_no ) {
							mList_history.setPullLoadEnable(true);
							}else {
								mList_history.setPullLoadEnable(false);
							}
						// remember the scroll position so it can be restored after the list grows
						int index = mList_history.getFirstVisiblePosition();
						View v = mList_history.getChildAt(0);
		                int top = (v == null) ? 0 : v.getTop();
		                
		                // A refresh replaces the rows and also saves, shows and broadcasts the new
		                // balance. A load-more (loaderflag) just appends below.
		                if (refreshflag) {
		                	ZalmeTorApplication.appEditor.putString("coins", usercoins);
		    				ZalmeTorApplication.appEditor.commit();
		    				String coin = ZalmeTorApplication.mPrefs.getString("coins", "");
		    				
		    				txtusercoins.setText(Helper.coinAmountFormator(coin));
		    				Intent refreshIntent = new Intent();
		    				refreshIntent.setAction("Action_betplace");
		    				context.sendBroadcast(refreshIntent);
							listItems.clear();
							refreshflag = false;
						}
		                // The new page is appended after any rows that were kept, so a load-more
		                // extends the list.
		                for (int i = 0; i < tempListItems.size(); i++) {
							listItems.add(tempListItems.get(i));
						}
						// The adapter wraps listItems itself, so later pages only need
						// notifyDataSetChanged.
						if (customadapter == null){
							 LayoutInflater inflater = (LayoutInflater)getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
							 customadapter = new MyHistoryCustomadapter(context, inflater, listItems);
							 mList_history.setAdapter(customadapter);
						}
						// This restores the position saved above so that appended rows do not move
						// what the user was looking at.
						mList_history.setSelectionFromTop(index, top);
						customadapter.notifyDataSetChanged();
					}
				} else {
					Helper.noConnection(context);
				}
				onLoad();
			} else {
				// A failed fetch with the network up shows nothing extra; only a missing
				// connection is reported.
				if (!Helper.isNetworkConnected(context)) {
					Helper.noConnection(context);
				}
				onLoad();
			}
			// The dialog is dismissed again here because the success branch dismisses it only when
			// it was showing, and the failure branch does not dismiss it at all.
			dialog.dismiss();
			dialogshow=false;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The ad view follows the activity lifecycle: it pauses here, resumes in onResume and is
		// destroyed in onDestroy.
		mAdView.pause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mAdView.resume();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Analytics start and stop tracking in step with onStart and onStop.
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// After a restart the title is set to the fixed text instead of the "selected_title"
		// extra.
		setTitle("My History");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mAdView.destroy();
		// These unregister the pair of receivers registered in onCreate.
		unregisterReceiver(authentication);
		unregisterReceiver(unauthentication);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// After the default back handling, the dashboard is brought to the front with activities
		// above it cleared, and it is told to title itself "Home".
		Intent intent = new Intent(MyHistoryActivity.this,DashBoardActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("selected_title", "Home");
		startActivity(intent);
	}
	
}
