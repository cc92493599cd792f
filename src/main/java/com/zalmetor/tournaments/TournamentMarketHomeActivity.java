/*
 * Shows one tournament's market list with a right-side drawer for switching to its news and
 * fixtures screens. onCreate resolves the tournament id, builds its JSON URL, sets up the drawer
 * and list, and starts a ProgressTask. The task parses the response off the main thread into a
 * header row, an optional markets header and one row per market. On the main thread it swaps those
 * rows into the shared listItems while keeping the scroll position. Pull-to-refresh reruns the
 * same task. Tapping a market row opens the details screen with ids taken from that row's tag.
 */
package com.zalmetor.tournaments;

import android.app.Activity;
import android.app.ProgressDialog;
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

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.zalmetor.BaseActivity;
import com.zalmetor.Item;
import com.zalmetor.JSONparser;
import com.zalmetor.ZalmeTorAdListener;
import com.zalmetor.ZalmeTorApplication;
import com.zalmetor.R;
import com.zalmetor.helper.Helper;
import com.zalmetor.matchmarket.MatchMarketListItemAllMarketHeader;
import com.zalmetor.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Market Home All Markets
 */

public class TournamentMarketHomeActivity extends BaseActivity implements XListView.IXListViewListener {
	private XListView mList_tounamentmarket;
	private CharSequence mTitle;
	TournamentMarketCustomadapter customadapter;
	LayoutInflater inflater;
	IntentFilter filter;
	FrameLayout content;
	private DrawerLayout mDrawerLayout;
	private ActionBarDrawerToggle mDrawerToggle;

	private String[] mlistTitles;

	private ListView mDrawerList;

	Context context;
	String actionbar_title,tournament_url;
	String tournament_id = null;
	private LinearLayout linadview;
	String TAG = "TournamentMarketHomeActivity";

	private AdView mAdView;
	boolean dialogShow = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = this;

		// An id from the launching intent wins and is saved to preferences. A later launch without
		// that extra reads it back, as when drawer entry 0 passes only selected_title.
		if (getIntent() != null) {
			try {
				Bundle params = getIntent().getExtras();
				if (params != null) {
					actionbar_title = getIntent().getExtras().getString("selected_title");
					tournament_id = getIntent().getExtras().getString("tournament_id");

					// This title is shown only briefly: selectItem(0) below replaces it with the
					// first drawer title on a fresh start.
					setTitle(actionbar_title);
					Log.e("action title", "" + actionbar_title);
				}
			} catch (NullPointerException e) {

				e.printStackTrace();
			}
		}
		if (tournament_id == null) {
			if (ZalmeTorApplication.mPrefs.contains("tournament_id")) {
				Log.e("SharedPreferences", "Get SharedPreferences");
				tournament_id = ZalmeTorApplication.mPrefs.getString("tournament_id", "");

			}
		} else {
			ZalmeTorApplication.appEditor.putString("tournament_id", tournament_id);
			ZalmeTorApplication.appEditor.commit();
		}

		tournament_url = "http://tournaments-api.example/api/v1/tournaments/" + tournament_id + ".json";
		Log.e(TAG, "" + tournament_url);

