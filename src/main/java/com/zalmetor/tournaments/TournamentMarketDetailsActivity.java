/*
 * Shows one tournament market as a pull-to-refresh list, with a right-hand drawer for moving
 * between the market, news and fixtures screens. onCreate reads the tournament and market ids from
 * the intent, builds the JSON URL, fetches it in a background task into the static
 * originalResponse, and then runs ProgressTask. ProgressTask turns that JSON into list rows and
 * swaps them into listItems behind one adapter. While the activity is started, a broadcast
 * receiver passes each pushed message to SetUpdateTask, which writes new prices and status into
 * originalResponse and reruns ProgressTask without the dialog once oddsflag is set. The tasks
 * share originalResponse, dialogShow and oddsflag.
 */
package com.zalmetor.tournaments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.google.analytics.tracking.android.EasyTracker;
import com.zalmetor.BaseActivity;
import com.zalmetor.Item;
import com.zalmetor.JSONparser;
import com.zalmetor.ZalmeTorConstants;
import com.zalmetor.MatchMarketRunnerListItem;
import com.zalmetor.MatchOddsHeader;
import com.zalmetor.MatchOddsTitle;
import com.zalmetor.R;
import com.zalmetor.helper.Helper;
import com.zalmetor.twitter.TwitterSharing;
import com.zalmetor.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing IXListViewListener lets the XListView call onRefresh on a pull-down and onLoadMore
 * on a pull-up; pull-up is switched off in onCreate.
 */
