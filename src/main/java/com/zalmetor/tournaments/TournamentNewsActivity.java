/*
 * Shows the news articles for one tournament in a pull-to-refresh list, with the tournament as a
 * header row and an ad banner below. The tournament id comes from shared preferences and forms the
 * articles URL. onCreate, onRefresh and onLoadMore each run a GetUpdateTask on that URL. The task
 * parses the JSON into a temporary item list off the main thread, then on the main thread merges
 * it into listItems, which the adapter shares. A refresh replaces the list, while a load-more
 * keeps earlier articles and appends the new ones; the paging fields and the two flags carry state
 * between the list callbacks and the task.
 */
package com.zalmetor.tournaments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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
import com.zalmetor.matchmarket.MatchNewsListItem;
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

public class TournamentNewsActivity extends TournamentMarketHomeActivity implements XListView.IXListViewListener {
	String TAG = "TournamentNewsActivity";
	TournamentNewsCustomadapter customadapter;
	LinearLayout matchNewsListLinearLayout, matchNewsNotFoundLinearLayout;
	FrameLayout matchNewParentFrameLayout;
	private XListView mList_tournamntnews;
	String tournamnt_id;

	LayoutInflater inflater;
	/**
	 * Set by onRefresh when online; while it is set, onPostExecute clears listItems even if
	 * loaderflag is also set, and it resets both flags on that path.
	 */
	boolean refreshflag = false;
	/**
	 * Set by onLoadMore when online; while it is set without refreshflag, onPostExecute keeps the
	 * current items, swaps in the new header, appends the new articles and then clears it.
	 */
	boolean loaderflag = false;
	static JSONObject originalResponse;
	String tournamnt_news_url;
	/**
	 * Written by the background task from each response's total, total_pages and page_num;
	 * current_page_no equal to total_pages means the last page is loaded and turns load-more off.
	 */
	int total, total_pages, current_page_no;
	/**
	 * Stays true only until a task dismisses a showing dialog, so only the opening load shows the
	 * progress dialog.
	 */
	boolean dialogShow = true;

	// Admob
	private AdView mAdView;
	private LinearLayout linadview;
	// end Admob

	List<Item> listItems = new ArrayList<Item>();
	/**
	 * Article count of the last parsed response, set in doInBackground and used there as the loop
	 * bound.
	 */
	int size = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The inherited content frame is emptied and filled with the news layout, so this list
		// becomes the screen body.
		FrameLayout content = (FrameLayout) findViewById(R.id.content_frame);
		content.removeAllViewsInLayout();
		View v = getLayoutInflater().inflate(R.layout.match_news_main_layout, content, false);
		content.addView(v);