		setContentView(R.layout.match_market_drawer_layout);
		coordinatorLayout = (CoordinatorLayout) findViewById(R.id.snackbarPosition);
		floatingActionButton = (FloatingActionButton) findViewById(R.id.speakerButton);
		mlistTitles = getResources().getStringArray(R.array.tournament_market_array);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.right_drawer);
		content = (FrameLayout) findViewById(R.id.content_frame);
		// The content frame is emptied before the list layout is inflated into it, so views never
		// stack up.
		content.removeAllViewsInLayout();
		View v = getLayoutInflater().inflate(R.layout.match_market_listview_layout, content, false);

		content.addView(v);

		mDrawerList.setAdapter(new NavDrawerListAdapter(context, mlistTitles));
		mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.white_image, R.string.drawer_open, R.string.drawer_close) {

			public void onDrawerClosed(View view) {

				invalidateOptionsMenu();
			}

			public void onDrawerOpened(View drawerView) {

				invalidateOptionsMenu();
			}

			@Override
			public boolean onOptionsItemSelected(MenuItem item) {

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
		// selectItem inflates a fresh list layout into the content frame, so the list view must be
		// looked up after this call, or it would point at a detached view.
		if (savedInstanceState == null) {
			selectItem(0);
		}

		mList_tounamentmarket = (XListView) findViewById(R.id.xListView_match_market);
		// Only pull-to-refresh is active. onLoadMore is left empty because paging is never
		// triggered.
		mList_tounamentmarket.setPullLoadEnable(false);
		mList_tounamentmarket.setPullRefreshEnable(true);
		mList_tounamentmarket.setXListViewListener(this);

		mList_tounamentmarket.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The row's market-type text view is expected to carry its market map as its tag.
				// On any row where that lookup fails, the exception is caught and no screen opens.
				try {
					TextView txtmarketdetails = (TextView) v.findViewById(R.id.txtbetfaire_market_type_match_market);
					HashMap<String, String> map = (HashMap<String, String>) txtmarketdetails.getTag();
					String T_market_id = map.get("market_id");
					String T_tournament_id = map.get("tournament_id");
					Intent intent = new Intent(TournamentMarketHomeActivity.this, TournamentMarketDetailsActivity.class);
					intent.putExtra("market_id", T_market_id);
					intent.putExtra("tournament_id", T_tournament_id);
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

		inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		filter = new IntentFilter("Action_Pubnub");

		// The first load shows the blocking dialog, since dialogShow starts true.
		new ProgressTask(this).execute(tournament_url);
		linadview = (LinearLayout) findViewById(R.id.lin_adview_matchmarkethome);
		mAdView = (AdView) findViewById(R.id.adView_matchmarkethome);
		mAdView.setAdListener(new ZalmeTorAdListener(context, linadview));
		mAdView.loadAd(new AdRequest.Builder().build());
		
		
		setNavigationManagerDetails(activityName, "cricket", null, null, null, null, null);

		
	}

	/* Called whenever we call invalidateOptionsMenu() */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// menu.findItem throws if the menu lacks action_drawer, so the menu_market resource must
		// define it.
		boolean drawerOpen = mDrawerLayout.isDrawerOpen(mDrawerList);
		menu.findItem(R.id.action_drawer).setVisible(true);

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_market, menu);
		menu.findItem(R.id.action_drawer).setVisible(true);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The drawer toggle gets the first chance at every menu item.
		if (mDrawerToggle.onOptionsItemSelected(item)) {

			return true;
		}
		if (item.getItemId() == android.R.id.home) {
			finish();
		}

		// action_drawer opens or closes the right-side drawer. Items not handled here go to the
		// base activity.
		switch (item.getItemId()) {
		case R.id.action_drawer:
			if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
				mDrawerLayout.closeDrawer(Gravity.RIGHT);
			} else {
				mDrawerLayout.openDrawer(Gravity.RIGHT);
			}
			break;

		default:

			return super.onOptionsItemSelected(item);

		}
		return true;

	}

	/**
	 * Replaces the content with a fresh list layout, marks the drawer entry and sets the title
	 * from the drawer titles array. The position must be a valid index into that array.
	 */
	private void selectItem(int position) {

		FrameLayout content = (FrameLayout) findViewById(R.id.content_frame);
		content.removeAllViewsInLayout();
		View v = getLayoutInflater().inflate(R.layout.match_market_listview_layout, content, false);

		content.addView(v);

		// update selected item and title, then close the drawer
		mDrawerList.setItemChecked(position, true);

		setTitle(mlistTitles[position]);
		mDrawerLayout.closeDrawer(mDrawerList);
	}

	@Override
	public void setTitle(CharSequence title) {
		// The title is kept in a field and also pushed to the support action bar, so both always
		// agree.
		mTitle = title;
		getSupportActionBar().setTitle(mTitle);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Pass any configuration change to the drawer toggls
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	/**
	 * Drawer adapter over the title array. Icons are picked by matching title text, so a title
	 * other than these three keeps whatever icon a recycled row already had.
	 */
	public class NavDrawerListAdapter extends BaseAdapter {

		Context context;

		String[] mlistTitlesad;

		public NavDrawerListAdapter(Context context, String[] mlistTitlesad) {
			this.context = context;
			this.mlistTitlesad = mlistTitlesad;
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

			if (convertView == null) {
				LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
				convertView = mInflater.inflate(R.layout.home_drawer_list_item, null);
			}

			ImageView imgIcon = (ImageView) convertView.findViewById(R.id.imgicon);
			TextView txtTitle = (TextView) convertView.findViewById(R.id.txttitle);

			txtTitle.setText(mlistTitlesad[position]);

			if (mlistTitlesad[position].equals("Markets")) {
				imgIcon.setImageResource(R.drawable.tournament);
			} else if (mlistTitlesad[position].equals("News")) {
				imgIcon.setImageResource(R.drawable.news);
			} else if (mlistTitlesad[position].equals("Fixtures")) {
				imgIcon.setImageResource(R.drawable.match);
			}

			return convertView;
		}

	}

	private class DrawerItemClickListener implements ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			displayview(position);
		}
	}

	void displayview(int position) {

		Intent intent = null;

		switch (position) {
		case 0:

			// getLocalClassName gives the class name relative to the app package. When it matches
			// the target screen, the drawer just closes and no intent is built.
			if (getLocalClassName().equals("tournaments.TournamentMarketHomeActivity")) {
				mDrawerLayout.closeDrawer(Gravity.RIGHT);

			} else {
				intent = new Intent(TournamentMarketHomeActivity.this, TournamentMarketHomeActivity.class);
				intent.putExtra("selected_title", mlistTitles[position]);
			}

			break;
		case 1:
			if (getLocalClassName().equals("tournaments.TournamentNewsActivity")) {
				mDrawerLayout.closeDrawer(Gravity.RIGHT);
			} else {
				intent = new Intent(TournamentMarketHomeActivity.this, TournamentNewsActivity.class);

				// The news and fixtures screens start with a cleared task, replacing this screen
				// instead of stacking on it.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);

				intent.putExtra("selected_title", mlistTitles[position]);
			}

			break;

		case 2:
			if (getLocalClassName().equals("tournaments.TournamentFixturesActivity")) {
				mDrawerLayout.closeDrawer(Gravity.RIGHT);
			} else {
				intent = new Intent(TournamentMarketHomeActivity.this, TournamentFixturesActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				intent.putExtra("selected_title", mlistTitles[position]);
			}
			break;

		default:
			break;
		}

		// A null intent results both from choosing the current screen and from positions above 2,
		// and both log the same message.
		if (intent != null) {
			startActivity(intent);
			mDrawerList.setItemChecked(position, true);
			mDrawerList.setSelection(position);
			setTitle(mlistTitles[position]);
			mDrawerLayout.closeDrawer(mDrawerList);
		} else {
			Log.e("Markets_home_activity", "Error while launching new activity");
		}

	}

	/**
	 * Loads the tournament JSON in the background into its own tempListItems. The shared listItems
	 * is changed only in onPostExecute, on the main thread, so the adapter never sees a half-built
	 * list.
	 */
	private class ProgressTask extends AsyncTask<String, Void, Boolean> {
		List<Item> tempListItems = new ArrayList<Item>();
		private ProgressDialog dialog;
		private Context context;

		public ProgressTask(Activity activity) {
			this.context = activity;
			dialog = new ProgressDialog(context);
		}

		@Override
		protected void onPreExecute() {
			Log.e("msg", "Inside on PreExcecute()");
			if (dialogShow) {
				dialog.setMessage("Loading...");
				dialog.show();
			}

		}

		/**
		 * Returns false only when parsing throws. A successful parse and the offline case both
		 * return null, which onPostExecute tells apart by checking the network again.
		 */
		@Override
		protected Boolean doInBackground(final String... args) {
			Log.e("msg", "Inside doin background()");

			if (Helper.isNetworkConnected(context)) {

				try {
					JSONparser jsoNparser = new JSONparser();

					JSONObject originalResponse = jsoNparser.getJSONFromUrl(args[0]);

					JSONObject jsubobject = Helper.getSafeObjectFromJson(originalResponse, "tournament");
					String T_id = Helper.getSafeStringObjectFromJson(jsubobject, "id");
					String T_title = Helper.getSafeStringObjectFromJson(jsubobject, "title");
					String T_play_status = Helper.getSafeStringObjectFromJson(jsubobject, "play_status");
					String T_start_time = Helper.getSafeStringObjectFromJson(jsubobject, "start_time");
					String T_end_time = Helper.getSafeStringObjectFromJson(jsubobject, "end_time");
					String T_photo_url = Helper.getSafeStringObjectFromJson(jsubobject, "photo");

					HashMap<String, String> map = new HashMap<String, String>();
					map.put("tournament_id", T_id);
					map.put("title", T_title);
					map.put("play_status", T_play_status);
					map.put("photo", T_photo_url);
					map.put("start_time", T_start_time);
					map.put("end_time", T_end_time);
					tempListItems.add(new TournamentMarketHeaderListItem(map));

					JSONArray jarray = Helper.getSafeArrayFromJson(originalResponse, "markets");
					// The markets header is added only when the array has at least one element, so
					// a tournament with no markets shows just its header row.
					for (int i = 0, length = jarray.length(); i < length; i++) {
						if (i == 0) {
							tempListItems.add(new MatchMarketListItemAllMarketHeader());
						}
						JSONObject jobject = jarray.getJSONObject(i);
						JSONObject json_market = Helper.getSafeObjectFromJson(jobject, "market");
						String Market_id = Helper.getSafeStringObjectFromJson(json_market, "id");

						HashMap<String, String> map2 = new HashMap<String, String>();
						String Marketbetfair_id = Helper.getSafeStringObjectFromJson(json_market, "betfair_market_id");
						String Marketbetfair_type = Helper.getSafeStringObjectFromJson(json_market, "betfair_market_type");

						Log.e("MARKET_ID", "" + Market_id);
						Log.e("BETFAIR_MARKET_ID", "" + Marketbetfair_id);
						Log.e("BETFAIR_MARKET_TYPE", "" + Marketbetfair_type);

						map2.put("tournament_id", T_id);
						map2.put("market_id", Market_id);
						map2.put("betfair_market_type", Marketbetfair_type);
						map2.put("betfair_market_id", Marketbetfair_id);

						// Every market row carries the tournament id as well as the market ids, so
						// a row click can pass both on.
						tempListItems.add(new TournamentBetfairMarketTypeListItem(map2, context));
					}

				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Boolean success) {
			Log.e("msg", "Inside on PostExcecute()");
			// Remove the dilalog box...
			if (dialog.isShowing()) {
				// After the first dismissal the dialog is never shown again, and refreshes rely on
				// the pull indicator instead.
				dialogShow = false;
				dialog.cancel();
			}
			// Bind the data...

			if (Boolean.FALSE.equals(success)) {
				// The load failed, so the rows already shown are kept.
			} else if (Helper.isNetworkConnected(context)) {

				// The first visible position and its pixel offset are saved, for example index 3
				// at top -40. After the rows are replaced, setSelectionFromTop restores that exact
				// scroll, so a refresh does not jump to the top.
				int index = mList_tounamentmarket.getFirstVisiblePosition();
				View v = mList_tounamentmarket.getChildAt(0);
				int top = (v == null) ? 0 : v.getTop();
				listItems.clear();
				for (int i = 0; i < tempListItems.size(); i++) {
					listItems.add(tempListItems.get(i));
				}

				// The adapter is built once around listItems. Later loads refill that same list in
				// place and only call notifyDataSetChanged.
				if (customadapter == null) {
					customadapter = new TournamentMarketCustomadapter(context, inflater, listItems);

					mList_tounamentmarket.setAdapter(customadapter);
				}

				mList_tounamentmarket.setSelectionFromTop(index, top);
				customadapter.notifyDataSetChanged();
			} else {
				// A null result while still offline shows the no-connection notice instead of
				// clearing the list.
				Helper.noConnection(context);
			}
			// Runs on every path, so the pull-to-refresh indicator always stops.
			onLoad();

		}
	}

	/**
	 * The list the adapter reads from. It is shared between this activity and every ProgressTask
	 * run.
	 */
	List<Item> listItems = new ArrayList<Item>();

	/**
	 * Stops both XListView indicators and resets the refresh time label, whatever the outcome of
	 * the load.
	 */
	private void onLoad() {
		mList_tounamentmarket.stopRefresh();
		mList_tounamentmarket.stopLoadMore();
		mList_tounamentmarket.setRefreshTime("");
	}

	@Override
	public void onRefresh() {
		// Each pull starts a new task on the same URL. Its rows replace the current ones only when
		// it completes.
		new ProgressTask(this).execute(tournament_url);

	}

	@Override
	public void onLoadMore() {

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Analytics tracking is started here and stopped in onStop, so each visible period is
		// recorded once.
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

		// The drawer sets the next screen's title on this activity before starting it, so coming
		// back resets the title to "Markets".
		setTitle("Markets");

	}

}
