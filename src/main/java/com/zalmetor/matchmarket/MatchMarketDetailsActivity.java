/*
 * Shows one match's market screen: it downloads the market JSON for a match id and market id,
 * turns it into list rows (a match summary, an odds header, a title row and one row per runner),
 * and keeps those rows current. Updates come from pull-to-refresh, from every onResume, and from
 * "Action_Pubnub" broadcasts that patch the cached JSON in place before the list is rebuilt. The
 * static originalResponse is the shared state: the fetch tasks write it, SetUpdateTask edits it,
 * and ProgressTask reads it. A right-hand drawer moves to sibling screens. onCreate must build the
 * intent filter before onStart registers the receiver with it.
 */
package com.zalmetor.matchmarket;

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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.zalmetor.BaseActivity;
import com.zalmetor.Item;
import com.zalmetor.JSONparser;
import com.zalmetor.ZalmeTorAdListener;
import com.zalmetor.ZalmeTorApplication;
import com.zalmetor.ZalmeTorConstants;
import com.zalmetor.ZalmeTorStoreActivity;
import com.zalmetor.MatchMainListview;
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

public class MatchMarketDetailsActivity extends BaseActivity implements XListView.IXListViewListener {
	String TAG = "MatchMarketDetailsActivity";
	Context context;
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private ActionBarDrawerToggle mDrawerToggle;

	NavDrawerListAdapter navigationadapter;

	private CharSequence mTitle;
	private String[] mlistTitles;

	/**
	 * Filled from the launching intent's extras. Bundle.getString gives null for a missing key,
	 * and a null match_Id makes onCreate fall back to the stored preferences.
	 */
	String market_Id = null;
	String match_Id = null;
	/**
	 * Starts as "" so the cricket check simply fails when there are no extras at all. A bundle
	 * that lacks the key sets it to null, which also triggers the preference fallback.
	 */
	String event_type = "";

	private XListView mList_MarketDetails;
	MatchMarketDetailsCustomadapter customadapter;

	/**
	 * Rows currently on screen. ProgressTask clears and refills this same list on the UI thread,
	 * and the adapter is built only once, with this list.
	 */
	List<Item> listItems = new ArrayList<Item>();

	/**
	 * Static, so every instance of this activity shares it for as long as the class is loaded. The
	 * last completed fetch replaces it, SetUpdateTask mutates it, and ProgressTask parses it.
	 */
	static JSONObject originalResponse;
	
	ProgressDialog dialog;
	boolean dialogShow = true;

	FrameLayout content;

	/**
	 * SetUpdateTask sets these on its background thread when a push changed the cached JSON. Its
	 * onPostExecute reads them, starts a rebuild and resets both to false.
	 */
	boolean scoreflag = false;
	boolean oddsflag = false;

	String market_details_url;

	String actionbar_title;

	CallbackManager callbackManager;

	private LinearLayout linadview;
	private AdView mAdView;

	LayoutInflater inflater;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.e("MatchMarketDetailsActivity", "Inside MarketDetailsActivity");
		dialog = new ProgressDialog(this);
		super.onCreate(savedInstanceState);

		context = this;
		callbackManager = CallbackManager.Factory.create();

