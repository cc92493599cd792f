/*
 * Shows a pull-to-refresh list of pro-league matches built from a JSON match feed. Each fetch
 * stores the parsed feed in the static originalResponse. ProgressTask then turns its "matches"
 * array into list rows and swaps them into the adapter. Push messages arriving as broadcasts go to
 * SetUpdateTask, which patches score, odds or session data inside originalResponse and starts
 * ProgressTask again if anything matched. Tapping a row sends a subscription check with Volley,
 * then opens either the match detail screen or a subscription offer.
 */
package com.zalmetor.proleague;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.CallbackManager;
import com.facebook.share.widget.ShareDialog;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.zalmetor.DashBoardActivity;
import com.zalmetor.Item;
import com.zalmetor.JSONparser;
import com.zalmetor.ZalmeTorAdListener;
import com.zalmetor.ZalmeTorApplication;
import com.zalmetor.ZalmeTorBannerAdListener;
import com.zalmetor.ZalmeTorConstants;
import com.zalmetor.LoginActivity;
import com.zalmetor.MatchCustomadapter;
import com.zalmetor.MatchMainListview;
import com.zalmetor.R;
import com.zalmetor.helper.Helper;
import com.zalmetor.subscribe.SuggestSubscriptionActivity;
import com.zalmetor.twitter.TwitterSharing;
import com.zalmetor.view.XListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Inflates its own layout into the content_frame of DashBoardActivity. Implements
 * IXListViewListener so that pulling the list down calls onRefresh.
 */
public class PremiumProLeagueActivity extends DashBoardActivity implements XListView.IXListViewListener {

	//Facebook and Twitter Sharing
	CallbackManager callbackManager;
	ShareDialog shareDialog;
	String regid;
	//Facebook and Twitter Sharing

	private AdView mAdView,mBannerAdView;
	/**
	 * linadview is handed to the top banner's ad listener. linAdViewNoMatch is made visible only
	 * when the move-up animation ends.
	 */
	private LinearLayout linadview,linAdViewNoMatch;
	private Animation animMoveDown;
	Animation animMoveUp;

	/**
	 * Holds the "feature_packs" array from the most recent subscription check. It is passed as a
	 * JSON string to SuggestSubscriptionActivity.
	 */
	public JSONArray responseArray;
	RequestQueue requestQueue;

	String actionbar_title;
	private XListView mList_match;
	ProgressDialog dialog;
	String success;
	/**
	 * Static, so all tasks and instances share it. The fetch tasks replace it, SetUpdateTask edits
	 * its nested objects in place, and ProgressTask reads it to build rows.
	 */
	static JSONObject originalResponse;
	ActionBar actionBar;
	Context context;
	/**
	 * Result of the last "is_subscribed" check; it decides which screen a row tap opens.
	 */
	public boolean status;

	String match_url;
	String authToken;
	String event_type;
	/**
	 * Set to "pro_event" in onCreate; it becomes the play_status query value of match_url.
	 */
	String MODE = null;
	MatchCustomadapter customadapter;
	RelativeLayout progressLayout;
	RelativeLayout progressLayoutWhite;
	String message;
	LinearLayout lin_matchresource_notfound_screen;
	TextView txtResourceNotFound;
	LinearLayout lin_match_view;

	/**
	 * Number of matches seen by the last ProgressTask parse. It is written on the worker thread
	 * and read in onPostExecute to choose between the list and the not-found screen.
	 */
	int arraysize =0; 
	int runnerarraysize = 0;

	String TAG = "TournamentProActivity";

	/**
	 * Backing list of the adapter. ProgressTask clears and refills this same instance, so the
	 * adapter created once keeps seeing current rows.
	 */
	List<Item> listItems= new ArrayList<Item>();

	TextView txtmatch_betfair_event_id;
	TextView txtmatch_title, txtmatch_id;

	FrameLayout content;

	/**
	 * Push "type" values, compared ignoring case, that pick which part of a match SetUpdateTask
	 * patches.
	 */
	private static final String SCORE = "score";
	private static final String ODDS = "odds";
	private static final String SESSION = "session";

	/**
	 * Set by SetUpdateTask when a push changed a stored match. Any one of them being true makes
	 * SetUpdateTask start ProgressTask to redraw.
	 */
	boolean scoreflag = false;
	boolean oddsflag = false;
	boolean dialogshow = true;
	boolean overlayflag = true;
	boolean sessionflag = false;
	boolean tabflag = false;