public class TournamentMarketDetailsActivity extends BaseActivity implements
		XListView.IXListViewListener {

	/**
	 * Filled from the "selected_title" extra and used as the first action bar title.
	 */
	String actionbar_title;
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private ActionBarDrawerToggle mDrawerToggle;
	/**
	 * Holds the last title given to setTitle, so onDrawerClosed can put it back.
	 */
	private CharSequence mTitle;
	/**
	 * Drawer labels from R.array.tournament_array; displayview treats positions 0, 1 and 2 as
	 * market, news and fixtures.
	 */
	private String[] mlistTitles;

	private XListView mList_MarketDetails;

	/**
	 * Created in onCreate, given every activity result, and handed to each runner row so that
	 * flows those rows start can finish.
	 */
	CallbackManager callbackManager;

	/**
	 * Static, so every instance of this activity reads and replaces the same parsed response; it
	 * is null until a fetch has stored a result.
	 */
	static JSONObject originalResponse;

	/**
	 * Backing list of the adapter; ProgressTask clears and refills this same list on the UI
	 * thread, so the adapter never has to be replaced.
	 */
	List<Item> listItems = new ArrayList<Item>();

	TournamentMarketDetailsCustomadapter customadapter;
	Context context;
	LayoutInflater inflater;
	String TAG = "TournamentMarketDetailsActivity";
	String tournament_details_url;
	/**
	 * True until the first ProgressTask dismisses its dialog; every later run loads without
	 * showing it.
	 */
	boolean dialogShow = true;
	/**
	 * Set by SetUpdateTask when a pushed runner matches a stored runner, and checked in its
	 * onPostExecute to decide whether to rebuild the list.
	 */
	boolean oddsflag = false;
	String tournament_Id, tournament_market_Id;
	FrameLayout content;
	/**
	 * Matches the "Action_Pubnub" broadcast; it is registered in onStart and unregistered in
	 * onStop.
	 */
	IntentFilter filter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		callbackManager = CallbackManager.Factory.create();
		Log.e("TournamentMarketDetailsActivity",
				"Inside TournamentMarketDetailsActivity");

		if (getIntent() != null) {
			try {
				Bundle params = this.getIntent().getExtras();
				// Without extras the ids stay null and setTitle is not called here.
				if (params != null) {
					tournament_market_Id = this.getIntent().getExtras()
							.getString("market_id");
					tournament_Id = this.getIntent().getExtras()
							.getString("tournament_id");
					actionbar_title = getIntent().getExtras().getString(
							"selected_title");
					setTitle(actionbar_title);
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}

		setContentView(R.layout.match_market_drawer_layout);

		// These two fields are not declared in this class, so they come from BaseActivity.
		coordinatorLayout = (CoordinatorLayout) findViewById(R.id.snackbarPosition);
		floatingActionButton = (FloatingActionButton) findViewById(R.id.speakerButton);

		mlistTitles = getResources().getStringArray(R.array.tournament_array);

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

		mDrawerList = (ListView) findViewById(R.id.right_drawer);

		// The market list view that is looked up later lives in this inflated layout, so it has to
		// be added before findViewById is called for it.
		content = (FrameLayout) findViewById(R.id.content_frame);
		content.removeAllViewsInLayout();
		View v = getLayoutInflater().inflate(
				R.layout.marketdetails_main_layout, content, false);
		content.addView(v);

		mDrawerList.setAdapter(new NavDrawerListAdapter(context, mlistTitles));

		mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);

		// The toggle ties the action bar home icon to the drawer.
		mDrawerToggle = new ActionBarDrawerToggle(this, /* host Activity */
		mDrawerLayout, /* DrawerLayout object */
		R.drawable.white_image, R.string.drawer_open, /* "open drawer" description */
		R.string.drawer_close /* "close drawer" description */
		) {

			/** Called when a drawer has settled in a completely closed state. */
			public void onDrawerClosed(View view) {
				getSupportActionBar().setTitle(mTitle);

				invalidateOptionsMenu();
				// creates call to onPrepareOptionsMenu()
			}

			public void onDrawerOpened(View drawerView) {
				invalidateOptionsMenu(); // creates call to
											// onPrepareOptionsMenu()
			}

			// The home item opens the right drawer, or closes it if it is already open. Any other
			// item closes all drawers and returns false, which lets the activity's own switch
			// handle it.
			@Override
			public boolean onOptionsItemSelected(MenuItem item) {
				if (item != null && item.getItemId() == android.R.id.home) {
					if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT))
						mDrawerLayout.closeDrawer(Gravity.RIGHT);
					else
						mDrawerLayout.openDrawer(Gravity.RIGHT);
					return true;
				}
				mDrawerLayout.closeDrawers();

				return false;
			}

		};
		mDrawerLayout.setFocusableInTouchMode(false);

		mDrawerLayout.setDrawerListener(mDrawerToggle);

		// Runs only on a fresh start. selectItem sets the title to mlistTitles[0], which replaces
		// the title taken from the extras.
		if (savedInstanceState == null) {
			selectItem(0);
		}

		mList_MarketDetails = (XListView) findViewById(R.id.xListView_market_details);
		// Only pull-to-refresh is active, which is why onLoadMore does nothing.
		mList_MarketDetails.setPullLoadEnable(false);
		mList_MarketDetails.setPullRefreshEnable(true);
		mList_MarketDetails.setXListViewListener(this);

		// The URL path has the form
		// tournaments/{tournament_Id}/markets/{tournament_market_Id}.json; for example, ids "12"
		// and "34" give tournaments/12/markets/34.json.
		tournament_details_url = "http://sportsodds.example/api/v1/tournaments/"
				+ tournament_Id + "/markets/"
				+ tournament_market_Id + ".json";
		Log.e(TAG, "" + tournament_details_url);

		// When offline, nothing is fetched or parsed, and the list stays empty until a refresh.
		if (Helper.isNetworkConnected(context)) {
			new AsyncTask<String, Void, Boolean>() {

				@Override
				protected Boolean doInBackground(String... params) {
					Log.d(TAG,
							"########################################");

					JSONparser jParser = new JSONparser();
					// The result is stored in the shared static field rather than returned; the
					// Boolean result is never used.
					originalResponse = jParser
							.getJSONFromUrl(tournament_details_url);
					return null;
				}

				@Override
				protected void onPostExecute(Boolean result) {
					super.onPostExecute(result);

					// Starting ProgressTask from onPostExecute makes sure parsing begins only
					// after the response is stored. The loading dialog shows on this first run.
					new ProgressTask(TournamentMarketDetailsActivity.this)
							.execute();
				};
			}.execute();
		}

		inflater = (LayoutInflater) getApplicationContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);

		filter = new IntentFilter("Action_Pubnub");

		// setNavigationManagerDetails and activityName belong to BaseActivity.
		setNavigationManagerDetails(activityName,
				"cricket", null, null, null, null, null);

	}

	/**
	 * The callback manager needs every activity result to finish the flows started from runner
	 * rows; any exception from it is only logged.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			callbackManager.onActivityResult(requestCode, resultCode, data);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_market, menu);
		menu.findItem(R.id.action_drawer).setVisible(true);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		mDrawerLayout.isDrawerOpen(mDrawerList);
		menu.findItem(R.id.action_drawer).setVisible(true);
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * The drawer toggle gets the first chance at every item, so the home button never reaches the
	 * switch below.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The action bar home/up action should open or close the drawer.
		// ActionBarDrawerToggle will take care of this.
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		// Handle action buttons
		switch (item.getItemId()) {
		// The action bar drawer item opens or closes the right drawer in the same way the home
		// button does.
		case R.id.action_drawer:
			if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
				mDrawerLayout.closeDrawer(Gravity.RIGHT);

			} else {
				mDrawerLayout.openDrawer(Gravity.RIGHT);

			}
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/* The click listener for ListView in the navigation drawer */
	private class DrawerItemClickListener implements
			ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			displayview(position);

		}
	}

	/**
	 * Replaces the content frame with a fresh market layout, then marks the drawer entry, sets its
	 * title and closes the drawer.
	 */
	private void selectItem(int position) {
		FrameLayout content = (FrameLayout) findViewById(R.id.content_frame);
		content.removeAllViewsInLayout();
		View v = getLayoutInflater().inflate(
				R.layout.marketdetails_main_layout, content, false);
		content.addView(v);

		mDrawerList.setItemChecked(position, true);

		setTitle(mlistTitles[position]);
		mDrawerLayout.closeDrawer(mDrawerList);

	}

	/**
	 * The title is stored as well as shown, because onDrawerClosed restores the action bar title
	 * from mTitle.
	 */
	@Override
	public void setTitle(CharSequence title) {
		mTitle = title;
		getSupportActionBar().setTitle(mTitle);
	}

	/**
	 * Calling syncState after onPostCreate brings the toggle icon in line with the drawer state
	 * restored from the saved instance.
	 */
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		// Accomodate app icon behavior within action bar ActionBarDrawerToggle
		// needs these methods called

		super.onPostCreate(savedInstanceState);
		mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	/**
	 * getLocalClassName gives the class name relative to the app package. When the tapped entry
	 * names the current screen, only the drawer closes and intent stays null. Otherwise, for
	 * example at position 1, TournamentNewsActivity starts with CLEAR_TOP and CLEAR_TASK and the
	 * title becomes mlistTitles[1].
	 */
	void displayview(int position) {
		Intent intent = null;

		switch (position) {
		case 0:

			if (getLocalClassName().equals(
					"tournaments.TournamentMarketDetailsActivity")) {
				mDrawerLayout.closeDrawer(Gravity.RIGHT);
			} else {
				intent = new Intent(this,
						TournamentMarketDetailsActivity.class);
				intent.putExtra("selected_title", mlistTitles[position]);
			}

			break;
		case 1:

			if (getLocalClassName().equals("tournaments.TournamentNewsActivity")) {
				mDrawerLayout.closeDrawer(Gravity.RIGHT);
			} else {
				intent = new Intent(this, TournamentNewsActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				intent.putExtra("selected_title", mlistTitles[position]);
			}

			break;
		case 2:

			if (getLocalClassName().equals(
					"tournaments.TournamentFixturesActivity")) {
				mDrawerLayout.closeDrawer(Gravity.RIGHT);
			} else {
				intent = new Intent(this, TournamentFixturesActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				intent.putExtra("selected_title", mlistTitles[position]);
			}

			break;

		default:
			break;
		}

		// A null intent covers both a tap on the current screen and any position above 2; both
		// reach the log line below.
		if (intent != null) {
			startActivity(intent);
			// update selected item and title, then close the drawer
			mDrawerList.setItemChecked(position, true);
			mDrawerList.setSelection(position);
			setTitle(mlistTitles[position]);
			mDrawerLayout.closeDrawer(mDrawerList);
		} else {
			Log.e("Markets_home_activity", "Error while launching new activity");
		}

	}

	/**
	 * Ends the refresh and load-more animations of the list; each ProgressTask calls it at its
	 * end.
	 */
	private void onLoad() {
		mList_MarketDetails.stopRefresh();
		mList_MarketDetails.stopLoadMore();
		mList_MarketDetails.setRefreshTime("");
	}

	/**
	 * On API 11 and later, AsyncTask.execute runs tasks one at a time on a single serial executor,
	 * so the ProgressTask below starts parsing after the fetch's doInBackground has finished. When
	 * offline, only ProgressTask runs; it shows the no-connection notice and stops the refresh
	 * spinner.
	 */
	public void onRefresh() {

		if (Helper.isNetworkConnected(context)) {

			new AsyncTask<String, Void, Boolean>() {

				@Override
				protected Boolean doInBackground(String... params) {
					Log.d(TAG,
							"########################################");

					JSONparser jParser = new JSONparser();
					originalResponse = jParser
							.getJSONFromUrl(tournament_details_url);
					return null;
				}

				@Override
				protected void onPostExecute(Boolean result) {
					super.onPostExecute(result);

				}
			}.execute();
		}

		new ProgressTask(TournamentMarketDetailsActivity.this).execute();

	}

	public void onLoadMore() {

	}

	/**
	 * Builds the rows off the UI thread and publishes them on it, keeping the list's scroll
	 * position.
	 */
	private class ProgressTask extends AsyncTask<String, Void, Boolean> {

		private ProgressDialog dialog;
		private Context context;

		/**
		 * Rows are collected here and copied into listItems only in onPostExecute, so the adapter
		 * never sees a half-built list.
		 */
		List<Item> tempListItems = new ArrayList<Item>();
		private TwitterSharing mTwitter;

		/**
		 * The dialog is created in the constructor, which every caller runs on the UI thread.
		 */
		public ProgressTask(Activity activity) {
			context = activity;
			dialog = new ProgressDialog(context);

		}

		protected void onPreExecute() {
			Log.e("msg", "Inside on PreExcecute()");

			if (dialogShow) {
				dialog.setMessage("Loading..");
				dialog.show();
			}
			// One sharing helper is made for each run and shared by all the runner rows of that
			// run.
			mTwitter = new TwitterSharing(TournamentMarketDetailsActivity.this,
					ZalmeTorConstants.TWITTER_CONSUMER_KEY,
					ZalmeTorConstants.TWITTER_SECRET_KEY);

		}

		/**
		 * Row order is one TournamentListItem, then a MatchOddsHeader if a market exists, a
		 * MatchOddsTitle if it has a runners array, and one runner row for each runner. For
		 * example, a market with three runners gives six rows, and a tournament with no market
		 * gives one.
		 */
		protected Boolean doInBackground(final String... args) {
			Log.e("msg", "Inside doin background()");

			if (Helper.isNetworkConnected(context)) {

				try {

					// If originalResponse is null, no rows are built, and onPostExecute then
					// empties the list.
					if (originalResponse != null) {

						/** Return Tournament JSONObject */
						JSONObject jsubobject = Helper.getSafeObjectFromJson(
								originalResponse,
								"tournament");
						String T_id = Helper.getSafeStringObjectFromJson(
								jsubobject, "id");
						String T_title = Helper.getSafeStringObjectFromJson(
								jsubobject,
								"title");
						String T_play_status = Helper
								.getSafeStringObjectFromJson(
										jsubobject,
										"play_status");
						String T_start_time = Helper
								.getSafeStringObjectFromJson(
										jsubobject,
										"start_time");
						String T_end_time = Helper.getSafeStringObjectFromJson(
								jsubobject,
								"end_time");
						String T_photo_url = Helper
								.getSafeStringObjectFromJson(
										jsubobject,
										"photo");

						HashMap<String, String> map = new HashMap<String, String>();

						map.put("tournament_id", T_id);
						map.put("title", T_title);
						map.put("play_status",
								T_play_status);
						map.put("photo",
								T_photo_url);
						map.put("start_time",
								T_start_time);
						map.put("end_time",
								T_end_time);

						tempListItems.add(new TournamentListItem(map, context,
								2));

						/** Return Marketcollection JSONObject */
						JSONObject jsubobject_default_market = Helper
								.getSafeObjectFromJson(jsubobject,
										"market");

						if (jsubobject_default_market != null) {

							/** Get Marketcollection Details */
							String Market_id = Helper
									.getSafeStringObjectFromJson(
											jsubobject_default_market,
											"id");
							String Market_status = Helper
									.getSafeStringObjectFromJson(
											jsubobject_default_market,
											"status");
							String Betfair_market_type = Helper
									.getSafeStringObjectFromJson(
											jsubobject_default_market,
											"betfair_market_type");
							tempListItems
									.add(new MatchOddsHeader(context,
											Market_id, Market_status,
											Betfair_market_type));

							/** Get the Runners Array For Marketcollection */
							JSONArray jsonArray = Helper.getSafeArrayFromJson(
									jsubobject_default_market,
									"runners");
							if (jsonArray != null) {
								tempListItems.add(new MatchOddsTitle());

								// looping through All data
								for (int j = 0; j < jsonArray.length(); j++) {
									// If getJSONObject throws, jobject1 stays null and is passed
									// on to the helper as null.
									JSONObject jobject1 = null;
									try {
										jobject1 = jsonArray.getJSONObject(j);
									} catch (JSONException e) {
										e.printStackTrace();
									}
									/** Parsing Runner Details */
									JSONObject jsubsubobject = Helper
											.getSafeObjectFromJson(
													jobject1,
													"runner");
									String Runner_id = Helper
											.getSafeStringObjectFromJson(
													jsubsubobject,
													"id");
									String Runner_status = Helper
											.getSafeStringObjectFromJson(
													jsubsubobject,
													"status");
									String Betfair_selection_id = Helper
											.getSafeStringObjectFromJson(
													jsubsubobject,
													"betfair_selection_id");
									String Betfair_runner_name = Helper
											.getSafeStringObjectFromJson(
													jsubsubobject,
													"betfair_runner_name");
									String B_back = Helper
											.getSafeStringObjectFromJson(
													jsubsubobject,
													"back");
									String B_lay = Helper
											.getSafeStringObjectFromJson(
													jsubsubobject,
													"lay");
									String Can_back = Helper
											.getSafeStringObjectFromJson(
													jsubsubobject,
													"can_back");
									String Can_lay = Helper
											.getSafeStringObjectFromJson(
													jsubsubobject,
													"can_lay");

									/** Add Details to HashMap */
									HashMap<String, String> map1 = new HashMap<String, String>();

									// Each runner map also carries the tournament and market
									// fields, so a runner row can be drawn from its own map.
									map1.put("tournament_id",
											T_id);
									map1.put("runner_id",
											Runner_id);
									map1.put("runner_status",
											Runner_status);
									map1.put("betfair_selection_id",
											Betfair_selection_id);
									map1.put("betfair_runner_name",
											Betfair_runner_name);
									map1.put("back",
											B_back);
									map1.put("lay",
											B_lay);
									map1.put("can_back",
											Can_back);
									map1.put("can_lay",
											Can_lay);
									map1.put("market_status",
											Market_status);
									map1.put("title",
											T_title);
									map1.put("betfair_market_type",
											Betfair_market_type);
									map1.put("photo",
											T_photo_url);

									/**
									 * Add Data into Listitem
									 */
									tempListItems.add(new MatchMarketRunnerListItem(
											map1,
											TournamentMarketDetailsActivity.this,
											mTwitter, callbackManager));

								}
							}
						}

						Log.e("msg", "json parsing done");
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			return null;
		}

		/**
		 * Reads the scroll position before the data changes and restores it afterwards, so a live
		 * price update does not move the user's view.
		 */
		protected void onPostExecute(final Boolean success) {
			Log.e("msg", "Inside on PostExcecute()");
			int position = 0;
			int top = 0;

			if (dialog.isShowing()) {
				dialog.dismiss();
				dialogShow = false;
			}

			if (Helper.isNetworkConnected(context)) {

				/** Get Firstvisible Position and setUserMarketDetailsData */

				position = mList_MarketDetails.getFirstVisiblePosition();
				// The pixel offset of the first visible child; it is 0 when the list has no
				// children yet.
				View v = mList_MarketDetails.getChildAt(0);
				top = (v == null) ? 0 : v.getTop();

				listItems.clear();
				for (int i = 0; i < tempListItems.size(); i++) {
					listItems.add(tempListItems.get(i));
				}

				// The adapter is made only once; later runs reuse it and refresh it through
				// notifyDataSetChanged.
				if (customadapter == null) {
					LayoutInflater inflater = (LayoutInflater) getApplicationContext()
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					customadapter = new TournamentMarketDetailsCustomadapter(
							context, inflater, listItems);
					mList_MarketDetails.setAdapter(customadapter);
				}

				/** Set View to Previous Position */
				mList_MarketDetails.setSelectionFromTop(position, top);

				customadapter.notifyDataSetChanged();
			} else {
				// When offline, the old rows stay, and only the no-connection notice is shown.
				Helper.noConnection(context);
			}
			onLoad();
		}
	}

	/**
	 * Applies one pushed message to originalResponse in place, so the next ProgressTask run shows
	 * the new values.
	 */
	private class SetUpdateTask extends AsyncTask<String, Void, Void> {

		private Context context;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		public SetUpdateTask(Activity activity) {
			context = activity;
		}

		/**
		 * The message is expected to have type "odds" and a market with betfair_market_id, status
		 * and runners entries of sid, b and l. It applies only when that market id equals the
		 * stored market's id, ignoring case.
		 */
		protected Void doInBackground(String... jsondata) {

			if (originalResponse != null) {

				try {

					JSONObject jsonObject = new JSONObject(jsondata[0]);
					String content_type = Helper.getSafeStringObjectFromJson(
							jsonObject, "type");

					// Messages of any other type are only logged.
					if (content_type.equalsIgnoreCase("odds")
							&& jsonObject != null) {

						/** Return Marketcollection JSONObject */

						JSONObject json_push_market = jsonObject
								.getJSONObject("market");

						String Push_betfair_market_id = Helper
								.getSafeStringObjectFromJson(
										json_push_market,
										"betfair_market_id");
						String Push_market_status = Helper
								.getSafeStringObjectFromJson(
										json_push_market,
										"status");

						JSONObject jsubobject = Helper.getSafeObjectFromJson(
								originalResponse, "tournament");

						JSONObject jsubobject_default_market = Helper
								.getSafeObjectFromJson(jsubobject,
										"market");

						if (jsubobject_default_market != null) {

							/**
							 * Read Betfair_Market_Id From
							 * jsubobject_default_market json object
							 */

							String Marketbetfair_id = Helper
									.getSafeStringObjectFromJson(
											jsubobject_default_market,
											"betfair_market_id");

							if (Push_betfair_market_id
									.equalsIgnoreCase(Marketbetfair_id)) {

								// The pushed status is written before the runners are updated; on
								// the next parse it reaches both the header and the runner rows.
								jsubobject_default_market.put(
										"status",
										Push_market_status);

								/** Get the Runners Array For Marketcollection */
								JSONArray jsonArray = Helper
										.getSafeArrayFromJson(
												jsubobject_default_market,
												"runners");

								int size = jsonArray.length();

								// Every stored runner is checked against every pushed runner. For
								// example, a stored selection id "101" and a pushed runner with
								// sid "101", b "2.5" and l "2.6" give back 2.5 and lay 2.6.
								for (int j = 0; j < size; j++) {

									JSONObject jobject1 = jsonArray
											.getJSONObject(j);

									/** Parsing Runner Details */

									JSONObject jsubsubobject = Helper
											.getSafeObjectFromJson(
													jobject1,
													"runner");

									String Betfair_selection_id = Helper
											.getSafeStringObjectFromJson(
													jsubsubobject,
													"betfair_selection_id");

									/**
									 * Read Details From PushNotification
									 * JsonObject
									 */

									JSONArray json_push_runner_array = Helper
											.getSafeArrayFromJson(
													json_push_market,
													"runners");
									for (int k = 0; k < json_push_runner_array
											.length(); k++) {

										JSONObject jobjectpush = json_push_runner_array
												.getJSONObject(k);

										String sid = Helper
												.getSafeStringObjectFromJson(
														jobjectpush,
														"sid");
										String b = Helper
												.getSafeStringObjectFromJson(
														jobjectpush,
														"b");
										String l = Helper
												.getSafeStringObjectFromJson(
														jobjectpush,
														"l");

										/**
										 * Compare Betfair_selection_id
										 */
										if (Betfair_selection_id.equals(sid)) {
											/**
											 * update values in Original Object
											 */
											jsubsubobject.put(
													"back",
													b);
											jsubsubobject.put(
													"lay",
													l);
											oddsflag = true;

										}
									}

								}

							}
						}

					} else {
						Log.e("Responce->", "NOt required");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			return null;
		}

		/**
		 * The list is rebuilt only when oddsflag is set. Because dialogShow is false, the rebuild
		 * happens without the loading dialog.
		 */
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			Log.e("msg", "Inside on PostExcecute()");

			if (oddsflag) {
				dialogShow = false;
				new ProgressTask(TournamentMarketDetailsActivity.this)
						.execute();
			}

		}
	}

	/**
	 * Registering here and unregistering in onStop means pushes are handled only while the
	 * activity is started.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		registerReceiver(breceiver, filter);
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	protected void onRestart() {
		// Each return to this screen resets the action bar title to "Market".
		setTitle("Market");
		super.onRestart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		unregisterReceiver(breceiver);
		EasyTracker.getInstance().activityStop(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Each broadcast starts its own SetUpdateTask with the message string from the "PubnubMsg"
	 * extra.
	 */
	BroadcastReceiver breceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.e("Broadcast Receiver Called", "PubNub BootReceiver Starting");

			String jsondata = intent.getStringExtra("PubnubMsg");
			SetUpdateTask setuptask = new SetUpdateTask(
					TournamentMarketDetailsActivity.this);
			setuptask.execute(jsondata);

		}
	};

	/**
	 * Gives one drawer row per title. The icon is chosen by exact title text; titles other than
	 * Market, News and Fixtures leave the icon untouched.
	 */
	public class NavDrawerListAdapter extends BaseAdapter {
		String mlistTitlesad[];

		public NavDrawerListAdapter(Context context, String[] mplanetTitles) {
			this.context = context;
			mlistTitlesad = mplanetTitles;

		}

		Context context;

		@Override
		public int getCount() {

			return mlistTitlesad.length;
		}

		@Override
		public Object getItem(int position) {

			return mlistTitlesad[position];
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			// A recycled row is reused as it is; only when there is none is home_drawer_list_item
			// inflated.
			if (convertView == null) {
				LayoutInflater mInflater = (LayoutInflater) context
						.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
				convertView = mInflater.inflate(R.layout.home_drawer_list_item,
						null);
			}

			ImageView imgIcon = (ImageView) convertView
					.findViewById(R.id.imgicon);

			TextView txtTitle = (TextView) convertView
					.findViewById(R.id.txttitle);

			txtTitle.setText(mlistTitlesad[position]);

			if (mlistTitlesad[position].equals("Market")) {
				imgIcon.setImageResource(R.drawable.tournament);
			} else if (mlistTitlesad[position].equals("News")) {
				imgIcon.setImageResource(R.drawable.news);
			} else if (mlistTitlesad[position].equals("Fixtures")) {
				imgIcon.setImageResource(R.drawable.match);
			}

			return convertView;
		}
	}

}
