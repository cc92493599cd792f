/*
 * Shows a paginated list of news articles inside the dashboard's content frame. onCreate inflates
 * the layout, applies the title passed in the intent, wires the pull-to-refresh list to this
 * activity and starts the first fetch. onRefresh refetches the first page, and onLoadMore asks for
 * the next one. Each GetUpdateTask parses the JSON off the UI thread into MatchNewsListItem rows.
 * Then, on the UI thread, it records the paging counters and replaces or extends listItems
 * according to refreshflag and loaderflag.
 */
package com.zalmetor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.zalmetor.helper.Helper;
import com.zalmetor.matchmarket.MatchNewsListItem;
import com.zalmetor.tournaments.TournamentNewsCustomadapter;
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

public class NewsActivity extends DashBoardActivity implements XListView.IXListViewListener{

	String TAG = "NewsActivity";
	TournamentNewsCustomadapter customadapter;
	
	 private XListView mList_news;
	 LayoutInflater inflater;
	 /**
	  * onPostExecute reads refreshflag and loaderflag to decide whether a result replaces
	  * listItems or is added after the rows already shown.
	  */
	 boolean refreshflag = false; 
	 boolean loaderflag = false;
	 /**
	  * Only the first fetch shows the progress dialog: dismissing it sets this to false, so
	  * refresh and load-more fetches run without one.
	  */
	 boolean dialogShow = true;
	 
	 String news_url;
	 int total,total_pages;
	 /**
	  * Page counters are overwritten from each response's total_pages and page_num, and
	  * pull-to-load stays enabled while the two differ.
	  */
	 int current_page_no = 0;
	 int arraylength;
	 
	List<Item> listItems = new ArrayList<Item>();
	LinearLayout lin_matchnews_view,lin_matchnews_notfound_screen;
	
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout content = (FrameLayout)findViewById(R.id.content_frame);
		content.removeAllViewsInLayout();
		View v = getLayoutInflater().inflate(R.layout.match_news_main_layout, content, false);
		content.addView(v);
		
		
		try {
			if(getIntent()!=null)
			{
				Bundle params = getIntent().getExtras();
				if(params!=null)
				{
					actionbar_title = getIntent().getExtras().getString("selected_title");	
					setTitle(actionbar_title);
				}
			}
		}
		catch(NullPointerException e)
		{
			e.printStackTrace();
		}
		
		
		lin_matchnews_view = (LinearLayout)findViewById(R.id.lin_matchnews_main_layout);
		lin_matchnews_notfound_screen = (LinearLayout)findViewById(R.id.lin_matchnews_not_found_screen);
			
		news_url = "http://staging.news.example/api/v1/articles.json";
		Log.e(TAG, ""+news_url);
		 
		mList_news = (XListView) findViewById(R.id.xListView_match_news);
		
		// Load-more stays off until a response shows that further pages exist.
		mList_news.setPullLoadEnable(false); 
		mList_news.setPullRefreshEnable(true);
		mList_news.setXListViewListener(this);
		 
		inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		new GetUpdateTask(this).execute(new String[] { news_url  });
		
		
		 //Broadcasting events
	    IntentFilter authentication_filter = new IntentFilter("Action_Login");
	    IntentFilter unauthentication_filter = new IntentFilter("Action_Logout");
	    // Each receiver registered here is removed in onDestroy. unregisterReceiver throws
	    // IllegalArgumentException for a receiver that is not registered, so the calls must stay
	    // paired.
	    registerReceiver(unauthentication, unauthentication_filter);
	    registerReceiver(authentication, authentication_filter);
		
		
	}
	
	/**
	 * Ends any refresh or load-more indicator; onPostExecute calls it on both the data and the
	 * empty path.
	 */
	private void onLoad() {
		mList_news.stopRefresh();
		mList_news.stopLoadMore();
		mList_news.setRefreshTime("");
	}
	/**
	 * With refreshflag set, onPostExecute clears listItems before adding page one, so the list is
	 * replaced rather than duplicated.
	 */
	@Override
	public void onRefresh() {
		//Activate the refresher variable as it is refresh case
		refreshflag = true;
		
		news_url = "http://staging.news.example/api/v1/articles.json";
		
		new GetUpdateTask(this).execute(new String[] {
				news_url });

	}

	@Override
	public void onLoadMore() {
		// When page and total_pages both equal means on the last page so we don't need to pull load more
			if (total_pages != current_page_no) {
				//Activate the loader variable as it is load more case
				loaderflag = true;
				current_page_no++;
				news_url = "http://staging.news.example/api/v1/articles.json?page="+current_page_no;
				Log.e(TAG, ""+news_url);
				
				new GetUpdateTask(this).execute(new String[] {
						news_url });
			} else {
				mList_news.setPullLoadEnable(false);
			}
		
	}
	
	/**
	 * doInBackground stores results in the task's own fields. onPostExecute copies the counters
	 * into the activity only when a response arrived, so a failed request leaves the paging state
	 * untouched.
	 */
	private class GetUpdateTask extends AsyncTask<String, Void, Void> {
		private Context context;
		private ProgressDialog pDialog;
		JSONObject originalResponse;
		List<Item> tempListItems = new ArrayList<Item>();
		int resTotal, resTotalPages, resPageNo, resLength;
		
		public GetUpdateTask(Activity activity) {
			this.context = activity;
			pDialog = new ProgressDialog(this.context);
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(dialogShow==true)
			{
			// Showing progress dialog
			pDialog.setMessage("Loading...");
			pDialog.show();
			}
		}

	
		@Override
		protected Void doInBackground(String... args) {
			Log.e(TAG, "Inside GetUpdateTask");
			try {
				JSONparser jParser = new JSONparser();
				originalResponse = jParser.getJSONFromUrl(args[0]);
				
				// A JSONException or ParseException part-way through stops the loop, keeping the
				// rows already built in tempListItems.
				if(originalResponse!=null)
				{
					resTotal = originalResponse.getInt("total");
					resTotalPages = originalResponse.getInt("total_pages");
					resPageNo = originalResponse.getInt("page_num");
					
					Log.e(TAG, originalResponse.toString());
					// Getting JSON Array of articles
					JSONArray jsonArray = originalResponse.getJSONArray("articles");
					resLength = jsonArray.length();

					for (int i = 0; i < resLength; i++) {

						 HashMap<String, String> map1 = new HashMap<String, String>();
						
				         JSONObject jsonobject = jsonArray.getJSONObject(i);
				         
				         JSONObject jobject = Helper.getSafeObjectFromJson(jsonobject, "article");
						String M_article_id = Helper.getSafeStringObjectFromJson(jobject, "id");
						String M_article_title = Helper.getSafeStringObjectFromJson(jobject, "title");
						String M_article_publish_date = Helper.getSafeStringObjectFromJson(jobject, "publish_date");
						String M_article_thumb = Helper.getSafeStringObjectFromJson(jobject, "thumb");	
						 
						 // Non-empty publish dates are converted from UTC to a local day, short
						 // month and year. Empty ones are stored unchanged.
						 if(!M_article_publish_date.equals(""))
					     {
							 
						    // Convert the UTC publish date to local time
						    SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
					    	inputFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
					        Date parsedDate = inputFormat.parse(M_article_publish_date);
					        Log.i("ConvertDateToUTC ", "Parsed Date "+parsedDate);
		
					        SimpleDateFormat outputFmt = new SimpleDateFormat("dd MMM, yyyy ");
					        outputFmt.setTimeZone(TimeZone.getDefault());
					        Log.i("ConvertDateToUTC ", "Date "+outputFmt.format(parsedDate));
					        String formattedDateInString = outputFmt.format(parsedDate);
					        map1.put("publish_date",formattedDateInString);
					     }
						else
						{
							map1.put("publish_date",M_article_publish_date);
						}
					        map1.put("article_id",M_article_id);
							map1.put("title",M_article_title);
						    map1.put("thumb",M_article_thumb);
						    
							tempListItems.add(new  MatchNewsListItem(map1, context));
					       }
					}
				}
				
				
			 catch (JSONException e1) {
				e1.printStackTrace();
			 }
			catch (ParseException e1) {
				e1.printStackTrace();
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
			
		if (originalResponse != null) {
			total = resTotal;
			total_pages = resTotalPages;
			current_page_no = resPageNo;
			arraylength = resLength;
		}
		// Rows are shown only when the response listed at least one article; otherwise the
		// not-found screen appears only if listItems is empty.
		if(originalResponse!=null && arraylength!=0)
		{
			
			lin_matchnews_view.setVisibility(View.VISIBLE);
			lin_matchnews_notfound_screen.setVisibility(View.GONE);
			
			if (total_pages != current_page_no) {
				mList_news.setPullLoadEnable(true);
			} else {
				mList_news.setPullLoadEnable(false);
			}
			
			// Get current list state
			int index = mList_news.getFirstVisiblePosition();
			View v = mList_news.getChildAt(0);
			int top = (v == null) ? 0 : v.getTop();
				
				// A first load, with both flags false, or a refresh clears listItems. A load-more
				// keeps the existing rows.
				if (loaderflag == false || refreshflag==true) {
					listItems.clear(); // when not in loader mode clear the
					// listItems Array List
					refreshflag = false;
				}
				
				for (int i = 0; i < tempListItems.size(); i++) {
					
					// In load more mode, all new items are appended after the existing ones.
					if (loaderflag == true && i == 0) {
						listItems.add(tempListItems.get(i));
						loaderflag = false;
					} else {
						listItems.add(tempListItems.get(i));
					}
				}
				
				// The adapter is created once around listItems; later fetches mutate that same
				// list and rely on notifyDataSetChanged.
				if (customadapter == null) {
					customadapter = new TournamentNewsCustomadapter(this.context,inflater, listItems);
					mList_news.setAdapter(customadapter);
				}
				// Get back to current list state and update
				mList_news.setSelectionFromTop(index, top);
				customadapter.notifyDataSetChanged();
				onLoad();
			}
			else
			{
				refreshflag = false;
				loaderflag = false;
				if (listItems.isEmpty()) {
					lin_matchnews_view.setVisibility(View.GONE);
					lin_matchnews_notfound_screen.setVisibility(View.VISIBLE);
				}
				onLoad();
			}
		}
	}
	
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(authentication);
		unregisterReceiver(unauthentication);
	}
	
	/**
	 * Reapplies the title taken from the launch intent when the activity returns to the
	 * foreground.
	 */
	@Override
	protected void onRestart() {
		Log.e("msg", ""+actionbar_title);
		setTitle(actionbar_title);
		super.onRestart();
	}

}
