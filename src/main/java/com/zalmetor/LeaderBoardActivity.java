/*
 * Shows a paged leaderboard for the signed-in user. onCreate loads page 1, pull-to-refresh reloads
 * page 1, and pull-up loads the next page, each by starting a ProgressTask on a URL built from
 * stored preferences. The task parses one page off the UI thread into its own row list. Back on
 * the UI thread it either appends those rows to the shared listItems (clearing them first for a
 * refresh) or, on a JSON error, restores the paging counters it saved when it was made. Flags on
 * the activity carry the refresh, load-more and first-load state from the listener calls to the
 * next task.
 */
package com.zalmetor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.zalmetor.helper.Helper;
import com.zalmetor.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeaderBoardActivity extends BaseActivity implements XListView.IXListViewListener {
	String TAG = "LeaderBoardActivity";
	TextView txtusercoins, txtuserrank;
	Context context;
	private XListView mList_leaderbord;
	/**
	 * refreshflag tells the next task made to clear the rows first. dialogShow keeps the progress
	 * dialog to the first load only.
	 */
	boolean refreshflag = false, loaderflag = false, dialogShow = true;
	ProgressDialog loadingDialog; // the first load's dialog, once shown
	// this is use for pagination
	int total, current_page_no, total_pages;
	/**
	 * Rows shown by the list; the adapter keeps this same list, so adding or clearing rows here
	 * changes what it shows after notifyDataSetChanged.
	 */
	ArrayList<HashMap<String, String>> listItems = new ArrayList<HashMap<String, String>>();
	LeaderBoardCustomadapter customadapter;
	String leaderboard_url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("Leaderboard");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		setContentView(R.layout.leaderboard_layout);
		/* inIt layout components */
		coordinatorLayout = (CoordinatorLayout) findViewById(R.id.snackbarPosition);
		floatingActionButton = (FloatingActionButton) findViewById(R.id.speakerButton);
		/* inIt layout components end */
		context = LeaderBoardActivity.this;
		txtusercoins = (TextView) findViewById(R.id.txt_leaderboard_coins);
		txtuserrank = (TextView) findViewById(R.id.txt_leaderbord_user_rank);
		mList_leaderbord = (XListView) findViewById(R.id.xListView_leaderboard);
		// Without a stored auth token nothing loads and the list gets no listener, so pulls do
		// nothing.
		if (ZalmeTorApplication.mPrefs.contains("auth_token")) {
			// Load-more stays off until a response shows more pages than the current one.
			mList_leaderbord.setPullLoadEnable(false);
			mList_leaderbord.setPullRefreshEnable(true);
			mList_leaderbord.setXListViewListener(this);
			String coin = ZalmeTorApplication.mPrefs.getString("coins", "");
			txtusercoins.setText(Helper.coinAmountFormator(coin));
			txtuserrank.setText("  " + ZalmeTorApplication.mPrefs.getString("rank",""));
		leaderboard_url = "https://leaderboard-host.example/api/v1/leaderboard.json?auth_token="
				+ ZalmeTorApplication.mPrefs.getString("auth_token", "") + "&page=1&user_id=" + ZalmeTorApplication.mPrefs.getString("id", "");
		new ProgressTask(LeaderBoardActivity.this).execute(leaderboard_url);

		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

			case android.R.id.home:
				finish();
				break;
		}
		return super.onOptionsItemSelected(item);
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
	protected void onDestroy() {
		super.onDestroy();
		// The first load's dialog goes with the screen; its task then finds it closed.
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}
	

	/**
	 * stops the list's refresh and load-more indicators
	 */
	public void onLoad() {
		mList_leaderbord.stopRefresh();
		mList_leaderbord.stopLoadMore();
		mList_leaderbord.setRefreshTime("");
	}

	/**
	 * call on refresh data
	 */
	@Override
	public void onRefresh() {
		// refreshflag is set only when connected, so the task made below clears the old rows only
		// for an online refresh.
		if (Helper.isNetworkConnected(context)) {
			refreshflag = true;
			String auth_token = ZalmeTorApplication.mPrefs.getString("auth_token", "");
			String user_id = ZalmeTorApplication.mPrefs.getString("id", "");
			leaderboard_url = "https://leaderboard-host.example/api/v1/leaderboard.json?auth_token=" + auth_token + "&page=1&user_id="+user_id ;
		}
		new ProgressTask(LeaderBoardActivity.this).execute(leaderboard_url);
	}

	/**
	 * call on next page of data
	 */
	@Override
	public void onLoadMore() {

		// Once the last page is shown nothing happens; for example, page 3 of 3 starts no task.
		if (total_pages != current_page_no) {
			if (Helper.isNetworkConnected(context)) {
				// Tells the next task's constructor that current_page_no was just advanced, so it
				// saves the page before it: from page 2 the URL asks for page 3, and the task
				// saves 2 to restore on failure.
				loaderflag = true;
				current_page_no = current_page_no + 1;
				String auth_token = ZalmeTorApplication.mPrefs.getString("auth_token", "");
				String user_id = ZalmeTorApplication.mPrefs.getString("id", "");
				leaderboard_url = "https://leaderboard-host.example/api/v1/leaderboard.json?auth_token=" + auth_token + "&page="
						+ current_page_no +"&user_id="+user_id;
			}
			new ProgressTask(LeaderBoardActivity.this).execute(leaderboard_url);
		}
	}

	public class ProgressTask extends AsyncTask<String, Void, Boolean> {

		private ProgressDialog dialog;
		private Context context;
		/**
		 * Holds this response's rows only, merged into listItems on the UI thread, so a failed
		 * parse leaves the shown rows untouched.
		 */
		ArrayList<HashMap<String, String>> tempListItems = new ArrayList<HashMap<String, String>>();
		/**
		 * Paging values as they were before this load, put back if parsing fails.
		 */
		int pageBefore, totalPagesBefore, totalBefore;
		// Whether this load is a refresh, fixed when the task is made (see WinnerRankingActivity).
		boolean refresh = refreshflag;

		public ProgressTask(Activity activity) {
			context = activity;
			dialog = new ProgressDialog(context);
			// Cleared at once so the load-more adjustment applies to this task only.
			pageBefore = loaderflag ? current_page_no - 1 : current_page_no;
			loaderflag = false;
			totalPagesBefore = total_pages;
			totalBefore = total;
		}

		@Override
		protected void onPreExecute() {
			Log.e("msg", "Inside on PreExcecute()");
			if (dialogShow) {
				dialog.setMessage("Loading...");
				dialog.show();
				// Kept so that onDestroy can dismiss it if the screen closes before the load ends.
				loadingDialog = dialog;
			}
		}

		@Override
		protected Boolean doInBackground(final String... args) {
			Log.e("msg", "Inside doin background()");
			try {
				// When offline nothing is parsed and null is returned; onPostExecute then checks
				// the connection again and shows the no-connection message.
				if (Helper.isNetworkConnected(context)) {
					HashMap<String, String> map;

					JSONparser jsoNparser = new JSONparser();
					JSONObject originalResponse = jsoNparser
							.getJSONFromUrl(args[0]);
					// get total
					total = originalResponse.getInt("total");
					total_pages = originalResponse.getInt("total_pages");
					current_page_no = originalResponse.getInt("page_num");
					JSONArray jsonArray_usercoinshistories = Helper
							.getSafeArrayFromJson(originalResponse, "users");
					int arraysize = jsonArray_usercoinshistories.length();

					for (int i = 0; i < arraysize; i++) {

						JSONObject jsonObject = jsonArray_usercoinshistories
								.getJSONObject(i);
						// Each row map uses the keys the adapter reads (rank, username, coins,
						// photo); users_id is stored as well.
						map = new HashMap<String, String>();
						JSONObject jsonObject_users = Helper
								.getSafeObjectFromJson(jsonObject, "user");
						String users_id = Helper.getSafeStringObjectFromJson(
								jsonObject_users, "id");
						String users_rank = Helper.getSafeStringObjectFromJson(
								jsonObject_users, "rank");
						String users_name = Helper.getSafeStringObjectFromJson(
								jsonObject_users, "username");
						String users_coins = Helper
								.getSafeStringObjectFromJson(jsonObject_users,
										"coins");
						String users_photo = Helper
								.getSafeStringObjectFromJson(jsonObject_users,
										"photo");

						map.put("users_id", users_id);
						map.put("rank", users_rank);
						map.put("username", users_name);
						// Coins are formatted here, so the adapter shows the stored text as it is.
						map.put("coins",
								Helper.coinAmountFormator(users_coins));
						map.put("photo", users_photo);
						tempListItems.add(map);
					}
				}
			}
			catch (JSONException e) {
				// The whole page is dropped and the previous rows and page stay.
				e.printStackTrace();
				return false;
			}

			// Success returns null rather than true, so the Boolean.FALSE check in onPostExecute
			// catches only the JSONException path.
			return null;
		}

		// onPostExecute executes in UI thread, so it can safely modify gui
		@Override
		protected void onPostExecute(final Boolean success) {
			Log.e("msg", "Inside on PostExcecute()");
			if(dialog.isShowing()){
				dialog.dismiss();
				// Cleared once the first dialog has been shown and closed, so later refreshes and
				// page loads run without one.
				dialogShow = false;
			}
			if (Boolean.FALSE.equals(success)) {
				refreshflag = false;
				current_page_no = pageBefore;
				total_pages = totalPagesBefore;
				total = totalBefore;
				Toast.makeText(context, "Could not load the leaderboard", Toast.LENGTH_SHORT).show();
			} else if (Helper.isNetworkConnected(context)) {
				// More pages remain while the page number differs from the total; page 1 of 3
				// enables pull-up, page 3 of 3 disables it.
				if (total_pages != current_page_no) {
					mList_leaderbord.setPullLoadEnable(true);
				} else {
					mList_leaderbord.setPullLoadEnable(false);
				}

				// keep the current scroll position
				int index = mList_leaderbord.getFirstVisiblePosition();
				View v = mList_leaderbord.getChildAt(0);
				int top = (v == null) ? 0 : v.getTop();

				// refresh was fixed when this task was made, so a refresh started later does not
				// make this task clear the list.
				if (refresh) {
					listItems.clear();
					refreshflag = false;
				}

				for (int i = 0; i < tempListItems.size(); i++) {
					// add to main object
					listItems.add(tempListItems.get(i));
				}

				// The adapter is made once around listItems; later loads only notify it.
				if (customadapter == null) {

					customadapter = new LeaderBoardCustomadapter(
							context,
							R.layout.leaderboard_list_item_layout,
							listItems);
					mList_leaderbord.setAdapter(customadapter);
				}

				mList_leaderbord.setSelectionFromTop(index, top);
				customadapter.notifyDataSetChanged();

			} else {
				Helper.noConnection(context);
			}
			// Stops the pull indicators whether the load worked, failed or found no network.
			onLoad();
		}
	}

}
