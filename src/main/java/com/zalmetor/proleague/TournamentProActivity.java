/*
 * Shows a pull-to-refresh list of subscription-only cricket matches across three tabs, and keeps
 * that list current from pushed score, odds and session messages. Each load fetches the JSON for
 * the selected play status into the static originalResponse. ProgressTask then walks that JSON
 * into a new list of row items and swaps it into listItems, which sits behind a single
 * MatchCustomadapter. Broadcasts that arrive while the screen is resumed go to SetUpdateTask,
 * which patches originalResponse in place and starts ProgressTask again when an update matched a
 * stored match. Both tasks lock on the class object while touching originalResponse, because
 * pushes run on AsyncTask's thread pool while loads run on its serial executor; tapping a match
 * asks the server about the subscription before opening detail or an offer.
 */
package com.zalmetor.proleague;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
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
import com.zalmetor.MatchDefaultSessionTitle;
import com.zalmetor.MatchMainListview;
import com.zalmetor.MatchMarketRunnerListItem;
import com.zalmetor.MatchOddsHeader;
import com.zalmetor.MatchOddsTitle;
import com.zalmetor.MatchSessionHeader;
import com.zalmetor.MatchSessionRunsListItem;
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

public class TournamentProActivity extends DashBoardActivity implements XListView.IXListViewListener,
        TabHost.OnTabChangeListener {

    /**
     * Container shown in place of the list when the selected tab has no matches;
     * ProgressTask.onPostExecute toggles it against lin_match_view.
     */
    LinearLayout lin_matchresource_notfound_screen;
    /**
     * Play status of the selected tab, one of the tabNames strings. It is appended to the list URL
     * as play_status, and when it is "concluded" ProgressTask builds only the main match rows,
     * with no odds or session rows.
     */
    String MODE = null;
    /**
     * Match count from the last ProgressTask parse, written in doInBackground and read in
     * onPostExecute of the same task; zero selects the empty screen and its tab-specific message.
     */
    int arraysize = 0;
    int runnerarraysize = 0;
    String TAG = "TournamentProActivity";
    /**
     * Created on the first non-empty load and bound to listItems. Later loads refill that same
     * list and call notifyDataSetChanged, so the adapter keeps its reference and is never rebuilt.
     */
    MatchCustomadapter customadapter;
    /**
     * Set to this activity in onCreate and again by SetUpdateTask's constructor; used for network
     * checks, starting activities from callbacks and building row items.
     */
    Context context;
    JSONObject is_pro_subscribed;
    ProgressDialog dialog;
    String regid;
    String success;
    String message;
    /**
     * Feature packs from the last subscription check. When the user is not subscribed they are
     * passed as a JSON string to the subscription offer screen under "ListObjects".
     */
    public JSONArray responseArray;
    /**
     * is_subscribed value from the last subscription check; true opens match detail, false opens
     * the offer screen.
     */
    public boolean status;
    /**
     * Volley queue used only for subscription checks; stopped in onDestroy so pending callbacks
     * are dropped with the activity.
     */
    RequestQueue requestQueue;
    /**
     * Facebook callback manager handed to every market-runner and session row, and fed from
     * onActivityResult so sharing results reach those rows.
     */
    CallbackManager callbackManager;
    FrameLayout content;

    /**
     * Container handed to the top ad's listener.
     */
    private LinearLayout linadview;
    /**
     * Container for the banner on the empty screen; it becomes visible when animMoveUp ends.
     */
    private LinearLayout linAdViewNoMatch;
    private AdView mBannerAdView;

    /**
     * Read once in onCreate. When it is null, every list URL is built without the auth_token
     * parameter.
     */
    String authToken;

    /**
     * Last match list JSON, shared by all instances because it is static. Each load replaces it,
     * SetUpdateTask edits its nested objects in place, and ProgressTask reads it; the last two
     * hold the TournamentProActivity.class lock while doing so.
     */
    static JSONObject originalResponse;

    /**
     * Tab labels; index i lines up with tabNames[i] and tabLayout[i].
     */
    private static final String[] tabOptions = {"In Play","Upcoming","Recent Results"};
    /**
     * Tab ids. onTabChanged copies the selected id into MODE, so these strings also serve as the
     * play_status query values.
     */
    private static final String[] tabNames = {"in_play","upcoming","concluded"};

    /**
     * One row per tab: column 0 is the content view id, which all three tabs share, and column 1
     * is the tab icon drawable.
     */
    private static final int tabLayout[][] = new int[][] {
            {R.id.lin_match_main_layout, R.drawable.in_play},
            {R.id.lin_match_main_layout, R.drawable.upcoming},
            {R.id.lin_match_main_layout, R.drawable.recent}
    };

    /**
     * Rows shown by the adapter. This list is changed only in ProgressTask.onPostExecute, on the
     * main thread.
     */
    List<Item> listItems = new ArrayList<Item>();


    // pull refresh//
    private XListView mList_match;
    ActionBar actionBar;
    private AdView mAdView;
    String event_type;
    String actionbar_title;
    String match_url;

    // match layout
    LinearLayout lin_match_view;

    /**
     * Set by SetUpdateTask when a pushed score, odds or session update matched a stored match. Any
     * one of them makes SetUpdateTask.onPostExecute start a new ProgressTask.
     */
    boolean scoreflag = false;
    boolean oddsflag = false;
    boolean dialogshow = true;
    /**
     * Lets the block after the first in_play or upcoming display in ProgressTask.onPostExecute run
     * once; it is cleared there.
     */
    boolean overlayflag = true;
    boolean sessionflag = false;

    /**
     * Spinner shown during a subscription check. Both the success and the error listener hide it
     * again.
     */
    RelativeLayout progressLayout;
    /**
     * Overlay shown by onTabChanged while the new tab loads; hidden at the start of
     * ProgressTask.onPostExecute.
     */
    RelativeLayout progressLayoutWhite;
    TextView txtResourceNotFound;
    /**
     * Handed to the banner ad's listener. When it ends, its listener runs animMoveDown on the
     * no-match text and reveals the banner container.
     */
    Animation animMoveUp;
    private Animation animMoveDown;


     TabHost myTabHost;
     /**
      * False until the first onTabChanged call. That call only sets the flag, because onCreate
      * already loads in_play; every later call reloads the list for the chosen tab.
      */
     boolean tabflag = false;
     TabWidget tabWidget;

    /**
     * Inflates the match layout into the content frame, builds the tabs and the pull-to-refresh
     * list, sets up the subscription check on tap, starts the first in_play load, and loads both
     * ads. The receivers registered here are unregistered in onDestroy.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One queue per activity instance; onDestroy stops it.
        requestQueue = Volley.newRequestQueue(this);
        callbackManager = CallbackManager.Factory.create();
        dialog = new ProgressDialog(this);

        // Registered in onCreate rather than onResume, so a logout broadcast still reaches this
        // screen while it is paused.
        registerReceiver(authentication, new IntentFilter("Action_Logout"));
        actionBar = this.getActionBar();
        context = this;

    // The token may be absent for logged-out users. In that case authToken stays null and the list
    // is requested without it.
    if (ZalmeTorApplication.mPrefs.contains("auth_token")) {
		authToken = ZalmeTorApplication.mPrefs.getString("auth_token", null);
    }


        event_type = "cricket";

        // by default In Play data has been called
        MODE = "in_play";
        // For example, with MODE "in_play" and a token "t", the query ends in
        // "?play_status=in_play&auth_token=t". Without a token it ends at "in_play".
        if (authToken != null) {
            match_url = "https://sportsapp.example/api/v2/pro_event_subscription_matches.json"
                    + "?play_status=" + MODE + "&" + "auth_token="
                    + authToken;
        } else {
            match_url = "https://sportsapp.example/api/v2/pro_event_subscription_matches.json"
                    + "?play_status=" + MODE;
        }

        Log.e(TAG, "-------------------" + MODE + "--------------");
        // The frame is emptied and refilled with home_match_main_layout before any findViewById
        // below, because those ids live in the inflated layout.
        FrameLayout content = (FrameLayout) findViewById(R.id.content_frame);
        content.removeAllViewsInLayout();
        View v = getLayoutInflater().inflate(R.layout.home_match_main_layout, content, false);
        content.addView(v);
        setTitle("Lagai Khai Pro");
        lin_match_view = (LinearLayout)  findViewById(R.id.lin_match_main_layout);

        lin_matchresource_notfound_screen = (LinearLayout)  findViewById(R.id.lin_matchresource_not_found_screen);
        progressLayout = (RelativeLayout) findViewById(R.id.progressLayout);
        progressLayoutWhite = (RelativeLayout)  findViewById(R.id.progressLayoutWhite);

        txtResourceNotFound = (TextView)  findViewById(R.id.txt_matchresource);

        // The tab host is looked up in the inflated view. Its listener is attached before
        // setUpTabs so that the tab selection made while adding tabs also reaches onTabChanged.
        myTabHost = (TabHost) v.findViewById(android.R.id.tabhost);
        myTabHost.setVisibility(View.VISIBLE);
        myTabHost.setOnTabChangedListener(this);
        setUpTabs(0);

        // ************ Pull Refresh - List Adapter ***************//

        mList_match = (XListView) findViewById(R.id.xListView_baseactivity);
        // Only pull-down refresh is used; onLoadMore is empty, so load-more stays disabled.
        mList_match.setPullLoadEnable(false);
        mList_match.setPullRefreshEnable(true);
        mList_match.setXListViewListener(this);

        // A tap on a row checks whether the user may open the match. Logged-out users go to
        // LoginActivity, offline users get Helper.noConnection, and others trigger a POST
        // subscription check.
        mList_match.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            String getmatch_id;

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position,
                                    long id) {
                // Expects the tapped row to contain txt_cricc_tournament tagged with a HashMap
                // that holds "match_id". The id string is kept in the listener field so the
                // response callback can read it.
                TextView txtmatch_id = (TextView) v
                        .findViewById(R.id.txt_cricc_tournament);
                getmatch_id = (String) ((HashMap) txtmatch_id.getTag())
                        .get("match_id");
                 // Checks the stored token at tap time, not the authToken read in onCreate, so a
                 // login made after this screen opened still counts.
                 if (ZalmeTorApplication.mPrefs.getString("auth_token",
                 null)
                 != null) {
                if (Helper.isNetworkConnected(context)) {
                    try {
                        String authToken = ZalmeTorApplication.mPrefs.getString("auth_token", "");
                        // For match id "42" the body is {"auth_token": token,
                        // "feature_identifier": "pro_event", "match_id": 42}; the id is sent as a
                        // number, not a string.
                        JSONObject requestObject = new JSONObject().put("auth_token", authToken)
                                .put("feature_identifier", "pro_event")
                                .put("match_id", Integer.parseInt(getmatch_id));

                        // The spinner stays up until one of the two Volley listeners below hides
                        // it.
                        progressLayout.setVisibility(View.VISIBLE);

                        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "http://sportsapp.example/api/v2/feature_subscriptions/check_user_subscription.json",
                                requestObject,new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    // Packs are stored whether or not the user is subscribed, but
                                    // only the not-subscribed branch uses them.
                                    if(response.has("feature_packs")){
                                        responseArray=Helper.getSafeArrayFromJson(response,"feature_packs");
                                    }
                                    // getBoolean throws JSONException when is_subscribed is
                                    // missing or not boolean. The catch below then skips
                                    // navigation, but the spinner is still hidden after it.
                                    status = response.getBoolean("is_subscribed");
                                    Log.e("Status", String.valueOf(status));
                                    if(status){
                                        try {
                                            if (getmatch_id != null) {

                                                Log.e("msg", "Match_id" + getmatch_id);

                                                Intent intscr = new Intent(TournamentProActivity.this, TournamentProDetailActivity.class);
                                                intscr.putExtra("match_id", getmatch_id);
                                                startActivity(intscr);

                                            }

                                        } catch (NullPointerException e) {
                                            e.printStackTrace();
                                        }
                                    }else{
                                        // The offer screen opens with FLAG_ACTIVITY_CLEAR_TOP. Its
                                        // pack list is omitted when the response had no
                                        // feature_packs.
                                        Intent intscr = new Intent(context, SuggestSubscriptionActivity.class);

                                        if(responseArray!=null){
                                            intscr.putExtra("ListObjects", responseArray.toString());
                                        }
                                        intscr.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        context.startActivity(intscr);

                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                progressLayout.setVisibility(View.GONE);
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                progressLayout.setVisibility(View.GONE);
                                // Volley raises AuthFailureError for HTTP 401 and 403. The
                                // Action_Logout broadcast also reaches this activity's
                                // authentication receiver, which starts LoginActivity as well;
                                // other errors only hide the spinner.
                                if(error instanceof AuthFailureError){
                                    // tokken expired .. clear userdetails and open Login activity
                                    Helper.OnLogout();
                                    Intent refreshIntent = new Intent();
                                    refreshIntent.setAction("Action_Logout");
                                    context.sendBroadcast(refreshIntent);
                                    context.startActivity(new Intent(context, LoginActivity.class));

                                }
                            }
                        });

                        // The request runs asynchronously. Volley delivers both listeners on the
                        // main thread, so they may touch views directly.
                        requestQueue.add(jsonObjectRequest);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else
                    Helper.noConnection(context);

                }else {
                Intent blogs = new Intent(context,LoginActivity.class);
                context.startActivity(blogs);
                 }

            }
        });




        /********************** To check Network Connectivity *****************/



        if (Helper.isNetworkConnected(context)) {

            // The first load runs only when connected. Offline, no task runs here, and the list
            // stays as inflated until a refresh or tab change.
            new AsyncTask<String, Void, Boolean>() {

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    dialog.setMessage("Loading...");

                }

                @Override
                protected Boolean doInBackground(String... args) {

                    Log.d(TAG, "########################################");
                    // This fetch blocks, so it runs in doInBackground. A null result is stored as
                    // is, and ProgressTask then shows the empty screen for the current MODE.
                    JSONparser jParser = new JSONparser(context);

                    originalResponse = jParser
                            .getJSONFromUrl(match_url);

                    if (originalResponse != null) {
                        try {
                            JSONObject obj = originalResponse
                                    .getJSONObject("in_play_match_count");

                        } catch (Exception e) {
                        }
                    }
                    Calendar c2 = Calendar.getInstance();
                    String finaldate2 = c2.getTime().toString();
                    return null;
                }

                @Override
                protected void onPostExecute(Boolean success) {
                    super.onPostExecute(success);
                    if(dialog.isShowing()){
                        dialog.dismiss();
                    }
                    // ProgressTask starts from onPostExecute, on the main thread, so it always
                    // parses the response this fetch just stored.
                    new ProgressTask(TournamentProActivity.this).execute();
                }
            }.execute();

        }

        //  when we bet on table then broadcast runs
        registerReceiver(betplacereceiver, new IntentFilter("Action_betplace"));


        // Both ad containers are passed to ad listeners below, which decide when they appear.
        linadview=(LinearLayout)findViewById(R.id.lin_adview_inplay);
        linAdViewNoMatch=(LinearLayout)findViewById(R.id.lin_adview_inplay_no_match);


        // The application context is enough to load animation resources.
        animMoveUp = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.animation_move_up);
        animMoveDown = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.animation_move_down);


        animMoveUp.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {

            }

            @Override
            public void onAnimationRepeat(Animation arg0) {

            }

            // Chains the slide-down of the no-match text onto the end of the slide-up, then shows
            // the banner container and the empty-screen layout with its text.
            @Override
            public void onAnimationEnd(Animation arg0) {

                txtResourceNotFound.startAnimation(animMoveDown);
                linAdViewNoMatch.setVisibility(View.VISIBLE);
                // Resets the text to full width and wrap height, the size it has on the no-match
                // screen.
                txtResourceNotFound.setLayoutParams(new TableLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                lin_matchresource_notfound_screen.setVisibility(View.VISIBLE);
                txtResourceNotFound.setVisibility(View.VISIBLE);

            }
        });



        // The top ad gets its own listener with linadview. It is paused, resumed and destroyed
        // with the activity lifecycle below.
        mAdView = (AdView) findViewById(R.id.adView);
        mAdView.setAdListener(new ZalmeTorAdListener(context,linadview));

        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);


        // The banner for the no-match screen gets the text view and animMoveUp, so its listener
        // can start the animation chain set up above.
        mBannerAdView = (AdView) findViewById(R.id.banneradView);
        mBannerAdView.setAdListener(new ZalmeTorBannerAdListener(context,linAdViewNoMatch,txtResourceNotFound,animMoveUp));
        AdRequest adRequestBanner = new AdRequest.Builder()
                .build();
        mBannerAdView.loadAd(adRequestBanner);



        setNavigationManagerDetails(activityName, "Cricket", "Pro League",
                null, null, null, null);


    }

    /**
     * Runs when a launched activity returns. The list is rebuilt from the current
     * originalResponse, and the result is forwarded to the Facebook callback manager so sharing
     * started from a row can finish; any exception is printed and ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            new ProgressTask(TournamentProActivity.this).execute();
            callbackManager.onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Handles Action_Logout. It opens LoginActivity with FLAG_ACTIVITY_CLEAR_TOP from this
     * activity's context.
     */
    BroadcastReceiver authentication = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Call Main Activity Which will Open LoginActivity.
            Intent refresh = new Intent(TournamentProActivity.this,LoginActivity.class);
            refresh.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(refresh);

        }
    } ;

    /**
     * Recolours the tabs on every call. After the first call it switches MODE to the chosen tab
     * id, shows the white overlay, refetches the list for that play status and rebuilds the rows.
     */
    @Override
    public void onTabChanged(String tabId) {

        changeTabAppearance();

        if(tabflag) {
            tabflag = true;
            dialogshow = true;
            event_type = "cricket";

            // MODE must change before the fetch task runs, because that task builds its URL from
            // MODE in the background.
            MODE = tabId;
            // Hidden again at the start of ProgressTask.onPostExecute, whether or not data
            // arrived.
            progressLayoutWhite.setVisibility(View.VISIBLE);

            Log.i(TAG, "OnTab Press: Event_type>>> " + MODE);
            if (Helper.isNetworkConnected(context)) {


                // The fetch stores its result in originalResponse and does nothing in
                // onPostExecute. The ProgressTask started just below reads the result instead.
                new AsyncTask<String, Void, Boolean>() {

                    @Override
                    protected Boolean doInBackground(String... params) {
                        Log.d(TAG, "########################################");
                        // match_url is rebuilt here so that later pull-to-refresh calls reuse the
                        // URL for this tab.
                        if (authToken != null) {
                            match_url = "https://sportsapp.example/api/v2/pro_event_subscription_matches.json"
                                    + "?play_status=" + MODE + "&" + "auth_token="
                                    + authToken;
                        } else {
                            match_url = "https://sportsapp.example/api/v2/pro_event_subscription_matches.json"
                                    + "?play_status=" + MODE;
                        }
                        JSONparser jParser = new JSONparser();

                        originalResponse = jParser
                                .getJSONFromUrl(match_url);

                        return null;
                    }

                    @Override
                    protected void onPostExecute(Boolean success) {

                        super.onPostExecute(success);

                    }
                }.execute();

            }

            // Both tasks use execute(), which runs them one at a time on AsyncTask's serial
            // executor, so this parse waits for the fetch above. It also runs offline;
            // ProgressTask then skips parsing and onPostExecute either reports no connection or
            // shows the empty screen.
            new ProgressTask(this).execute();

        }
        else
            tabflag=true;

    }




    /**
     * Marks the current tab with a green background and white title, and every other tab with a
     * white background and green title. The current tab is read through getCurrentTabView, the
     * others through the TabWidget by index; exceptions are printed and ignored.
     */
    void changeTabAppearance() {
        View tabView;
        TextView txtTabTitle;
        try {
            for (int i = 0; i < 4; i++) {
                if (i == myTabHost.getCurrentTab()) {

                    tabView = myTabHost.getCurrentTabView();
                    txtTabTitle = (TextView) tabView.findViewById(R.id.txt_tabTitle);
                    tabView.setBackgroundColor(TournamentProActivity.this.getResources().getColor(R.color.green_color));
                    txtTabTitle.setTextColor(TournamentProActivity.this.getResources().getColor(android.R.color.white));

                } else {
                    tabView = tabWidget.getChildTabViewAt(i);
                    tabView.setBackgroundColor(TournamentProActivity.this.getResources().getColor(R.color.White));
                    txtTabTitle = (TextView) tabView.findViewById(R.id.txt_tabTitle);
                    txtTabTitle.setTextColor(TournamentProActivity.this.getResources().getColor(R.color.green_color));
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one tab per tabOptions entry, each with an inflated tab_item view holding the label
     * and the tabLayout icon; exceptions are printed and ignored.
     */
    private void setUpTabs(int indextab) {
        try {
            tabWidget = (TabWidget) findViewById(android.R.id.tabs);
            // setup() must run before addTab when the TabHost is not hosted by a TabActivity. It
            // binds the TabWidget and content views found inside the host.
            myTabHost.setup();

            for (int i = 0; i < tabOptions.length; i++) {
                View tabView = getLayoutInflater().inflate(R.layout.tab_item, null);
                TextView txtTabTitle = (TextView) tabView.findViewById(R.id.txt_tabTitle);
                ImageView imgTab = (ImageView) tabView.findViewById(R.id.img_tab);



                txtTabTitle.setText(tabOptions[i]);
                imgTab.setImageResource(tabLayout[i][1]);


                // The spec tag comes from tabNames; the TabHost later passes it to onTabChanged as
                // tabId.
                TabHost.TabSpec tabSpec = myTabHost.newTabSpec(tabNames[i]);
                // All tabs point at the same content view, so switching tabs changes only the data
                // loaded into the one list.
                tabSpec.setContent(tabLayout[i][0]);
                tabSpec.setIndicator(tabView);


                myTabHost.addTab(tabSpec);


            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Ends the pull-to-refresh state of the list; ProgressTask.onPostExecute calls it after every
     * load, with or without data.
     */
    private void onLoad() {
        mList_match.stopRefresh();
        mList_match.stopLoadMore();
        mList_match.setRefreshTime("");
    }
    /**
     * Refetches with the current match_url, which holds the play status and token of the last
     * load, then rebuilds the list.
     */
    @Override
    public void onRefresh() {
        if (Helper.isNetworkConnected(context)) {

            new AsyncTask<String, Void, Boolean>() {


                @Override
                protected Boolean doInBackground(String... params) {
                    Log.d(TAG, "########################################");
                    JSONparser jParser = new JSONparser();

                    originalResponse = jParser
                            .getJSONFromUrl(match_url);

                    return null;
                }

                @Override
                protected void onPostExecute(Boolean success) {

                    super.onPostExecute(success);

                }
            }.execute();

        }
        // Started even when offline. On the serial executor it parses only after the fetch above
        // has stored its result.
        new ProgressTask(this).execute();
    }

    /**
     * Load-more is disabled in onCreate, so nothing happens here.
     */
    @Override
    public void onLoadMore() {
    }

    @Override
    protected void onStart() {
        super.onStart();

		// Paired with activityStop in onStop so the analytics tracker sees this screen's visible
		// span.
		EasyTracker.getInstance().activityStart(this);

    }

    @Override
    protected void onPause() {
        super.onPause();
        mAdView.pause();
        mBannerAdView.pause();
        // Matches the registration in onResume; each resume registers again, so every pause has
        // one to undo.
        unregisterReceiver(broadcastReceiver);
        // Resets this shared preference flag to "false" on every pause, as onBackPressed also
        // does.
        ZalmeTorApplication.appEditor
                .putString("empty_result_middle_text_animation", "false")
                .commit();

    }

    @Override
    protected void onStop() {
        super.onStop();

		EasyTracker.getInstance().activityStop(this);

    }

    /**
     * Sets the title when the activity returns from being stopped.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        setTitle("Pro League");

    }

    /**
     * Resumes both ads and starts listening for pushed updates, which SetUpdateTask applies to
     * originalResponse.
     */
    @Override
    protected void onResume() {
        super.onResume();



        mAdView.resume();
        mBannerAdView.resume();


        registerReceiver(broadcastReceiver, new IntentFilter("Action_Pubnub"));


    }

    /**
     * Releases what onCreate set up: the request queue, both ads, and the bet-placed and logout
     * receivers. It then resets the action bar to standard navigation, ignoring any failure there.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        requestQueue.stop();
        mAdView.destroy();
        mBannerAdView.destroy();
        unregisterReceiver(betplacereceiver);
        unregisterReceiver(authentication);


        try {
            actionBar.removeAllTabs();
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Writes the shared preference flag and returns to the dashboard with FLAG_ACTIVITY_CLEAR_TOP
     * and "selected_title" set to "Home". super.onBackPressed runs first, so this activity also
     * finishes.
     */
    @Override
    public void onBackPressed() {

        super.onBackPressed();

        ZalmeTorApplication.appEditor
                .putString("empty_result_middle_text_animation", "false")
                .commit();
        Intent i = new Intent(this, DashBoardActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("selected_title","Home");
        startActivity(i);

    }


    /**
     * Applies one pushed JSON message to originalResponse on a pool thread. It sets scoreflag,
     * oddsflag or sessionflag when something matched, and onPostExecute then rebuilds the list.
     */
    private class SetUpdateTask extends AsyncTask<String, Void, Void> {

        public SetUpdateTask(Activity activity) {
            super();
            // Replaces the outer context field with the activity that received the push.
            context = activity;
        }


        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... jsondata) {

            // Holds the same class lock as ProgressTask.doInBackground, so the list is never
            // parsed while a push is half applied.
            synchronized (TournamentProActivity.class) {
            if (originalResponse != null) {
                try {
                    // For example {"type":"score","match_id":"12","score":{...}}. A string that is
                    // not valid JSON throws here, and the catch at the end drops the whole
                    // message.
                    JSONObject jsonObject = new JSONObject(jsondata[0]);

                    // Score Updates //
                    String content_type = "";
                    content_type = Helper.getSafeStringObjectFromJson(jsonObject, "type");
                    // Types are compared case-insensitively; "score", "odds" and "session" are
                    // handled, and anything else is only logged.
                    if (content_type.equalsIgnoreCase("score")) {
                        if (jsonObject != null) {
                            String push_match_id = Helper.getSafeStringObjectFromJson(jsonObject, "match_id");
                            JSONObject json_push_score = Helper.getSafeObjectFromJson(jsonObject, "score");
                            JSONArray jsonmain_array = Helper.getSafeArrayFromJson(originalResponse, "matches");
                            int length = jsonmain_array.length();

                            for (int i = 0; i < length; i++) {
                                JSONObject jobject = jsonmain_array.getJSONObject(i);
                                JSONObject jsubobject = Helper.getSafeObjectFromJson(jobject, "match");
                                String match_id = Helper.getSafeStringObjectFromJson(jsubobject, "id");
                                Log.e("Compare match_id :", " " + match_id + ", " + push_match_id);
                                // Ids are compared exactly as strings. Every stored match with id
                                // "12" gets the pushed score object in place of its old one.
                                if (match_id.equals(push_match_id)) {
                                    jsubobject.put("score", json_push_score);
                                    scoreflag = true;
                                }
                            }
                        }
                    }

                    // Odds Updates //

                    else if (content_type.equalsIgnoreCase("odds")) {
                        if (jsonObject != null) {
                            // getJSONObject throws when "market" is missing, and the message is
                            // then dropped by the outer catch.
                            JSONObject json_push_market = jsonObject.getJSONObject("market");
                            String push_betfair_market_id = Helper.getSafeStringObjectFromJson(json_push_market, "betfair_market_id");
                            String push_market_status = Helper.getSafeStringObjectFromJson(json_push_market, "status");
                            JSONArray jsonmain_array = Helper.getSafeArrayFromJson(originalResponse, "matches");
                            int length = jsonmain_array.length();
                            for (int i = 0; i < length; i++) {
                                JSONObject jobject = jsonmain_array.getJSONObject(i);
                                JSONObject jsubobject = Helper.getSafeObjectFromJson(jobject, "match");
                                JSONObject jsubobject_default_market = Helper.getSafeObjectFromJson(jsubobject, "market");
                                if (jsubobject_default_market != null) {
                                    String Marketbetfair_id = Helper.getSafeStringObjectFromJson(jsubobject_default_market, "betfair_market_id");
                                    // The stored market is matched by its market id, ignoring
                                    // case. Its status is overwritten, and then each stored runner
                                    // is matched against every pushed runner.
                                    if (push_betfair_market_id.equalsIgnoreCase(Marketbetfair_id)) {
                                        jsubobject_default_market.put("status", push_market_status);
                                        JSONArray jsonArray = Helper.getSafeArrayFromJson(jsubobject_default_market, "runners");
                                        int size = jsonArray.length();
                                        for (int j = 0; j < size; j++) {
                                            JSONObject jobject1 = jsonArray.getJSONObject(j);
                                            JSONObject jsubsubobject = Helper.getSafeObjectFromJson(jobject1, "runner");
                                            String betfair_selection_id = Helper.getSafeStringObjectFromJson(jsubsubobject, "betfair_selection_id");
                                            JSONArray json_push_runner_array = Helper.getSafeArrayFromJson(json_push_market, "runners");
                                            for (int k = 0; k < json_push_runner_array.length(); k++) {
                                                JSONObject jobjectpush = json_push_runner_array.getJSONObject(k);
                                                String sid = Helper.getSafeStringObjectFromJson(jobjectpush, "sid");
                                                String b = Helper.getSafeStringObjectFromJson(jobjectpush, "b");
                                                String l = Helper.getSafeStringObjectFromJson(jobjectpush, "l");
                                                String cb = Helper.getSafeStringObjectFromJson(jobjectpush, "can_back");
                                                String cl = Helper.getSafeStringObjectFromJson(jobjectpush, "can_lay");
                                                // A stored runner whose selection id equals the
                                                // pushed "sid" takes the pushed "b" as back, "l" as
                                                // lay, and the can_back and can_lay flags. For
                                                // example, sid "7" with b "1.9" sets back to "1.9"
                                                // on runner 7.
                                                if (betfair_selection_id.equals(sid)) {
                                                    jsubsubobject.put("back", b);
                                                    jsubsubobject.put("lay", l);
                                                    jsubsubobject.put("can_back", cb);
                                                    jsubsubobject.put("can_lay", cl);
                                                    oddsflag = true;

                                                }
                                            }
                                        }
                                    }

                                }

                            }

                        }
                    }
                    // Session Updates //

                    else if (content_type.equalsIgnoreCase("session")) {
                        if (jsonObject != null) {
                            // A session push carries one session object. Its id is matched,
                            // ignoring case, against the single session stored on each match.
                            JSONObject jsonSessionsObject = Helper.getSafeObjectFromJson(jsonObject, "session");
                            if (jsonSessionsObject != null) {
                                String update_id = Helper.getSafeStringObjectFromJson(jsonSessionsObject, "id");
                                String update_can_yes = Helper.getSafeStringObjectFromJson(jsonSessionsObject, "can_yes");
                                String update_can_no = Helper.getSafeStringObjectFromJson(jsonSessionsObject, "can_no");

                                JSONArray jsonmain_array = Helper.getSafeArrayFromJson(originalResponse, "matches");
                                int length = jsonmain_array.length();
                                for (int i = 0; i < length; i++) {
                                    JSONObject jobject = jsonmain_array.getJSONObject(i);
                                    JSONObject jsubobject = Helper.getSafeObjectFromJson(jobject, "match");
                                    JSONObject jsonUpdateSessionObject = Helper.getSafeObjectFromJson(jsubobject, "session");
                                    if (jsonUpdateSessionObject != null) {
                                        String session_id = Helper.getSafeStringObjectFromJson(jsonUpdateSessionObject, "id");
                                        // On a match, can_yes and can_no are copied first; the run
                                        // values are copied only when the push also has a
                                        // session_run.
                                        if (session_id.equalsIgnoreCase(update_id)) {
                                            jsonUpdateSessionObject.put("can_yes", update_can_yes);
                                            jsonUpdateSessionObject.put("can_no", update_can_no);
                                            JSONObject jsubobject_session = Helper.getSafeObjectFromJson(jsonSessionsObject, "session_run");
                                            if (jsubobject_session != null) {
                                                String update_no_run = Helper.getSafeStringObjectFromJson(jsubobject_session, "no_run");
                                                String update_yes_run = Helper.getSafeStringObjectFromJson(jsubobject_session, "yes_run");
                                                // The pushed no_run and yes_run are written into the
                                                // existing stored session_run object, so its other
                                                // fields, such as its id, are kept.
                                                JSONObject jsubobject_update_session = Helper.getSafeObjectFromJson(jsonUpdateSessionObject, "session_run");
                                                jsubobject_update_session.put("no_run", update_no_run);
                                                jsubobject_update_session.put("yes_run", update_yes_run);
                                                jsonUpdateSessionObject.put("session_run", jsubobject_update_session);
                                                sessionflag = true;

                                            }
                                        }
                                    }

                                }

                            }
                        }


                    } else {
                        Log.e("Responce->", "NOt required");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            }
            return null;
        }


        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            Log.e("msg", "Inside on PostExcecute()");
            if (oddsflag || scoreflag||sessionflag)
                new ProgressTask(TournamentProActivity.this).execute();


        }

    }

    // **********AsyncTask for making request of background
    // process*****//
    public class ProgressTask extends AsyncTask<String, Void, Boolean> {
        /**
         * Created on the main thread in onPreExecute and passed to every market-runner and session
         * row built by this run.
         */
        private TwitterSharing mTwitter;
        private Context context;
        /**
         * Rows built by this run alone. Because each run has its own list, a half-built list never
         * reaches the adapter; onPostExecute copies it over in one step.
         */
        List<Item> tempitems = new ArrayList<Item>();

        /**
         * The context given here is used for network checks and row construction; it can differ
         * from the outer context field.
         */
        public ProgressTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            mTwitter = new TwitterSharing(TournamentProActivity.this,
                    ZalmeTorConstants.TWITTER_CONSUMER_KEY,
                    ZalmeTorConstants.TWITTER_SECRET_KEY);
        }

        /**
         * Under the class lock, turns originalResponse into rows for each match in turn: the main
         * row, then, unless MODE is "concluded", an odds header, odds title and one row per
         * runner, then a session header, session title and session run row.
         */
        @Override
        protected Boolean doInBackground(final String... args) {

            // Offline, nothing is parsed; tempitems stays empty and arraysize keeps its value from
            // the previous run.
            if (Helper.isNetworkConnected(context)) {
                {
                    Log.e("msg", "Inside doin background()");
                    synchronized (TournamentProActivity.class) {
                    try {
                        if (originalResponse != null) {

                            // ******** Get All The Array Details **********//
                            JSONArray jsonmain_array = Helper
                                    .getSafeArrayFromJson(originalResponse,
                                            "matches");

                            Log.e("JSON Original Response",
                                    originalResponse.toString());

                            JSONObject in_play_match_count_object = Helper
                                    .getSafeObjectFromJson(originalResponse,
                                            "in_play_match_count");

                            // A missing "matches" array is treated as zero matches, which leads to
                            // the empty screen.
                            if (jsonmain_array == null) {
                                arraysize = 0;
                            } else {
                                arraysize = jsonmain_array.length();

                            }

                            // Example: an in_play match with a two-runner market and a session
                            // with session_run gives 1 + 1 + 1 + 2 + 3 = 8 rows; in concluded mode
                            // the same match gives 1 row.
                            for (int i = 0; i < arraysize; i++) {
                                JSONObject jobject = null;
                                try {
                                    jobject = jsonmain_array.getJSONObject(i);
                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                }
                                JSONObject jsubobject = Helper
                                        .getSafeObjectFromJson(jobject, "match");
                                String m_id = Helper.getSafeStringObjectFromJson(
                                        jsubobject, "id");

                                String m_title = Helper
                                        .getSafeStringObjectFromJson(jsubobject,
                                                "title");
                                String m_betfaire_event_id = Helper
                                        .getSafeStringObjectFromJson(jsubobject,
                                                "betfair_event_id");
                                String m_play_status = Helper
                                        .getSafeStringObjectFromJson(jsubobject,
                                                "play_status");
                                String m_team1 = Helper
                                        .getSafeStringObjectFromJson(jsubobject,
                                                "team1");
                                String m_team2 = Helper
                                        .getSafeStringObjectFromJson(jsubobject,
                                                "team2");
                                String m_start_time = Helper
                                        .getSafeStringObjectFromJson(jsubobject,
                                                "start_time");
                                String m_photo_url = Helper
                                        .getSafeStringObjectFromJson(jsubobject,
                                                "photo");
                                String m_sequense_string = Helper
                                        .getSafeStringObjectFromJson(jsubobject,
                                                "sequence_string");

                                String m_venue = Helper
                                        .getSafeStringObjectFromJson(jsubobject,
                                                "venue");
                                String event_type = Helper
                                        .getSafeStringObjectFromJson(jsubobject,
                                                "event_type");
                                // Read with get rather than a safe helper, and stored as
                                // String.valueOf of the raw value; a number such as 50 becomes
                                // "50".
                                Object pro_event_subscription_coins =  jsubobject.get("pro_event_subscription_coins");
                                boolean pro_event_gifts_available = Helper.getSafeBooleanObjectFromJson(jsubobject,"is_pro_event_gift_available");

                                // Store Match Values - To Map //
                                HashMap<String, String> map = new HashMap<String, String>();
                                map.put("match_id", m_id);
                                map.put("title", m_title);
                                map.put("betfair_event_id", m_betfaire_event_id);

                                map.put("play_status", m_play_status);
                                map.put("team1", m_team1);
                                map.put("team2", m_team2);
                                map.put("photo", m_photo_url);
                                map.put("start_time", m_start_time);
                                map.put("sequence_string", m_sequense_string);
                                map.put("venue", m_venue);
                                map.put("event_type", event_type);
                                map.put("pro_event_subscription_coins",String.valueOf(pro_event_subscription_coins));
                                map.put("is_pro_event_gift_available",String.valueOf(pro_event_gifts_available));

                                // Both cricket fields (bat and bowl team) and football fields
                                // (teams, goals, half, minutes) are read from the same score
                                // object and all put in the map, whichever sport the match is.
                                JSONObject jsubobject_score = Helper
                                        .getSafeObjectFromJson(jsubobject,
                                                "score");
                                String m_batteam_name = Helper
                                        .getSafeStringObjectFromJson(
                                                jsubobject_score, "batteamname");
                                String m_batteam_desc = Helper
                                        .getSafeStringObjectFromJson(
                                                jsubobject_score, "batteamdesc");

                                String m_bwlteam_name = Helper
                                        .getSafeStringObjectFromJson(
                                                jsubobject_score, "bwlteamname");
                                String m_bwlteam_desc = Helper
                                        .getSafeStringObjectFromJson(
                                                jsubobject_score, "bwlteamdesc");

                                // football score tags//
                                String m_football_team1_name = Helper
                                        .getSafeStringObjectFromJson(
                                                jsubobject_score, "team1");
                                String m_football_team2_name = Helper
                                        .getSafeStringObjectFromJson(
                                                jsubobject_score, "team2");
                                String m_football_team1_goal = Helper
                                        .getSafeStringObjectFromJson(
                                                jsubobject_score, "team1_goals");
                                String m_football_team2_goal = Helper
                                        .getSafeStringObjectFromJson(
                                                jsubobject_score, "team2_goals");
                                String m_football_half_status = Helper
                                        .getSafeStringObjectFromJson(
                                                jsubobject_score, "half");
                                String m_football_minutes = Helper
                                        .getSafeStringObjectFromJson(
                                                jsubobject_score, "minutes");
                                String m_score_status = Helper.getSafeStringObjectFromJson(jsubobject_score, "status");

                                map.put("batteamname", m_batteam_name);
                                map.put("batteamdesc", m_batteam_desc);

                                map.put("bwlteamname", m_bwlteam_name);
                                map.put("bwlteamdesc", m_bwlteam_desc);

                                map.put("football_team1", m_football_team1_name);
                                map.put("football_team2", m_football_team2_name);
                                map.put("team1_goals", m_football_team1_goal);
                                map.put("team2_goals", m_football_team2_goal);
                                map.put("half", m_football_half_status);
                                map.put("minutes", m_football_minutes);
                                map.put("score_status",m_score_status);

                                JSONObject jsubobject_tournament = Helper
                                        .getSafeObjectFromJson(jsubobject,
                                                "tournament");
                                String m_tournament_title = Helper
                                        .getSafeStringObjectFromJson(
                                                jsubobject_tournament, "title");

                                map.put("tournament_name", m_tournament_title);
                                // The main row is added before its market and session rows, so
                                // each match's rows stay together in list order.
                                tempitems.add(new MatchMainListview(map,context,0));
                                JSONObject jsubobject_default_market = Helper
                                        .getSafeObjectFromJson(jsubobject,
                                                "market");
                                if (jsubobject_default_market != null) {

                                    String market_id = Helper
                                            .getSafeStringObjectFromJson(
                                                    jsubobject_default_market,
                                                    "id");
                                    String betfair_market_type = Helper
                                            .getSafeStringObjectFromJson(
                                                    jsubobject_default_market,
                                                    "betfair_market_type");
                                    String market_status = Helper.getSafeStringObjectFromJson(
                                                    jsubobject_default_market,"status");
                                    // The odds header is added even when the market has no runners
                                    // array; the odds title row needs one.
                                    if(!MODE.equals("concluded"))
                                        tempitems.add(new MatchOddsHeader(context,market_id,market_status,betfair_market_type));
                                    // to populate runner list inside matchobject inside matches array
                                    JSONArray jsonArray = Helper
                                            .getSafeArrayFromJson(
                                                    jsubobject_default_market,
                                                    "runners");
                                    if (jsonArray != null) {
                                        runnerarraysize = jsonArray.length();
                                        if(!MODE.equals("concluded"))
                                            tempitems.add(new MatchOddsTitle());

                                        for (int j = 0; j < jsonArray.length(); j++) {
                                            JSONObject jobject1 = null;
                                            try {
                                                jobject1 = jsonArray.getJSONObject(j);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            // Each runner map repeats match-level values (title,
                                            // photo, coins, market status and type), so a runner
                                            // row has what it needs without looking up its match.
                                            JSONObject jsubsubobject = Helper.getSafeObjectFromJson(jobject1, "runner");
                                            String runner_id = Helper.getSafeStringObjectFromJson(jsubsubobject, "id");
                                            String runner_status = Helper.getSafeStringObjectFromJson(jsubsubobject,"status");
                                            String betfair_selection_id = Helper.getSafeStringObjectFromJson(jsubsubobject, "betfair_selection_id");
                                            String betfair_runner_name = Helper.getSafeStringObjectFromJson(jsubsubobject, "betfair_runner_name");
                                            String b_back = Helper.getSafeStringObjectFromJson(jsubsubobject, "back");
                                            String b_lay = Helper.getSafeStringObjectFromJson(jsubsubobject, "lay");
                                            String can_back = Helper.getSafeStringObjectFromJson(jsubsubobject, "can_back");
                                            String can_lay = Helper.getSafeStringObjectFromJson(jsubsubobject, "can_lay");


                                            // Store runner values- To Map//
                                            HashMap<String, String> map1 = new HashMap<String, String>();
                                            map1.put("match_id", m_id);
                                            map1.put("runner_id", runner_id);
                                            map1.put("runner_status", runner_status);
                                            map1.put("betfair_selection_id",betfair_selection_id);
                                            map1.put("betfair_runner_name",betfair_runner_name);
                                            map1.put("back", b_back);
                                            map1.put("lay", b_lay);
                                            map1.put("can_back", can_back);
                                            map1.put("can_lay", can_lay);
                                            map1.put("market_status",market_status);
                                            map1.put("title", m_title);
                                            map1.put("betfair_market_type",betfair_market_type);
                                            map1.put("photo",m_photo_url);
                                            map1.put("pro_event_subscription_coins",String.valueOf(pro_event_subscription_coins));

                                            if(!MODE.equals("concluded"))
                                                tempitems.add(new MatchMarketRunnerListItem(map1, TournamentProActivity.this, mTwitter, callbackManager));


                                        }
                                    }

                                }
                                // Session rows come after the market rows and need a "session"
                                // object holding a "session_run" object; a session without
                                // session_run adds nothing.
                                JSONObject jsonSessionsObject = Helper
                                        .getSafeObjectFromJson(jsubobject,
                                                "session");
                                if (jsonSessionsObject != null) {
                                    String session_id = Helper
                                            .getSafeStringObjectFromJson(
                                                    jsonSessionsObject, "id");

                                    String session_match_id = Helper
                                            .getSafeStringObjectFromJson(
                                                    jsonSessionsObject,
                                                    "match_id");
                                    String session_innings = Helper
                                            .getSafeStringObjectFromJson(
                                                    jsonSessionsObject,
                                                    "innings");
                                    String session_overs = Helper
                                            .getSafeStringObjectFromJson(
                                                    jsonSessionsObject, "overs");
                                    String session_can_yes = Helper
                                            .getSafeStringObjectFromJson(
                                                    jsonSessionsObject,
                                                    "can_yes");
                                    String session_can_no = Helper
                                            .getSafeStringObjectFromJson(
                                                    jsonSessionsObject, "can_no");
                                    String session_title = Helper
                                            .getSafeStringObjectFromJson(
                                                    jsonSessionsObject, "title");
                                    JSONObject jsubobject_session = Helper
                                            .getSafeObjectFromJson(
                                                    jsonSessionsObject,
                                                    "session_run");
                                    if (jsubobject_session != null) {
                                        if(!MODE.equals("concluded")) {
                                            tempitems.add(new MatchSessionHeader(context,session_innings, "Session",session_match_id,true));
                                            tempitems.add(new MatchDefaultSessionTitle());
                                        }

                                        String session_run_id = Helper
                                                .getSafeStringObjectFromJson(
                                                        jsubobject_session, "id");
                                        String session_no_run = Helper
                                                .getSafeStringObjectFromJson(
                                                        jsubobject_session,
                                                        "no_run");
                                        String session_yes_run = Helper
                                                .getSafeStringObjectFromJson(
                                                        jsubobject_session,
                                                        "yes_run");

                                        // The map mixes session fields with match fields such as
                                        // batteamname, match_title and photo, so the session row
                                        // can show its own heading.
                                        HashMap<String, String> mapSession = new HashMap<String, String>();
                                        mapSession.put("session_id", session_id);
                                        mapSession.put("session_run_id",
                                                session_run_id);
                                        mapSession.put("match_id",
                                                session_match_id);
                                        mapSession.put("innings",
                                                session_innings);
                                        mapSession.put("overs", session_overs);
                                        mapSession.put("can_no", session_can_no);
                                        mapSession
                                                .put("can_yes", session_can_yes);
                                        mapSession.put("title", session_title);
                                        mapSession.put("yes_run", session_yes_run);
                                        mapSession.put("no_run", session_no_run);
                                        mapSession.put("batteamname",
                                                m_batteam_name);
                                        mapSession.put("match_title",
                                                m_title);
                                        mapSession.put("photo",m_photo_url);
                                        mapSession.put("pro_event_subscription_coins",String.valueOf(pro_event_subscription_coins));

                                        if(!MODE.equals("concluded"))
                                            tempitems.add(new MatchSessionRunsListItem(TournamentProActivity.this,mapSession,mTwitter,callbackManager,true));
                                    }
                                }

                                Log.e("msg", "json parsing done");
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    }
                }
            }



            return null;
        }

        /**
         * Runs on the main thread. It broadcasts that the match JSON changed, hides the tab
         * overlay, then shows the new rows or the empty screen, keeping the scroll position across
         * the swap.
         */
        @Override
        protected void onPostExecute(Boolean success) {

            // Notify that the match JSON has been updated
            Intent matchCountUpdateIntent = new Intent();
            // Sent after every run, including offline runs and runs with no matches.
            matchCountUpdateIntent.setAction("ALL_MATCH_JSON_UPDATED");
            sendBroadcast(matchCountUpdateIntent);


            Log.e("msg", "Inside on PostExcecute()");
            int top;
            progressLayoutWhite.setVisibility(View.GONE);

            try {
                // Rows are shown only when there is a response with at least one match. A null
                // response or zero matches falls through to the empty screen.
                if (originalResponse != null && arraysize != 0) {
                    if (Helper.isNetworkConnected(context)) {
                        lin_match_view.setVisibility(View.VISIBLE);
                        lin_matchresource_notfound_screen
                                .setVisibility(View.GONE);

                        // keep the current scroll position across the refresh
                        int index = mList_match.getFirstVisiblePosition();
                        View v = mList_match.getChildAt(0);
                        // top is the pixel offset of the first visible row. For example, index 5
                        // with top -40 puts row 5 back 40 pixels above the list's top edge.
                        top = (v == null) ? 0 : v.getTop();
                        // The list is refilled rather than replaced, because the adapter was built
                        // on this exact list object.
                        listItems.clear();
                        for (int i = 0; i < tempitems.size(); i++) {
                            listItems.add(tempitems.get(i));
                        }
                        // The adapter is created only on the first non-empty load; the inflater
                        // comes from the application context.
                        if(customadapter==null){
                            LayoutInflater inflater = (LayoutInflater) getApplicationContext()
                                    .getSystemService(
                                            Context.LAYOUT_INFLATER_SERVICE);
                            customadapter = new MatchCustomadapter(context, inflater,
                                    listItems);
                            mList_match.setAdapter(customadapter);
                        }


                        // The position is restored before the notify call, so the rebuilt rows
                        // open at the same spot instead of jumping to the top.
                        mList_match.setSelectionFromTop(index, top);
                        customadapter.notifyDataSetChanged();

                        Calendar c = Calendar.getInstance();
                        String str = c.getTime().toString();
                        Log.e("Time when data is set", "" + str);

                        try {

                            // Runs only once, because overlayflag is cleared inside, and only for
                            // the in_play and upcoming tabs.
                            if (overlayflag
                                    && (MODE.equals("in_play") || MODE
                                    .equals("upcoming"))) {
                                final Handler mHandler1 = new Handler();
                                mHandler1.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                    }
                                },700);

                                overlayflag = false;
                            }

                        } catch (NullPointerException ex) {
                            ex.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        // Data exists but the device went offline, so the old rows stay in place
                        // and only the no-connection notice appears.
                        Helper.noConnection(context);
                    }
                    onLoad();
                } else {

                    // Empty case: the list is hidden and the message is chosen by MODE, for
                    // example match_resource_upcoming on the upcoming tab.
                    lin_match_view.setVisibility(View.GONE);
                    lin_matchresource_notfound_screen.setVisibility(View.VISIBLE);
                    onLoad();

                    if (MODE.equals("in_play"))
                        txtResourceNotFound
                                .setText(R.string.match_resource_inplay);
                    if (MODE.equals("upcoming"))
                        txtResourceNotFound
                                .setText(R.string.match_resource_upcoming);
                    if (MODE.equals("concluded"))
                        txtResourceNotFound
                                .setText(R.string.match_resource_result);

                }}catch(IllegalArgumentException ex){
                ex.printStackTrace();
            }
        }
    }

    /**
     * Registered for Action_Pubnub in onResume and removed in onPause. Each received message
     * starts its own SetUpdateTask.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("Broadcast Receiver", "PubNub BootReceiver Starting");
            // The message string travels as an intent extra and is handed unparsed to
            // SetUpdateTask.
            String jsondata = intent.getStringExtra("PubnubMsg");

            SetUpdateTask setuptask = new SetUpdateTask(TournamentProActivity.this);
            // On the thread pool a push does not queue behind loads on the serial executor; the
            // class lock in both tasks keeps them from overlapping on originalResponse.
            setuptask.executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR, jsondata);

        }
    };


    // When user placed bet on Market and it is updated

    BroadcastReceiver betplacereceiver = new BroadcastReceiver() {

        // After a bet is placed, shows the stored coin balance in the action bar; for a stored
        // "250" the text becomes "250 Coins ". Nothing changes when no balance is stored.
        @Override
        public void onReceive(Context context, Intent intent) {

            if (ZalmeTorApplication.mPrefs.contains("coins")) {
                txtactionbarusercouns = (TextView) DashBoardActivity.mainitem
                        .getActionView().findViewById(
                                R.id.txt_usercoins_actionbar);
                txtactionbarusercouns.setText(ZalmeTorApplication.mPrefs.getString(
                                "coins", "") + " Coins ");

            }

        }
    };



}