	// BroadCast Receiver for Intent Action_Logout
	BroadcastReceiver authentication = new BroadcastReceiver() {

		// Runs on the "Action_Logout" broadcast, which the row-click error listener sends after an
		// auth failure. CLEAR_TOP removes activities above an existing LoginActivity.
		@Override
		public void onReceive(Context context, Intent intent) {
			Intent intent1 = new Intent(PremiumProLeagueActivity.this,LoginActivity.class);
			intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent1);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The queue must exist before any row tap adds a request; onDestroy stops it.
		requestQueue = Volley.newRequestQueue(this);
		callbackManager = CallbackManager.Factory.create();
		dialog = new ProgressDialog(this);

		// Registered here and released in onDestroy, so logout is heard for the whole life of the
		// activity, not only while resumed.
		registerReceiver(authentication, new IntentFilter("Action_Logout"));

		this.setTitle("Pro League Matches");
		context = this;

		// check auth token if present get it else default null
		if (ZalmeTorApplication.mPrefs.contains("auth_token")) {
			// The contains check leaves authToken null when no token is stored, and that drives
			// the URL choice below.
			authToken = ZalmeTorApplication.mPrefs.getString("auth_token", null);
		} 

		event_type = "cricket";

		MODE ="pro_event";

		// The token is added to the query only when one is stored; otherwise the feed is requested
		// without it.
		if(authToken != null) {
			match_url = "https://sportsapp.example/api/v2/pro_event_subscription_matches.json?play_status=" + MODE  + "&auth_token=" + authToken;
		} else {
			match_url = "https://sportsapp.example/api/v2/pro_event_subscription_matches.json?play_status=" + MODE;
		}

		// auth token is masked in the log output
		Log.e(TAG, "-------------------" + (authToken != null && !authToken.isEmpty() ? match_url.replace(authToken, "***") : match_url) + "--------------");

		// Replaces whatever the dashboard frame held. Every findViewById below depends on this
		// layout having been added first.
		FrameLayout content = (FrameLayout)findViewById(R.id.content_frame);
		content.removeAllViewsInLayout();
		View v =getLayoutInflater().inflate(R.layout.premium_home_match_main_layout, content, false);
		content.addView(v);

		lin_match_view = (LinearLayout) findViewById(R.id.lin_match_main_layout);
		lin_matchresource_notfound_screen = (LinearLayout) findViewById(R.id.lin_matchresource_not_found_screen);
		progressLayout = (RelativeLayout) findViewById(R.id.progressLayout);
		progressLayoutWhite = (RelativeLayout) findViewById(R.id.progressLayoutWhite);

		txtResourceNotFound = (TextView) findViewById(R.id.txt_matchresource);

		mList_match = (XListView) findViewById(R.id.xListView_baseactivity);
		// Load-more is off, which is why onLoadMore is empty. Refresh is on, so the pull gesture
		// reaches onRefresh.
		mList_match.setPullLoadEnable(false);
		mList_match.setPullRefreshEnable(true);
		mList_match.setXListViewListener(this);


		mList_match.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// Field of the listener, overwritten on each tap before the request is built.
			String getmatch_id;
			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

				final TextView txtmatch_id = (TextView)v.findViewById(R.id.txt_cricc_tournament);
				// The tapped row's tournament TextView carries a HashMap tag. The match id and the
				// team names are read from it.
				final HashMap<String, String> getmap = (HashMap<String, String>)txtmatch_id.getTag();
				getmatch_id = getmap.get("match_id");

				//check auth token if present get it else default null
				if(ZalmeTorApplication.mPrefs.getString("auth_token", null) != null) {
					if (Helper.isNetworkConnected(context)) {
						//Check the user's subscription for this match

						final String URL = "https://sportsapp.example/api/v2/feature_subscriptions/check_user_subscription.json";
						JSONObject jsonObject;
						try {
							String authToken = ZalmeTorApplication.mPrefs.getString("auth_token", "");
							// The POST body carries the token, the "pro_event" feature and the
							// match id parsed to an int.
							jsonObject = new JSONObject().put("auth_token",authToken).put("feature_identifier", "pro_event").put("match_id", Integer.parseInt(getmatch_id));
							// The spinner is hidden again both after the response is handled and
							// in the error listener.
							progressLayout.setVisibility(View.VISIBLE);
							JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, URL, jsonObject, new Response.Listener<JSONObject>() {

								@Override
								public void onResponse(JSONObject response) {

									try {

										// When "feature_packs" is absent, responseArray keeps
										// whatever an earlier response stored.
										if(response.has("feature_packs")){
											responseArray = Helper.getSafeArrayFromJson(response, "feature_packs");
										}

										// getBoolean throws if "is_subscribed" is missing. The
										// catch below then skips navigation, but the spinner is
										// still hidden because that step follows the try block.
										status = response.getBoolean("is_subscribed");
										Log.e("Status", String.valueOf(status));

										if(status){
											//Intent move to the TournamentProDetailActivity using getMatch_id
											try{
												if (getmatch_id != null) {
													Log.e("msg", "Match_id" + getmatch_id);
													Intent intent = new Intent(PremiumProLeagueActivity.this, TournamentProDetailActivity.class);
													// The title passed on joins the team names, e.g.
													// team1 "A" and team2 "B" give "A vs B".
													String tournament = getmap.get("team1") + " vs " + getmap.get("team2");
													intent.putExtra("match_id", getmatch_id);
													intent.putExtra("tournament_name", tournament);
													startActivity(intent);

												}
											}catch(NullPointerException e){
												e.printStackTrace();
											}

										}else{
											// A user who is not subscribed is sent to the
											// subscription offer, with the available packs as a
											// JSON string extra when known.
											Intent intent = new Intent(context, SuggestSubscriptionActivity.class);

											if(responseArray !=null){
												intent.putExtra("ListObjects", responseArray.toString());
											}
											intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
											context.startActivity(intent);

										}

									} catch ( JSONException e) {
										e.printStackTrace();
									}
									progressLayout.setVisibility(View.GONE);
								}

							}, new Response.ErrorListener() {

								@Override
								public void onErrorResponse(VolleyError error) {

									progressLayout.setVisibility(View.GONE);
									// On an auth failure the stored login is cleared and
									// "Action_Logout" is broadcast for the authentication
									// receiver. LoginActivity is also started here. Any other
									// error only hides the spinner.
									if(error instanceof AuthFailureError){

										Helper.OnLogout();

										//Incase of 401 start LoginActivity
										Intent iLogout = new Intent();
										iLogout.setAction("Action_Logout");
										context.sendBroadcast(iLogout);

										PremiumProLeagueActivity.this.context.startActivity(new Intent(PremiumProLeagueActivity.this.context,LoginActivity.class));
									}

								}
							});
							requestQueue.add(jsonObjectRequest);
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					else{
						// When offline, no request is sent and only the no-connection notice is
						// shown.
						Helper.noConnection(context);
					}
				}
				else {
					PremiumProLeagueActivity.this.context.startActivity(new Intent(PremiumProLeagueActivity.this.context,LoginActivity.class));

				}
			} 
		});

		/* Check for Connectivity to get match data. Afterwards ++ Download and Parse the JSON Data at backend
		 * added AsyncTask. Call ProgressTask within onPostExecute
		 */

		if (Helper.isNetworkConnected(context)) {

			// The initial load runs only when the network is up: show the white spinner, fetch the
			// feed on a worker thread, then parse it in ProgressTask.
			new AsyncTask<String, Void, Boolean>() {

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					progressLayoutWhite.setVisibility(View.VISIBLE);
				}

				@Override
				protected Boolean doInBackground(String... params) {


					Calendar c2;
					Log.d(TAG,"########################################");

					JSONparser jParser = new JSONparser(context);
					// The fetched object replaces the shared response that ProgressTask and
					// SetUpdateTask both read.
					originalResponse = jParser.getJSONFromUrl(match_url);

					if (originalResponse != null) {

						try {
							// The lookup result is discarded and any exception is swallowed, so a
							// missing count never stops the load.
							originalResponse.getJSONObject("in_play_match_count");
						} catch (Exception e) {
						}
					}

					// Get current time
					c2 = Calendar.getInstance(); 
					c2.getTime().toString();

					// The Boolean result is always null and onPostExecute ignores it.
					return null;

				}



				@Override
				protected void onPostExecute(Boolean result) {
					super.onPostExecute(result);

					if (dialog.isShowing()) {
						dialog.dismiss();
					}

					//call progress task here 
					new ProgressTask(PremiumProLeagueActivity.this).execute();

				}
			}.execute();

		}


		// Registered here and released in onDestroy, like the logout receiver.
		registerReceiver(betplacereceiver, new IntentFilter("Action_betplace"));

		linadview = (LinearLayout)findViewById(R.id.lin_adview_inplay);

		linAdViewNoMatch = (LinearLayout) findViewById(R.id.lin_adview_inplay_no_match);

		animMoveUp = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.animation_move_up);
		animMoveDown = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.animation_move_down);
		// Chains the animations for the empty-list case. When the move-up ends, the not-found text
		// moves down and the no-match ad container and not-found screen become visible. The banner
		// ad listener receives animMoveUp.
		animMoveUp.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				txtResourceNotFound.startAnimation(animMoveDown);
				linAdViewNoMatch.setVisibility(View.VISIBLE);
				// Resets the text to full width and wrapping height before it is shown.
				txtResourceNotFound.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
				lin_matchresource_notfound_screen.setVisibility(View.VISIBLE);
				txtResourceNotFound.setVisibility(View.VISIBLE);
			}
		});

		mAdView = (AdView) findViewById(R.id.adView);
		// The top ad reports to a listener holding linadview. The banner reports to one holding
		// the no-match views and the animation.
		mAdView.setAdListener(new ZalmeTorAdListener(context, linadview));
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);

		mBannerAdView = (AdView) findViewById(R.id.banneradView);
		mBannerAdView.setAdListener(new ZalmeTorBannerAdListener(context, linAdViewNoMatch, txtResourceNotFound, animMoveUp));
		AdRequest adBannerRequest = new AdRequest.Builder().build();
		mBannerAdView.loadAd(adBannerRequest);

		setNavigationManagerDetails(activityName, "Cricket", "Pro League", null,
				null,null,null);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Returning false keeps the options menu from being shown on this screen.
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		try{
			// Any returning activity triggers a redraw from the current shared response, without a
			// new fetch. The result is also forwarded to the Facebook callback manager used for
			// sharing.
			new ProgressTask(PremiumProLeagueActivity.this).execute();
			callbackManager.onActivityResult(requestCode, resultCode, data);
		}catch(Exception e){
			e.printStackTrace();
		}

	}

	/**
	 * Method to stop refreshing for the mList_match
	 * 
	 */
	private void onLoad() {
		// Ends the pull-to-refresh header state. ProgressTask calls this only when matches were
		// shown.
		mList_match.stopRefresh();
		mList_match.stopLoadMore();
		mList_match.setRefreshTime("");
	}

	/**
	 * Method to update the list_view containing the list of matches to play
	 * 
	 */
	@Override
	public void onRefresh() {

		// When online, a fetch task is queued first and ProgressTask second. Both use execute(),
		// whose default serial executor runs their background work in that order, so the parse
		// sees the new response. When offline, only ProgressTask runs and redraws the old data.
		if (Helper.isNetworkConnected(context)) {
			// Call the Async Task
			new AsyncTask<String, Void, Boolean>() {

				@Override
				protected Boolean doInBackground(String... params) {

					//Background process of downloading JSON data

					Log.d(TAG,"########################################");

					// Creating JSON Parser instance
					JSONparser jParser = new JSONparser();
					// getting JSON string from URL
					originalResponse = jParser.getJSONFromUrl(match_url);

					return null;
				}

				@Override
				protected void onPostExecute(Boolean result) {
					super.onPostExecute(result);
				}
			}.execute();

		}
		new ProgressTask(PremiumProLeagueActivity.this).execute();

	}

	@Override
	public void onLoadMore() {

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Analytics start here and stop in onStop, so the two calls stay paired.
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		// Ads pause here and resume in onResume, following the activity's visibility.
		mAdView.pause();
		mBannerAdView.pause();

		// Pairs with the registration in onResume, so push updates are applied only while the
		// screen is in the foreground.
		unregisterReceiver(broadcastReceiver);
		
		// The same preference is reset in onBackPressed. commit writes it synchronously.
		ZalmeTorApplication.appEditor.putString("empty_result_middle_text_animation",
				"false").commit();
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Restores the title, which can change while other screens are on top.
		this.setTitle("Pro League Matches");
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		mAdView.resume();
		mBannerAdView.resume();

		// Register BroadCast Receiver for PubNub push updates
		registerReceiver(broadcastReceiver, new IntentFilter("Action_Pubnub"));

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the Volley queue before the activity goes away.
		requestQueue.stop();
		
		mAdView.destroy();
		mBannerAdView.destroy();

		// broadcastReceiver is registered in onResume and released in onPause. The two receivers
		// registered in onCreate are released here.
		unregisterReceiver(betplacereceiver);
		unregisterReceiver(authentication);

		//Hide Tabs when user goes out from TournamentPro Tab Activity
		try{
			// Any exception here, including one from a null actionBar, is caught and logged so
			// teardown continues.
			actionBar.removeAllTabs();
			actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		
		// Resets the same animation preference that onPause resets.
		ZalmeTorApplication.appEditor.putString("empty_result_middle_text_animation",
				"false").commit();
		
		// Returns to the dashboard with CLEAR_TOP and selects its "Home" entry.
		Intent intent = new Intent(this, DashBoardActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("selected_title", "Home");
		startActivity(intent);
	}

	/**
	 * BroadcastReceiver for receiving Push Updates
	 */
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			Log.e("Broadcast Receiver", "PubNub BootReceiver Starting");

			// The push body arrives as a JSON string in "PubnubMsg" and goes unparsed to
			// SetUpdateTask.
			String jsondata = intent.getStringExtra("PubnubMsg");

			// execute the async task 
			SetUpdateTask setuptask = new SetUpdateTask(PremiumProLeagueActivity.this);

			//execute the async task on the default serial executor, so it never runs
			//alongside the tasks that read or replace originalResponse
			setuptask.execute(jsondata);

		}
	};

	/**
	 * BroadcastReceiver for bet placement broadcasts
	 */
	BroadcastReceiver betplacereceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
		}

	};



	/**
	 * AsyncTask to perform all heavy operations like parsing and updating in background
	 */
	private class SetUpdateTask extends AsyncTask<String,Void, Void>{

		public SetUpdateTask(Activity activity) {
			// Replaces the outer context field with the given activity, which is what the other
			// methods read afterwards.
			PremiumProLeagueActivity.this.context = activity;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected Void doInBackground(String... jsondata) {

			// Pushes that arrive before any feed has loaded are dropped, because there is nothing
			// to patch.
			if(originalResponse!=null){
				try {



					JSONObject jsonObject = new JSONObject(jsondata[0]);
					String content_type = Helper.getSafeStringObjectFromJson(jsonObject, "type");

					// Score push: every stored match whose id string equals the push match_id gets
					// its "score" object replaced by the pushed one.
					if(content_type.equalsIgnoreCase(SCORE) && jsonObject!=null) {

						String push_match_id = Helper.getSafeStringObjectFromJson(jsonObject, "match_id");

						//Parsing and getting Score Object
						JSONObject json_push_score = Helper.getSafeObjectFromJson(jsonObject, "score");

						JSONArray jsonmain_array = Helper.getSafeArrayFromJson(originalResponse, "matches");
						int length = jsonmain_array.length();
						for (int i = 0; i < length; i++) {
							JSONObject jobject = jsonmain_array.getJSONObject(i);
							JSONObject jsubobject = Helper.getSafeObjectFromJson(jobject, "match");

							String match_id = Helper.getSafeStringObjectFromJson(jsubobject, "id");

							Log.e("Compare match_id :"," "+match_id+", "+push_match_id);

							if(match_id.equals(push_match_id)){
								jsubobject.put("score", json_push_score);
								scoreflag =true;
							}
						}
					}

					else if(content_type.equalsIgnoreCase(ODDS) && jsonObject!=null){

						// getJSONObject throws when "market" is missing. The catch at the end then
						// abandons the whole push.
						JSONObject json_push_market = jsonObject.getJSONObject("market");

						String push_betfair_market_id = Helper.getSafeStringObjectFromJson(json_push_market, "betfair_market_id");
						String push_market_status = Helper.getSafeStringObjectFromJson(json_push_market, "status");

						JSONArray jsonmain_array = Helper.getSafeArrayFromJson(originalResponse,"matches");
						int length = jsonmain_array.length();
						for (int i = 0; i < length; i++) {
							JSONObject jobject = jsonmain_array.getJSONObject(i);
							JSONObject jsubobject = Helper.getSafeObjectFromJson(jobject, "match");
							JSONObject jsubobject_default_market = Helper.getSafeObjectFromJson(jsubobject, "market");

							if(jsubobject_default_market!=null){
								String Marketbetfair_id =  Helper.getSafeStringObjectFromJson(jsubobject_default_market, "betfair_market_id");

								// The market is matched by betfair_market_id ignoring case, and
								// its status is copied. Each stored runner is then paired with
								// push runners by selection id. For example, a push runner with
								// sid "7", b "1.9" and l "2.0" sets back "1.9" and lay "2.0" on
								// the stored runner whose betfair_selection_id is "7".
								if(push_betfair_market_id.equalsIgnoreCase(Marketbetfair_id)){

									jsubobject_default_market.put("status",push_market_status);

									JSONArray jsonArray =  Helper.getSafeArrayFromJson(jsubobject_default_market, "runners");
									int size = jsonArray.length();
									for(int j = 0; j < size; j++){

										JSONObject jobject1 = jsonArray.getJSONObject(j);
										JSONObject jsubsubobject = Helper.getSafeObjectFromJson(jobject1, "runner");
										String betfair_selection_id = Helper.getSafeStringObjectFromJson(jsubsubobject, "betfair_selection_id");

										//Push Runner array
										JSONArray json_push_runner_array = Helper.getSafeArrayFromJson(json_push_market, "runners");

										// The push runner list is scanned in full for every stored
										// runner, so the work grows with stored runners times
										// pushed runners.
										for(int k =0 ; k< json_push_runner_array.length(); k++){

											JSONObject jobjectpush = json_push_runner_array.getJSONObject(k);

											String sid = Helper.getSafeStringObjectFromJson(jobjectpush, "sid");
											String b = Helper.getSafeStringObjectFromJson(jobjectpush, "b");
											String l = Helper.getSafeStringObjectFromJson(jobjectpush, "l");
											String cb = Helper.getSafeStringObjectFromJson(jobjectpush, "can_back");
											String cl = Helper.getSafeStringObjectFromJson(jobjectpush, "can_lay");


											if(betfair_selection_id.equals(sid)){

												jsubsubobject.put("back", b);
												jsubsubobject.put("lay", l);
												jsubsubobject.put("can_back", cb);
												jsubsubobject.put("can_lay", cl);

												oddsflag =true;

											}
										}
									}
								}
							}
						}
					}

					else if(content_type.equalsIgnoreCase(SESSION) && jsonObject!=null){
						// Session push: the session is matched by id ignoring case, and can_yes
						// and can_no are copied. Run values are copied, and sessionflag set, only
						// when the push also carries "session_run".
						JSONObject jsonSessionsObject = Helper.getSafeObjectFromJson(jsonObject, "session");

						if(jsonSessionsObject!=null){

							String update_id =  Helper.getSafeStringObjectFromJson(jsonSessionsObject, "id");
							String update_can_yes = Helper.getSafeStringObjectFromJson(jsonSessionsObject, "can_yes");
							String update_can_no = Helper.getSafeStringObjectFromJson(jsonSessionsObject, "can_no");

							JSONArray jsonmain_array = Helper.getSafeArrayFromJson(originalResponse,"matches");

							int length = jsonmain_array.length();
							for (int i = 0; i < length; i++) {
								JSONObject jobject = jsonmain_array.getJSONObject(i);
								JSONObject jsubobject = Helper.getSafeObjectFromJson(jobject, "match");
								JSONObject jsonUpdateSessionObject = Helper.getSafeObjectFromJson(jsubobject, "session");

								if(jsonUpdateSessionObject!=null){

									String session_id = Helper.getSafeStringObjectFromJson(jsonUpdateSessionObject, "id");

									if(session_id.equalsIgnoreCase(update_id)){

										jsonUpdateSessionObject.put("can_yes",update_can_yes);
										jsonUpdateSessionObject.put("can_no",update_can_no);

										JSONObject jsubobject_session = Helper.getSafeObjectFromJson(jsonSessionsObject, "session_run");

										if(jsubobject_session!=null){

											String update_no_run =  Helper.getSafeStringObjectFromJson(jsubobject_session, "no_run");
											String update_yes_run = Helper.getSafeStringObjectFromJson(jsubobject_session, "yes_run");

											JSONObject jsubobject_update_session = Helper.getSafeObjectFromJson(jsonUpdateSessionObject, "session_run");

											jsubobject_update_session.put("no_run",update_no_run);
											jsubobject_update_session.put("yes_run",update_yes_run);


											jsonUpdateSessionObject.put("session_run",jsubobject_update_session);

											sessionflag =true;
										}										
									}
								}
							}
						}
					}

					else {
						// Any other type changes nothing and sets no flag, so no redraw follows.
						Log.e("Responce->","NOt required");
					}

				} catch (Exception e) {
					// An exception stops the update partway. Edits already made to the shared
					// response stay in place.
					e.printStackTrace();
				}

			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			Log.e("msg", "Inside on PostExcecute()");

			// Redraws only when some push has changed a stored match.
			if(oddsflag || scoreflag || sessionflag){
				new ProgressTask(PremiumProLeagueActivity.this).execute();
			}
		}

	}


	/**
	 * Rebuilds the rows on a worker thread from the shared response into its own tempitems. On the
	 * UI thread it then copies them into listItems, keeps the scroll position and toggles the list
	 * and the not-found screen.
	 */
	public class ProgressTask extends AsyncTask<String, Void, Boolean> {

		private TwitterSharing mTwitter;

		/**
		 * Per-task list, so each run starts from an empty set of rows.
		 */
		List<Item> tempitems = new ArrayList<Item>();

		private Context context;

		public ProgressTask(Context context) {
			this.context = context;
		}

		@SuppressWarnings({ "unused", "deprecation" })
		@Override
		protected void onPreExecute() {
			mTwitter = new TwitterSharing(PremiumProLeagueActivity.this,
					ZalmeTorConstants.TWITTER_CONSUMER_KEY, ZalmeTorConstants.TWITTER_SECRET_KEY);
		}

		/**
		 * The system calls this to perform work in a worker thread and
		 * delivers it the parameters given to AsyncTask.execute()
		 */
		@Override
		protected Boolean doInBackground(final String... args) {
			// When offline nothing is parsed and arraysize keeps its last value. onPostExecute
			// then runs its own network check and shows the no-connection notice if a list had
			// been loaded.
			if (Helper.isNetworkConnected(context)) 
			{
				Log.e("msg","Inside doin background()");

				try {
					if(originalResponse!=null){

						JSONArray jsonmain_array = Helper.getSafeArrayFromJson(originalResponse,"matches");
						Log.e("JSON Original Response", originalResponse.toString());
						Helper.getSafeObjectFromJson(originalResponse, "in_play_match_count");

						if(jsonmain_array == null){
							// A missing "matches" array counts as zero matches, which leads to the
							// not-found screen.
							arraysize = 0;
						}
						else{
							arraysize = jsonmain_array.length();
						}

						for (int i = 0; i < arraysize; i++) {

							JSONObject jobject = null;
							try {
								jobject = jsonmain_array.getJSONObject(i);
							} catch (JSONException e) {
								e.printStackTrace();
							}

							JSONObject jsubobject = Helper.getSafeObjectFromJson(jobject, "match");

							String m_id = Helper.getSafeStringObjectFromJson(jsubobject,"id");
							String m_title = Helper.getSafeStringObjectFromJson(jsubobject,"title");
							String m_betfaire_event_id = Helper.getSafeStringObjectFromJson(jsubobject,"betfair_event_id");
							String m_play_status = Helper.getSafeStringObjectFromJson(jsubobject,"play_status");
							String m_team1 = Helper.getSafeStringObjectFromJson(jsubobject,"team1");
							String m_team2 = Helper.getSafeStringObjectFromJson(jsubobject,"team2");
							String m_start_time = Helper.getSafeStringObjectFromJson(jsubobject,"start_time");
							String m_photo_url =Helper.getSafeStringObjectFromJson(jsubobject,"photo");
							String m_sequense_string = Helper.getSafeStringObjectFromJson(jsubobject,"sequence_string");
							String m_venue =  Helper.getSafeStringObjectFromJson(jsubobject,"venue");
							String event_type =  Helper.getSafeStringObjectFromJson(jsubobject,"event_type");
                            // opt gives null when the key is absent, so the row is still built.
                            Object pro_event_subscription_coins = jsubobject.opt("pro_event_subscription_coins");
                            // Subscription and gift flags are stored in the row map as the strings
                            // "true" or "false".
                            boolean pro_event_subscribed = Helper.getSafeBooleanObjectFromJson(jsubobject,"pro_event_subscribed");
                            boolean pro_event_gifts_available = Helper.getSafeBooleanObjectFromJson(jsubobject,"is_pro_event_gift_available");

							HashMap<String, String> map = new HashMap<String, String>();

							map.put("match_id",m_id);
							map.put("title",m_title);
							map.put("betfair_event_id",m_betfaire_event_id);
							map.put("play_status",m_play_status);
							map.put("team1",m_team1);
							map.put("team2",m_team2);
							map.put("photo", m_photo_url);
							map.put("start_time", m_start_time);
							map.put("sequence_string", m_sequense_string);
							map.put("venue", m_venue);
							map.put("event_type", event_type);
                            map.put("pro_event_subscribed", String.valueOf(pro_event_subscribed));
                            map.put("is_pro_event_gift_available", String.valueOf(pro_event_gifts_available));
                            // String.valueOf on the null that opt returns for a missing key stores
                            // the text "null".
                            map.put("pro_event_subscription_coins", String.valueOf(pro_event_subscription_coins));
                            // Every row built here is marked premium.
                            map.put("is_premium","true");

							// Score parsing

							JSONObject jsubobject_score = Helper.getSafeObjectFromJson(jsubobject, "score");

							//Cricket
							String m_batteam_name = Helper.getSafeStringObjectFromJson(jsubobject_score,"batteamname");
							String m_batteam_desc = Helper.getSafeStringObjectFromJson(jsubobject_score,"batteamdesc");
							String m_bwlteam_name = Helper.getSafeStringObjectFromJson(jsubobject_score,"bwlteamname");
							String m_bwlteam_desc = Helper.getSafeStringObjectFromJson(jsubobject_score,"bwlteamdesc");

							//Football
							String m_football_team1_name = Helper.getSafeStringObjectFromJson(jsubobject_score,"team1");
							String m_football_team2_name = Helper.getSafeStringObjectFromJson(jsubobject_score,"team2");
							String m_football_team1_goal = Helper.getSafeStringObjectFromJson(jsubobject_score,"team1_goals");
							String m_football_team2_goal = Helper.getSafeStringObjectFromJson(jsubobject_score,"team2_goals");
							String m_football_half_status = Helper.getSafeStringObjectFromJson(jsubobject_score,"half");
							String m_football_minutes = Helper.getSafeStringObjectFromJson(jsubobject_score,"minutes");

							//Status
							String m_score_status = Helper.getSafeStringObjectFromJson(jsubobject_score,"status");


							map.put("batteamname",m_batteam_name);
							map.put("batteamdesc",m_batteam_desc);
							map.put("bwlteamname",m_bwlteam_name);
							map.put("bwlteamdesc",m_bwlteam_desc);

							map.put("football_team1",m_football_team1_name);
							map.put("football_team2",m_football_team2_name);
							map.put("team1_goals",m_football_team1_goal);
							map.put("team2_goals",m_football_team2_goal);
							map.put("half",m_football_half_status);
							map.put("minutes",m_football_minutes);
							map.put("score_status",m_score_status);

							//Tournament parsing
							JSONObject jsubobject_tournament = Helper.getSafeObjectFromJson(jsubobject, "tournament");
							String m_tournament_title = Helper.getSafeStringObjectFromJson(jsubobject_tournament,"title");

							map.put("tournament_name",m_tournament_title);

							// Rows go into this task's own list; the list the adapter shows is not
							// touched until onPostExecute.
							tempitems.add(new MatchMainListview(map, context, 0));
							Log.e("msg","json parsing done");
						}

					}

				} catch (Exception e1) {
					e1.printStackTrace();
				}

			}
			return null;
		}

		/**
		 * The system calls this to perform work in the UI thread and delivers
		 * the result from doInBackground()
		 */
		@Override
		protected void onPostExecute(Boolean success) {

			int top = 0;

			Intent matchCountUpdateIntent = new Intent();
			// The "ALL_MATCH_JSON_UPDATED" broadcast goes out after every run, including runs that
			// found no matches.
			matchCountUpdateIntent.setAction("ALL_MATCH_JSON_UPDATED");
			sendBroadcast(matchCountUpdateIntent);

			Log.e("msg", "Inside on PostExcecute()");

			progressLayoutWhite.setVisibility(View.GONE);

			try{

				// The list is shown only when a response exists and held at least one match.
				// Otherwise the not-found screen is shown.
				if (originalResponse != null && arraysize != 0) {

					if (Helper.isNetworkConnected(context)) 
					{

						lin_match_view.setVisibility(View.VISIBLE);
						lin_matchresource_notfound_screen.setVisibility(View.GONE);

						int index = 0;
						index = mList_match.getFirstVisiblePosition();
						View v = mList_match.getChildAt(0);
						// Saves the first visible index and that row's pixel offset so the list
						// can return to the same spot. For example, with row 5 scrolled 12px up,
						// index is 5 and top is -12.
						top = (v == null) ? 0 : v.getTop();

						listItems.clear();
						for (int i = 0; i < tempitems.size(); i++) {
							listItems.add(tempitems.get(i));
						}

						// The adapter is created once, over listItems. Later runs only refill that
						// list and notify it.
						if(customadapter == null){
							final LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
							customadapter = new MatchCustomadapter(context, inflater,listItems);
							mList_match.setAdapter(customadapter); 
						}

						// Restores the saved position before the adapter is told the data changed.
						mList_match.setSelectionFromTop(index, top);
						customadapter.notifyDataSetChanged();

						//current time
						Calendar c = Calendar.getInstance();
						String str = c.getTime().toString();
						Log.e("Time when data is set","" + str);

						try{
							// The overlay step runs at most once per activity because overlayflag
							// is cleared, and only for the "in_play" or "upcoming" modes.
							if (overlayflag && (MODE.equals("in_play") || MODE.equals("upcoming"))) {

								new Handler().postDelayed(new Runnable() {

									@Override
									public void run() {
									}
								}, 700);
								overlayflag = false;
							}
						}catch(NullPointerException e){
							e.printStackTrace();
						}catch(Exception e1){
							e1.printStackTrace();
						}

					}

					else {
						Helper.noConnection(context);
					}

					// Ends the refresh header on the branch where a response with matches was
					// found.
					onLoad();

				}
				else {
					lin_match_view.setVisibility(View.GONE);
					lin_matchresource_notfound_screen.setVisibility(View.VISIBLE);

				}
			}catch(IllegalArgumentException e){
				e.printStackTrace();
			}
		}
	}

}
