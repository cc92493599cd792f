/*
 * Shows the news articles for one match in a pull-to-refresh list whose first row is a match
 * header carrying the live score. A fetch task stores the server's JSON page in the shared static
 * originalResponse, and GetUpdateTask then parses that object into rows and merges them into
 * listItems; the first-load, refresh, load-more and score paths differ only in the flags they set
 * before it runs. Score pushes arrive as broadcasts while the activity is started, are written
 * into originalResponse by SetUpdateTask, and are shown by replacing only the header row. The
 * tasks are started with execute(), so their background steps run one after another and each parse
 * sees the fetch queued before it.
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
import android.widget.AdapterView;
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
import com.zalmetor.news.ArticleDetailActivity;
import com.zalmetor.view.XListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MatchNewsActivity extends MatchMarketHomeActivity implements
		XListView.IXListViewListener {
	/**
	 * Rebuilt before each fetch and read by the fetch task on its background thread, so it must be
	 * assigned before that task is executed.
	 */
	String match_news_url;
	private XListView mList_matchnews;
	String TAG = "MatchNewsActivity";
	/**
	 * scoreflag, refreshflag and loaderflag are set by the score, refresh and load-more paths and
	 * are read and reset in GetUpdateTask.onPostExecute to choose how new rows are merged.
	 */
	boolean scoreflag = false;
	boolean refreshflag = false;
	boolean loaderflag = false;
	/**
	 * Starts true and is cleared when the first progress dialog is dismissed or a score update
	 * runs; nothing sets it back, so only the first load shows the Loading dialog.
	 */
	boolean dialogShow = true;
	/**
	 * Static, so it is shared by every instance of this activity; each fetch overwrites it with
	 * the latest page, and score pushes edit its match object in place.
	 */
	static JSONObject originalResponse;
	List<Item> listItems = new ArrayList<Item>();
	MatchNewsCustomadapter customadapter;
	LayoutInflater inflater;
	IntentFilter filter;
	/**
	 * Copied from the latest response by GetUpdateTask; onLoadMore also bumps current_page_no
	 * before the next page's response resets it.
	 */
	int total, total_pages, current_page_no;
	int size = 0;
	LinearLayout matchNewsListLinearLayout, matchNewsNotFoundLinearLayout;
	FrameLayout matchNewParentFrameLayout;
	String match_id;
	private AdView mAdView;
	private LinearLayout linadview;
	private String matchTitle;
	/**
	 * Each broadcast goes to the default serial executor, so score updates run in turn with the
	 * fetch and parse tasks.
	 */
	BroadcastReceiver scoreReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The message travels as a JSON string in the PubnubMsg extra; a non-score message or
			// one for another match leaves the list unchanged.
			String jsondata = intent.getStringExtra("PubnubMsg");
			Log.e("Broadcast Receiver Called", "" + jsondata);
			SetUpdateTask setuptask = new SetUpdateTask(MatchNewsActivity.this);
			setuptask.execute(jsondata);

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The screen's layout is inflated into the parent's content_frame, which is emptied first
		// so only this view sits there.
		FrameLayout content = (FrameLayout) findViewById(R.id.content_frame);
		content.removeAllViewsInLayout();
		View v = getLayoutInflater().inflate(R.layout.match_news_main_layout,
				content, false);
		content.addView(v);

		if (getIntent() != null) {
			try {
				Bundle params = getIntent().getExtras();
				if (params != null) {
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
		Log.e("SharedPreferences", "Get SharedPreferences");
		// With no stored id the empty default yields a URL ending in match_id= with no value.
		match_id = ZalmeTorApplication.mPrefs.getString("match_id", "");

		matchNewsListLinearLayout = (LinearLayout) findViewById(R.id.lin_matchnews_main_layout);
		matchNewsNotFoundLinearLayout = (LinearLayout) findViewById(R.id.lin_matchnews_not_found_screen);
		matchNewParentFrameLayout = (FrameLayout) findViewById(R.id.match_news_frameLayout);

		match_news_url = "https://news.example/api/v1/articles.json?match_id=" + match_id;
		Log.e(TAG, "" + match_news_url);

		mList_matchnews = (XListView) findViewById(R.id.xListView_match_news);

		// Load-more stays off until GetUpdateTask learns from a response that further pages exist.
		mList_matchnews.setPullLoadEnable(false);
		mList_matchnews.setPullRefreshEnable(true);

		mList_matchnews.setXListViewListener(MatchNewsActivity.this);

		mList_matchnews
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						try {
							if (listItems.size() > 0) {
								Log.e("NewsListActivity",
										"-- Article ID Position  -- "
												+ position);
								// The click position is one above the listItems index; index 0 of
								// listItems is the match header, which the instanceof check skips,
								// so only article rows open ArticleDetailActivity.
								int itemPosition = position - 1;
								if (itemPosition >= 0) {
									Item items = listItems.get(itemPosition);
									if (items instanceof MatchNewsListItem) {
										MatchNewsListItem item = (MatchNewsListItem) items;
										String articleId = item.map
												.get("article_id");
										Intent intent = new Intent(
												MatchNewsActivity.this,
												ArticleDetailActivity.class);
										intent.putExtra("articleId", articleId);
										startActivity(intent);
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				});

		// Only this first load chains parsing from the fetch's onPostExecute; with no network
		// neither task runs and the list stays hidden.
		if (Helper.isNetworkConnected(context)) {
			new AsyncTask<String, Void, Boolean>() {

				@Override
				protected Boolean doInBackground(String... params) {
					Log.d(TAG, "########################################");
					JSONparser jParser = new JSONparser();
					originalResponse = jParser
							.getJSONFromUrl(match_news_url);
					return null;
				}

				@Override
				protected void onPostExecute(Boolean result) {
					super.onPostExecute(result);
					new GetUpdateTask(MatchNewsActivity.this).execute();

				}
			}.execute();
		} // End If Network

		// Created here so it exists before onStart registers the score receiver with it.
		filter = new IntentFilter("Action_Pubnub");
		inflater = (LayoutInflater) getApplicationContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);

		// Ad initialize
		linadview = (LinearLayout) findViewById(R.id.lin_adview_matchnews);
		mAdView = (AdView) findViewById(R.id.adViewmatchnews);
		mAdView.setAdListener(new ZalmeTorAdListener(context, linadview));
		mAdView.loadAd(new AdRequest.Builder().build());

	}

	/**
	 * Stops both the pull-to-refresh and load-more indicators; GetUpdateTask calls it at the end
	 * of every run, online or not.
	 */
	private void onLoad() {
		mList_matchnews.stopRefresh();
		mList_matchnews.stopLoadMore();
		mList_matchnews.setRefreshTime("");
	}

	@Override
	public void onRefresh() {
		if (Helper.isNetworkConnected(context)) {
			// Marks the next merge as a full replacement of the rows.
			refreshflag = true;
			match_news_url = "https://news.example/api/v1/articles.json?match_id=" + match_id;

			new AsyncTask<String, Void, Boolean>() {

				@Override
				protected Boolean doInBackground(String... params) {
					Log.d(TAG, "########################################");
					JSONparser jParser = new JSONparser();
					originalResponse = jParser
							.getJSONFromUrl(match_news_url);
					return null;
				}

				@Override
				protected void onPostExecute(Boolean result) {
					super.onPostExecute(result);
				}

			}.execute();
		}

		// Queued outside the network check so that offline the refresh indicator is still stopped
		// through onLoad; online, the serial executor runs its parse only after the fetch above
		// has stored the new response.
		new GetUpdateTask(MatchNewsActivity.this).execute();
	}

	@Override
	public void onLoadMore() {

		// Nothing happens on the last page. For example, with total_pages 3 and page 1 shown, the
		// next call requests page=2.
		if (total_pages != current_page_no) {
			if (Helper.isNetworkConnected(context)) {
				loaderflag = true;
				// Incremented before the fetch so the URL names the next page; GetUpdateTask later
				// resets it from the response's page_num.
				current_page_no++;
				match_news_url = "https://news.example/api/v1/articles.json?match_id=" + match_id + "&page="
						+ current_page_no;

				new AsyncTask<String, Void, Boolean>() {

					@Override
					protected Boolean doInBackground(String... params) {
						Log.d(TAG, "########################################");
						JSONparser jParser = new JSONparser();
						originalResponse = jParser
								.getJSONFromUrl(match_news_url);
						return null;
					}

					@Override
					protected void onPostExecute(Boolean result) {
						super.onPostExecute(result);

					}
				}.execute();
			}
			// Runs even offline so onLoad stops the load-more indicator; online it parses the page
			// fetched just above.
			new GetUpdateTask(MatchNewsActivity.this).execute();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Paired with the registration in onStart, so score broadcasts are handled only while the
		// activity is started.
		unregisterReceiver(scoreReceiver);
		EasyTracker.getInstance().activityStop(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		registerReceiver(scoreReceiver, filter);
		EasyTracker.getInstance().activityStart(this);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Replaces the title taken from the launch intent in onCreate.
		setTitle("Match News");
	}

	/**
	 * Applies a pushed score to originalResponse and, when it belongs to the shown match, asks
	 * GetUpdateTask for a header-only redraw.
	 */
	private class SetUpdateTask extends AsyncTask<String, Void, Void> {

		private Context context;
		private boolean matched = false;

		public SetUpdateTask(Activity activity) {
			this.context = activity;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(String... jsondata) {
			// Without a fetched response there is no match id to compare, so the push is dropped.
			if (originalResponse != null) {

				try {
					JSONObject jsonObject = new JSONObject(jsondata[0]);
					if (Helper.getSafeStringObjectFromJson(jsonObject, "type")
							.equalsIgnoreCase("score")) {
						if (jsonObject != null) {

							String push_match_id = Helper
									.getSafeStringObjectFromJson(jsonObject,
											"match_id");
							JSONObject json_push_score = Helper
									.getSafeObjectFromJson(jsonObject, "score");
							// Get Previous Score Match ID
							JSONObject jsubobject = Helper
									.getSafeObjectFromJson(originalResponse,
											"match");
							// Example: a push for match 42 against a response whose match id is 42
							// stores the new score; any other id leaves the response unchanged.
							String M_id = Helper.getSafeStringObjectFromJson(
									jsubobject, "id");
							Log.e("Compare match_id :", " " + M_id + ", "
									+ push_match_id);
							// Check Pubnub Push Score Match ID with Previous
							// Score match ID
							if (M_id.equals(push_match_id)) {
								// The edit lives in the shared static response, so it lasts until
								// the next fetch overwrites originalResponse.
								jsubobject.put("score", json_push_score);
								// Lets onPostExecute tell the next GetUpdateTask to swap only the
								// header row and to skip the article rows.
								matched = true;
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
			if (matched) {
				scoreflag = true;
				// Keeps the score redraw from showing the Loading dialog.
				dialogShow = false;
				new GetUpdateTask(MatchNewsActivity.this).execute();
			}
		}

	}

	/**
	 * Parses originalResponse on the background thread into a header row followed by one row per
	 * article in tempListItems, then merges them into listItems on the UI thread according to the
	 * flags.
	 */
	private class GetUpdateTask extends AsyncTask<String, Void, Void> {
		List<Item> tempListItems = new ArrayList<Item>();
		boolean isArticlesAdded = false;
		private Context context;
		/**
		 * Created for every run but shown only while dialogShow is true.
		 */
		private ProgressDialog pDialog;

		public GetUpdateTask(Activity activity) {
			this.context = activity;
			pDialog = new ProgressDialog(context);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (dialogShow) {
				pDialog.setMessage("Loading...");
				pDialog.show();
			}
		}

		@Override
		protected Void doInBackground(String... args) {
			Log.e(TAG, "Inside GetUpdateTask");
			// Offline, parsing is skipped and onPostExecute reports no connection instead.
			if (Helper.isNetworkConnected(context)) {
				try {
					if (originalResponse != null) {

						// A missing total, total_pages or page_num throws JSONException before any
						// row is built, leaving tempListItems empty.
						total = originalResponse.getInt("total");
						total_pages = originalResponse.getInt("total_pages");
						current_page_no = originalResponse.getInt("page_num");

						JSONObject jsubobject = Helper.getSafeObjectFromJson(
								originalResponse, "match");

						String M_id = Helper.getSafeStringObjectFromJson(
								jsubobject, "id");
						String M_title = Helper.getSafeStringObjectFromJson(
								jsubobject, "title");
						// Kept in a field for the setNavigationManagerDetails call at the end of
						// onPostExecute.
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

						/***
						 * map.put(), use for past all those strings in hashmap;
						 * here map has key and value pair
						 ***/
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

						// Cricket batting and bowling fields and football goal fields are all read
						// from the same score object whatever the event_type, and all go into the
						// header map.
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

						/**** Football Score ****/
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
						/***********************/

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

						JSONObject jsubobject_tournament = Helper
								.getSafeObjectFromJson(jsubobject, "tournament");
						String M_tournament_title = Helper
								.getSafeStringObjectFromJson(
										jsubobject_tournament, "title");

						map.put("tournament_name", M_tournament_title);

						// The header is the first row of tempListItems, which the load-more and
						// score merges rely on when they replace index 0.
						tempListItems.add(new MatchNewsListItemMatchHeader(map));

						/*** For Articles ***/
						JSONArray jsonArray = originalResponse
								.getJSONArray("articles");
						// An empty articles array leaves isArticlesAdded false, which later shows
						// the not-found layout.
						size = jsonArray.length();

						for (int i = 0; i < size; i++) {
							isArticlesAdded = true;

							JSONObject jsonobject = jsonArray.getJSONObject(i);
							JSONObject jobject = Helper.getSafeObjectFromJson(
									jsonobject, "article");

							HashMap<String, String> map1 = new HashMap<String, String>();

							String M_article_id = Helper
									.getSafeStringObjectFromJson(jobject, "id");
							String M_article_title = Helper
									.getSafeStringObjectFromJson(jobject,
											"title");

							String M_article_publish_date = Helper
									.getSafeStringObjectFromJson(jobject,
											"publish_date");

							String M_article_thumb = Helper
									.getSafeStringObjectFromJson(jobject,
											"thumb");

							// Dates are parsed as UTC in the literal-Z ISO form and shown as day,
							// short month and year in the device's time zone, so the shown day can
							// differ from the UTC day; a malformed date throws ParseException and
							// stops the loop, keeping only rows added before it.
							if (!M_article_publish_date.equals("")) {
								SimpleDateFormat inputFormat = new SimpleDateFormat(
										"yyyy-MM-dd'T'HH:mm:ss'Z'");

								inputFormat.setTimeZone(TimeZone
										.getTimeZone("UTC"));
								Date parsedDate = inputFormat
										.parse(M_article_publish_date);
								Log.i("ConvertDateToUTC ", "Parsed Date "
										+ parsedDate);
								SimpleDateFormat outputFmt = new SimpleDateFormat(
										"dd MMM, yyyy ");
								outputFmt.setTimeZone(TimeZone.getDefault());
								Log.i("ConvertDateToUTC ",
										"Date " + outputFmt.format(parsedDate));
								String formattedDateInString = outputFmt
										.format(parsedDate);
								map1.put("publish_date", formattedDateInString);
							} else {
								map1.put("publish_date", M_article_publish_date);
							}
							map1.put("article_id", M_article_id);
							map1.put("title", M_article_title);
							map1.put("thumb", M_article_thumb);
							tempListItems.add(new MatchNewsListItem(map1,
									context));

						}

					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				} catch (ParseException e1) {
					e1.printStackTrace();
				}

			}

			return null;

		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			Log.e("msg", "Inside on PostExcecute()");
			if (pDialog.isShowing()) {
				pDialog.dismiss();
				dialogShow = false;
			}

			if (Helper.isNetworkConnected(context)) {
				View v;
				int index, top;
				// Remember the scroll position to restore it after the update
				index = mList_matchnews.getFirstVisiblePosition();
				v = mList_matchnews.getChildAt(0);
				top = (v == null) ? 0 : v.getTop();

				// Example: total_pages 3 with page_num 1 enables pulling for more; page_num 3
				// disables it.
				if (total_pages != current_page_no) {
					mList_matchnews.setPullLoadEnable(true);
				} else {
					mList_matchnews.setPullLoadEnable(false);
				}

				// A first load or a refresh replaces every row. A load-more or a score update keeps
				// the rows already shown.
				if (!scoreflag && (refreshflag || !loaderflag)) {
					listItems.clear();
					refreshflag = false;
				}

				try {

					// On load-more the first new row, the fresh header, replaces the old header at
					// index 0 and the rest append after the rows already shown; otherwise every
					// row appends to the just-cleared list.
					if (!scoreflag) {
						for (int i = 0; i < tempListItems.size(); i++) {
							if (loaderflag && i == 0) {
								listItems.remove(0);
								listItems.add(0, tempListItems.get(i));
								loaderflag = false;
							} else {
								listItems.add(tempListItems.get(i));
							}
						}

					} else {
						// Only the header is swapped; if tempListItems is empty, get(0) throws and
						// the catch leaves listItems as it was.
						if (listItems.size() > 0) {
							listItems.remove(0);
							listItems.add(0, tempListItems.get(0));
						} else {
							listItems.add(0, tempListItems.get(0));
						}

						scoreflag = false;
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				// The adapter is built once over listItems; later runs change that same list in
				// place and notify the adapter below.
				if (customadapter == null) {
					customadapter = new MatchNewsCustomadapter(context,
							inflater, listItems);
					mList_matchnews.setAdapter(customadapter);
				}
				// When listItems holds only a header and no articles, the list stays visible with
				// the not-found layout shown and load-more turned off.
				if (listItems.size() > 0) {
					matchNewsListLinearLayout.setVisibility(View.VISIBLE);
					if (isArticlesAdded) {
						matchNewsNotFoundLinearLayout.setVisibility(View.GONE);
					} else {
						mList_matchnews.setPullLoadEnable(false);
						mList_matchnews.setFooterDividersEnabled(false);
						matchNewsNotFoundLinearLayout.setVisibility(View.VISIBLE);
					}

					// Restores the position saved above so appended pages or a new score do not
					// make the list jump.
					mList_matchnews.setSelectionFromTop(index, top);
					customadapter.notifyDataSetChanged();

				} else {
					mList_matchnews.setPullLoadEnable(false);
					mList_matchnews.setFooterDividersEnabled(false);
					if (isArticlesAdded) {
						matchNewsNotFoundLinearLayout.setVisibility(View.GONE);
					} else {
						matchNewsNotFoundLinearLayout
								.setVisibility(View.VISIBLE);
					}
				}

			} else {
				Helper.noConnection(context);
			}

			// Runs online or offline; without a fresh parse matchTitle keeps its earlier value.
			setNavigationManagerDetails(activityName, "cricket", null, null,
					null, matchTitle, match_id);
			onLoad();
		}
	}
}
