/*
 * Lists the cricket matches that have tip rooms in a pull-to-refresh list, and opens the tip room
 * of the tapped match. onCreate picks the request URL according to whether a saved auth token
 * exists and fetches the JSON into the static originalResponse on a background task. ProgressTask
 * then parses that response's "matches" array into list items and swaps them into the adapter on
 * the UI thread. While the activity is resumed, "Action_Pubnub" broadcasts run SetUpdateTask,
 * which patches score, odds or session data inside originalResponse in place and reruns
 * ProgressTask if anything matched. originalResponse and arraysize are the state these tasks
 * share.
 */
package com.zalmetor.tiproom;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.facebook.CallbackManager;
import com.facebook.share.widget.ShareDialog;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.zalmetor.DashBoardActivity;
import com.zalmetor.Item;
import com.zalmetor.JSONparser;
import com.zalmetor.ZalmeTorAdListener;
import com.zalmetor.ZalmeTorApplication;
import com.zalmetor.ZalmeTorBannerAdListener;
import com.zalmetor.ZalmeTorConstants;
import com.zalmetor.LoginActivity;
import com.zalmetor.MatchCustomadapter;
import com.zalmetor.MatchMainListview;
import com.zalmetor.R;
import com.zalmetor.helper.Helper;
import com.zalmetor.twitter.TwitterSharing;
import com.zalmetor.view.XListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PremiumTipRoomsActivity extends DashBoardActivity implements XListView.IXListViewListener {

	String event_type, match_url, authToken;
	public boolean status;
	RequestQueue requestQueue;
	String MODE = null;
	ProgressDialog dialog;
	Context context;
	/**
	 * arraysize is written by ProgressTask.doInBackground as the length of the "matches" array.
	 * Its onPostExecute then reads it to choose between the list and the not-found screen.
	 */
	int arraysize = 0, runnerarraysize = 0;
	ActionBar actionBar;
	JSONObject is_pro_subscribed;
	String TAG = "TournamentProActivity";
	String actionbar_title;
	private AdView mAdView, mBannerAdView;
	List<Item> listItems = new ArrayList<Item>();
	MatchCustomadapter customadapter;
	ShareDialog shareDialog;
	CallbackManager callbackManager;
	TextView txtmatch_title, txtmatch_id, txtmatch_betfair_event_id, txtResourceNotFound;
	String regid;
	/**
	 * scoreflag, oddsflag and sessionflag are set by SetUpdateTask when a push message matched a
	 * cached match. overlayflag is cleared after the first list display.
	 */
	boolean scoreflag = false, oddsflag = false, dialogshow = true, overlayflag = true, sessionflag = false;
	/**
	 * Because this field is static, every instance of the activity and every task reads and
	 * mutates the same cached response.
	 */
	static JSONObject originalResponse;
	RelativeLayout progressLayoutWhite, progressLayout;
	String message, success;
	boolean tabflag = false;
	private LinearLayout linadview, linAdViewNoMatch;
	private Animation animMoveDown;
	Animation animMoveUp;
	private XListView mList_match;
	LinearLayout lin_match_view, lin_matchresource_notfound_screen;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Volley's request queue
		requestQueue = Volley.newRequestQueue(this);
		dialog = new ProgressDialog(this);

		// On an "Action_Logout" broadcast this receiver opens LoginActivity. It is unregistered in
		// onDestroy, which pairs with this registration.
		registerReceiver(authentication, new IntentFilter("Action_Logout"));
		setTitle("Matches Tip Rooms");
		context = this;
		callbackManager = CallbackManager.Factory.create();

		// The key is checked first and getString defaults to null, so authToken stays null when no
		// token is saved and the anonymous URL below is chosen.
		if (ZalmeTorApplication.mPrefs.contains("auth_token"))
		{
			authToken = ZalmeTorApplication.mPrefs.getString("auth_token", null);
		}

		event_type = "cricket";
		MODE = "in_play";

		if(authToken != null){
			match_url = "https://tiproom.example/api/v2/tip_room_matches.json?&auth_token=" + authToken;
		} else
		{
			match_url = "http://tiproom.example/api/v2/tip_room_matches.json";	
		}

		// Log the URL without its query so the auth token stays out of the log
		Log.e(TAG, "-------------------"+match_url.split("\\?")[0]+"--------------");
		// The inflated layout replaces whatever content_frame held before. Every findViewById call
		// below depends on this inflation having happened first.
		FrameLayout content = (FrameLayout)findViewById(R.id.content_frame);
		content.removeAllViewsInLayout();
		View v = getLayoutInflater().inflate(R.layout.premium_home_match_main_layout, content,false);
		content.addView(v);
		
		lin_match_view = (LinearLayout) findViewById(R.id.lin_match_main_layout);
		lin_matchresource_notfound_screen = (LinearLayout) findViewById(R.id.lin_matchresource_not_found_screen);
		progressLayout = (RelativeLayout) findViewById(R.id.progressLayout);
		progressLayoutWhite = (RelativeLayout) findViewById(R.id.progressLayoutWhite);
		txtResourceNotFound = (TextView) findViewById(R.id.txt_matchresource);
		mList_match = (XListView) findViewById(R.id.xListView_baseactivity);
		// Pulling down calls onRefresh. Load-more stays disabled, which matches the empty
		// onLoadMore.
		mList_match.setPullLoadEnable(false);
		mList_match.setPullRefreshEnable(true);
		mList_match.setXListViewListener(this);


		mList_match.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			String getmatch_id;
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The row's tag is the HashMap built in ProgressTask. Its "match_id" is stored in
				// shared preferences rather than in an intent extra, so the match id reaches
				// TipRoomActivity only through the saved "match_id" value.
				TextView txtmatch_id = (TextView) v.findViewById(R.id.txt_cricc_tournament);
				getmatch_id = (String) ((HashMap<?, ?>) txtmatch_id.getTag()).get("match_id");
				ZalmeTorApplication.appEditor.putString("match_id", getmatch_id).commit();

				Intent intent = new Intent(context, TipRoomActivity.class);
				context.startActivity(intent);
			}
		});

		// With no network nothing is fetched here and ProgressTask is not started from onCreate,
		// so the list stays empty until a refresh.
		if (Helper.isNetworkConnected(context))
		{
			new AsyncTask<String, Void, Boolean>() {

				protected void onPreExecute() {
					super.onPreExecute();
					// The white progress overlay is hidden again in ProgressTask.onPostExecute.
					progressLayoutWhite.setVisibility(View.VISIBLE);
				}

			
				protected Boolean doInBackground(String... params) {
					Log.d(TAG, "########################################");
					JSONparser jParser = new JSONparser(context);
					// Getting JSON from URL

					originalResponse = jParser.getJSONFromUrl(match_url);

					if (originalResponse != null)
					{
						try
						{
							originalResponse.getJSONObject("in_play_match_count");
						} catch (Exception e) {
							
						}
					}

					Calendar c2 = Calendar.getInstance();
					c2.getTime().toString();
					return null;
				}

				
				protected void onPostExecute(Boolean result) {
					super.onPostExecute(result);

					
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
					// ProgressTask is started only from here, after the fetch has finished, so the
					// parse always sees the newly fetched response.
					new ProgressTask(PremiumTipRoomsActivity.this).execute();
				}
			}.execute();
		}

		// betplacereceiver is registered here and unregistered in onDestroy.
		registerReceiver(betplacereceiver, new IntentFilter("Action_betplace"));
		linadview = (LinearLayout) findViewById(R.id.lin_adview_inplay);
		linAdViewNoMatch = (LinearLayout) findViewById(R.id.lin_adview_inplay_no_match);		

		// Load the animations
		animMoveUp = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.animation_move_up);
		animMoveDown = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.animation_move_down);	
		// animMoveUp is handed to the banner ad listener below. When it ends, the not-found text
		// slides down and both the no-match ad area and the not-found screen become visible.
		animMoveUp.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {

			}			
			@Override
			public void onAnimationRepeat(Animation arg0) {

			}			
			@Override
			public void onAnimationEnd(Animation arg0) {
				txtResourceNotFound.startAnimation(animMoveDown);
				linAdViewNoMatch.setVisibility(View.VISIBLE);
				txtResourceNotFound.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
				// Make the Match not found screen visible
				lin_matchresource_notfound_screen.setVisibility(View.VISIBLE);
				txtResourceNotFound.setVisibility(View.VISIBLE);
			}
		});			

		// Adding Adview 
		mAdView = (AdView) findViewById(R.id.adView);
		// This listener receives the in-play ad container linadview, while the banner listener
		// gets the no-match container, the text and the animation.
		mAdView.setAdListener(new ZalmeTorAdListener(context,linadview));
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);

		// Adding Banner
		mBannerAdView = (AdView) findViewById(R.id.banneradView);
		mBannerAdView.setAdListener(new ZalmeTorBannerAdListener(context, linAdViewNoMatch,txtResourceNotFound,animMoveUp));
		AdRequest adRequestNoMatch = new AdRequest.Builder().build();
		mBannerAdView.loadAd(adRequestNoMatch);

		setNavigationManagerDetails(activityName, "cricket", "Premium Tip Room", null, null, null, null);
	}


	/**
	 * Returning false keeps the options menu from being shown.
	 */
	public boolean onPrepareOptionsMenu(Menu menu) {
		return false;
	}

	/**
	 * Any activity result re-parses the cached response and then forwards the result to the
	 * Facebook CallbackManager, which handles share dialog results. Exceptions from either step
	 * are only logged.
	 */
	protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
		try
		{
			new ProgressTask(PremiumTipRoomsActivity.this).execute();
			callbackManager.onActivityResult(requestCode, resultCode, data);
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	};

	BroadcastReceiver authentication = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Intent intent1 = new Intent(PremiumTipRoomsActivity.this,LoginActivity.class);
			// With FLAG_ACTIVITY_CLEAR_TOP, if LoginActivity is already in the task, the
			// activities above it are cleared instead of a second copy being stacked.
			intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent1);
		}
	};

	/**
	 * Ends XListView's refresh and load-more indicators. It is called from
	 * ProgressTask.onPostExecute only when matches were shown.
	 */
	private void onLoad() {
		mList_match.stopRefresh();
		mList_match.stopLoadMore();
		mList_match.setRefreshTime("");
	}


	/**
	 * Parses the cached originalResponse off the UI thread into tempitems, then copies those items
	 * into listItems on the UI thread. Each run builds a fresh tempitems list, so items from
	 * earlier runs never accumulate.
	 */
	public class ProgressTask extends AsyncTask<String,Void, Boolean> {
		List<Item> tempitems = new ArrayList<Item>();
		private TwitterSharing mTwitter;
		private Context context;
		
		public ProgressTask(Context context) {
			this.context=context;
		}

		/**
		 * onPreExecute runs on the UI thread before doInBackground starts.
		 */
		protected void onPreExecute() {
			mTwitter = new TwitterSharing(PremiumTipRoomsActivity.this,
					ZalmeTorConstants.TWITTER_CONSUMER_KEY,
					ZalmeTorConstants.TWITTER_SECRET_KEY);
		}

		
		protected Boolean doInBackground(String... args) {
			if(Helper.isNetworkConnected(context))
			{
				Log.e("msg","Inside doin background()");
				try
				{
					// A null response leaves tempitems empty and does not touch arraysize, so
					// onPostExecute shows the not-found screen.
					if (originalResponse != null)
					{
						JSONArray jsonmain_array = Helper.getSafeArrayFromJson(originalResponse,"matches");
						Log.e("JSON Original Response", originalResponse.toString());

						Helper.getSafeObjectFromJson(originalResponse, "in_play_match_count");

						// A missing "matches" array counts as zero matches, which onPostExecute
						// treats as an empty result.
						if(jsonmain_array == null)
						{
							arraysize = 0;
						}else
						{
							arraysize = jsonmain_array.length();
						}

						// Items follow server order: a "matches" array with three entries yields
						// three MatchMainListview items in the same order.
						for (int i = 0; i < arraysize; i++)
						{
							// If an entry cannot be read as an object, the error is logged and the
							// null jobject is still passed on to the Helper lookups.
							JSONObject jobject = null;
							try {
								jobject = jsonmain_array.getJSONObject(i);
							} catch (JSONException e2) {
								e2.printStackTrace();
							}
							JSONObject jsubobject = Helper.getSafeObjectFromJson(jobject, "match");
							String m_id = Helper.getSafeStringObjectFromJson(jsubobject, "id");
							String m_title = Helper.getSafeStringObjectFromJson(jsubobject, "title");

							String m_betfaire_event_id = Helper.getSafeStringObjectFromJson(jsubobject, "betfair_event_id");
							String m_play_status = Helper.getSafeStringObjectFromJson(jsubobject, "play_status");
							String m_team1 = Helper.getSafeStringObjectFromJson(jsubobject, "team1");
							String m_team2 = Helper.getSafeStringObjectFromJson(jsubobject, "team2");
							String m_start_time = Helper.getSafeStringObjectFromJson(jsubobject, "start_time");
							String m_photo_url = Helper.getSafeStringObjectFromJson(jsubobject, "photo");
							String m_sequense_string = Helper.getSafeStringObjectFromJson(jsubobject, "sequence_string");
							String m_venue = Helper.getSafeStringObjectFromJson(jsubobject, "venue");
							String event_type = Helper.getSafeStringObjectFromJson(jsubobject, "event_type");
							// The counts are read as integers and converted to strings because the
							// row map holds only strings.
							String tip_room_count = String.valueOf(Helper.getSafeIntObjectFromJson(jsubobject, "tip_rooms_available_count"));
							String tip_room_subscribed_count = String.valueOf(Helper.getSafeIntObjectFromJson(jsubobject, "tip_rooms_subscribed_count"));

							HashMap<String, String> map = new HashMap<String, String>();
							map.put("match_id", m_id);
							map.put("title", m_title);
							map.put("betfair_event_id", m_betfaire_event_id);
							map.put("play_status", m_play_status);
							map.put("team1", m_team1);
							map.put("team2", m_team2);
							map.put("photo", m_photo_url);
							map.put("start_time", m_start_time);
							map.put("sequence_string", m_sequense_string);
							map.put("venue", m_venue);
							map.put("event_type", event_type);
							map.put("tip_rooms_available_count", tip_room_count);
							map.put("tip_rooms_subscribed_count", tip_room_subscribed_count);
							map.put("is_premium", "true");


							/******************************** To Get Score Details ***************************/
							JSONObject jsubobject_score = Helper.getSafeObjectFromJson(jsubobject, "score");
							String m_batteam_name = Helper.getSafeStringObjectFromJson(jsubobject_score, "batteamname");
							String m_batteam_desc = Helper.getSafeStringObjectFromJson(jsubobject_score, "batteamdesc");
							String m_bwlteam_name = Helper.getSafeStringObjectFromJson(jsubobject_score, "bwlteamname");
							String m_bwlteam_desc = Helper.getSafeStringObjectFromJson(jsubobject_score, "bwlteamdesc");

							// The score's "team1" and "team2" are stored as football_team1 and
							// football_team2 so they do not overwrite the match-level team1 and
							// team2 put above.
							String m_football_team1_name = Helper.getSafeStringObjectFromJson(jsubobject_score, "team1");
							String m_football_team2_name = Helper.getSafeStringObjectFromJson(jsubobject_score, "team2");
							String m_football_team1_goal = Helper.getSafeStringObjectFromJson(jsubobject_score, "team1_goals");
							String m_football_team2_goal = Helper.getSafeStringObjectFromJson(jsubobject_score, "team2_goals");
							String m_football_half_status = Helper.getSafeStringObjectFromJson(jsubobject_score, "half");
							String m_football_minutes = Helper.getSafeStringObjectFromJson(jsubobject_score, "minutes");
							String m_score_status = Helper.getSafeStringObjectFromJson(jsubobject_score, "status");

							// Cricket
							map.put("batteamname", m_batteam_name);
							map.put("batteamdesc", m_batteam_desc);
							map.put("bwlteamname", m_bwlteam_name);
							map.put("bwlteamdesc", m_bwlteam_desc);

							// Football
							map.put("football_team1", m_football_team1_name);
							map.put("football_team2", m_football_team2_name);
							map.put("team1_goals", m_football_team1_goal);
							map.put("team2_goals", m_football_team2_goal);
							map.put("half", m_football_half_status);
							map.put("minutes", m_football_minutes);
							map.put("score_status", m_score_status);

							/********************************** Tournament **************************************/
							JSONObject jsubobject_tournament = Helper.getSafeObjectFromJson(jsubobject, "tournament");
							String m_tournament_title = Helper.getSafeStringObjectFromJson(jsubobject_tournament, "title");
							map.put("tournament_name", m_tournament_title);

							tempitems.add(new MatchMainListview(map, context,0));
							Log.e("msg", "json parsing done");
						}
					}
				}catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Boolean success) 
		{
			// This broadcast is sent on every completion, including runs that found no matches.
			Intent matchCountUpdateIntent = new Intent();
			matchCountUpdateIntent.setAction("ALL_MATCH_JSON_UPDATED");
			sendBroadcast(matchCountUpdateIntent);
			
			Log.e("msg", "Inside on PostExcecute()");
			progressLayoutWhite.setVisibility(View.GONE);
			try
			{
				// The list is shown only when a response is cached and its "matches" array had at
				// least one entry.
				if(originalResponse != null && arraysize != 0){
					if (Helper.isNetworkConnected(context))
					{
						// Make the Match Main view visible
						lin_match_view.setVisibility(View.VISIBLE);
						lin_matchresource_notfound_screen.setVisibility(View.GONE);
						// The first visible position and its top offset are saved before the data
						// is swapped and restored with setSelectionFromTop. For example, row 4
						// scrolled 30 pixels above the top, giving top -30, stays in place after a
						// refresh.
						int index = 0, top = 0;
						index = mList_match.getFirstVisiblePosition();
						View v = mList_match.getChildAt(0);
						top = (v == null) ? 0 : v.getTop();
						// The adapter was constructed with this same list object, so the list is
						// refilled in place rather than replaced.
						listItems.clear();
						for(int i=0;i<tempitems.size();i++){
							listItems.add(tempitems.get(i));
						}

						// The adapter is created once, on the first display. Later runs only call
						// notifyDataSetChanged.
						if(customadapter==null)
						{
							// Creating the custom adapter for setting the list view
							LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
							customadapter=new MatchCustomadapter(context,inflater,listItems);
							mList_match.setAdapter(customadapter);
						}

						mList_match.setSelectionFromTop(index, top);
						customadapter.notifyDataSetChanged();

						Calendar c = Calendar.getInstance();
						String str = c.getTime().toString();
						Log.e("Time when data is set", "" + str);

						try {
							// MODE is set to "in_play" in onCreate. overlayflag makes this block
							// run only on the first successful display.
							if(overlayflag && (MODE.equals("in_play")|| MODE.equals("upcoming")))
							{
								final Handler handler = new Handler();
								handler.postDelayed(new Runnable() {
									@Override
									public void run() 
									{
									}
								}, 700);

								overlayflag = false;
							}
						} catch (NullPointerException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
						
					} else {
						// This covers a network loss between the fetch and the display. The cached
						// data is then not shown.
						Helper.noConnection(context);
					}
					onLoad();
				} else
				{
					// Making the match main view visibility to gone
					lin_match_view.setVisibility(View.GONE);
					// Make the Match not found screen visible
					lin_matchresource_notfound_screen.setVisibility(View.VISIBLE);
				}
			}catch(IllegalArgumentException e)
			{
				e.printStackTrace();
			}
		}
	}


	/**
	 * Applies one push message, given as a JSON string, to the cached originalResponse. Nothing
	 * happens while no response is cached.
	 */
	private class SetUpdateTask extends AsyncTask<String,Void, Void> {

		/**
		 * The constructor replaces the activity's own context field with the activity passed in.
		 */
		public SetUpdateTask(Activity context) {
			PremiumTipRoomsActivity.this.context = context;
		}
		
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(String... jsondata) {

			if (originalResponse != null) {

				try {
					// To get the json According to the front pub nub data
					JSONObject jsonObject = new JSONObject(jsondata[0]);
					String content_type = Helper.getSafeStringObjectFromJson(jsonObject, "type");

					// The message "type" chooses the branch: "score", "odds" or "session",
					// compared case-insensitively. Any other type is only logged.
					if(content_type.equalsIgnoreCase("score") && (jsonObject != null))
					{
						String push_match_id = Helper.getSafeStringObjectFromJson(jsonObject, "match_id");
						JSONObject json_push_score = Helper.getSafeObjectFromJson(jsonObject, "score");

						JSONArray jsonmain_array = Helper.getSafeArrayFromJson(originalResponse, "matches");
						int length = jsonmain_array.length();

						for (int i = 0; i < length; i++) 
						{
							JSONObject jobject = jsonmain_array.getJSONObject(i);
							JSONObject jsubobject = Helper.getSafeObjectFromJson(jobject, "match");
							String match_id = Helper.getSafeStringObjectFromJson(jsubobject, "id");
							Log.e("Compare match_id :", " "+match_id +", "+push_match_id);

							// Every cached match with an equal id has its whole score object
							// replaced by the pushed one.
							if(match_id.equals(push_match_id))
							{
								jsubobject.put("score", json_push_score);
								scoreflag = true;
							}
						}

					}else if(content_type.equalsIgnoreCase("odds") && (jsonObject != null))
					{
						// The cached match whose default market has the pushed market id gets the
						// pushed status. Each of its runners then takes back, lay, can_back and
						// can_lay from the pushed runner whose "sid" equals its selection id. For
						// example, a cached runner with selection id 101 is updated from the
						// pushed runner with sid 101.
						JSONObject json_push_market = jsonObject.getJSONObject("market");
						String push_betfair_market_id = Helper.getSafeStringObjectFromJson(json_push_market, "betfair_market_id");
						String push_market_status = Helper.getSafeStringObjectFromJson(json_push_market, "status");

						JSONArray jsonmain_array = Helper.getSafeArrayFromJson(originalResponse, "matches");
						int length = jsonmain_array.length();

						for (int i = 0; i < length; i++) 
						{
							JSONObject jobject = jsonmain_array.getJSONObject(i);
							JSONObject jsubobject = Helper.getSafeObjectFromJson(jobject, "match");
							JSONObject jsubobject_default_market = Helper.getSafeObjectFromJson(jsubobject, "market"); 
							if(jsubobject_default_market != null)
							{
								String Marketbetfair_id = Helper.getSafeStringObjectFromJson(jsubobject_default_market, "betfair_market_id");

								if(push_betfair_market_id.equalsIgnoreCase(Marketbetfair_id))
								{
									jsubobject_default_market.put("status", push_market_status);
									JSONArray jsonArray = Helper.getSafeArrayFromJson(jsubobject_default_market, "runners");
									int size = jsonArray.length();
									for (int j = 0; j < size; j++)
									{
										JSONObject jobject1 = jsonArray.getJSONObject(j);
										JSONObject jsubsubobject = Helper.getSafeObjectFromJson(jobject1, "runner");
										String betfair_selection_id = Helper.getSafeStringObjectFromJson(jsubsubobject, "betfair_selection_id");
										// The pushed runner array is scanned once per cached
										// runner, so the work grows with cached runners times
										// pushed runners.
										JSONArray json_push_runner_array = Helper.getSafeArrayFromJson(json_push_market, "runners");

										for (int k = 0; k < json_push_runner_array.length(); k++) 
										{
											JSONObject jobjectpush = json_push_runner_array.getJSONObject(k);
											String sid = Helper.getSafeStringObjectFromJson(jobjectpush,"sid");
											String b = Helper.getSafeStringObjectFromJson(jobjectpush,"b");
											String l = Helper.getSafeStringObjectFromJson(jobjectpush,"l");
											String cb = Helper.getSafeStringObjectFromJson(jobjectpush,"can_back");
											String cl = Helper.getSafeStringObjectFromJson(jobjectpush,"can_lay");

											if(betfair_selection_id.equals(sid) )
											{
												jsubsubobject.put("back", b);
												jsubsubobject.put("lay", l);
												jsubsubobject.put("can_back",cb);
												jsubsubobject.put("can_lay", cl);										
												oddsflag = true;
											}
										}
									}
								}
							}
						}
					}else if (content_type.equalsIgnoreCase("session") && (jsonObject != null))
					{
						// The session id is compared case-insensitively. can_yes and can_no are
						// always copied, but the run values are copied, and sessionflag set, only
						// when the push carries a session_run object.
						JSONObject jsonSessionsObject = Helper.getSafeObjectFromJson(jsonObject, "session");

						if(jsonSessionsObject != null)
						{
							String update_id = Helper.getSafeStringObjectFromJson(jsonSessionsObject, "id");
							String update_can_yes = Helper.getSafeStringObjectFromJson(jsonSessionsObject, "can_yes");
							String update_can_no = Helper.getSafeStringObjectFromJson(jsonSessionsObject, "can_no");
							JSONArray jsonmain_array = Helper.getSafeArrayFromJson(originalResponse, "matches");
							int length = jsonmain_array.length();

							for (int i = 0; i < length; i++)
							{
								JSONObject jobject = jsonmain_array.getJSONObject(i);
								JSONObject jsubobject = Helper.getSafeObjectFromJson(jobject, "match");
								JSONObject jsonUpdateSessionObject = Helper.getSafeObjectFromJson(jsubobject, "session");
								if(jsonUpdateSessionObject != null)
								{
									String session_id = Helper.getSafeStringObjectFromJson(jsonUpdateSessionObject, "id");
									if(session_id.equalsIgnoreCase(update_id))
									{
										jsonUpdateSessionObject.put("can_yes", update_can_yes);
										jsonUpdateSessionObject.put("can_no", update_can_no);

										JSONObject jsubobject_session = Helper.getSafeObjectFromJson(jsonSessionsObject, "session_run");
										if(jsubobject_session != null)
										{
											String update_no_run = Helper.getSafeStringObjectFromJson(jsubobject_session, "no_run");
											String update_yes_run = Helper.getSafeStringObjectFromJson(jsubobject_session, "yes_run");

											JSONObject jsubobject_update_session = Helper.getSafeObjectFromJson(jsonUpdateSessionObject, "session_run");
											// A cached session with no session_run gets a new
											// object, which is attached by the put below.
											if (jsubobject_update_session == null)
											{
												jsubobject_update_session = new JSONObject();
											}

											jsubobject_update_session.put("no_run", update_no_run);
											jsubobject_update_session.put("yes_run", update_yes_run);

											jsonUpdateSessionObject.put("session_run", jsubobject_update_session);

											sessionflag = true;
										}
									}
								}
							}
						}
					}
					else {
						Log.e("Responce->", "NOt required");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			Log.e("msg", "Inside on PostExcecute()");
			// The list is rebuilt only when some push has matched, so ProgressTask re-parses the
			// patched cache.
			if (oddsflag || scoreflag || sessionflag) {
				new ProgressTask(PremiumTipRoomsActivity.this).execute();
			}
		}
	}

	
	/**
	 * Called by XListView when the user pulls to refresh. It fetches fresh JSON into
	 * originalResponse.
	 */
	public void onRefresh() {
		if (Helper.isNetworkConnected(context)) {
			new AsyncTask<String, Void, Boolean>() {
				@Override
				protected Boolean doInBackground(String... params) {
					Log.d(TAG, "########################################");
					JSONparser jParser = new JSONparser();
					// Getting JSON from URL
					originalResponse = jParser.getJSONFromUrl(match_url);
					return null;
				}

				@Override
				protected void onPostExecute(Boolean result) {
					super.onPostExecute(result);
					
				}
			}.execute();
		}
		// Where execute() uses AsyncTask's default serial executor, this parse runs after the
		// fetch above has finished.
		new ProgressTask(PremiumTipRoomsActivity.this).execute();
	}

	
	public void onLoadMore() 
	{

	}

	/**
	 * This receiver is registered in onResume and unregistered in onPause, so push updates are
	 * applied only while the activity is in the foreground.
	 */
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// extract our message from intent
			Log.e("Broadcast Receiver", "PubNub BootReceiver Starting");
			String jsondata = intent.getStringExtra("PubnubMsg");
			SetUpdateTask setuptask = new SetUpdateTask(PremiumTipRoomsActivity.this);
			setuptask.execute(jsondata);
		}
	};

	BroadcastReceiver betplacereceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

		}
	};

	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance().activityStart(PremiumTipRoomsActivity.this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Shows pause the ads
		mAdView.pause();
		mBannerAdView.pause();
		unregisterReceiver(broadcastReceiver);
		// The same preference is set to "false" on pause and on back press.
		ZalmeTorApplication.appEditor.putString("empty_result_middle_text_animation","false").commit();
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(PremiumTipRoomsActivity.this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Show resume the ads
		mAdView.resume();
		mBannerAdView.resume();
		registerReceiver(broadcastReceiver, new IntentFilter("Action_Pubnub"));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the Volley queue created in onCreate.
		requestQueue.stop();

		mAdView.destroy();
		mBannerAdView.destroy();
		unregisterReceiver(betplacereceiver);
		unregisterReceiver(authentication);

		try
		{
			actionBar.removeAllTabs();
			actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed finishes this activity. The dashboard is then brought forward with
		// CLEAR_TOP and "Home" passed as the selected title.
		super.onBackPressed();
		ZalmeTorApplication.appEditor.putString("empty_result_middle_text_animation","false").commit();
		Intent intent = new Intent(this,DashBoardActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("selected_title", "Home");
		startActivity(intent);
	}
}
