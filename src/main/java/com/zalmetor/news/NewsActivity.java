/*
 * Shows a paged list of news articles with pull-to-refresh and load-more; tapping a row opens
 * ArticleDetailActivity with that article's id. onCreate swaps this screen's layout into the
 * parent content frame, wires the XListView and starts GetUpdateTask for the first page. onRefresh
 * refetches the first page and onLoadMore requests the next one. Each task parses the JSON into a
 * private list off the UI thread, then on the UI thread copies the paging counters into the
 * activity fields, clears the list on refresh, appends the new items and keeps the scroll
 * position. Two broadcast receivers registered in onCreate are unregistered in onDestroy, and Back
 * returns to the dashboard.
 */
package com.zalmetor.news;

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
import com.zalmetor.DashBoardActivity;
import com.zalmetor.Item;
import com.zalmetor.JSONparser;
import com.zalmetor.ZalmeTorAdListener;
import com.zalmetor.R;
import com.zalmetor.helper.Helper;
import com.zalmetor.matchmarket.MatchNewsListItem;
import com.zalmetor.tournaments.TournamentNewsCustomadapter;
import com.zalmetor.view.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsActivity extends DashBoardActivity implements XListView.IXListViewListener {
	String TAG="NewsActivity";
	private XListView mList_news;
	/**
	 * refreshflag is set by onRefresh and consumed by the next GetUpdateTask constructor;
	 * dialogShow starts true and turns false after the first dialog is dismissed, so only the
	 * first load shows a progress dialog.
	 */
	boolean refreshflag = false, loaderflag = false, dialogShow = true;
	LayoutInflater inflater;
	private Context context;
	/**
	 * Paging state copied from the last non-null response in onPostExecute; onLoadMore compares
	 * total_pages with current_page_no.
	 */
	int current_page_no, total_pages, total, arraylength;
	TournamentNewsCustomadapter customadapter;
	/**
	 * Backing list handed to the adapter by reference; it is changed only in onPostExecute, on the
	 * UI thread.
	 */
	List<Item> listItems = new ArrayList<Item>();// /customadaptor_data
	String news_url;
	LinearLayout lin_matchnews_view;
	LinearLayout lin_matchnews_notfound_screen;
	private AdView mAdView;
	private LinearLayout linadview;

	// ---------------------------------------------------------------------------------------------------------------------------------------------

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// ------------ Frame Layout of super class -----------
		FrameLayout frameLayout = (FrameLayout) findViewById(R.id.content_frame);
		// Clears whatever the parent activity had placed in the frame before this screen's layout
		// is added.
		frameLayout.removeAllViewsInLayout();

		// ----------------------
		// ------------ Inflating child layout & add in parent fram e layout
		View v = getLayoutInflater().inflate(R.layout.match_news_main_layout,
				frameLayout, false);
		// Inflated with attachToRoot false, so it is attached here explicitly.
		frameLayout.addView(v);

		// ------------------------------------------
		if (getIntent() != null) {
			try {
				Bundle params = getIntent().getExtras();
				if (params != null) {
					// The extra "selected_title" becomes the action-bar title; onRestart later
					// replaces it with "News".
					actionbar_title = getIntent().getExtras().getString(
							"selected_title");
					setTitle(actionbar_title);
				}

			} catch (NullPointerException nullPointerException) {
				nullPointerException.printStackTrace();
			}
		}
		lin_matchnews_view = (LinearLayout) findViewById(R.id.lin_matchnews_main_layout);
		lin_matchnews_notfound_screen = (LinearLayout) findViewById(R.id.lin_matchnews_not_found_screen);

		news_url = "http://newsfeed.example/api/v1/articles.json";
		Log.e(TAG, "" + news_url);

		// ---------------------------Listview set up-------------------------------
		mList_news = (XListView) findViewById(R.id.xListView_match_news);
		// Load-more stays off until a response shows more pages than the current one.
		mList_news.setPullLoadEnable(false);
		mList_news.setPullRefreshEnable(true);
		mList_news.setXListViewListener(this);
		// ------------------------------------------------------------------------------
		
		//---------------------This is for ListItem childs OnClick Events ------------------
		mList_news.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				try{
					if(listItems.size() > 0){   
						Log.e("NewsListActivity", "-- Article ID Position  -- " + position);
						// The list reports positions one higher than the item index, so position 1
						// opens listItems[0] and position 0 opens nothing.
						final int itemPosition = position - 1;
						if(itemPosition >= 0){						
							final Item items = listItems.get(itemPosition);
							// Only MatchNewsListItem rows open an article; the id comes from the
							// "article_id" key that GetUpdateTask stores.
							if (items instanceof MatchNewsListItem) {
								MatchNewsListItem item = (MatchNewsListItem) items;
								final String articleId = item.map.get("article_id");
								Intent intent = new Intent(NewsActivity.this, ArticleDetailActivity.class);
								intent.putExtra("articleId", articleId);
								startActivity(intent);
							}
						}
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});
		// --------- IntentFilter & Reciever to handle session -------------------
		inflater = (LayoutInflater) getApplicationContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		// Fetches the first page; the URL has no page parameter, so the server's page_num decides
		// current_page_no.
		new GetUpdateTask(NewsActivity.this).execute(news_url);
		IntentFilter authentication_filter = new IntentFilter(
				"Action_Login");
		IntentFilter unauthentication_filter = new IntentFilter(
				"Action_Logout");
		// Registered here and unregistered in onDestroy, so the two calls must stay paired.
		registerReceiver(unauthentication, unauthentication_filter);
		registerReceiver(authentication, authentication_filter);

		// --------------- AdView --------------------------
		linadview = (LinearLayout) findViewById(R.id.lin_adview_matchnews);
		mAdView = (AdView) findViewById(R.id.adViewmatchnews);
		mAdView.setAdListener(new ZalmeTorAdListener(context, linadview));
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		// --------- allow sharing details to navigation layer -----------
		setNavigationManagerDetails(activityName, "cricket", "News activity",
				null, null, null, null);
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

	/*
	 * Call for refreshing & loading & setting time with Refresh
	 */

	private void onLoad() {
		// Called at the end of every task, so the pull header and load-more footer always leave
		// their loading state, whatever the outcome.
		mList_news.stopRefresh();
		mList_news.stopLoadMore();
		mList_news.setRefreshTime("");
	}

	/*
	 * Call for refreshing the up scrolled contents
	 */

	@Override
	public void onRefresh() {
		// The flag is captured and reset by the GetUpdateTask constructor below, so only this task
		// clears the list.
		refreshflag = true;
		news_url = "http://newsfeed.example/api/v1/articles.json";
		new GetUpdateTask(NewsActivity.this).execute(news_url);
	}

	/*
	 * Calling for loading more results of pagination wise down scroll event
	 */

	@Override
	public void onLoadMore() {
		// With total_pages 3 and current_page_no 1 this requests page 2; at page 3 it only
		// disables the footer. current_page_no is raised before the fetch, and onPostExecute later
		// overwrites it with the server's page_num.
		if (total_pages != current_page_no) {
			loaderflag = true;
			current_page_no = current_page_no + 1;

			news_url = "http://newsfeed.example/api/v1/articles.json" + "?page="
					+ current_page_no;
			Log.e(TAG, "" + news_url);
			new GetUpdateTask(NewsActivity.this).execute(news_url);
		} else {
			mList_news.setPullLoadEnable(false);
		}
	}

	private class GetUpdateTask extends AsyncTask<String, Void, Void> {
		JSONObject originalresponse;
		int taskTotal, taskTotalPages, taskPageNo, taskArrayLength;
		boolean taskRefresh;
		/**
		 * Built off the UI thread and merged into listItems only in onPostExecute, so the
		 * adapter's list is never touched in the background.
		 */
		List<Item> tempListItems = new ArrayList<Item>();
		private ProgressDialog pDialog;
		private Context context;

		public GetUpdateTask(Activity activity) {
			this.context = activity;
			// Snapshot then reset, so a later load-more task does not inherit the refresh.
			taskRefresh = refreshflag;
			refreshflag = false;
			pDialog = new ProgressDialog(context);
		}

		// ---------------- Loading list news items workload ----------------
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
			// When offline nothing is fetched, originalresponse stays null and onPostExecute shows
			// the no-connection message.
			if (Helper.isNetworkConnected(context)) {
				try {
					JSONparser jParser = new JSONparser();
					originalresponse = jParser.getJSONFromUrl(args[0]);
					if (originalresponse != null) {

						// A missing key throws JSONException, caught below; originalresponse is
						// already set by then, so onPostExecute still copies the counters that
						// were read, and the unread ones stay 0.
						taskTotal = originalresponse.getInt("total");
						taskTotalPages = originalresponse.getInt("total_pages");
						taskPageNo = originalresponse.getInt("page_num");
						Log.e(TAG, originalresponse.toString());
						JSONArray jsonArray = originalresponse
								.getJSONArray("articles");
						taskArrayLength = jsonArray.length();

						for (int i = 0; i < taskArrayLength; i++) {
							JSONObject jsonobject = jsonArray.getJSONObject(i);

							JSONObject jobject = Helper
									.getSafeObjectFromJson(
											jsonobject, "article");
							HashMap<String, String> map_news = new HashMap<String, String>();
							String M_article_id = Helper
									.getSafeStringObjectFromJson(
											jobject, "id");
							String M_article_title = Helper
									.getSafeStringObjectFromJson(
											jobject, "title");
							String M_article_publish_date = Helper
									.getSafeStringObjectFromJson(
											jobject, "publish_date");
							String M_article_thumb = Helper
									.getSafeStringObjectFromJson(
											jobject, "thumb");

							// An empty date is stored as-is; if parsing fails, the inner catch
							// leaves the item without a "publish_date" key but still adds it.
							if (!M_article_publish_date.equals("")) {
								try {
									SimpleDateFormat inputFormat = new SimpleDateFormat(
											"yyyy-MM-dd'T'HH:mm:ss'Z'");
									inputFormat
											.setTimeZone(TimeZone
													.getTimeZone("UTC"));
									Date parsedDate = inputFormat
											.parse(M_article_publish_date);
									Log.i("ConvertDateToUTC ",
											"Parsed Date "
													+ parsedDate);

									SimpleDateFormat outputFmt = new SimpleDateFormat(
											"dd MMM, yyyy ");
									outputFmt.setTimeZone(TimeZone
											.getDefault());
									Log.i("ConvertDateToUTC ", "Date "
											+ outputFmt.format(parsedDate));
									String formattedDateInString = outputFmt
											.format(parsedDate);
									map_news.put("publish_date",
											formattedDateInString);

								} catch (Exception e) {
									e.printStackTrace();
								}
							} else {
								map_news.put("publish_date",
										M_article_publish_date);
							}
							map_news.put("article_id", M_article_id);
							map_news.put("title", M_article_title);
							map_news.put("thumb", M_article_thumb);

							tempListItems
									.add(new MatchNewsListItem(
											map_news, context));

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
			if (pDialog.isShowing()) {
				// Clearing dialogShow here means every later refresh or page load runs without a
				// dialog.
				pDialog.dismiss();
				dialogShow = false;
			}
			// Counters change only on a non-null response, so a failed fetch keeps the previous
			// paging state.
			if (originalresponse != null) {
				total = taskTotal;
				total_pages = taskTotalPages;
				current_page_no = taskPageNo;
				arraylength = taskArrayLength;
			}

			if (Helper.isNetworkConnected(context)) {
				try {
					// A response with zero articles shows the not-found screen and leaves
					// listItems untouched, even on refresh.
					if (originalresponse != null && arraylength != 0) {
						lin_matchnews_view.setVisibility(View.VISIBLE);
						lin_matchnews_notfound_screen.setVisibility(View.GONE);
						// News Pagination loadmore
						if (total_pages != current_page_no)
							mList_news.setPullLoadEnable(true);
						else
							mList_news.setPullLoadEnable(false);
						// The first visible row and its pixel offset are captured before the list
						// changes and restored below, so appending a page does not jump the scroll
						// position.
						int index = mList_news.getFirstVisiblePosition();
						View v = mList_news.getChildAt(0);
						int top = (v == null) ? 0 : v.getTop();
						// A refresh replaces the list; load-more appends to it.
						if (taskRefresh) {
							listItems.clear();
							refreshflag = false;
						}

						for (int i = 0; i < tempListItems.size(); i++) {
							listItems.add(tempListItems.get(i));
						}
						// The adapter is created once over listItems; later changes reach it
						// through notifyDataSetChanged.
						if (customadapter == null) {
							customadapter = new TournamentNewsCustomadapter(context, inflater,listItems);

							mList_news.setAdapter(customadapter);
						}
						// setSelectionFromTop to prevent to list going to up
						// during loading of new data
						mList_news.setSelectionFromTop(index, top);
						customadapter.notifyDataSetChanged();
					} else {
						// ---------- when no news found ----------
						lin_matchnews_view.setVisibility(View.GONE);
						lin_matchnews_notfound_screen.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else {
				Helper.noConnection(context);
			}
			// Runs on every path, including offline and failed parses.
			onLoad();
		}
	}

	BroadcastReceiver unauthentication = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.e(TAG, "Logout successfully done!!");

		}
	};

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
	protected void onRestart() {
		super.onRestart();
		// Overrides the "selected_title" title set in onCreate whenever the activity comes back
		// from being stopped.
		setTitle("News");

	}

	@Override
	public void onBackPressed() {

		super.onBackPressed();
		Intent intent = new Intent(NewsActivity.this,
				DashBoardActivity.class);
		// super.onBackPressed finishes this screen first; the intent then brings up the dashboard
		// with CLEAR_TOP and the "Home" title.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("selected_title", "Home");
		startActivity(intent);

	}
}
