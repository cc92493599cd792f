/*
 * Shows a tabbed list of matches for one sport and play status, built from a JSON match feed.
 * onCreate builds match_url from the MODE extra and the current event_type, fetches the feed into
 * the static originalResponse in the background, then starts ProgressTask. ProgressTask flattens
 * each match into a run of list items (match row, odds header and runner rows, session rows) and
 * swaps them into the adapter on the UI thread. Tab changes and pull-to-refresh fetch again and
 * rerun ProgressTask. Push messages arriving as "Action_Pubnub" broadcasts are patched into
 * originalResponse by SetUpdateTask, which reruns ProgressTask when it changed something, so
 * originalResponse is the state that every path shares.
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
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TableLayout;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.share.widget.ShareDialog;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.zalmetor.helper.Helper;
import com.zalmetor.matchmarket.MatchMarketHomeActivity;
import com.zalmetor.twitter.TwitterSharing;
import com.zalmetor.view.XListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as both the pull-to-refresh listener of the match list and the tab-change listener of its
 * TabHost. A click on a match opens the market screen with request code 5, and any result coming
 * back rebuilds the list from the cached feed.
 */
public class MatchActivity extends DashBoardActivity implements XListView.IXListViewListener,
		TabHost.OnTabChangeListener {

	
	String TAG = "MatchActivity";
	Context context;
	/**
	 * MODE is the play status taken from the intent; "in_play", "upcoming" and "concluded" are the
	 * values the code checks, and null means the unfiltered feed URL. event_type is the sport
	 * filter, replaced by the lowercased tag of the selected tab.
	 */
	String authToken, success, message, regid, MODE = null,
			event_type;
	String match_url;
	/**
	 * Last fetched match feed. It is static, so it is shared by every instance of this activity
	 * and by the background tasks: fetches replace it, SetUpdateTask edits it in place and
	 * ProgressTask reads it to rebuild the list.
	 */
	static JSONObject originalResponse;
	/**
	 * arraysize is the number of "matches" entries seen by the latest ProgressTask run and decides
	 * between the list and the not-found screen. The two counts start from the intent extras and
	 * are later overwritten from the feed's "in_play_match_count" object.
	 */
	int arraysize = 0, cric_count,football_count;
	int runnerarraysize = 0;

	ActionBar actionBar;
	ProgressDialog dialog;
	CallbackManager callbackManager;
	ShareDialog shareDialog;

	/**
	 * Set by SetUpdateTask when a push message changed the cached feed; any one of the three flags
	 * being set makes it rebuild the list.
	 */
	boolean scoreflag = false;
	boolean oddsflag = false;
	boolean dialogshow = true;
	/**
	 * Lets the hint overlay be scheduled at most once per activity instance; cleared as soon as it
	 * is scheduled.
	 */
	boolean overlayflag = true;
	boolean sessionflag = false;
	/**
	 * False until the first tab-change event has been absorbed, so that event does not trigger a
	 * second fetch.
	 */
	boolean tabflag = false;

	LinearLayout lin_match_view, lin_matchresource_notfound_screen;
	FrameLayout betPlaceLayout;
	FrameLayout content;
	TextView txtResourceNotFound;
	RelativeLayout progressLayoutWhite;
	MatchCustomadapter customadapter;
	/**
	 * The list the adapter holds. ProgressTask never hands the adapter a new list; it clears and
	 * refills this one on the UI thread and then notifies the adapter.
	 */
	List<Item> listItems = new ArrayList<Item>();
	/**
	 * Tab labels, also used as the tab tags; onTabChanged lowercases the tag into event_type, so
	 * "Football" becomes "football".
	 */
	private static final String tabOptions[] = { "Cricket", "Football",
			"Tennis" };

	/**
	 * Row i pairs the content view id and the icon drawable for tabOptions[i]. All three tabs
	 * share the same content layout, so switching tabs only changes event_type and reloads the one
	 * list.
	 */
	private static final int tabLayout[][] = {
			{ R.id.lin_match_main_layout, R.drawable.cricketball_icon },
			{ R.id.lin_match_main_layout, R.drawable.football_icon1 },
			{ R.id.lin_match_main_layout, R.drawable.tennis_icon } };
	TabWidget tabWidget;

	TextView txtmatch_title, txtmatch_id, txtmatch_betfair_event_id;

	String actionbar_title;
	TabHost myTabHost;

	private AdView mAdView;
	private LinearLayout linadview;

	private XListView mList_match;

	private Animation animMoveDown;
	private LinearLayout linAdViewNoMatch;
	private AdView mBannerAdView;

	Animation animMoveUp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		dialog = new ProgressDialog(this);
		// Created once and passed to every runner and session row; onActivityResult forwards
		// results to it.
		callbackManager = CallbackManager.Factory.create();
		// Counts default to 0 when the extras are missing.
		cric_count = getIntent().getIntExtra("cricket", 0);
		football_count = getIntent().getIntExtra("football", 0);

		// Unregistered in onDestroy. ProgressTask sends this action at the end of every rebuild.
		registerReceiver(updateCounts, new IntentFilter(
				"ALL_MATCH_JSON_UPDATED"));

		actionBar = getSupportActionBar();
		context = this;
		
		/**************** GET EXTRA VALUES *****************/
		if (getIntent() != null) {
			try {
				Bundle params = getIntent().getExtras();
				if (params != null) {
					actionbar_title = getIntent().getExtras().getString(
							"selected_title");

					MODE = getIntent().getExtras().getString("MODE");
					
					// Read again from the extras bundle; a missing key gives 0, the same as the
					// getIntExtra default above.
					cric_count = getIntent().getExtras().getInt("cricket");
					football_count = getIntent().getExtras().getInt("football");
					setTitle(actionbar_title);
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
			}

		}
		// authToken stays null when no "auth_token" preference is stored.
		if (ZalmeTorApplication.mPrefs
				.contains("auth_token")) {
			authToken = ZalmeTorApplication.mPrefs.getString(
					"auth_token", null);
		}
		// Starts on the sport of the first tab, "Cricket", which setUpTabs selects first.
		event_type = "cricket";

		/**
		 * Check whether the user is logged in or not.
		 * 
		 */
		if (authToken != null) {

			// Example: MODE "in_play" gives a URL whose query is
			// play_status=in_play&event_type=cricket; with no MODE the URL carries no query, so
			// the feed is neither filtered by status nor by sport.
			if (MODE != null)

				match_url = "http://sports.example/api/v1/matches.json?play_status=" + MODE + "&event_type="
						+ event_type;

			else
				match_url = "http://sports.example/api/v1/matches.json";

		} else {

			if (MODE != null)
				match_url = "http://sports.example/api/v1/matches.json?play_status="
						+ MODE + "&event_type=" + event_type;
			else
				match_url = "http://sports.example/api/v1/matches.json";
		}

		Log.e(TAG, "-------------------" + match_url + "--------------");

		// Any earlier content is removed before the home match layout is inflated into the frame;
		// the tab host, ad views and list below are looked up inside this new view.
		FrameLayout content = (FrameLayout) findViewById(R.id.content_frame);

		content.removeAllViewsInLayout();
		final View v = getLayoutInflater().inflate(
				R.layout.home_match_main_layout, content, false);

		content.addView(v);

		myTabHost = (TabHost) v.findViewById(android.R.id.tabhost);

		myTabHost.setVisibility(View.VISIBLE);

		// The listener is attached before setUpTabs runs, so adding the first tab already selects
		// it and fires onTabChanged; tabflag absorbs that first event.
		myTabHost.setOnTabChangedListener(this);

		/** MATCH DATALISTING */

		lin_match_view = (LinearLayout) findViewById(R.id.lin_match_main_layout);
		lin_matchresource_notfound_screen = (LinearLayout) findViewById(R.id.lin_matchresource_not_found_screen);

		progressLayoutWhite = (RelativeLayout) findViewById(R.id.progressLayoutWhite);
		txtResourceNotFound = (TextView) findViewById(R.id.txt_matchresource);
		betPlaceLayout = (FrameLayout) findViewById(R.id.betPlaceLayout);

		mList_match = (XListView) findViewById(R.id.xListView_baseactivity);

		// Only pull-to-refresh is enabled, which is why onLoadMore is empty.
		mList_match.setPullLoadEnable(false);
		mList_match.setPullRefreshEnable(true);
		mList_match.setXListViewListener(this);

		setUpTabs(0);

		// The match id and sport are read from a HashMap stored as the tag of the row's
		// txt_cricc_tournament view. If the row has no such view or no tag, the
		// NullPointerException is caught and the click does nothing.
		mList_match.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				try {
					TextView txtmatch_id = (TextView) v
							.findViewById(R.id.txt_cricc_tournament);
					HashMap<String, String> getmap = (HashMap<String, String>) txtmatch_id
							.getTag();
					String getmatch_id = getmap
							.get("match_id");
					String getevent_type = getmap
							.get("event_type");

					if (getmatch_id != null) {

						Log.e("msg", "Match_id" + getmatch_id);
						Intent intent = new Intent(MatchActivity.this,
								MatchMarketHomeActivity.class);
						intent.putExtra("match_id",
								getmatch_id);
						intent.putExtra("event_type",
								getevent_type);
						
						// onActivityResult ignores the request code, so coming back from the
						// market screen always rebuilds the list from the cached feed.
						startActivityForResult(intent, 5);
					}

				} catch (NullPointerException e) {
					e.printStackTrace();
				}
			}
		});

		// With no network nothing is fetched here and ProgressTask is not started, so the list
		// stays empty until a tab change or refresh.
		if (Helper.isNetworkConnected(context)) {
			new AsyncTask<String, Void, Boolean>() {

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					progressLayoutWhite.setVisibility(View.VISIBLE);
				}

				@Override
				protected Boolean doInBackground(String... params) {
					Log.d(TAG, "########################################");

					JSONparser jParser = new JSONparser();
					Calendar c1 = Calendar.getInstance();
					String str1 = c1.getTime().toString();
					Log.e("Time at fired", "" + str1);

					// Runs on the background thread; if this yields null, ProgressTask later shows
					// the not-found screen.
					originalResponse = jParser.getJSONFromUrl(match_url);

					// Any exception here, including a null response or a missing
					// "in_play_match_count", is swallowed and the counts keep their intent values.
					try {
						JSONObject temp = originalResponse
								.getJSONObject("in_play_match_count");
						cric_count = Helper.getSafeIntObjectFromJson(temp,
								"cricket");
						football_count = Helper
								.getSafeIntObjectFromJson(
										temp,
										"football");

					} catch (Exception e) {
					}

					Calendar c2 = Calendar.getInstance();
					String str2 = c2.getTime().toString();
					return null;
				}

				@Override
				protected void onPostExecute(Boolean result) {
					super.onPostExecute(result);

					if (dialog.isShowing()) {
						dialog.dismiss();
					}
					// Started from onPostExecute so the list is built only after originalResponse
					// has been assigned by this fetch.
					new ProgressTask(MatchActivity.this).execute();
				}
			}.execute();

		}

		// Unregistered in onDestroy; updates the coin count when a bet is placed elsewhere.
		registerReceiver(betplacereceiver, new IntentFilter("Action_betplace"));

		linadview = (LinearLayout) findViewById(R.id.lin_adview_inplay);
		linAdViewNoMatch = (LinearLayout) findViewById(R.id.lin_adview_inplay_no_match);
		animMoveUp = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.animation_move_up);
		animMoveDown = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.animation_move_down);
		// When the move-up animation ends, the not-found text slides back down and the no-match ad
		// container and the not-found screen are made visible.
		animMoveUp.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {

				txtResourceNotFound.startAnimation(animMoveDown);
				linAdViewNoMatch.setVisibility(View.VISIBLE);
				txtResourceNotFound
						.setLayoutParams(new TableLayout.LayoutParams(
								TableLayout.LayoutParams.FILL_PARENT,
								TableLayout.LayoutParams.WRAP_CONTENT));

				lin_matchresource_notfound_screen.setVisibility(View.VISIBLE);
				txtResourceNotFound.setVisibility(View.VISIBLE);

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		mAdView = (AdView) v.findViewById(R.id.adView);

		mAdView.setAdListener(new ZalmeTorAdListener(context, linadview));
		mAdView.loadAd(new AdRequest.Builder().build());

		mBannerAdView = (AdView) v.findViewById(R.id.banneradView);
		// The banner listener gets the no-match container, the not-found text and animMoveUp,
		// which is the animation whose end is handled above.
		mBannerAdView.setAdListener(new ZalmeTorBannerAdListener(context, linAdViewNoMatch, txtResourceNotFound, animMoveUp));
		mBannerAdView.loadAd(new AdRequest.Builder().build());

		// Called again from onTabChanged with the new event_type so these details follow the
		// selected sport.
		setNavigationManagerDetails(activityName, event_type, MODE, null,
				null, null, null);

	}

	/**
	 * On "Action_betplace", copies the "coins" preference into the action bar coin text; when no
	 * "coins" preference exists the text is left unchanged.
	 */
	BroadcastReceiver betplacereceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (ZalmeTorApplication.mPrefs
					.contains("coins")) {
				txtactionbarusercouns = (TextView) mainitem.getActionView()
						.findViewById(R.id.txt_usercoins_actionbar);
				txtactionbarusercouns
						.setText(ZalmeTorApplication.mPrefs.getString(
								"coins", "")
								+ " Coins ");

			}
		}
	};

	/**
	 * Receives the "ALL_MATCH_JSON_UPDATED" broadcast sent after every ProgressTask run; it only
	 * logs.
	 */
	BroadcastReceiver updateCounts = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.e("Broadcast Received", "");

		}
	};

	// Applies PubNub push updates to the cached match list
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.e("Broadcast Receiver", "PubNub BootReceiver Starting");
			// The raw JSON text of the push message is handed on unparsed; SetUpdateTask parses
			// it.
			String jsondata = intent.getStringExtra("PubnubMsg");
			SetUpdateTask setuptask = new SetUpdateTask(MatchActivity.this);
			// The serial executor applies pushes to originalResponse one at a time in arrival
			// order, so two updates never edit the shared feed at once.
			setuptask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, jsondata);
		}
	};

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The list is rebuilt from the cached feed without a new fetch, then the result is
		// forwarded to the callback manager; an exception in either step is only logged.
		try {
			new ProgressTask(MatchActivity.this).execute();
			callbackManager.onActivityResult(requestCode, resultCode, data);

		} catch (Exception e) {
			e.printStackTrace();
		}
	

	}

	@Override
	public void onTabChanged(String tab) {
		// Tab colours are updated on every event, including the first one that is otherwise
		// skipped.
		changeTabAppearance();

		// Counts are taken from mCount, which ProgressTask fills after each parse.
		cric_count = mCount.getInPlayCricket();
		football_count = mCount.getInPlayFootball();

		// The first call arrives while setUpTabs adds the first tab; it only sets tabflag, since
		// onCreate's own fetch covers the first load.
		if (tabflag) {
			mAdView.loadAd(new AdRequest.Builder().build()); //Ad Loading
			tabflag = true;
			// The tab tag is the tabOptions label, so selecting "Tennis" sets event_type to
			// "tennis" and the next URL asks for event_type=tennis.
			event_type = tab.toLowerCase();
			setNavigationManagerDetails(activityName, event_type, MODE, null,
					null, null, null);
			Log.i(TAG, "OnTab Press: Event_type>>> " + event_type);

			if (Helper.isNetworkConnected(context)) {
				new AsyncTask<String, Void, Boolean>() {

					@Override
					protected void onPreExecute() {
						super.onPreExecute();

						progressLayoutWhite.setVisibility(View.VISIBLE);
					}

					@Override
					protected Boolean doInBackground(String... params) {
						Log.d(TAG, "########################################");

						// The URL is rebuilt here from MODE and the new event_type before
						// fetching.
						if (authToken != null) {

							match_url = "http://sports.example/api/v1/matches.json?play_status="
									+ MODE + "&event_type="
									+ event_type;
						} else {

							match_url = "http://sports.example/api/v1/matches.json?play_status="
									+ MODE + "&event_type="
									+ event_type;
						}

						JSONparser jParser = new JSONparser();

						originalResponse = jParser.getJSONFromUrl(match_url);

						// mCount receives the whole new response so the counts shown elsewhere
						// follow the fetch.
						mCount.setJsonObject(originalResponse);

						return null;
					}

					@Override
					protected void onPostExecute(Boolean result) {
						super.onPostExecute(result);

						// Rebuilds the list only after the fetch has replaced originalResponse.
						new ProgressTask(MatchActivity.this).execute();
					}
				}.execute();
			}
		} else {

			tabflag = true;
		}
	}

	/**
	 * The selected tab gets a green background with white title text and every other tab a white
	 * background with green text. An exception on any tab, such as a missing tab view, is logged
	 * and ends the loop.
	 */
	void changeTabAppearance() {

		for (int i = 0; i < 4; i++) {
			try {

				if (i == myTabHost.getCurrentTab()) {
					View currentTabView = myTabHost.getCurrentTabView();
					TextView txtTabTitle = (TextView) currentTabView
							.findViewById(R.id.txt_tabTitle);
					currentTabView.setBackgroundColor(getResources().getColor(
							R.color.green_color));
					txtTabTitle.setTextColor(getResources().getColor(
							android.R.color.white));
				} else {
					View currentTabView = tabWidget.getChildTabViewAt(i);
					currentTabView.setBackgroundColor(getResources().getColor(
							R.color.White));
					TextView txtTabTitle = (TextView) currentTabView
							.findViewById(R.id.txt_tabTitle);
					txtTabTitle.setTextColor(getResources().getColor(
							R.color.green_color));
				}
			} catch (Exception e) {
				e.printStackTrace();
				break;
			}
		}
	}

	/**
	 * TabHost.setup() must be called before addTab when the host is not inside a TabActivity. Each
	 * tab indicator is inflated from tab_item and given its label and icon; the label doubles as
	 * the tab tag that onTabChanged reads.
	 */
	private void setUpTabs(int currentTab) {
		try {
			tabWidget = (TabWidget) findViewById(android.R.id.tabs);
			myTabHost.setup();

			for (int i = 0; i < tabOptions.length; i++) {
				View tabView = getLayoutInflater().inflate(R.layout.tab_item,
						null);
				TextView txtTabTitle = (TextView) tabView
						.findViewById(R.id.txt_tabTitle);
				ImageView imgTab = (ImageView) tabView
						.findViewById(R.id.img_tab);
				txtTabTitle.setText(tabOptions[i]);
				imgTab.setImageResource(tabLayout[i][1]);
				TabHost.TabSpec tabSpec = myTabHost.newTabSpec(tabOptions[i]);
				tabSpec.setContent(tabLayout[i][0]);
				tabSpec.setIndicator(tabView);
				myTabHost.addTab(tabSpec);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Patches one push message into the cached feed off the UI thread. "score" messages replace a
	 * match's score object, "odds" messages update a market's status and its runners' prices, and
	 * "session" messages update a session's flags and runs; other types are logged and ignored.
	 */
	private class SetUpdateTask extends AsyncTask<String, Void, Void> {

		public SetUpdateTask(Activity activity) {
			// Stores the activity in the outer class's context field, which the network checks in
			// this class use.
			context = activity;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(String... jsondata) {

			JSONObject jobject;
			String push_match_id;

			// With no cached feed the push message is dropped, since there is nothing to patch.
			if (originalResponse != null) {
				try {

					JSONObject jsonObject = new JSONObject(jsondata[0]);
					String content_type = Helper.getSafeStringObjectFromJson(
							jsonObject, "type");

					// Check for Score
					if (content_type
							.equalsIgnoreCase("score")
							&& jsonObject != null) {

						push_match_id = Helper.getSafeStringObjectFromJson(jsonObject, "match_id");

						JSONObject json_push_score = Helper
								.getSafeObjectFromJson(jsonObject, "score");

						JSONArray jsonmain_array = Helper
								.getSafeArrayFromJson(originalResponse,
										"matches");

						int length = jsonmain_array.length();

						for (int i = 0; i < length; i++) {
							jobject = jsonmain_array.getJSONObject(i);

							JSONObject jsubobject = Helper
									.getSafeObjectFromJson(jobject,
											"match");

							String match_id = Helper.getSafeStringObjectFromJson(jsubobject,"id");

							Log.e("Compare match_id :", " " + match_id + ", "
									+ push_match_id);

							if (match_id.equals(push_match_id)) {

								jsubobject.put(
										"score",
										json_push_score);

								scoreflag = true;
							}
						}

					}
					// check for Odds
					else if (content_type.equalsIgnoreCase("odds")
							&& jsonObject != null) {

						// getJSONObject throws when "market" is missing; the exception is caught
						// below and nothing more is patched.
						JSONObject json_push_market = jsonObject
								.getJSONObject("market");

						String push_betfair_market_id = Helper
								.getSafeStringObjectFromJson(
										json_push_market,
										"betfair_market_id");

						String push_market_status = Helper.getSafeStringObjectFromJson(json_push_market, "status");

						JSONArray jsonmain_array = Helper
								.getSafeArrayFromJson(originalResponse,"matches");

						int length = jsonmain_array.length();

						for (int i = 0; i < length; i++) {

							jobject = jsonmain_array.getJSONObject(i);

							JSONObject jsubobject = Helper.getSafeObjectFromJson(jobject, "match");
							JSONObject jsubobject_default_market = Helper.getSafeObjectFromJson(jsubobject, "market");

							if (jsubobject_default_market != null) {
								String Marketbetfair_id = Helper.getSafeStringObjectFromJson(jsubobject_default_market,"betfair_market_id");

								// The market is matched by "betfair_market_id" ignoring case, and
								// its status is overwritten with the pushed one.
								if (push_betfair_market_id
										.equalsIgnoreCase(Marketbetfair_id)) {

									jsubobject_default_market.put("status", push_market_status);
									JSONArray jsonArray = Helper.getSafeArrayFromJson(jsubobject_default_market, "runners");
									int size = jsonArray.length();
									for (int j = 0; j < size; j++) {

										JSONObject jobject1 = jsonArray.getJSONObject(j);
										JSONObject jsubsubobject = Helper.getSafeObjectFromJson(jobject1, "runner");

										String betfair_selection_id = Helper.getSafeStringObjectFromJson(jsubsubobject, "betfair_selection_id");

										// For each stored runner, every pushed runner is scanned.
										// Example: a pushed runner with sid "7", b "1.9" and l
										// "2.0" sets back "1.9" and lay "2.0" on the stored runner
										// whose betfair_selection_id is "7", together with its
										// can_back and can_lay.
										JSONArray json_push_runner_array = Helper.getSafeArrayFromJson(json_push_market, "runners");

										for (int k = 0; k < json_push_runner_array.length(); k++) {

											JSONObject jobjectpush = json_push_runner_array.getJSONObject(k);

											String sid = Helper.getSafeStringObjectFromJson(jobjectpush, "sid");
											String b = Helper.getSafeStringObjectFromJson(jobjectpush, "b");
											String l = Helper.getSafeStringObjectFromJson(jobjectpush, "l");
											String cb = Helper.getSafeStringObjectFromJson(jobjectpush, "can_back");
											String cl = Helper.getSafeStringObjectFromJson(jobjectpush, "can_lay");

											if (betfair_selection_id.equals(sid)) {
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
					}// check for session
					else if (content_type.equalsIgnoreCase("session")
							&& jsonObject != null) {

						JSONObject jsonSessionsObject = Helper.getSafeObjectFromJson(jsonObject, "session");

						if (jsonSessionsObject != null) {
							String update_id = Helper.getSafeStringObjectFromJson(jsonSessionsObject, "id");
							String update_can_yes = Helper.getSafeStringObjectFromJson(jsonSessionsObject, "can_yes");
							String update_can_no = Helper.getSafeStringObjectFromJson(jsonSessionsObject, "can_no");

							JSONArray jsonmain_array = Helper.getSafeArrayFromJson(originalResponse, "matches");

							int length = jsonmain_array.length();

							for (int i = 0; i < length; i++) {
								jobject = jsonmain_array.getJSONObject(i);
								JSONObject jsubobject = Helper.getSafeObjectFromJson(jobject, "match");

								JSONObject jsonUpdateSessionObject = Helper.getSafeObjectFromJson(jsubobject, "session");

								if (jsonUpdateSessionObject != null) {
									String session_id = Helper.getSafeStringObjectFromJson(jsonUpdateSessionObject, "id");

									// Sessions are matched by id ignoring case; can_yes and can_no
									// are always copied, while yes_run and no_run are copied only
									// when the push carries a "session_run" object.
									if (session_id.equalsIgnoreCase(update_id)) {

										jsonUpdateSessionObject.put("can_yes", update_can_yes);
										jsonUpdateSessionObject.put("can_no", update_can_no);

										JSONObject jsubobject_session = Helper.getSafeObjectFromJson(jsonSessionsObject, "session_run");

										if (jsubobject_session != null) {
											String update_no_run = Helper.getSafeStringObjectFromJson(jsubobject_session, "no_run");
											String update_yes_run = Helper.getSafeStringObjectFromJson(jsubobject_session, "yes_run");

											JSONObject jsubobject_update_session = Helper.getSafeObjectFromJson(jsonUpdateSessionObject, "session_run");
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

						// Unknown types change nothing, so no flag is set and no rebuild follows.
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
			// A rebuild follows only when one of the three flags has been set.
			if (oddsflag || scoreflag || sessionflag) {
				new ProgressTask(MatchActivity.this).execute();
			}

		}

	}

	/**
	 * Turns the cached feed into list items off the UI thread, then publishes them on it. For each
	 * match it adds a match row, then, outside "concluded" mode, an odds header, an odds title and
	 * one row per runner, then a session header, session title and session row. Example: an
	 * in-play match with two runners and a session with runs yields 1+1+1+2+1+1+1 = 8 items.
	 */
	public class ProgressTask extends AsyncTask<String, Void, Boolean> {
		private TwitterSharing mTwitter;

		/**
		 * Built fresh for each task instance, so a rebuild never mixes items from an earlier run.
		 */
		List<Item> tempitems = new ArrayList<Item>();

		private Context context;

		public ProgressTask(Context context) {
			this.context = context;
		}

		/**
		 * Runs on the UI thread before parsing; the one TwitterSharing object is handed to every
		 * runner and session row built in this run.
		 */
		@Override
		protected void onPreExecute() {

			// Twitter instance for twitterMatch Share
			mTwitter = new TwitterSharing(MatchActivity.this,
					ZalmeTorConstants.TWITTER_CONSUMER_KEY,
					ZalmeTorConstants.TWITTER_SECRET_KEY);
			
		}

		@Override
		protected Boolean doInBackground(String... args) {
			// Without network nothing is parsed; onPostExecute still runs and judges emptiness
			// from the arraysize left by the previous run.
			if (Helper.isNetworkConnected(context)) {
				Log.e("msg", "Inside doin background()");
				try {
					if (originalResponse != null) {
						JSONArray jsonmain_array = Helper
								.getSafeArrayFromJson(originalResponse,
										"matches");

						Log.e("JSON Original Response",
								originalResponse.toString());
						JSONObject temp = Helper.getSafeObjectFromJson(
								originalResponse, "in_play_match_count");
						cric_count = Helper
								.getSafeIntObjectFromJson(
										temp,
										"cricket");
						football_count = Helper
								.getSafeIntObjectFromJson(
										temp,
										"football");

						// Keeps mCount in step with the feed so onTabChanged reads current counts.
						mCount.setInPlayCricket(cric_count);
						mCount.setInPlayFootball(football_count);

						// A missing "matches" array counts as zero matches, which leads to the
						// not-found screen.
						if (jsonmain_array == null) {
							arraysize = 0;
						} else {
							arraysize = jsonmain_array.length();
						}
						for (int i = 0; i < arraysize; i++) {
							JSONObject jobject = null;

							try {
								jobject = jsonmain_array.getJSONObject(i);
							} catch (JSONException e11) {
								e11.printStackTrace();
							}

							JSONObject jsubobject = Helper
									.getSafeObjectFromJson(jobject,
											"match");

							String m_id = Helper.getSafeStringObjectFromJson(
									jsubobject,
									"id");
							String m_title = Helper
									.getSafeStringObjectFromJson(
											jsubobject,
											"title");
							String m_betfaire_event_id = Helper
									.getSafeStringObjectFromJson(
											jsubobject,
											"betfair_event_id");
							String m_play_status = Helper
									.getSafeStringObjectFromJson(
											jsubobject,
											"play_status");
							String m_team1 = Helper
									.getSafeStringObjectFromJson(jsubobject,
											"team1");
							String m_team2 = Helper
									.getSafeStringObjectFromJson(jsubobject,
											"team2");
							String m_start_time = Helper
									.getSafeStringObjectFromJson(
											jsubobject,
											"start_time");
							String m_photo_url = Helper
									.getSafeStringObjectFromJson(
											jsubobject,
											"photo");
							String m_sequense_string = Helper
									.getSafeStringObjectFromJson(
											jsubobject,
											"sequence_string");

							String m_venue = Helper
									.getSafeStringObjectFromJson(
											jsubobject,
											"venue");

							// This local value shadows the activity's event_type field; it is the
							// match's own sport, stored in the row map for the click handler.
							String event_type = Helper
									.getSafeStringObjectFromJson(
											jsubobject,
											"event_type");

							// The map drives the match row, and its "match_id" and "event_type"
							// entries are what the click handler later reads.
							HashMap<String, String> map = new HashMap<String, String>();

							map.put("match_id", m_id);
							map.put("title",
									m_title);
							map.put("betfair_event_id",
									m_betfaire_event_id);
							map.put("play_status",
									m_play_status);
							map.put("team1", m_team1);
							map.put("team2", m_team2);
							map.put("photo",
									m_photo_url);
							map.put("start_time",
									m_start_time);
							map.put("sequence_string",
									m_sequense_string);
							map.put("venue",
									m_venue);
							map.put("event_type",
									event_type);

							/**** Score Data ***** */

							JSONObject jsubobject_score = Helper
									.getSafeObjectFromJson(jsubobject,
											"score");

							// Both the cricket and the football score fields are read for every
							// match, whatever its sport.
							String m_batteam_name = Helper
									.getSafeStringObjectFromJson(
											jsubobject_score,
											"batteamname");
							String m_batteam_desc = Helper
									.getSafeStringObjectFromJson(
											jsubobject_score,
											"batteamdesc");
							String m_bwlteam_name = Helper
									.getSafeStringObjectFromJson(
											jsubobject_score,
											"bwlteamname");
							String m_bwlteam_desc = Helper
									.getSafeStringObjectFromJson(
											jsubobject_score,
											"bwlteamdesc");

							String m_football_team1_name = Helper
									.getSafeStringObjectFromJson(
											jsubobject_score,
											"team1");
							String m_football_team2_name = Helper
									.getSafeStringObjectFromJson(
											jsubobject_score,
											"team2");
							String m_football_team1_goal = Helper
									.getSafeStringObjectFromJson(
											jsubobject_score,
											"team1_goals");
							String m_football_team2_goal = Helper
									.getSafeStringObjectFromJson(
											jsubobject_score,
											"team2_goals");
							String m_football_half_status = Helper
									.getSafeStringObjectFromJson(
											jsubobject_score,
											"half");
							String m_football_minutes = Helper
									.getSafeStringObjectFromJson(
											jsubobject_score,
											"minutes");

							String m_score_status = Helper
									.getSafeStringObjectFromJson(
											jsubobject_score,
											"status");

							map.put("batteamname",
									m_batteam_name);
							map.put("batteamdesc",
									m_batteam_desc);
							map.put("bwlteamname",
									m_bwlteam_name);
							map.put("bwlteamdesc",
									m_bwlteam_desc);

							map.put("football_team1",
									m_football_team1_name);
							map.put("football_team2",
									m_football_team2_name);

							map.put("team1_goals",
									m_football_team1_goal);
							map.put("team2_goals",
									m_football_team2_goal);
							map.put("half",
									m_football_half_status);
							map.put("minutes",
									m_football_minutes);

							map.put("score_status",
									m_score_status);

							JSONObject jsubobject_tournament = Helper
									.getSafeObjectFromJson(jsubobject,
											"tournament");

							String m_tournament_title = Helper
									.getSafeStringObjectFromJson(
											jsubobject_tournament,
											"title");

							map.put("tournament_name",
									m_tournament_title);

							/** Tournament/Event/Competition ************** */
							MatchMainListview item = new MatchMainListview(map,
									context, 0);

							// The match row is added first so its market and session rows follow
							// it directly in the list.
							tempitems.add(item);

							/** Market Data ***************** */

							JSONObject jsubobject_default_market = Helper
									.getSafeObjectFromJson(jsubobject,
											"market");

							// Matches without a "market" object get no odds items. With a market
							// but no "runners" array, only the odds header is added.
							if (jsubobject_default_market != null) {
								String market_id = Helper
										.getSafeStringObjectFromJson(
												jsubobject_default_market,
												"id");
								String betfair_market_type = Helper
										.getSafeStringObjectFromJson(
												jsubobject_default_market,
												"betfair_market_type");
								String market_status = Helper
										.getSafeStringObjectFromJson(
												jsubobject_default_market,
												"status");

								// In "concluded" mode no odds header, odds title or runner rows
								// are added, so only the match rows remain.
								if (!"concluded".equals(MODE)) {
									MatchOddsHeader matchOddsHeader = new MatchOddsHeader(
											context, market_id, market_status,
											betfair_market_type);
									tempitems.add(matchOddsHeader);
								}
								JSONArray jsonArray = Helper
										.getSafeArrayFromJson(
												jsubobject_default_market,
												"runners");
								if (jsonArray != null) {
									runnerarraysize = jsonArray.length();

									
									if (!"concluded".equals(MODE)) {
										MatchOddsTitle matchOddsTitle = new MatchOddsTitle();
										tempitems.add(matchOddsTitle);
									}

									for (int j = 0; j < jsonArray.length(); j++) {

										JSONObject jobject1 = null;

										try {
											jobject1 = jsonArray
													.getJSONObject(j);
										} catch (JSONException e2) {
											e2.printStackTrace();
										}
										JSONObject jsubsubobject = Helper
												.getSafeObjectFromJson(
														jobject1,
														"runner");

										String runner_id = Helper
												.getSafeStringObjectFromJson(
														jsubsubobject,
														"id");
										String runner_status = Helper
												.getSafeStringObjectFromJson(
														jsubsubobject,
														"status");
										String betfair_selection_id = Helper
												.getSafeStringObjectFromJson(
														jsubsubobject,
														"betfair_selection_id");
										String betfair_runner_name = Helper
												.getSafeStringObjectFromJson(
														jsubsubobject,
														"betfair_runner_name");
										String b_back = Helper
												.getSafeStringObjectFromJson(
														jsubsubobject,
														"back");
										String b_lay = Helper
												.getSafeStringObjectFromJson(
														jsubsubobject,
														"lay");
										String can_back = Helper
												.getSafeStringObjectFromJson(
														jsubsubobject,
														"can_back");
										String can_lay = Helper
												.getSafeStringObjectFromJson(
														jsubsubobject,
														"can_lay");

										// Each runner map repeats the match id, title and photo
										// and the market status and type, so a runner row carries
										// all it needs without looking back at its match.
										HashMap<String, String> map1 = new HashMap<String, String>();

										map1.put(
												"match_id",
												m_id);
										map1.put(
												"runner_id",
												runner_id);
										map1.put(
												"runner_status",
												runner_status);
										map1.put(
												"betfair_selection_id",
												betfair_selection_id);
										map1.put(
												"betfair_runner_name",
												betfair_runner_name);
										map1.put(
												"back",
												b_back);
										map1.put(
												"lay",
												b_lay);
										map1.put(
												"can_back",
												can_back);
										map1.put(
												"can_lay",
												can_lay);
										map1.put(
												"market_status",
												market_status);

										map1.put(
												"title",
												m_title);
										map1.put(
												"betfair_market_type",
												betfair_market_type);
										map1.put(
												"photo",
												m_photo_url);

										if (!"concluded".equals(MODE)) {
											MatchMarketRunnerListItem matchMarketRunnerListItem = new MatchMarketRunnerListItem(
													map1, MatchActivity.this, mTwitter,
													callbackManager);
											tempitems.add(matchMarketRunnerListItem);
										}
									}
								}
							}

							/** Session Data ********************** */

							JSONObject jsonSessionsObject = Helper
									.getSafeObjectFromJson(jsubobject,
											"session");
							// Session items are added only when the session has a "session_run"
							// object.
							if (jsonSessionsObject != null) {

								String session_id = Helper
										.getSafeStringObjectFromJson(
												jsonSessionsObject,
												"id");

								String session_match_id = Helper
										.getSafeStringObjectFromJson(
												jsonSessionsObject,
												"match_id");

								String session_innings = Helper
										.getSafeStringObjectFromJson(
												jsonSessionsObject,
												"innings");

								String session_overs = Helper
										.getSafeStringObjectFromJson(
												jsonSessionsObject,
												"overs");
								String session_can_yes = Helper
										.getSafeStringObjectFromJson(
												jsonSessionsObject,
												"can_yes");
								String session_can_no = Helper
										.getSafeStringObjectFromJson(
												jsonSessionsObject,
												"can_no");
								String session_title = Helper
										.getSafeStringObjectFromJson(
												jsonSessionsObject,
												"title");

								JSONObject jsubobject_session = Helper
										.getSafeObjectFromJson(
												jsonSessionsObject,
												"session_run");

								if (jsubobject_session != null) {

									if (!"concluded".equals(MODE)) {
										MatchSessionHeader matchSessionHeader = new MatchSessionHeader(
												context, session_innings, "Session",
												session_match_id, true);
										tempitems.add(matchSessionHeader);
										MatchDefaultSessionTitle sessionTitle = new MatchDefaultSessionTitle();

										tempitems.add(sessionTitle);
									}

									String session_run_id = Helper
											.getSafeStringObjectFromJson(
													jsubobject_session,
													"id");

									String session_no_run = Helper
											.getSafeStringObjectFromJson(
													jsubobject_session,
													"no_run");

									String session_yes_run = Helper
											.getSafeStringObjectFromJson(
													jsubobject_session,
													"yes_run");

									HashMap<String, String> mapSession = new HashMap<String, String>();

									mapSession
											.put("session_id",
													session_id);
									mapSession
											.put("session_run_id",
													session_run_id);
									mapSession
											.put("match_id",
													session_match_id);
									mapSession.put(
											"innings",
											session_innings);
									mapSession
											.put("overs",
													session_overs);
									mapSession
											.put("can_no",
													session_can_no);
									mapSession
											.put("can_yes",
													session_can_yes);
									mapSession
											.put("title",
													session_title);
									mapSession.put(
											"yes_run",
											session_yes_run);
									mapSession.put(
											"no_run",
											session_no_run);

									// Match fields are copied into the session map, like the
									// runner map, so the session row can stand alone.
									mapSession
											.put("batteamname",
													m_batteam_name);
									mapSession
											.put("match_title",
													m_title);
									mapSession
											.put("photo",
													m_photo_url);

									if (!"concluded".equals(MODE)) {
										MatchSessionRunsListItem matchSessionRunsListItem = new MatchSessionRunsListItem(
												MatchActivity.this, mapSession, mTwitter,
												callbackManager, true);
										tempitems.add(matchSessionRunsListItem);
									}

								}
							}
							Log.e("msg", "json parsing done");
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Boolean success) {
			Intent matchCountUpdateIntent = new Intent();
			matchCountUpdateIntent
					.setAction("ALL_MATCH_JSON_UPDATED");

			// Sent on every run, including offline and empty ones; updateCounts receives it.
			sendBroadcast(matchCountUpdateIntent);

			Log.e("msg", "Inside on PostExcecute()");
			progressLayoutWhite.setVisibility(View.GONE);
			try {

				// Example: an empty feed with MODE "upcoming" hides the list and shows the
				// upcoming not-found text; any other MODE leaves the text as it was.
				if (originalResponse == null || arraysize == 0) {
					lin_match_view.setVisibility(View.GONE);
					lin_matchresource_notfound_screen
							.setVisibility(View.VISIBLE);
					if ("in_play".equals(MODE))
						txtResourceNotFound
								.setText(R.string.match_resource_inplay);
					if ("upcoming".equals(MODE))
						txtResourceNotFound
								.setText(R.string.match_resource_upcoming);
					if ("concluded".equals(MODE))
						txtResourceNotFound
								.setText(R.string.match_resource_result);
				}

				else {
					// When the connection is gone by now, the old list is left in place and the
					// no-connection helper is called.
					if (Helper.isNetworkConnected(context)) {
						lin_match_view.setVisibility(View.VISIBLE);
						lin_matchresource_notfound_screen.setVisibility(View.GONE);
						// The first visible position and its top offset are saved so the rebuilt
						// list is restored at the same scroll position.
						int index = mList_match.getFirstVisiblePosition();
						View v = mList_match.getChildAt(0);
						int top = (v == null) ? 0 : v.getTop();

						listItems.clear();

						for (int i = 0; i < tempitems.size(); i++) {
							listItems.add(tempitems.get(i));  //Copy Temporaryitem list to listItem
						}

						// The adapter is created once over listItems; later runs only refill that
						// list and notify it.
						if (customadapter == null) {
							LayoutInflater inflater = (LayoutInflater) getApplicationContext()
									.getSystemService(
											Context.LAYOUT_INFLATER_SERVICE);

							customadapter = new MatchCustomadapter(context,
									inflater, listItems);
							mList_match.setAdapter(customadapter);
						}
						mList_match.setSelectionFromTop(index, top);
						customadapter.notifyDataSetChanged();

						Calendar c = Calendar.getInstance();
						String str = c.getTime().toString();
						Log.e("Time when data is set", "" + str);
						try {
							// Only for "in_play" and "upcoming"; a null MODE throws here and is
							// caught.
							if (overlayflag && (MODE.equals("in_play") || MODE.equals("upcoming"))) {

								// The 700 ms delay lets the refreshed rows be laid out so their
								// screen positions are valid.
								new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {
										// The hints point at the chart, back and lay of the first runner row on screen.
										for (int c = 0; c < mList_match.getChildCount(); c++) {
											View row = mList_match.getChildAt(c);
											// Rows without a back button, such as match or header
											// rows, are skipped; the first runner row found
											// supplies the three positions.
											if (row.findViewById(R.id.btn_back) == null)
												continue;
											int[] chart = new int[2], back = new int[2], lay = new int[2];
											row.findViewById(R.id.img_chart_runner).getLocationOnScreen(chart);
											row.findViewById(R.id.btn_back).getLocationOnScreen(back);
											row.findViewById(R.id.btn_lay).getLocationOnScreen(lay);
											startActivity(new Intent(MatchActivity.this, OvrelayActivity.class)
													.putExtra("chart_position", chart).putExtra("back_position", back)
													.putExtra("lay_position", lay));
											break;
										}
									}
								}, 700);
								// Cleared right after scheduling, so the overlay is not tried
								// again even if no runner row was on screen.
								overlayflag = false;
							}
						} catch (NullPointerException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						Helper.noConnection(context);
					}

					// Ends the pull-to-refresh state; the empty-feed branch does not reach this
					// call.
					onLoad();
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Ends the list's refresh and load-more states and sets its refresh time text to an empty
	 * string.
	 */
	private void onLoad() {
		mList_match.stopRefresh();
		mList_match.stopLoadMore();
		mList_match.setRefreshTime("");

	}

	/**
	 * The fetch and the rebuild are both started with execute(); on AsyncTask's serial default
	 * executor the rebuild runs after the fetch has replaced originalResponse. Offline, only the
	 * rebuild is started.
	 */
	@Override
	public void onRefresh() {
		if (Helper.isNetworkConnected(context)) {
			new AsyncTask<String, Void, Boolean>() {

				@Override
				protected Boolean doInBackground(String... params) {
					Log.d(TAG, "########################################");

					JSONparser jParser = new JSONparser();
					originalResponse = jParser.getJSONFromUrl(match_url);
					return null;
				}

				@Override
				protected void onPostExecute(Boolean result) {
					super.onPostExecute(result);
				}
			}.execute();

		}

		 new ProgressTask(MatchActivity.this).execute();

	}

	@Override
	public void onLoadMore() {
	}

	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance().activityStart(this); // Google Analytics Start
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the registration in onResume, so push updates only reach the activity while
		// it is in the foreground.
		unregisterReceiver(broadcastReceiver);

		// Set to "false" both here and in onBackPressed.
		ZalmeTorApplication.appEditor.putString("empty_result_middle_text_animation", "false").commit();
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this); // Google Analytics Stop
		
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Restores the title from MODE when the activity comes back.
		if ("in_play".equals(MODE))
			setTitle("In Play");
		if ("upcoming".equals(MODE))
			setTitle("Upcoming");
		if ("concluded".equals(MODE))
			setTitle("Recent Results");
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		registerReceiver(broadcastReceiver, new IntentFilter("Action_Pubnub"));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the two registrations made in onCreate.
		unregisterReceiver(betplacereceiver);
		unregisterReceiver(updateCounts);

		try {
			// Any failure while resetting the action bar is only logged.
			actionBar.removeAllTabs();
			actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}

	@Override
	public void onBackPressed() {
		// The default handling finishes this activity; the dashboard is then started with
		// FLAG_ACTIVITY_CLEAR_TOP and the "Home" title.
		super.onBackPressed();
		ZalmeTorApplication.appEditor.putString(
				"empty_result_middle_text_animation", "false")
				.commit();
		Intent intent = new Intent(this, DashBoardActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("selected_title", "Home");
		startActivity(intent);

	}

}
