/*
 * Shows the fixture list for the tournament whose id is read from shared preferences, inside the
 * content frame set up by the parent screen. onCreate builds the fixtures URL from that id and
 * starts a ProgressTask, which downloads the JSON off the main thread and turns each entry of the
 * "matches" array into a list row holding a map of match and score fields. Back on the main thread
 * the task either fills the XListView or shows the not-found layout. The task and the activity
 * share originalResponse, arraysize and dialogShow. onDestroy cancels the task and closes its
 * dialog.
 */
package com.zalmetor.tournaments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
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

public class TournamentFixturesActivity extends TournamentMarketHomeActivity {
	private AdView mAdView;
	private LinearLayout linadview;
	private XListView mList_tournamntfixtures;
	LinearLayout lin_tournament_fix_view, lin_tournament_fix_notfound_screen;
	String tournamnt_id, tournamnt_fixtures_url;
	/**
	 * Static, so the last downloaded response is shared by every instance of this screen;
	 * onPostExecute reads it to choose between the list and the not-found layout.
	 */
	static JSONObject originalResponse;
	LayoutInflater inflater;
	int total, total_pages;
	String TAG = "TournamentFixturesActivity";
	/**
	 * True until a task dismisses its visible dialog; after that any later ProgressTask on this
	 * instance would load without showing a dialog.
	 */
	boolean dialogShow = true;
	TournamentFixturesCustomadapter customadapter;
	int current_page_no = 0;
	/**
	 * Backing list handed to the adapter; it is cleared and refilled in place, so the adapter
	 * keeps the same reference across loads.
	 */
	List<Item> listItems = new ArrayList<Item>();
	/**
	 * Entry count of the last "matches" array, written by the background step; a value of zero
	 * makes onPostExecute show the not-found screen.
	 */
	int arraysize = 0;
	ProgressTask progressTask;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout content = (FrameLayout) findViewById(R.id.content_frame);
		// Clears whatever the parent layout placed in the content frame before this screen's
		// layout is inflated into it.
		content.removeAllViewsInLayout();
		View v = getLayoutInflater().inflate(R.layout.tournament_fixtures_main_layout, content, false);
		content.addView(v);
		if (getIntent() != null) {
			try {
				Bundle params = getIntent().getExtras();
				if (params != null) {
					// The action bar title is taken from the "selected_title" extra only when
					// extras exist.
					actionbar_title = getIntent().getExtras().getString("selected_title");
					setTitle(actionbar_title);
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
			}

		}
		lin_tournament_fix_view = (LinearLayout) findViewById(R.id.lin_tournament_fix_main_layout);
		lin_tournament_fix_notfound_screen = (LinearLayout) findViewById(R.id.lin_tournament_fix_not_found_screen);

		if (ZalmeTorApplication.mPrefs.contains("tournament_id")) {
		}
		Log.e("SharedPreferences", "Get SharedPreferences");
		// Falls back to an empty string when the preference is missing, so the URL is still built
		// and the request goes out with an empty id segment.
		tournament_id = ZalmeTorApplication.mPrefs.getString("tournament_id", "");
		tournamnt_fixtures_url = "http://fixtures-host.example/api/v1/tournaments/" + tournament_id + "/fixtures.json";
		Log.e(TAG, "" + tournamnt_fixtures_url);
		mList_tournamntfixtures = (XListView) findViewById(R.id.xListView_tournament_fix);
		// Pull-to-load and pull-to-refresh are both off, so the single request started below is
		// the only load this screen makes.
		mList_tournamntfixtures.setPullLoadEnable(false);
		mList_tournamntfixtures.setPullRefreshEnable(false);
		mList_tournamntfixtures.setXListViewListener(this);
		inflater = (LayoutInflater) this.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Kept in a field so onDestroy can cancel the task and dismiss its dialog.
		progressTask = new ProgressTask(this);
		progressTask.execute(tournamnt_fixtures_url);
		linadview = (LinearLayout) findViewById(R.id.lin_adview_tournament_fix);
		mAdView = (AdView) findViewById(R.id.adView_tournament_fix);
		mAdView.setAdListener(new ZalmeTorAdListener(context, linadview));
		AdRequest adrequest = new AdRequest.Builder().build();
		mAdView.loadAd(adrequest);
		// Registers this screen with the navigation manager under the cricket category.
		setNavigationManagerDetails(activityName, "cricket", null, null, null, null, null);
	}

