/*
 * Shows live match commentary in a pull-to-refresh list topped by a match header, built from a
 * JSON feed fetched over HTTP and from live pushes that arrive as broadcasts. A fetch stores the
 * feed in the static originalResponse, and GetUpdateTask parses it into Item objects that it
 * merges into listItems, the list the adapter shows. A score push runs SetUpdateTask, which writes
 * the new score into originalResponse and then reruns GetUpdateTask so that only the header is
 * rebuilt. A commentary push for this match is inserted just under the header. The shared flags
 * refreshflag, scoreflag and dialogShow decide whether a run adds a header and whether it empties
 * the list first.
 */
package com.zalmetor.matchmarket;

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

import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttSecurityException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveCommentryActivity extends MatchMarketHomeActivity implements
		XListView.IXListViewListener {

	String TAG = "LiveCommentryActivity";
	/**
	 * match_id is read from preferences in onCreate and is used in every feed URL, in the push
	 * topic name, and to filter pushes meant for other matches.
	 */
	String match_id, live_commentry_url;
	/**
	 * Holds the id of the last commentary entry parsed by GetUpdateTask, and onLoadMore sends it
	 * as last_id.
	 */
	int commentry_id;

	private XListView mList_live_commentry;
	private LiveCommentryCustomadapter customadapter;
	/**
	 * Static, so the last fetched feed is shared by the fetch tasks, SetUpdateTask and
	 * GetUpdateTask, and outlives this instance; each fetch replaces it whole.
	 */
	static JSONObject originalResponse;

	/**
	 * refreshflag makes the next GetUpdateTask clear the list and add a header, scoreflag marks a
	 * header-only update from a score push, and dialogShow is true only until the first
	 * GetUpdateTask finishes.
	 */
	boolean refreshflag = Boolean.FALSE, loaderflag = Boolean.FALSE,
			dialogShow = Boolean.TRUE, scoreflag = Boolean.FALSE;
	/**
	 * Backing list handed to the adapter; once loaded, index 0 holds the match header and the
	 * commentary entries follow it.
	 */
	List<Item> listItems = new ArrayList<Item>();
	/**
	 * Length of the commentaries array from the last parse; 20 or more enables pull-to-load-more.
	 */
	int size = 0;

	/************************** Banner Advt starts ***********************/
	private LinearLayout linadview;
	LayoutInflater inflater;
	private AdView mAdView;

	/************************** Banner Advt ends ***********************/

	String matchTitle;
	// Broadcast Receiver and intent Filter for Commentary pubNub
	BroadcastReceiver commentaryUpdateBroadcastReceiver;
	/**
	 * Filter for the "Action_Pubnub" action, used to register scoreReceiver in onStart.
	 */
	IntentFilter filter;
	/**
	 * Action that commentary pushes are broadcast under, and which the receiver registered in
	 * onCreate listens for.
	 */
	String commentaryIntentfilterString = "Live_Commentary_Updates_Br";
	private int isFirstRequest = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Swaps the shared content frame's children for this screen's layout, and must run before
		// the list and ad views below are looked up.
		FrameLayout frameLayout = (FrameLayout) findViewById(R.id.content_frame);
		frameLayout.removeAllViewsInLayout();

		View child = getLayoutInflater().inflate(
				R.layout.live_commentry_market_layout, frameLayout, false);
		frameLayout.addView(child);

		mList_live_commentry = (XListView) findViewById(R.id.xListView_live_commentry);
		// Load-more stays off until a parse returns at least 20 entries.
		mList_live_commentry.setPullLoadEnable(false);
		mList_live_commentry.setPullRefreshEnable(true);
		mList_live_commentry.setXListViewListener(this);

		if (getIntent() != null) {
			try {
				Bundle extras = getIntent().getExtras();
				if (extras != null) {
					// The title extra is only read when extras exist; otherwise the default title
					// is kept.
					actionbar_title = getIntent().getExtras().getString(
							"selected_title");

					setTitle(actionbar_title);

				}

			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}

		if (ZalmeTorApplication.mPrefs.contains("match_id")) {

		}
		// Falls back to an empty id when the preference is missing, which still builds a URL and
		// topic name.
		match_id = ZalmeTorApplication.mPrefs.getString("match_id", "");
		live_commentry_url = "http://sportsfeed.example/api/v1/matches/" + match_id
				+ "/commentary.json";

		Log.e(TAG, "" + live_commentry_url);

		if (Helper.isNetworkConnected(context)) {

			// The fetch runs off the main thread, and GetUpdateTask is only started from
			// onPostExecute, so it parses the fresh response.
			new AsyncTask<String, Void, Boolean>() {

				@Override
				protected Boolean doInBackground(String... params) {
					Log.d(TAG, "########################################");
					// flush array list
					listItems.clear();
					JSONparser jParser = new JSONparser();
					// get JSON data from URL
					originalResponse = jParser
							.getJSONFromUrl(live_commentry_url);
					// The Boolean result is not used; completion alone triggers the parse.
					return null;
				}

				@Override
				protected void onPostExecute(Boolean result) {
					// start GetUpdateTask
					super.onPostExecute(result);
					new GetUpdateTask(LiveCommentryActivity.this).execute();

				}

			}.execute();
		}

		filter = new IntentFilter("Action_Pubnub");
		inflater = (LayoutInflater) getApplicationContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);

		/************************** Banner Advt starts ***********************/
		linadview = (LinearLayout) findViewById(R.id.lin_adview_matchmarket_commentry);
		mAdView = (AdView) findViewById(R.id.adView_matchmarket_commentry);
		// The listener is given the ad container, so ad events can act on the layout around the
		// banner.
		mAdView.setAdListener(new ZalmeTorAdListener(context, linadview));
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		/************************** Banner Advt ends ***********************/

		// Register all broadcast Receivers
		registerBroadcastReceivers();

	}

	/**
	 * Function to subscribe to commentaryPubnub channel with matchId of this
	 * activity
	 */
	private void subscribeToPubnubForCommentaryUpdates() {
		// Subscribes only when the shared MQTT client exists and is connected; otherwise the
		// activity gets no live commentary until a later onStart.
		if (ZalmeTorApplication.client != null
				&& ZalmeTorApplication.client.isConnected()) {
			try {
				// Topic is "zalmetor/<match_id>_commentary" at QoS 0, and
				// unsubscribeCommentaryPubnubChannel must use the same name.
				ZalmeTorApplication.client.subscribe("zalmetor/" + match_id
						+ "_commentary", 0);
				Log.e("Match Id", match_id);

			}

			catch (MqttSecurityException e) {

				e.printStackTrace();

			} catch (MqttException e) {

				e.printStackTrace();

			}
		}
	}

	/**
	 * Function to registerBroadcastReceivers
	 */
	private void registerBroadcastReceivers() {

		// Handles one commentary push: it parses the "commentary" extra as JSON, drops pushes for
		// other matches, and inserts a single list item.
		commentaryUpdateBroadcastReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {

				String commentary = intent.getStringExtra("commentary");
				Log.e("BroadcastReceiverCalled", "alex" + commentary);
				try {
					JSONObject json = new JSONObject(commentary);

					if (json.has("match_id")) {
						// Pushes without match_id, or for a different match, are ignored.
						if (match_id.equals(json.getString("match_id"))) {
							Log.i(TAG,
									"commentary -- "
											+ json.getString("commentary"));

							JSONObject jsonCommentary = json
									.getJSONObject("commentary");

							HashMap<String, String> map1 = new HashMap<String, String>();
							String M_commentry_id = "", M_commentry_comment = "", M_commentry_provider_uid = "", M_commentry_provider = "", M_commentry_ballnumber = "", commentaryEvent = "";

							M_commentry_id = Helper
									.getSafeStringObjectFromJson(jsonCommentary,
											"id");
							M_commentry_comment = Helper
									.getSafeStringObjectFromJson(jsonCommentary,
											"comment");

							M_commentry_provider_uid = Helper
									.getSafeStringObjectFromJson(jsonCommentary,
											"provider_uid");
							M_commentry_provider = Helper
									.getSafeStringObjectFromJson(jsonCommentary,
											"provider");
							commentaryEvent = Helper
									.getSafeStringObjectFromJson(jsonCommentary,
											"event");

							// Bold tags are stripped from the text, the same way the feed parse
							// does it.
							M_commentry_comment = M_commentry_comment.replace(
									"<b>", "");
							M_commentry_comment = M_commentry_comment.replace(
									"</b>", "");
							String compareBall = "";
							// The ball number format depends on the event_type preference:
							// football turns the number into whole minutes with an apostrophe
							// (37.0 becomes "37'"), cricket keeps the raw string (such as "12.3"),
							// and any other or empty type leaves it empty.
							if (!ZalmeTorApplication.mPrefs.getString("event_type", "").equals("")) {
								if (ZalmeTorApplication.mPrefs.getString("event_type", "").equals(
										"football")) {
									M_commentry_ballnumber = String
											.valueOf((int) Helper
													.getSafeDoubleObjectFromJson(
															jsonCommentary,
															"ball_number"))
											+ "'";
									compareBall = "0'";
								} else if (ZalmeTorApplication.mPrefs.getString("event_type", "")
										.equals("cricket")) {
									M_commentry_ballnumber = Helper
											.getSafeStringObjectFromJson(
													jsonCommentary,
													"ball_number");
									compareBall = "0.0";
								}
							}
							map1.put("id", M_commentry_id);
							map1.put("comment", M_commentry_comment);
							map1.put("provider_uid", M_commentry_provider_uid);
							map1.put("provider", M_commentry_provider);
							map1.put("ball_number", M_commentry_ballnumber);
							map1.put("event", commentaryEvent);

							// A ball-style item is used only when there is a ball number that is
							// not the zero mark ("0'" or "0.0"); otherwise a plain item is used.
							if ((!M_commentry_ballnumber
									.equalsIgnoreCase(compareBall))
									&& (!M_commentry_ballnumber.equals(""))) {
								// Math.min(1, size) puts the newest entry at index 1, just under
								// the header; on an empty list it goes to index 0.
								listItems.add(Math.min(1, listItems.size()),
										new LiveCommentryListItemBall(map1));
							} else {
								listItems.add(Math.min(1, listItems.size()),
										new LiveCommentryListItem(map1));
							}

							// The adapter may not exist yet if no GetUpdateTask has finished; the
							// item still sits in listItems and shows once the adapter is built.
							if (customadapter != null)
								customadapter.notifyDataSetChanged();
						}

					}

				} catch (Exception e) {
					// Any parse error drops this push without changing the list.
					e.printStackTrace();
				}
			}
		};

		registerReceiver(commentaryUpdateBroadcastReceiver, new IntentFilter(
				commentaryIntentfilterString));

	}

	/**
	 * Ends both the refresh and the load-more animations, since either gesture can lead to a
	 * GetUpdateTask.
	 */
	private void onLoad() {

		mList_live_commentry.stopRefresh();
		mList_live_commentry.stopLoadMore();
		mList_live_commentry.setRefreshTime("");

	}

	@Override
	public void onRefresh() {

		if (Helper.isNetworkConnected(context)) {
			// Makes the next GetUpdateTask add a header and clear the list before refilling it.
			refreshflag = Boolean.TRUE;
			live_commentry_url = "http://sportsfeed.example/api/v1/matches/"
					+ match_id + "/commentary.json";
			// With the default serial executor this fetch finishes before the GetUpdateTask queued
			// below starts its background work, so the parse sees the new response.
			new AsyncTask<String, Void, Boolean>() {

				@Override
				protected Boolean doInBackground(String... params) {
					Log.d(TAG, "########################################");
					JSONparser jParser = new JSONparser();
					// get JSON data from URL
					originalResponse = jParser
							.getJSONFromUrl(live_commentry_url);
					return null;
				}

				@Override
				protected void onPostExecute(Boolean result) {
					super.onPostExecute(result);

				}

			}.execute();
		}
		// Runs even with no network; GetUpdateTask then skips parsing and shows the no-connection
		// notice.
		new GetUpdateTask(LiveCommentryActivity.this).execute();

	}

	@Override
	public void onLoadMore() {

		if (Helper.isNetworkConnected(context)) {

			// Asks only for entries after commentry_id, the last id from the previous parse;
			// refreshflag stays false, so the result is appended to the list.
			live_commentry_url = "http://sportsfeed.example/api/v1/matches/"
					+ match_id + "/commentary.json?last_id=" + commentry_id;
			Log.e("msg", "" + live_commentry_url);
			new AsyncTask<String, Void, Boolean>() {

				@Override
				protected Boolean doInBackground(String... params) {
					Log.d(TAG, "########################################");

					JSONparser jParser = new JSONparser();
					// get JSON data from URL
					originalResponse = jParser
							.getJSONFromUrl(live_commentry_url);
					return null;
				}

				@Override
				protected void onPostExecute(Boolean result) {
					super.onPostExecute(result);

				}

			}.execute();
		}
		// Queued behind the fetch on the serial executor, like in onRefresh.
		new GetUpdateTask(LiveCommentryActivity.this).execute();

	}

	/**
	 * Function to unRegisterBroadcastReceivers
	 */
	private void unRegisterBroadcastReceivers() {
		// The null check covers an onDestroy that comes before registration.
		if (commentaryUpdateBroadcastReceiver != null) {
			unregisterReceiver(commentaryUpdateBroadcastReceiver);
		}
	}

	
	/**
	 * Function to unSubscribe to commentaryPubnub channel with matchId of this
	 * activity
	 */
	private void unsubscribeCommentaryPubnubChannel() {

		// Unsubscribes from the same topic name that subscribeToPubnubForCommentaryUpdates built.
		try {
			if (ZalmeTorApplication.client != null)
				ZalmeTorApplication.client.unsubscribe("zalmetor/" + match_id
						+ "_commentary");
		} catch (MqttException e) {
			e.printStackTrace();
		}

	}

	/*
	 * onStart and onStop functions
	 */

	@Override
	protected void onStop() {
		super.onStop();
		// Score and commentary subscriptions are dropped while the screen is hidden, and onStart
		// restores both.
		unsubscribeCommentaryPubnubChannel();
		unregisterReceiver(scoreReceiver);
		EasyTracker.getInstance().activityStop(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The subscribe and register here pair with the unsubscribe and unregister in onStop, so
		// the receiver is registered only between onStart and onStop.
		subscribeToPubnubForCommentaryUpdates();
		registerReceiver(scoreReceiver, filter);
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		// The commentary receiver lives from onCreate to onDestroy, unlike scoreReceiver.
		unRegisterBroadcastReceivers();

	}

	@Override
	protected void onRestart() {
		super.onRestart();
		setTitle("Live Commentary");
	}

	/**
	 * Passes each score push to SetUpdateTask on the thread pool, so it runs beside, not behind,
	 * the serial fetch and parse tasks.
	 */
	BroadcastReceiver scoreReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String jsondata = intent.getStringExtra("PubnubMsg");
			Log.e("Broadcast Receiver Called", "asss" + jsondata);
			SetUpdateTask setuptask = new SetUpdateTask(
					LiveCommentryActivity.this);
			setuptask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					jsondata);
		}
	};
	BroadcastReceiver Pubnubreconnctreceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

		}
	};

	/**
	 * Set Match object Async task.
	 */
	private class SetUpdateTask extends AsyncTask<String, Void, Void> {

		private Context context;

		public SetUpdateTask(Activity activity) {
			this.context = activity;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected Void doInBackground(String... jsondata) {

			// Does nothing until a feed response exists, because the score is written into that
			// response.
			if (originalResponse != null) {

				try {
					JSONObject jsonObject = new JSONObject(jsondata[0]);

					// Only messages whose type is "score" (any case) are handled.
					if (Helper.getSafeStringObjectFromJson(jsonObject, "type")
							.equalsIgnoreCase("score")) {

						if (jsonObject != null) {

							// Match Details
							String push_match_id = "";

							push_match_id = Helper.getSafeStringObjectFromJson(
									jsonObject, "match_id");

							// score
							JSONObject json_push_score = Helper
									.getSafeObjectFromJson(jsonObject, "score");

							// Match Details
							JSONObject jsubobject = Helper
									.getSafeObjectFromJson(originalResponse,
											"match");
							String M_id = Helper.getSafeStringObjectFromJson(
									jsubobject, "id");

							Log.e("Compare match_id :", " " + M_id + ", "
									+ push_match_id);
							// When the pushed match_id equals the cached match id, the cached
							// "score" object is replaced and scoreflag is set; the commentary
							// entries are not touched.
							if (M_id.equals(push_match_id)) {

								jsubobject.put("score", json_push_score);
								scoreflag = Boolean.TRUE;

							}
						}

					} else {
						Log.e("Responce->", "NOt required");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			Log.e("msg", "Inside on PostExcecute()");
			// dialogShow is false, so the rerun keeps the list, and scoreflag makes it rebuild and
			// swap only the header.
			if (scoreflag) {
				dialogShow = Boolean.FALSE;
				new GetUpdateTask(LiveCommentryActivity.this).execute();
			}
		}

	}

	/**
	 * Get updated list Async task.
	 */
	private class GetUpdateTask extends AsyncTask<String, Void, Void> {

		/**
		 * Each task collects into its own list, so background parsing never touches listItems; the
		 * merge happens on the main thread in onPostExecute.
		 */
		List<Item> tempListItems = new ArrayList<Item>();
		private ProgressDialog pDialog;
		private Context context;

		public GetUpdateTask(Activity activity) {
			this.context = activity;
			pDialog = new ProgressDialog(context);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected Void doInBackground(String... args) {

			Log.e(TAG, "Inside GetUpdateTask");

			// With no network no items are built, and onPostExecute shows the notice instead.
			if (Helper.isNetworkConnected(context)) {

				try {
					if (originalResponse != null) {

						// Match Details
						JSONObject jsubobject = Helper.getSafeObjectFromJson(
								originalResponse, "match");
						String M_id = Helper.getSafeStringObjectFromJson(
								jsubobject, "id");
						String M_title = Helper.getSafeStringObjectFromJson(
								jsubobject, "title");
						// Kept for the navigation log call after the list is updated.
						matchTitle = M_title;
						String M_betfaire_event_id = Helper
								.getSafeStringObjectFromJson(jsubobject,
										"betfair_event_id");
						String M_play_status = Helper
								.getSafeStringObjectFromJson(jsubobject,
										"play_status");
						String M_team1 = Helper.getSafeStringObjectFromJson(
								jsubobject, "team1");
						String M_team2 = Helper.getSafeStringObjectFromJson(
								jsubobject, "team2");
						String M_start_time = Helper
								.getSafeStringObjectFromJson(jsubobject,
										"start_time");
						String M_sequense_string = Helper
								.getSafeStringObjectFromJson(jsubobject,
										"sequence_string");
						String M_venue = Helper.getSafeStringObjectFromJson(
								jsubobject, "venue");
						String event_type = Helper
								.getSafeStringObjectFromJson(jsubobject,
										"event_type");

						// Header map of match fields; the cricket keys (bat/bowl team) and
						// football keys (goals, half, minutes) are both filled, whichever sport it
						// is.
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("match_id", M_id);
						map.put("title", M_title);
						map.put("betfair_event_id", M_betfaire_event_id);
						map.put("play_status", M_play_status);
						map.put("team1", M_team1);
						map.put("team2", M_team2);
						map.put("start_time", M_start_time);
						map.put("sequence_string", M_sequense_string);
						map.put("venue", M_venue);
						map.put("event_type", event_type);

						// score
						JSONObject jsubobject_score = Helper
								.getSafeObjectFromJson(jsubobject, "score");
						String M_batteam_name = Helper
								.getSafeStringObjectFromJson(jsubobject_score,
										"batteamname");
						String M_batteam_desc = Helper
								.getSafeStringObjectFromJson(jsubobject_score,
										"batteamdesc");
						String M_bwlteam_name = Helper
								.getSafeStringObjectFromJson(jsubobject_score,
										"bwlteamname");
						String M_bwlteam_desc = Helper
								.getSafeStringObjectFromJson(jsubobject_score,
										"bwlteamdesc");

						String m_football_team1_name = Helper
								.getSafeStringObjectFromJson(jsubobject_score,
										"team1");
						String m_football_team2_name = Helper
								.getSafeStringObjectFromJson(jsubobject_score,
										"team2");
						String m_football_team1_goal = Helper
								.getSafeStringObjectFromJson(jsubobject_score,
										"team1_goals");
						String m_football_team2_goal = Helper
								.getSafeStringObjectFromJson(jsubobject_score,
										"team2_goals");
						String m_football_half_status = Helper
								.getSafeStringObjectFromJson(jsubobject_score,
										"half");
						String m_football_minutes = Helper
								.getSafeStringObjectFromJson(jsubobject_score,
										"minutes");

						String M_score_status = Helper
								.getSafeStringObjectFromJson(jsubobject_score,
										"status");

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

						// tournament

						JSONObject jsubobject_tournament = Helper
								.getSafeObjectFromJson(jsubobject, "tournament");
						String M_tournament_title = Helper
								.getSafeStringObjectFromJson(
										jsubobject_tournament, "title");

						map.put("tournament_name", M_tournament_title);

						// A header is built only for a refresh, a score update, or the first load;
						// load-more pages add entries only.
						if (refreshflag || scoreflag || dialogShow)
							tempListItems.add(new LiveCommentryListItemMatchHeader(
									map));

						JSONArray jsonArray = Helper.getSafeArrayFromJson(
								originalResponse, "commentaries");

						if (jsonArray != null) {
							// size is the count of this page's entries, which onPostExecute uses
							// to decide on load-more.
							size = jsonArray.length();
							for (int i = 0; i < size; i++) {
								JSONObject jsonobject = jsonArray
										.getJSONObject(i);

								JSONObject jobject = Helper
										.getSafeObjectFromJson(jsonobject,
												"commentary");

								HashMap<String, String> map1 = new HashMap<String, String>();
								String M_commentry_id = "", M_commentry_comment = "", M_commentry_provider_uid = "", M_commentry_provider = "", M_commentry_ballnumber = "", commentaryEvent = "";

								M_commentry_id = Helper
										.getSafeStringObjectFromJson(jobject,
												"id");
								M_commentry_comment = Helper
										.getSafeStringObjectFromJson(jobject,
												"comment");
								M_commentry_provider_uid = Helper
										.getSafeStringObjectFromJson(jobject,
												"provider_uid");
								M_commentry_provider = Helper
										.getSafeStringObjectFromJson(jobject,
												"provider");
								commentaryEvent = Helper
										.getSafeStringObjectFromJson(jobject,
												"event");

								// Overwritten on each pass, so it ends holding the last entry's
								// id, which onLoadMore sends as last_id.
								commentry_id = Integer
										.parseInt(M_commentry_id);

								M_commentry_comment = M_commentry_comment
										.replace("<b>", "");
								M_commentry_comment = M_commentry_comment
										.replace("</b>", "");

								String compareBall = "";

								if (!ZalmeTorApplication.mPrefs.getString("event_type", "")
										.equals("")) {
									if (ZalmeTorApplication.mPrefs.getString("event_type", "")
											.equals("football")) {
										M_commentry_ballnumber = String
												.valueOf((int) Helper
														.getSafeDoubleObjectFromJson(
																jobject,
																"ball_number"))
												+ "'";
										compareBall = "0'";
									} else if (ZalmeTorApplication.mPrefs.getString("event_type",
											"").equals("cricket")) {
										M_commentry_ballnumber = Helper
												.getSafeStringObjectFromJson(
														jobject, "ball_number");
										compareBall = "0.0";
									}
								}

								map1.put("id", M_commentry_id);
								map1.put("comment", M_commentry_comment);
								map1.put("provider_uid", M_commentry_provider_uid);
								map1.put("provider", M_commentry_provider);
								map1.put("ball_number", M_commentry_ballnumber);
								map1.put("event", commentaryEvent);

								// Same ball-or-plain rule as the push receiver: ball-style only
								// for a non-empty, non-zero ball number.
								if ((!M_commentry_ballnumber
										.equalsIgnoreCase(compareBall))
										&& (!M_commentry_ballnumber.equals(""))) {
									tempListItems.add(new LiveCommentryListItemBall(
											map1));
								} else {
									tempListItems.add(new LiveCommentryListItem(
											map1));
								}

							}
						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			Log.e("msg", "Inside on PostExcecute()");

			// Cleared before the check below, so from here on only refreshflag decides whether the
			// list is emptied.
			dialogShow = Boolean.FALSE;
			// Set Adapter and listView content
			if (Helper.isNetworkConnected(context)) {
				// Example: a page of 20 entries turns load-more on, and a page of 19 turns it off.
				if (size >= 20)
					mList_live_commentry.setPullLoadEnable(true);
				else
					mList_live_commentry.setPullLoadEnable(false);

				// The first visible row and its pixel offset are saved so setSelectionFromTop can
				// keep the scroll position after the list changes.
				int index = mList_live_commentry.getFirstVisiblePosition();
				View v = mList_live_commentry.getChildAt(0);
				int top = (v == null) ? 0 : v.getTop();
				// A refresh replaces the whole list with this parse, header included.
				if (refreshflag || dialogShow) {
					listItems.clear();
					refreshflag = Boolean.FALSE;
				}

				for (int i = 0; i < tempListItems.size(); i++) {

					// on a score update only the match header is replaced
					if (scoreflag && (i == 0) && !listItems.isEmpty()) {
						listItems.remove(0);
						listItems.add(0, tempListItems.get(i));
						scoreflag = Boolean.FALSE;
						break;

					} else
						listItems.add(tempListItems.get(i));
				}

				// The adapter is built once over listItems; later runs change that same list and
				// only notify.
				if (customadapter == null) {
					customadapter = new LiveCommentryCustomadapter(
							getApplicationContext(), inflater, listItems);
					mList_live_commentry.setAdapter(customadapter);
				}

				// Restores the saved scroll position before the redraw.
				mList_live_commentry.setSelectionFromTop(index, top);
				customadapter.notifyDataSetChanged();
			} else {
				// Reached when the network is down, and then the list is left as it was.
				Helper.noConnection(context);
			}

			/********************* Update User Action Log Start ***********************/

			setNavigationManagerDetails(activityName, "cricket", matchTitle,
					"Live Commentary", null, event_type, match_id);

			/********************* Update User Action Log End ***********************/

			onLoad();

		}

	}

}
