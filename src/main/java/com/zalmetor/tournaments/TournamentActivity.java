/*
 * Shows a pull-to-refresh list of tournaments fetched as JSON, along with an ad banner and a
 * not-found screen. onCreate builds the layout and starts a ProgressTask, and onRefresh starts
 * another one. Each task parses the "tournaments" array off the UI thread into its own temporary
 * list. On the UI thread it then copies that list into listItems, which the single adapter shares,
 * so a refresh replaces the rows in place and keeps the scroll position. Tapping a row stores that
 * row view's id as "tournament_id" in the application preferences before opening the market
 * screen, and a logout broadcast swaps the list for the not-found screen.
 */
package com.zalmetor.tournaments;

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
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.zalmetor.DashBoardActivity;
import com.zalmetor.Item;
import com.zalmetor.JSONparser;
import com.zalmetor.ZalmeTorAdListener;
import com.zalmetor.ZalmeTorApplication;
import com.zalmetor.R;
import com.zalmetor.helper.Helper;
import com.zalmetor.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TournamentActivity extends DashBoardActivity implements
		XListView.IXListViewListener {

	// Tournament
	private XListView mList_Tournament;
	/**
	 * Created by the first successful ProgressTask and reused by every later refresh.
	 */
	TournamentCustomadapter customadapter;
	String tournament_url;
	/**
	 * Written by the background task and read in onPostExecute. When a fetch returns nothing it
	 * still holds the previous count, so onPostExecute also checks the response for null.
	 */
	int arraylength;
	/**
	 * Appended to on every load, so each refresh adds the same ids again.
	 */
	ArrayList<String> tournamentIdList;
	/**
	 * Backing list handed to the adapter; it is cleared and refilled rather than replaced, so the
	 * adapter always sees the current rows.
	 */
	List<Item> listItems = new ArrayList<Item>();

	// tournament not found
	LinearLayout lin_tounament_notfound_screen;
	LinearLayout lin_tounament_view;
	// for ads
	private LinearLayout linadview;

	/**
	 * Static, so it is shared by every task and every instance of this activity, and the most
	 * recently finished fetch overwrites it.
	 */
	static JSONObject originalResponse;
	private AdView mAdView;

	String actionbar_title;
	Context context;
	String TAG = "TournamentActivity";
	// the loading dialog is only shown until the first load has finished
	boolean dialogshow = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;

		// Replaces whatever content_frame already holds with the tournament layout.
		FrameLayout content = (FrameLayout) findViewById(R.id.content_frame);
		content.removeAllViewsInLayout();
		View v = getLayoutInflater().inflate(
				R.layout.tournament_main_layout, content, false);
		content.addView(v);
		
		if (getIntent() != null) {
			try {
				Bundle params = getIntent().getExtras();
				// Without extras the title is left as it was.
				if (params != null) {
					actionbar_title = getIntent().getExtras().getString(
							"selected_title");
					setTitle(actionbar_title);
				}

			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}


		lin_tounament_view = (LinearLayout) findViewById(R.id.lin_tournament_main_layout);
		lin_tounament_notfound_screen = (LinearLayout) findViewById(R.id.lin_tournamentresource_not_found_screen);

		tournamentIdList = new ArrayList<String>();

		tournament_url = "http://tournaments-api.example/api/v1/tournaments.json";

		// pulllistview
		mList_Tournament = (XListView) findViewById(R.id.xListView_Tournament);
		// Only pull-to-refresh is used; onLoadMore is empty.
		mList_Tournament.setPullLoadEnable(false);
		mList_Tournament.setPullRefreshEnable(true);
		mList_Tournament.setXListViewListener(this);

		mList_Tournament.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				try {
					// The tournament id comes from the row view's own id, so the adapter must set
					// it; the click position is not used.
					int tournamentId = v.getId();
					ImageView imageView = (ImageView) v
							.findViewById(R.id.img_tournament_photo);
					// If the photo has no tag this throws, the catch below swallows it, and no
					// screen is opened.
					imageView.getTag().toString();
					Intent intent = new Intent(TournamentActivity.this,
							TournamentMarketHomeActivity.class);
					ZalmeTorApplication.appEditor.putString("tournament_id",
							String.valueOf(tournamentId));
					// commit writes synchronously, so the id is stored before the next activity
					// starts and reads it.
					ZalmeTorApplication.appEditor.commit();
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		// initiate ProgressTask task
		new ProgressTask(TournamentActivity.this)
				.execute(new String[] { tournament_url });

		IntentFilter authentication_filter = new IntentFilter(
				"Action_Login");
		IntentFilter unauthentication_filter = new IntentFilter(
				"Action_Logout");
		// Each receiver registered here is unregistered once in onDestroy, keeping registration
		// and removal paired per instance.
		registerReceiver(unauthentication, unauthentication_filter);
		registerReceiver(authentication, authentication_filter);

		// ads
		linadview = (LinearLayout) this.findViewById(R.id.lin_adview_tournament);
		mAdView = (AdView) findViewById(R.id.adView_tournament);
		mAdView.setAdListener(new ZalmeTorAdListener(context, linadview));
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		
		setNavigationManagerDetails(activityName, "cricket", null, null, null, null, null);
	}

	/**
	 * Ends both XListView indicators after a successful load and blanks the refresh-time label.
	 */
	private void onLoad() {
		mList_Tournament.stopRefresh();
		mList_Tournament.stopLoadMore();
		mList_Tournament.setRefreshTime("");
	}

	@Override
	public void onRefresh() {
		// Each pull starts a new task with its own empty temporary list, so rows from earlier
		// loads are not appended twice.
		new ProgressTask(TournamentActivity.this)
				.execute(new String[] { tournament_url });
	}

	@Override
	public void onLoadMore() {

	}

	/** Hides the tournament list when a logout broadcast arrives */
	BroadcastReceiver unauthentication = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.e(TAG, "Logout successfully done!!");
			// The next successful refresh turns the list back on, because onPostExecute resets
			// both visibilities.
			lin_tounament_view.setVisibility(View.GONE);
			lin_tounament_notfound_screen.setVisibility(View.VISIBLE);
		}
	};

	/** Receives login broadcasts; nothing to do on login */
	BroadcastReceiver authentication = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(authentication);
		unregisterReceiver(unauthentication);
	}

	@Override
	protected void onStart() {
		super.onStart();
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
		// Overrides any title passed in "selected_title" when the user comes back to this screen.
		setTitle("Tournaments");
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// After super finishes this activity, CLEAR_TOP brings an existing dashboard forward by
		// clearing the activities above it, and labels it Home.
		Intent intent = new Intent(TournamentActivity.this,
				DashBoardActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("selected_title", "Home");
		startActivity(intent);
	}

	/**
	 * Loads one snapshot of tournaments in three steps: onPreExecute may show the dialog,
	 * doInBackground fetches and parses, and onPostExecute publishes the result on the UI thread.
	 * The Boolean result is always null and is never read.
	 */
	public class ProgressTask extends AsyncTask<String, Void, Boolean> {

		private ProgressDialog dialog;
		List<Item> tempListItems = new ArrayList<Item>();
		private Context context;

		public ProgressTask(Activity activity) {
			context = activity;
			dialog = new ProgressDialog(context);
		}
		@Override
		protected void onPreExecute() {
			Log.e("msg", "Inside on PreExcecute()");
			// dialogshow becomes false once the dialog has been dismissed, so only the first load
			// shows "Loading...".
			if (dialogshow) {
				dialog.setMessage("Loading...");
				dialog.show();
			}
		}

		@Override
		protected Boolean doInBackground(final String... args) {

			Log.e("msg", "Inside doin background()");
			JSONparser jParser = new JSONparser();

			// Getting JSON from URL
			originalResponse = jParser.getJSONFromUrl(args[0]);

			if (originalResponse != null) {
				// parsing json data
				JSONArray jsonmain_array = Helper
						.getSafeArrayFromJson(originalResponse, "tournaments");
				// The array's length later decides between showing the list and showing the
				// not-found screen.
				arraylength = jsonmain_array.length();
				for (int i = 0; i < arraylength; i++) {
					JSONObject jobject = null;
					try {
						// If an element cannot be read as an object, jobject stays null and is
						// passed to the Helper getters as null.
						jobject = jsonmain_array.getJSONObject(i);
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					JSONObject jsubobject = Helper.getSafeObjectFromJson(
							jobject, "tournament");
					String T_id = Helper
							.getSafeStringObjectFromJson(jsubobject, "id");
					String T_title = Helper
							.getSafeStringObjectFromJson(jsubobject, "title");
					String T_play_status = Helper
							.getSafeStringObjectFromJson(jsubobject,
									"play_status");
					String T_start_time = Helper
							.getSafeStringObjectFromJson(jsubobject,
									"start_time");
					String T_end_time = Helper
							.getSafeStringObjectFromJson(jsubobject, "end_time");
					String T_photo_url = Helper.getSafeStringObjectFromJson(
							jsubobject, "photo");

					HashMap<String, String> map = new HashMap<String, String>();
					map.put("tournament_id", T_id);
					map.put("title", T_title);
					map.put("play_status", T_play_status);
					map.put("photo", T_photo_url);
					map.put("start_time", T_start_time);
					map.put("end_time", T_end_time);
					// One map becomes one row; TournamentListItem receives 0 as its last argument.
					tempListItems.add(new TournamentListItem(map, context, 0));

					tournamentIdList.add(T_id);
				}
				Log.e("msg", "json parsing done");
			}
			return null;
		}
		@Override
		protected void onPostExecute(final Boolean success) {
			Log.e("msg", "Inside on PostExcecute()");
			if (dialog.isShowing()) {
				dialog.dismiss();
				// Cleared only when a dialog was actually showing, which happens on the first
				// load.
				dialogshow = false;
			}
			// An empty array is treated the same as a failed fetch.
			if (originalResponse != null && arraylength != 0) {
				lin_tounament_notfound_screen.setVisibility(View.GONE);
				lin_tounament_view.setVisibility(View.VISIBLE);
				// Saves the first visible position and its pixel offset, for example index 4 with
				// top -30, so setSelectionFromTop can return the list to the same spot after the
				// data swap.
				int index = mList_Tournament.getFirstVisiblePosition();
				int top = 0;
				View v = mList_Tournament.getChildAt(0);
				if (v != null) {
					top = v.getTop();
				}
				listItems.clear();
				for (int i = 0; i < tempListItems.size(); i++) {
					listItems.add(tempListItems.get(i));
				}
				
				if (customadapter == null) {
					LayoutInflater inflater = (LayoutInflater) getApplicationContext()
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					customadapter = new TournamentCustomadapter(context, inflater, listItems);
					mList_Tournament.setAdapter(customadapter);
				}
				mList_Tournament.setSelectionFromTop(index, top);
				// Notifying after the refill is what makes an adapter created on an earlier load
				// redraw with the new rows.
				customadapter.notifyDataSetChanged();
				onLoad();
			} else {
				lin_tounament_view.setVisibility(View.GONE);
				lin_tounament_notfound_screen.setVisibility(View.VISIBLE);
			}
		}
	}
}