	/**
	 * Downloads and parses the fixtures in doInBackground, then updates the views in
	 * onPostExecute; the Activity passed in is used both for the dialog and for the network
	 * checks.
	 */
	public class ProgressTask extends AsyncTask<String, Void, Boolean> {

		private Context context;
		private ProgressDialog dialog;
		String uniquenumber;
		/**
		 * Rows are built here on the worker thread and copied into listItems only in
		 * onPostExecute, so the adapter's list is changed on the UI thread alone.
		 */
		List<Item> tempListItems = new ArrayList<Item>();

		public ProgressTask(Activity activity) {
			context = activity;
			dialog = new ProgressDialog(context);
		}

		protected void onPreExecute() {
			Log.e("msg", "Inside on PreExcecute()");
			if (dialogShow) {
				dialog.setMessage("Loading...");
				dialog.show();
			}
			// One id is fetched per task on the main thread and passed to every row built from
			// this download.
			uniquenumber = Helper.getNewMUID(context);
		}

		protected Boolean doInBackground(final String... args) {
			Log.e("msg", "Inside doin background()");
			// Without a connection nothing is parsed and onPostExecute reports the missing
			// connection instead.
			if (Helper.isNetworkConnected(context)) {
				JSONparser jParser = new JSONparser();
				originalResponse = jParser.getJSONFromUrl(args[0]);
				if (originalResponse != null) {
					JSONArray jsonmain_array = Helper.getSafeArrayFromJson(originalResponse, "matches");
					// Stored in the shared field so onPostExecute can tell an empty result from a
					// filled one.
					arraysize = jsonmain_array.length();
					for (int i = 0; i < arraysize; i++) {
						JSONObject jobject = null;
						try {
							jobject = jsonmain_array.getJSONObject(i);
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						JSONObject jsubobject = Helper.getSafeObjectFromJson(jobject, "match");
						String M_id = Helper.getSafeStringObjectFromJson(jsubobject, "id");
						String M_title = Helper.getSafeStringObjectFromJson(jsubobject, "title");
						String M_betfaire_event_id = Helper.getSafeStringObjectFromJson(jsubobject,
								"betfair_event_id");
						String M_play_status = Helper.getSafeStringObjectFromJson(jsubobject, "play_status");
						String M_team1 = Helper.getSafeStringObjectFromJson(jsubobject, "team1");
						String M_team2 = Helper.getSafeStringObjectFromJson(jsubobject, "team2");
						String M_start_time = Helper.getSafeStringObjectFromJson(jsubobject, "start_time");
						String M_photo_url = Helper.getSafeStringObjectFromJson(jsubobject, "photo");
						String M_sequense_string = Helper.getSafeStringObjectFromJson(jsubobject, "sequence_string");
						String event_type = Helper.getSafeStringObjectFromJson(jsubobject, "event_type");
						String M_venue = Helper.getSafeStringObjectFromJson(jsubobject, "venue");

						// Each row's map uses fixed keys; football team names from the score
						// object go under football_team1 and football_team2 so they do not
						// overwrite the match-level team1 and team2 entries.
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
						JSONObject jsubobject_score = Helper.getSafeObjectFromJson(jsubobject, "score");
						String M_batteam_name = Helper.getSafeStringObjectFromJson(jsubobject_score, "batteamname");
						String M_batteam_desc = Helper.getSafeStringObjectFromJson(jsubobject_score, "batteamdesc");
						String M_bwlteam_name = Helper.getSafeStringObjectFromJson(jsubobject_score, "bwlteamname");
						String M_bwlteam_desc = Helper.getSafeStringObjectFromJson(jsubobject_score, "bwlteamdesc");
						String m_football_team1_name = Helper.getSafeStringObjectFromJson(jsubobject_score, "team1");
						String m_football_team2_name = Helper.getSafeStringObjectFromJson(jsubobject_score, "team2");
						String m_football_team1_goal = Helper.getSafeStringObjectFromJson(jsubobject_score,
								"team1_goals");
						String m_football_team2_goal = Helper.getSafeStringObjectFromJson(jsubobject_score,
								"team2_goals");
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
						tempListItems.add(new TournamentFixturesListItemHeader(context, map, uniquenumber));

					}
					Log.e("msg", "json parsing done");
				}
			}
			// onPostExecute ignores this value and decides from originalResponse and arraysize
			// instead.
			return null;
		}

		protected void onPostExecute(final Boolean success) {
			Log.e("msg", "Inside on PostExcecute()");
			if (dialog.isShowing()) {
				dialog.dismiss();
				// Clearing the flag means the loading dialog appears only for the first completed
				// load.
				dialogShow = false;
			}
			// The connection is checked again here, so a connection lost during the download shows
			// the no-connection message rather than stale results.
			if (Helper.isNetworkConnected(context)) {
				if (originalResponse != null && arraysize != 0) {
					lin_tournament_fix_view.setVisibility(View.VISIBLE);
					lin_tournament_fix_notfound_screen.setVisibility(View.GONE);
					// keep the scroll position while the list is refilled
					int index = mList_tournamntfixtures.getFirstVisiblePosition();
					// The first visible position and its pixel offset are captured before
					// refilling; for example, if row 3 is first and its top sits at -40,
					// setSelectionFromTop(3, -40) puts the list back at the same spot.
					int top = 0;
					View v = mList_tournamntfixtures.getChildAt(0);
					top = (v == null) ? 0 : (v.getTop());

					listItems.clear();
					for (int i = 0; i < tempListItems.size(); i++) {
						listItems.add(tempListItems.get(i));
					}

					// The adapter is created and attached only once; later loads reuse it and just
					// call notifyDataSetChanged.
					if (customadapter == null) {
						LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(
								Context.LAYOUT_INFLATER_SERVICE);
						customadapter = new TournamentFixturesCustomadapter(context, inflater, listItems);
						mList_tournamntfixtures.setAdapter(customadapter);
					}
					mList_tournamntfixtures.setSelectionFromTop(index, top);
					customadapter.notifyDataSetChanged();
				} else {
					// Shown both when the response is null and when the matches array is empty.
					lin_tournament_fix_view.setVisibility(View.GONE);
					lin_tournament_fix_notfound_screen.setVisibility(View.VISIBLE);
				}
			} else {
				Helper.noConnection(context);
			}
		}
	}

	protected void onStart() {
		super.onStart();
        // Starts and stops analytics tracking in step with the activity's visible lifetime.
        EasyTracker.getInstance().activityStart(this);
	}

	protected void onStop() {
		super.onStop();
        EasyTracker.getInstance().activityStop(this);
	}

	protected void onDestroy() {
		// Cancelling with interruption and dismissing a still-open dialog keeps the task from
		// updating or leaking a window for a destroyed activity.
		if (progressTask != null) {
			progressTask.cancel(true);
			if (progressTask.dialog.isShowing()) {
				progressTask.dialog.dismiss();
			}
		}
		super.onDestroy();
	}
	
	@Override
    protected void onRestart() { 
        super.onRestart();
        // When the user comes back to this screen, the title is set to the fixed "Fixtures" text
        // instead of the extra read in onCreate.
        setTitle("Fixtures");
	}
}