		if (getIntent() != null) {
			try {
				Bundle params = getIntent().getExtras();
				if (params != null) {
					market_Id = getIntent().getExtras().getString("market_id");
					match_Id = getIntent().getExtras().getString("match_id");
					event_type = getIntent().getExtras().getString("event_type");
					actionbar_title = getIntent().getExtras().getString("selected_title");
					getSupportActionBar().setTitle(actionbar_title);
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}

		setContentView(R.layout.match_market_drawer_layout);

		// The fallback is used only when the intent lacked a match id or event type, and only if
		// the preferences hold a match_id; event_type then defaults to "" when it is not stored.
		if (event_type == null || match_Id == null) {
			if (ZalmeTorApplication.mPrefs.contains("match_id")) {
				match_Id = ZalmeTorApplication.mPrefs.getString("match_id", "");
				event_type = ZalmeTorApplication.mPrefs.getString("event_type", "");
			}
		}

		coordinatorLayout = (CoordinatorLayout) findViewById(R.id.snackbarPosition);

		floatingActionButton = (FloatingActionButton) findViewById(R.id.speakerButton);

		// displayview maps positions 0 to 6 to fixed screens whichever array is chosen here. The
		// labels only match their destinations if both arrays list entries in that order.
		if ("cricket".equalsIgnoreCase(event_type)) {
			mlistTitles = getResources().getStringArray(R.array.market_array_cricket);
		} else {
			mlistTitles = getResources().getStringArray(R.array.market_array);
		}

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

		mDrawerList = (ListView) findViewById(R.id.right_drawer);

		content = (FrameLayout) findViewById(R.id.content_frame);
		// Clears the frame and inflates the main layout. selectItem does the same again on a fresh
		// start.
		content.removeAllViewsInLayout();

		View v = getLayoutInflater().inflate(R.layout.marketdetails_main_layout, content, false);
		content.addView(v);

		navigationadapter = new NavDrawerListAdapter(context, mlistTitles, event_type);
		mDrawerList.setAdapter(navigationadapter);
		mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);

		// Closing the drawer puts back the title saved by setTitle. Opening and closing both
		// invalidate the menu, so onPrepareOptionsMenu runs again.
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.white_image, R.string.drawer_open, R.string.drawer_close) {

			public void onDrawerClosed(View view) {
				getSupportActionBar().setTitle(mTitle);
				invalidateOptionsMenu();
			}

			public void onDrawerOpened(View drawerView) {
				invalidateOptionsMenu();
			}

			// Always returns false, so the activity's onOptionsItemSelected still handles the
			// item. For home it toggles the right drawer and then calls closeDrawers.
			@Override
			public boolean onOptionsItemSelected(MenuItem item) {
				// Home toggles the right-hand drawer
				if (item != null && item.getItemId() == android.R.id.home) {
					if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
						mDrawerLayout.closeDrawer(Gravity.RIGHT);
					} else {
						mDrawerLayout.openDrawer(Gravity.RIGHT);
					}
				}
				mDrawerLayout.closeDrawers();
				return false;
			}

		};

		mDrawerLayout.setDrawerListener(mDrawerToggle);

		// selectItem(0) only runs on a fresh creation and inflates the content frame again. That
		// is why the list view is looked up only after this point, so the reference points at the
		// layout actually shown.
		if (savedInstanceState == null) {
			selectItem(0);
		}

		// Pull-to-load-more is off and pull-to-refresh is on, with this activity receiving
		// onRefresh.
		mList_MarketDetails = (XListView) findViewById(R.id.xListView_market_details);
		mList_MarketDetails.setPullLoadEnable(false);
		mList_MarketDetails.setPullRefreshEnable(true);
		mList_MarketDetails.setXListViewListener(this);

		// The match id and market id fill the two path segments: match 12 and market 34 give
		// .../matches/12/markets/34.json. A null id is written into the path as the text null by
		// string concatenation.
		market_details_url = "http://matchapp.example/api/v1/matches/" + match_Id + "/markets/" + market_Id + ".json";

		Log.e("MatchMarketDetailsActivity", "" + market_details_url);
		
		// Without a network, neither the fetch nor the first ProgressTask starts here, but
		// onResume still calls onRefresh afterwards.
		if(Helper.isNetworkConnected(context)) {

		// The progress dialog covers only the download. ProgressTask is started from
		// onPostExecute, so it parses the response that has just been stored.
		new AsyncTask<String, Void, Boolean>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
	
				dialog.setMessage("Loading...");
				dialog.show();
	
			}
	
			@Override
			protected Boolean doInBackground(String... params) {
				Log.d(TAG, "########################################");
				JSONparser jParser = new JSONparser();
	
				// The Boolean result is always null; the callback ignores it and relies on
				// originalResponse instead.
				originalResponse = jParser.getJSONFromUrl(market_details_url);
				return null;
			}
	
			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
	
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
	
				new ProgressTask(MatchMarketDetailsActivity.this).execute();
			}
	
		}.execute();
		}

		inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Intent filter and Broadcast receiver
		filter = new IntentFilter("Action_Pubnub");

		linadview = (LinearLayout) findViewById(R.id.lin_adview_matchmarketdetails);
		mAdView = (AdView) findViewById(R.id.adView_matchmarketdetails);
		// The listener receives the ad container along with the context.
		mAdView.setAdListener(new ZalmeTorAdListener(context, linadview));		

        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			// Passes results from the Facebook SDK on to the callback manager; the runner rows
			// were given this same callbackManager. Any exception is only logged.
			callbackManager.onActivityResult(requestCode, resultCode, data);		
		} catch (Exception e) {
			e.printStackTrace();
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
		boolean drawerOpen = mDrawerLayout.isDrawerOpen(mDrawerList);
		// The drawer action is shown every time the menu is prepared, whether or not the drawer is
		// open.
		MenuItem speaker = menu.findItem(R.id.action_drawer);
		speaker.setVisible(true);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean result = true;
		// The toggle's override always returns false, so this block always runs. For home the
		// activity finishes, and the item then still falls into the default branch, so the result
		// comes from super.
		if (!mDrawerToggle.onOptionsItemSelected(item)) {
			if (item.getItemId() == android.R.id.home) {
				this.finish();
			}
			switch (item.getItemId()) {

			// The menu action opens the right drawer if it is closed and closes it if it is open.
			case R.id.action_drawer:

				if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
					mDrawerLayout.closeDrawer(Gravity.RIGHT);
				} else {
					mDrawerLayout.openDrawer(Gravity.RIGHT);
				}
				break;

			default:
				result = super.onOptionsItemSelected(item);
			}
		}
		return result;
	}

	private class DrawerItemClickListener implements
			ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			displayview(position);
		}
	}

	/**
	 * Inflates the content frame again, checks and titles the entry, and closes the drawer.
	 * position must be a valid index into mlistTitles.
	 */
	private void selectItem(int position) {
		FrameLayout content = (FrameLayout) findViewById(R.id.content_frame);
		content.removeAllViewsInLayout();

		View v = getLayoutInflater().inflate(R.layout.marketdetails_main_layout, content, false);
		content.addView(v);

		mDrawerList.setItemChecked(position, true);
		setTitle(mlistTitles[position]);

		mDrawerLayout.closeDrawer(mDrawerList);
	}

	@Override
	public void setTitle(CharSequence title) {
		// Stored so that closing the drawer can restore the same title.
		mTitle = title;
		getSupportActionBar().setTitle(mTitle);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Brings the toggle's indicator in line with the drawer state after any restore.
		mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	/**
	 * Drawer rows: one per title, with the position used as the item id.
	 */
	public class NavDrawerListAdapter extends BaseAdapter {

		Context context;
		String[] mlistTitlesad;
		String event_type;

		public NavDrawerListAdapter(Context context, String[] mlistTitlesad, String event_type) {
			this.context = context;
			this.mlistTitlesad = mlistTitlesad;
			this.event_type = event_type;
		}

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
		public View getView(int position, View convertView, ViewGroup parent) {

			View view = null;
			
			// Reuses a recycled row when one is offered and inflates a new one only when none is
			// given.
			if (convertView != null) {
				view = convertView;
			} else {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.home_drawer_list_item, null);
			}

			ImageView imgIcon = (ImageView) view.findViewById(R.id.imgicon);
			TextView txtTitle = (TextView) view.findViewById(R.id.txttitle);

			txtTitle.setText(mlistTitlesad[position]);

			// The icon is chosen by the exact title text, and "Session" and "Store" share one
			// image. A title that matches none of these leaves the image the row already shows.
			if (mlistTitlesad[position].equals("Market")) {
				imgIcon.setImageResource(R.drawable.match);
			} else if (mlistTitlesad[position].equals("Match News")) {
				imgIcon.setImageResource(R.drawable.news);
			} else if (mlistTitlesad[position].equals("Chat")) {
				imgIcon.setImageResource(R.drawable.wall);
			}
			else if (mlistTitlesad[position].equals("Notifications")) {					
				imgIcon.setImageResource(R.drawable.settings);
			}
			else if (mlistTitlesad[position].equals("Live Commentary")) {
				imgIcon.setImageResource(R.drawable.live);
			}
			else if (mlistTitlesad[position].equals("Session")) {
				imgIcon.setImageResource(R.drawable.in_play);
			}
			else if (mlistTitlesad[position].equals("Store")) {
				imgIcon.setImageResource(R.drawable.in_play);
			}

			return view;

		}

	}

	/**
	 * Maps a drawer position to a screen and starts it. Cases 1 to 6 clear the top and the task;
	 * cases 5 and 6 also pass the match id.
	 */
	void displayview(int position) {
		Intent intent = null;

		switch (position) {
		case 0:
			// getLocalClassName is fixed for this activity, so only this first check can match
			// here; the other cases build an intent every time.
			if (getLocalClassName().equals("matchmarket.MatchMarketDetailsActivity")) {
				mDrawerLayout.closeDrawer(Gravity.RIGHT);
			} else {

				intent = new Intent(MatchMarketDetailsActivity.this, MatchMarketDetailsActivity.class);
				intent.putExtra("selected_title", mlistTitles[position]);					
			}
			break;
		case 1:
			if (getLocalClassName().equals("matchmarket.MatchNewsActivity")) {
				mDrawerLayout.closeDrawer(Gravity.RIGHT);
			} else {
				intent = new Intent(MatchMarketDetailsActivity.this, MatchNewsActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);				
				intent.putExtra("selected_title", mlistTitles[position]);
			}
			break;
		case 2:
			if (getLocalClassName().equals("matchmarket.MatchMarketWallActivity")) {
				mDrawerLayout.closeDrawer(Gravity.RIGHT);
			} else {
				intent = new Intent(MatchMarketDetailsActivity.this, MatchMarketWallActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				intent.putExtra("selected_title", mlistTitles[position]);
			}
			break;
		case 3:
			if (getLocalClassName().equals("matchmarket.MarketMatchSettingActivity")) {
				mDrawerLayout.closeDrawer(Gravity.RIGHT);
			} else {
				intent = new Intent(MatchMarketDetailsActivity.this, MarketMatchSettingActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				intent.putExtra("selected_title", mlistTitles[position]);
			}
			break;
		case 4:
			if (getLocalClassName().equals("matchmarket.LiveCommentryActivity")) {
				mDrawerLayout.closeDrawer(Gravity.RIGHT);
			} else {
				intent = new Intent(MatchMarketDetailsActivity.this, LiveCommentryActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				intent.putExtra("selected_title", mlistTitles[position]);
			}
			break;
		case 5:
			if (getLocalClassName().equals("matchmarket.MatchMarketSessionActivity")) {
				mDrawerLayout.closeDrawer(Gravity.RIGHT);
			} else {
				intent = new Intent(MatchMarketDetailsActivity.this, MatchMarketSessionActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				intent.putExtra("selected_title", mlistTitles[position]);
				intent.putExtra("match_id", match_Id);
			}
			break;
		case 6:
			if (getLocalClassName().equals("matchmarket.ZalmeTorStoreActivity")) {
				mDrawerLayout.closeDrawer(Gravity.RIGHT);
			} else {
				intent = new Intent(MatchMarketDetailsActivity.this, ZalmeTorStoreActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				intent.putExtra("selected_title", mlistTitles[position]);
				intent.putExtra("match_id", match_Id);
			}
			break;			
		default:
			break;
		}

		// After a launch, the drawer entry is checked and selected, the title is set to the
		// entry's label, and the drawer is closed.
		if (intent != null) {
			startActivity(intent);
			mDrawerList.setItemChecked(position, true);
			mDrawerList.setSelection(position);
			setTitle(mlistTitles[position]);
			mDrawerLayout.closeDrawer(mDrawerList);

		} else {
			// This path also runs when the tapped entry is the current screen or the position is
			// above 6, because no intent is built in those cases.
			Log.e(TAG, String.valueOf(position));
			Log.e(TAG, "Error while launching new activity");
		}
	}

	/**
	 * Ends both the refresh and load-more indicators and clears the shown refresh time.
	 */
	private void onLoad() {
		mList_MarketDetails.stopRefresh();
		mList_MarketDetails.stopLoadMore();
		mList_MarketDetails.setRefreshTime("");
	}

	@Override
	public void onRefresh() {
		// Without a network, no fetch starts, but ProgressTask below still runs. Its onPostExecute
		// then reports no connection and stops the refresh indicator.
		if(Helper.isNetworkConnected(context)) {
		
		new AsyncTask<String, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(String... params) {
				Log.d(TAG, "########################################");
				JSONparser jParser = new JSONparser();

				originalResponse = jParser.getJSONFromUrl(market_details_url);
				return null;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
			}

		}.execute();

		}
		
		// Started right away rather than from the fetch's onPostExecute. With execute()'s serial
		// default executor, the fetch's background work finishes before this task parses
		// originalResponse.
		new ProgressTask(MatchMarketDetailsActivity.this).execute();

	}

	@Override
	public void onLoadMore() {

	}

	/**
	 * Parses originalResponse into tempListItems on a background thread, then replaces listItems
	 * on the UI thread while keeping the scroll position.
	 */
	private class ProgressTask extends AsyncTask<String, Void, Boolean> {

		private Context context;
		private TwitterSharing mTwitter;
		String M_event_type = "";
		String M_play_status = "";
		List<Item> tempListItems = new ArrayList<Item>();

		public ProgressTask(Activity activity) {
			this.context = activity;
		}

		@Override
		protected void onPreExecute() {

			Log.e("msg", "Inside on PreExcecute()");
			// Created on the UI thread and shared by every runner row built in this run.
			mTwitter = new TwitterSharing(
					MatchMarketDetailsActivity.this,
					ZalmeTorConstants.TWITTER_CONSUMER_KEY,
					ZalmeTorConstants.TWITTER_SECRET_KEY);

		}

		@Override
		protected Boolean doInBackground(String... args) {
			Log.e("msg", "Inside doin background()");
			// With no network the parsing is skipped and tempListItems stays empty.
			if (Helper.isNetworkConnected(context)) {

				try {
					if (originalResponse != null) {
						JSONObject jsubobject = Helper.getSafeObjectFromJson(originalResponse, "match");
						String M_id = Helper.getSafeStringObjectFromJson(jsubobject, "id");
						String M_title = Helper.getSafeStringObjectFromJson(jsubobject, "title");
						String M_betfaire_event_id = Helper.getSafeStringObjectFromJson(jsubobject, "betfair_event_id");
						M_play_status = Helper.getSafeStringObjectFromJson(jsubobject, "play_status");
						String M_team1 = Helper.getSafeStringObjectFromJson(jsubobject, "team1");
						String M_team2 = Helper.getSafeStringObjectFromJson(jsubobject, "team2");
						String M_start_time = Helper.getSafeStringObjectFromJson(jsubobject, "start_time");
						String M_photo_url = Helper.getSafeStringObjectFromJson(jsubobject, "photo");
						String M_sequense_string = Helper.getSafeStringObjectFromJson(jsubobject, "sequence_string");
						String M_venue = Helper.getSafeStringObjectFromJson(jsubobject, "venue");
						String event_type = Helper.getSafeStringObjectFromJson(jsubobject, "event_type");
						M_event_type = event_type;

						HashMap<String, String> map = new HashMap<String, String>();
						map.put("match_id", M_id);
						map.put("title", M_title);
						map.put("betfair_event_id", M_betfaire_event_id);
						map.put("play_status", M_play_status);
						map.put("team1", M_team1);
						map.put("team2", M_team2);
						map.put("photo", M_photo_url);
						map.put("start_time", M_start_time);
						map.put("sequence_string", M_sequense_string);
						map.put("venue", M_venue);
						map.put("event_type", event_type);

						// Score Parsing
						JSONObject jsubobject_score = Helper.getSafeObjectFromJson(jsubobject, "score");
						// Cricket and football score keys are both read from the same score
						// object, and the row map carries all of them whatever the event type.
						String M_batteam_name = Helper.getSafeStringObjectFromJson(jsubobject_score, "batteamname");
						String M_batteam_desc = Helper.getSafeStringObjectFromJson(jsubobject_score, "batteamdesc");
						String M_bwlteam_name = Helper.getSafeStringObjectFromJson(jsubobject_score, "bwlteamname");
						String M_bwlteam_desc = Helper.getSafeStringObjectFromJson(jsubobject_score, "bwlteamdesc");

						// football score parsing
						String m_football_team1_name = Helper.getSafeStringObjectFromJson(jsubobject_score, "team1");
						String m_football_team2_name = Helper.getSafeStringObjectFromJson(jsubobject_score, "team2");
						String m_football_team1_goal = Helper.getSafeStringObjectFromJson(jsubobject_score, "team1_goals");
						String m_football_team2_goal = Helper.getSafeStringObjectFromJson(jsubobject_score, "team2_goals");
						String m_football_half_status = Helper.getSafeStringObjectFromJson(jsubobject_score, "half");
						String m_football_minutes = Helper.getSafeStringObjectFromJson(jsubobject_score, "minutes");

						String M_score_status = Helper.getSafeStringObjectFromJson(jsubobject_score, "status");

						map.put("batteamname", M_batteam_name);
						map.put("batteamdesc", M_batteam_desc);
						map.put("bwlteamname", M_bwlteam_name);
						map.put("bwlteamdesc", M_bwlteam_desc);

						map.put("football_team1", m_football_team1_name);
						map.put("football_team2", m_football_team2_name);
						map.put("team1_goals", m_football_team1_goal);
						map.put("team2_goals", m_football_team2_goal);
						map.put("half", m_football_half_status);
						map.put("minutes", m_football_minutes);

						map.put("score_status", M_score_status);

						// Tournament Parsing
						JSONObject jsubobject_tournament = Helper.getSafeObjectFromJson(jsubobject, "tournament");
						String M_tournament_title = Helper.getSafeStringObjectFromJson(jsubobject_tournament, "title");

						map.put("tournament_name", M_tournament_title);

						// The match summary is always the first row when a response exists.
						tempListItems.add(new MatchMainListview(map, context, 1));

						// Default Market
						JSONObject jsubobject_default_market = Helper.getSafeObjectFromJson(jsubobject, "market");

						// Without a default market, the list has only the summary row.
						if (jsubobject_default_market != null) {
							String Market_id = Helper.getSafeStringObjectFromJson(jsubobject_default_market, "id");
							String Market_status = Helper.getSafeStringObjectFromJson(jsubobject_default_market, "status");
							String Betfair_market_type = Helper.getSafeStringObjectFromJson(jsubobject_default_market,
									"betfair_market_type");

							tempListItems.add(new MatchOddsHeader(context, Market_id, Market_status,
									Betfair_market_type));

							JSONArray jsonArray = Helper.getSafeArrayFromJson(jsubobject_default_market, "runners");

							if (jsonArray != null) {

								// The title row and runner rows appear only when a runners array
								// exists. For example, three runners give 1 summary + 1 header + 1
								// title + 3 runners = 6 rows.
								tempListItems.add(new MatchOddsTitle());

								for (int j = 0; j < jsonArray.length(); j++) {
									// If an element cannot be read as an object, jobject1 stays
									// null and is still passed on.
									JSONObject jobject1 = null;
									try {
										jobject1 = jsonArray.getJSONObject(j);
									} catch (JSONException e1) {
										e1.printStackTrace();
									}
									JSONObject jsubsubobject = Helper.getSafeObjectFromJson(jobject1, "runner");

									String Runner_id = Helper.getSafeStringObjectFromJson(jsubsubobject, "id");
									String Runner_status = Helper.getSafeStringObjectFromJson(jsubsubobject, "status");
									String Betfair_selection_id = Helper.getSafeStringObjectFromJson(jsubsubobject,
											"betfair_selection_id");
									String Betfair_runner_name = Helper.getSafeStringObjectFromJson(jsubsubobject,
											"betfair_runner_name");

									String B_back = Helper.getSafeStringObjectFromJson(jsubsubobject, "back");
									String B_lay = Helper.getSafeStringObjectFromJson(jsubsubobject, "lay");

									String Can_back = Helper.getSafeStringObjectFromJson(jsubsubobject, "can_back");
									String Can_lay = Helper.getSafeStringObjectFromJson(jsubsubobject, "can_lay");

									// Each runner row also carries match and market fields, such
									// as the title, the photo and the market status.
									HashMap<String, String> map1 = new HashMap<String, String>();
									map1.put("match_id", M_id);
									map1.put("runner_id", Runner_id);
									map1.put("runner_status", Runner_status);
									map1.put("betfair_selection_id", Betfair_selection_id);
									map1.put("betfair_runner_name", Betfair_runner_name);
									map1.put("back", B_back);
									map1.put("lay", B_lay);
									map1.put("can_back", Can_back);
									map1.put("can_lay", Can_lay);
									map1.put("market_status", Market_status);
									map1.put("title", M_title);
									map1.put("betfair_market_type", Betfair_market_type);
									map1.put("photo", M_photo_url);
									tempListItems.add(new MatchMarketRunnerListItem(map1,MatchMarketDetailsActivity.this, mTwitter, callbackManager));

								}
							}

						}
					}
					Log.e("msg", "json parsing done");

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Boolean success) {

			Log.e("msg", "Inside on PostExcecute()");

			if (Helper.isNetworkConnected(context)) {
				// Remember scroll position
				int index = mList_MarketDetails.getFirstVisiblePosition();
				View v = mList_MarketDetails.getChildAt(0);
				int top = (v == null) ? 0 : v.getTop();

				// listItems is replaced as a whole, never merged, so rows from an earlier run do
				// not pile up.
				listItems.clear();

				for (int i = 0; i < tempListItems.size(); i++) {
					listItems.add(tempListItems.get(i));
				}

				// The adapter is created on the first successful run only; later runs reuse it and
				// notify it of the change.
				if (customadapter == null) {

					LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

					customadapter = new MatchMarketDetailsCustomadapter(context, inflater, listItems);
					mList_MarketDetails.setAdapter(customadapter);

				}

				mList_MarketDetails.setSelectionFromTop(index, top);
				customadapter.notifyDataSetChanged();

			} else {
				// In this branch listItems is left as it was.
				Helper.noConnection(context);
			}

			// Runs in both branches, so a pull-to-refresh indicator always stops.
			onLoad();
		}

	}

	@Override
	protected void onStart() {
		super.onStart();

		// Register PubNub receiver
		registerReceiver(breceiver, filter);
	}
	
	/**
	 * Applies one pushed JSON message to originalResponse in place. A rebuild is triggered only if
	 * the message matched this match or market.
	 */
	private class SetUpdateTask extends AsyncTask<String, Void, Void> {

		private Context context;

		public SetUpdateTask(Activity activity) {
			context = activity;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(String... jsondata) {

			// Pushes that arrive before any response has been loaded are dropped.
			if (originalResponse != null) {

				try {
					JSONObject jsonObject = new JSONObject(jsondata[0]);

					String content_type = Helper.getSafeStringObjectFromJson(jsonObject, "type");

					if (content_type.equalsIgnoreCase("score") && jsonObject != null) {

						String push_match_id = Helper.getSafeStringObjectFromJson(jsonObject, "match_id");
						JSONObject json_push_score = Helper.getSafeObjectFromJson(jsonObject, "score");

						JSONObject jsubobject = Helper.getSafeObjectFromJson(originalResponse, "match");
						String M_id = Helper.getSafeStringObjectFromJson(jsubobject, "id");

						Log.e("Compare match_id :", " " + M_id + ", " + push_match_id);

						// The score is replaced only when the pushed match id equals the cached
						// match's id.
						if (M_id.equals(push_match_id)) {
							jsubobject.put("score", json_push_score);
							scoreflag = true;
						}

					} else if (content_type.equalsIgnoreCase("odds") && jsonObject != null) {

						// getJSONObject throws when "market" is missing, and the outer catch then
						// drops the whole message.
						JSONObject json_push_market = jsonObject.getJSONObject("market");

						String Push_betfair_market_id = Helper.getSafeStringObjectFromJson(json_push_market,
								"betfair_market_id");

						String Push_market_status = Helper.getSafeStringObjectFromJson(json_push_market, "status");

						JSONObject jsubobject = Helper.getSafeObjectFromJson(originalResponse, "match");

						JSONObject jsubobject_default_market = Helper.getSafeObjectFromJson(jsubobject, "market");

						if (jsubobject_default_market != null) {

							String Marketbetfair_id = Helper.getSafeStringObjectFromJson(jsubobject_default_market,
									"betfair_market_id");

							// The market ids are compared ignoring case, and the market status is
							// overwritten before the odds are updated.
							if (Push_betfair_market_id.equalsIgnoreCase(Marketbetfair_id)) {

								// Update Market Status
								jsubobject_default_market.put("status", Push_market_status);

								// Every cached runner is checked against every pushed runner. For
								// example, a pushed runner with sid "101" and b "2.5" sets back to
								// "2.5" on the cached runner whose betfair_selection_id is "101".
								JSONArray jsonArray = Helper.getSafeArrayFromJson(jsubobject_default_market, "runners");
								int size = jsonArray.length();
								for (int j = 0; j < size; j++) {
									JSONObject jobject1 = jsonArray.getJSONObject(j);

									JSONObject jsubsubobject = Helper.getSafeObjectFromJson(jobject1, "runner");

									String Betfair_selection_id = Helper.getSafeStringObjectFromJson(jsubsubobject,
											"betfair_selection_id");

									// get json array of push notification odds
									JSONArray json_push_runner_array = Helper.getSafeArrayFromJson(json_push_market,
											"runners");
									for (int k = 0; k < json_push_runner_array.length(); k++) {
										JSONObject jobjectpush = json_push_runner_array.getJSONObject(k);
										
										String sid = Helper.getSafeStringObjectFromJson(jobjectpush, "sid");
										String b = Helper.getSafeStringObjectFromJson(jobjectpush, "b");
										String l = Helper.getSafeStringObjectFromJson(jobjectpush, "l");
										String cb = Helper.getSafeStringObjectFromJson(jobjectpush, "can_back");
										String cl = Helper.getSafeStringObjectFromJson(jobjectpush, "can_lay");

										if (Betfair_selection_id.equals(sid)) {

											jsubsubobject.put("back", b);
											jsubsubobject.put("lay", l);
											jsubsubobject.put("can_back", cb);
											jsubsubobject.put("can_lay", cl);

											oddsflag = true;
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

			// Rebuilds the list from the patched JSON, then clears both flags for the next push.
			if (oddsflag || scoreflag) {
				new ProgressTask(MatchMarketDetailsActivity.this).execute();
				oddsflag = false;
				scoreflag = false;
			}
		}

	}

	// Implement the BroadCast Receiver
	BroadcastReceiver breceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			Log.e("Broadcast Receiver Called", "PubNub BootReceiver Starting");
			
			// The raw push JSON travels as the "PubnubMsg" string extra, and each broadcast starts
			// its own SetUpdateTask.
			String jsondata = intent.getStringExtra("PubnubMsg");

			SetUpdateTask setuptask = new SetUpdateTask(MatchMarketDetailsActivity.this);
			setuptask.execute(jsondata);

		}
	};
	
	/**
	 * Assigned in onCreate and used by onStart when registering breceiver.
	 */
	IntentFilter filter;

	@Override
	protected void onResume() {
		super.onResume();

		// Reloads on every resume. On a fresh launch this comes right after onCreate's own load,
		// so the market is requested a second time.
		onRefresh();
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// Returning from another screen resets the action bar title to "Market".
		setTitle("Market");

	}

	@Override
	protected void onStop() {
		super.onStop();
		
		// Unregisters the receiver that onStart registered, keeping the two calls balanced.
		unregisterReceiver(breceiver);
	}

}