		if (getIntent() != null) {
			try {
				Bundle params = getIntent().getExtras();
				// The title extra is optional; without extras the title is left as it was.
				if (params != null) {
					actionbar_title = getIntent().getExtras().getString("selected_title");
					setTitle(actionbar_title);
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
			}

		}

		if (ZalmeTorApplication.mPrefs.contains("tournament_id")) {
		}
		Log.e("SharedPreferences", "Get SharedPreferences");
		// This stored id decides which tournament's articles are fetched; it is read once here and
		// reused by onRefresh and onLoadMore.
		tournament_id = ZalmeTorApplication.mPrefs.getString("tournament_id", "");

		// Linear layout for Match News list
		matchNewsListLinearLayout = (LinearLayout) findViewById(R.id.lin_matchnews_main_layout);

		// Linear layout for No Match News Found list
		matchNewsNotFoundLinearLayout = (LinearLayout) findViewById(R.id.lin_matchnews_not_found_screen);

		matchNewParentFrameLayout = (FrameLayout) findViewById(R.id.match_news_frameLayout);

		// First-page URL with no page parameter; onRefresh rebuilds it the same way and onLoadMore
		// appends a page number.
		tournament_url = "http://sportsnews.example/api/v1/articles.json?tournament_id=" + tournament_id;
		Log.e(TAG, "" + tournament_url);

		mList_tournamntnews = (XListView) findViewById(R.id.xListView_match_news);
		// Load-more starts off and is turned on by onPostExecute only when the response shows more
		// pages.
		mList_tournamntnews.setPullLoadEnable(false);
		mList_tournamntnews.setPullRefreshEnable(true);
		mList_tournamntnews.setXListViewListener(this);

		mList_tournamntnews.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				try {
					if (listItems.size() > 0) {
						Log.e("NewsListActivity", "-- Article ID Position  -- " + position);

						// The list header takes position 0
						int itemPosition = position - 1;
						// Position 1 maps to listItems index 0, the tournament header item, which
						// the instanceof check lets through without opening anything; later
						// positions open their article by the article_id in the item's map.
						if (itemPosition >= 0) {
							Item items = listItems.get(itemPosition);
							if (items instanceof MatchNewsListItem) {

								MatchNewsListItem item = (MatchNewsListItem) items;

								String articleId = item.map.get("article_id");

								Intent intent = new Intent(TournamentNewsActivity.this, ArticleDetailActivity.class);

								intent.putExtra("articleId", articleId);

								TournamentNewsActivity.this.startActivity(intent);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		inflater = (LayoutInflater) getApplicationContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

		// Initial load of the first page; the progress dialog shows here because dialogShow is
		// still true.
		new GetUpdateTask(TournamentNewsActivity.this).execute(tournament_url);

		// Admob
		linadview = (LinearLayout) findViewById(R.id.lin_adview_matchnews);
		 mAdView = (AdView) findViewById(R.id.adViewmatchnews);
		 mAdView.setAdListener(new ZalmeTorAdListener(context, linadview));
		 AdRequest adRequest = new AdRequest.Builder().build();
		 mAdView.loadAd(adRequest);
		// end Admob
		setNavigationManagerDetails(activityName, "cricket", null, null, null, null, null);
	}

	/**
	 * Called at the end of every onPostExecute to stop both the refresh and load-more indicators,
	 * whether or not data was fetched.
	 */
	private void onLoad() {
		mList_tournamntnews.stopRefresh();
		mList_tournamntnews.stopLoadMore();
		mList_tournamntnews.setRefreshTime("");
	}

	@Override
	public void onRefresh() {
		// Offline, the flag and URL stay unchanged; the task then skips the fetch and
		// onPostExecute reports no connection.
		if (Helper.isNetworkConnected(context)) {
			refreshflag = true;
			tournament_url = "http://sportsnews.example/api/v1/articles.json?tournament_id=" + tournament_id;
		}
		new GetUpdateTask(TournamentNewsActivity.this).execute(tournament_url);
	}

	@Override
	public void onLoadMore() {
		// Example: after page 2 of 5, the request below asks for page 3; once current_page_no
		// reaches total_pages, load-more is switched off instead.
		if (total_pages != current_page_no) {
			if (Helper.isNetworkConnected(context)) {
				loaderflag = true;
				// The next page is requested only when a connection is present. Offline, the previous URL
				// is re-run, but doInBackground skips the fetch. current_page_no moves only with page_num.
				tournament_url = "http://sportsnews.example/api/v1/articles.json?tournament_id=" + tournament_id + "&page=" + (current_page_no + 1);
				Log.e(TAG, "" + tournament_url);
			}
			new GetUpdateTask(TournamentNewsActivity.this).execute(tournament_url);
		} else {
			mList_tournamntnews.setPullLoadEnable(false);
		}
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
		// On return to this screen the title is set to fixed text, not to the extra read in
		// onCreate.
		setTitle("News");
	}

	/**
	 * Fetches one page in the background, builds a header item and article items into its own
	 * tempListItems, then merges them into listItems on the main thread. A new task is created for
	 * every load.
	 */
	private class GetUpdateTask extends AsyncTask<String, Void, Void> {

		private Context context;

		List<Item> tempListItems = new ArrayList<Item>();
		private ProgressDialog pDialog;
		/**
		 * Becomes true when the response holds at least one article; onPostExecute uses it to show
		 * or hide the not-found panel.
		 */
		boolean isArticlesAdded = false;

		public GetUpdateTask(Activity activity) {
			this.context = activity;
			// A dialog is made for every task but shown only while dialogShow is true.
			pDialog = new ProgressDialog(context);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Show Progressbar
			if (dialogShow) {
				pDialog.setMessage("Loading...");
				pDialog.show();
			}

		}

		@Override
		protected Void doInBackground(String... args) {
			Log.e(TAG, "Inside GetUpdateTask");
			// Offline, nothing is fetched and the shared paging fields keep their old values.
			if (Helper.isNetworkConnected(context)) {

				try {
					JSONparser jParser = new JSONparser();
					originalResponse = jParser.getJSONFromUrl(args[0]);

					// These writes to the activity's fields happen on the background thread;
					// onPostExecute and onLoadMore read them afterwards.
					total = originalResponse.getInt("total");
					total_pages = originalResponse.getInt("total_pages");
					current_page_no = originalResponse.getInt("page_num");

					Log.e(TAG, originalResponse.toString());

					// Tournament Object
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

					// The header item is added before any article, which the merge in
					// onPostExecute relies on when it replaces index 0.
					tempListItems.add(new TournamentMarketHeaderListItem(map));

					// Articles Object
					JSONArray jsonArray = originalResponse.getJSONArray("articles");

					size = jsonArray.length();
					for (int i = 0; i < size; i++) {
						isArticlesAdded = true;
						JSONObject jsonobject = jsonArray.getJSONObject(i);

						// Each array entry wraps its fields in an article object.
						JSONObject jobject = Helper.getSafeObjectFromJson(jsonobject, "article");
						HashMap<String, String> map1 = new HashMap<String, String>();

						String M_article_id = Helper.getSafeStringObjectFromJson(jobject, "id");
						String M_article_title = Helper.getSafeStringObjectFromJson(jobject, "title");
						String M_article_publish_date = Helper.getSafeStringObjectFromJson(jobject, "publish_date");
						String M_article_thumb = Helper.getSafeStringObjectFromJson(jobject, "thumb");

						// A non-empty date is read as UTC in ISO form with a trailing Z and
						// rewritten in the device time zone as day, short month name and year; an
						// empty date is stored unchanged.
						if (!M_article_publish_date.equals("")) {

							SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
							inputFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
							Date parsedDate = inputFormat.parse(M_article_publish_date);
							Log.i("ConvertDateToUTC ", "Parsed Date " + parsedDate);

							SimpleDateFormat outputFmt = new SimpleDateFormat("dd MMM, yyyy ");
							outputFmt.setTimeZone(TimeZone.getDefault());
							Log.i("ConvertDateToUTC ", "Date " + outputFmt.format(parsedDate));
							String formattedDateInString = outputFmt.format(parsedDate);
							map1.put("publish_date", formattedDateInString);

						} else {
							map1.put("publish_date", M_article_publish_date);

						}

						map1.put("article_id", M_article_id);
						map1.put("title", M_article_title);
						map1.put("thumb", M_article_thumb);

						tempListItems.add(new MatchNewsListItem(map1, context));
					}

				} catch (JSONException e) {
					// A JSON or date failure stops the loop, but items already added stay in
					// tempListItems; a bad date in the third article leaves the header and two
					// articles to merge.
					e.printStackTrace();
				} catch (ParseException e) {
					e.printStackTrace();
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
				// Cleared only after a dialog was actually shown, so later tasks run without one.
				dialogShow = false;
			}

			if (Helper.isNetworkConnected(context)) {

				if (total_pages != current_page_no) {
					mList_tournamntnews.setPullLoadEnable(true);
				} else {
					mList_tournamntnews.setPullLoadEnable(false);
				}

				// The scroll position is saved before the list changes and restored with
				// setSelectionFromTop, so a load-more does not jump back to the top.
				int index = mList_tournamntnews.getFirstVisiblePosition();
				View v = mList_tournamntnews.getChildAt(0);
				int top = (v == null) ? 0 : v.getTop();

				// Only a pure load-more keeps the existing items; the first load, a refresh, or
				// both flags set together clear the list and reset both flags.
				if (loaderflag == true && refreshflag == false) {
					// Do nothing
				} else {

					listItems.clear();
					refreshflag = false;
					loaderflag = false;
				}

				for (int i = 0; i < tempListItems.size(); i++) {
					// Example: with [header, a1..a10] shown and page 2 returning [header2,
					// a11..a20], the result is [header2, a1..a20].
					if (loaderflag == true && i == 0) {
						// Replace the existing header with the newly loaded one
						listItems.remove(0);
						listItems.add(0, tempListItems.get(i));
						loaderflag = false;
					} else {
						listItems.add(tempListItems.get(i));
					}
				}

				// The adapter is built once around listItems itself, so later merges need only
				// notifyDataSetChanged.
				if (customadapter == null) {

					customadapter = new TournamentNewsCustomadapter(context, inflater, listItems);
					mList_tournamntnews.setAdapter(customadapter);
				}

				if (listItems.size() > 0) {

					matchNewsListLinearLayout.setVisibility(View.VISIBLE);
					// The not-found panel reflects only this response, so a later page with no
					// articles shows it over the earlier articles still in the list.
					if (isArticlesAdded) {
						matchNewsNotFoundLinearLayout.setVisibility(View.GONE);
					} else {
						mList_tournamntnews.setPullLoadEnable(false);
						mList_tournamntnews.setFooterDividersEnabled(false);
						matchNewsNotFoundLinearLayout.setVisibility(View.VISIBLE);
					}
					mList_tournamntnews.setSelectionFromTop(index, top);
					customadapter.notifyDataSetChanged();
				} else {
					mList_tournamntnews.setPullLoadEnable(false);
					mList_tournamntnews.setFooterDividersEnabled(false);
					if (isArticlesAdded) {
						matchNewsNotFoundLinearLayout.setVisibility(View.GONE);
					} else {
						matchNewsNotFoundLinearLayout.setVisibility(View.VISIBLE);
					}

				}

			} else {
				Helper.noConnection(context);

			}

			onLoad();
		}
	}

}
