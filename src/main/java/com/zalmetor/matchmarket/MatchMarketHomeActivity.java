/*
 * Shows one match's market screen. It takes the match id and event type from the launching intent
 * or, failing that, from shared preferences, fetches the match JSON into the static
 * originalResponse, and lets ProgressTask turn that JSON into list rows for a pull-to-refresh
 * list. A right-side drawer lists sibling screens, with its titles chosen by event type, and
 * launches them. Broadcasts with action "Action_Pubnub" carry score messages that SetUpdateTask
 * patches into the cached match under a class-level lock, then it asks for a rebuild. ProgressTask
 * runs after the first fetch, on every onStart, on refresh and after a score push that matches.
 */
package com.zalmetor.matchmarket;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.zalmetor.BaseActivity;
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

public class MatchMarketHomeActivity extends BaseActivity implements XListView.IXListViewListener{

    /**
     * Set to this activity in onCreate and passed to the adapters, the tasks and the Helper
     * network checks.
     */
    Context context;
    /**
     * Pull-to-refresh on this list calls onRefresh; pull-to-load is turned off in onCreate, so
     * onLoadMore is never needed.
     */
    private XListView mList_match_market;

    public String actionbar_title;
    /**
     * match_id stays null until the intent or the preferences supply it. event_type starts as ""
     * but becomes null when the extras lack the key, since Bundle.getString returns null for a
     * missing key.
     */
    String match_id = null, event_type = "";
    String TAG = "MatchMarketHomeActivity";
    ProgressDialog dialog;
    boolean dialogShow = true;
    /**
     * Built in onCreate and registered with scoreReceiver in onStart, so only broadcasts with this
     * action reach the receiver.
     */
    IntentFilter filter;

    /**
     * Created once per activity by Helper.getNewMUID and handed to every weather forecast row that
     * ProgressTask builds.
     */
    String uniquenumber;

    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;

    // nav drawer title
    private CharSequence mTitle;

    // slide menu items
    private String[] mlistTitles;
    /**
     * Set on the worker thread by SetUpdateTask when a push matches the cached match, then read
     * and cleared in its onPostExecute to start a rebuild.
     */
    boolean scoreflag = false;

    /**
     * Static, so it is shared by every instance; selectItem uses a local of the same name instead
     * of this field.
     */
    static FrameLayout content;
    LayoutInflater inflater;
    String market_url;
    /**
     * Static cache of the last fetched match JSON, shared by every instance of the activity. The
     * fetch tasks write it; ProgressTask reads it and SetUpdateTask changes it in place, and both
     * of those do so inside synchronized(MatchMarketHomeActivity.class).
     */
    static JSONObject originalResponse;

    NavDrawerListAdapter navigationadapter;
    MatchMarketCustomadapter Market_custom_adapter;
    /**
     * Backing list for Market_custom_adapter. ProgressTask clears and refills this same list
     * instead of replacing it, so the one adapter built on it sees each new set of rows.
     */
    List<Item> listItems = new ArrayList<Item>();
    private AdView mAdView;
    private LinearLayout linadview;


    /**
     * Order matters here: the ids are resolved before the URL and the drawer titles are built from
     * them, and the content is inflated and reinflated by selectItem before the list view is
     * looked up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Records the class name of the top activity of the current task; it is passed to
        // setNavigationManagerDetails at the end of onCreate.
        activityManager = (ActivityManager) getApplicationContext().getSystemService(ACTIVITY_SERVICE);
        activityName = activityManager.getRunningTasks(1).get(0).topActivity
                .getClassName();

        // Get the Intent that started this activity and extract the string
        if (getIntent() != null) {
            // Each extra is read straight from the bundle. A missing key yields null rather than
            // an exception, and any NullPointerException is only printed.
            try {
                Bundle params = getIntent().getExtras();
                if (params != null) {
                    actionbar_title = getIntent().getExtras().getString("selected_title");
                    setTitle(actionbar_title);
                    Log.e("action title", ""+actionbar_title);
                    match_id = getIntent().getExtras().getString("match_id");
                    event_type = getIntent().getExtras().getString("event_type");
                    Log.e("MatchidInHomeAcitivity:", "" + match_id);
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

        // Example: the preferences hold "42" and the intent brings "57" with no event_type.
        // event_type becomes "", so the next branch stores 57 with an empty type. If the intent
        // brings "42" again with no type, the else branch keeps the stored id and reads back its
        // stored type.
        if (match_id != null && event_type == null && !match_id.equals(ZalmeTorApplication.mPrefs.getString("match_id", ""))) {
            event_type = ""; // a match_id alone (deep link, push) names another match: its type comes with its fetch
        }
        // When both values are known they are saved for later screens and later launches.
        // Otherwise the stored pair is restored, and if nothing is stored match_id stays null.
        if (match_id != null && event_type != null) {
            ZalmeTorApplication.appEditor.remove("match_id");
            ZalmeTorApplication.appEditor.putString("match_id", match_id);
            ZalmeTorApplication.appEditor.putString("event_type", event_type);
            ZalmeTorApplication.appEditor.commit();
        } else {
            if (ZalmeTorApplication.mPrefs.contains("match_id")) {
                match_id = ZalmeTorApplication.mPrefs.getString("match_id", "");
                event_type = ZalmeTorApplication.mPrefs.getString("event_type", "");
            }
        }

        setContentView(R.layout.match_market_drawer_layout);
        // Both the first fetch in onCreate and the fetch in onRefresh use this URL, so it always
        // names the match resolved above.
        market_url = "http://matchfeed.example/api/v1/matches/" + match_id + ".json";
        Log.e("---market_url-- ", "---" + market_url);

        // The comparison ignores case, so "Cricket" also picks the cricket titles. A null
        // event_type falls through to the default array.
        if ("cricket".equalsIgnoreCase(event_type)) {
            mlistTitles = getResources().getStringArray(R.array.match_market_array_cricket);
        } else {
            mlistTitles = getResources().getStringArray(R.array.match_market_array);
        }

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.right_drawer);

        // Puts a list layout into the content frame. On a first creation selectItem(0) replaces it
        // with a fresh copy, which is why the list and the snackbar anchor are looked up again
        // afterwards.
        content = (FrameLayout) findViewById(R.id.content_frame);
        content.removeAllViewsInLayout();
        View v = getLayoutInflater().inflate(R.layout.match_market_listview_layout, content, false);
        content.addView(v);
        coordinatorLayout = (CoordinatorLayout) v.findViewById(R.id.snackbarPosition);
        floatingActionButton = (FloatingActionButton)findViewById(R.id.speakerButton);


        // The drawer rows come from the same title array that displayview and setTitle index by
        // position, so the array order decides which screen each row opens.
        navigationadapter = new NavDrawerListAdapter(context, mlistTitles, event_type);

        mDrawerList.setAdapter(navigationadapter);
        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // enabling action bar app icon and behaving it as toggle button
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
                R.drawable.white_image, R.string.drawer_open,
                R.string.drawer_close) {

            // Restores the title saved by setTitle and rebuilds the menu, so onPrepareOptionsMenu
            // runs again.
            public void onDrawerClosed(View view) {

                getSupportActionBar().setTitle(mTitle);

                invalidateOptionsMenu();
            }

            public void onDrawerOpened(View drawerView) {

                invalidateOptionsMenu();
            }

            // For the home item it toggles the right drawer, then closes every drawer. It returns
            // false so that the activity's onOptionsItemSelected carries on to its own switch.
            @Override
            public boolean onOptionsItemSelected(MenuItem item) {
                // toggle nav drawer on selecting action bar app icon/title
                if (item != null && item.getItemId() == android.R.id.home) {
                    if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                        mDrawerLayout.closeDrawer(Gravity.RIGHT);
                    } else {
                        mDrawerLayout.openDrawer(Gravity.RIGHT);
                    }
                }

                mDrawerLayout.closeDrawers();
                return false;
            }
        };
        // Set the drawer toggle as the DrawerListener
        mDrawerLayout.setDrawerListener(mDrawerToggle);

        // This runs only when the activity is new; after a recreation the drawer selection and
        // title are left alone.
        if (savedInstanceState == null) {
            // on first time display view for first nav item
            selectItem(0);
        }

        // The lookup comes after selectItem so it finds the list inside the layout that is now
        // shown.
        mList_match_market = (XListView) findViewById(R.id.xListView_match_market);
        mList_match_market.setPullLoadEnable(false);
        mList_match_market.setPullRefreshEnable(true);
        mList_match_market.setXListViewListener(this);

        // A row click opens the details screen, using the HashMap in the tag of that row's
        // market-type TextView. A row without that view or tag throws inside the try, and the
        // catch swallows it, so the click does nothing.
        mList_match_market.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position,
                                    long id) {
                try {
                    TextView txtmarketdetails = (TextView) v
                            .findViewById(R.id.txtbetfaire_market_type_match_market);
                    HashMap<String, String> map = (HashMap<String, String>) txtmarketdetails
                            .getTag();
                    String getMarketId = map.get("market_id");
                    String getMatchId = map.get("match_id");
                    String getEventType = map.get("event_type");
                    Log.e("msg", "Match_id: " + getMatchId + " Market_id: "
                            + getMarketId);
                    Intent intent = new Intent(MatchMarketHomeActivity.this,
                            MatchMarketDetailsActivity.class);
                    intent.putExtra("market_id", getMarketId);
                    intent.putExtra("match_id", getMatchId);
                    intent.putExtra("event_type", getEventType);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        // The fetch runs only when a connection is present. AsyncTask.execute uses a serial
        // executor, so the ProgressTask queued later in onStart runs only after this fetch's
        // doInBackground has filled originalResponse.
        dialog = new ProgressDialog(this);
        if (Helper.isNetworkConnected(context)) {
            new AsyncTask<String, Void, Boolean>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    dialog.setMessage("Loading...");
                    dialog.show();
                }

                @Override
                protected Boolean doInBackground(final String... args) {

                    Log.d(TAG, "########################################");
                    JSONparser jParser = new JSONparser();
                    // The result goes into the shared static field and not into the task's return
                    // value; doInBackground always returns null.
                    originalResponse = jParser.getJSONFromUrl(market_url);

                    return null;
                }

                @Override
                protected void onPostExecute(final Boolean success) {
                    super.onPostExecute(success);

                    (new ProgressTask(MatchMarketHomeActivity.this)).execute();
                    if ((dialog != null) && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }

            }.execute();
        }
        inflater = (LayoutInflater) getApplicationContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);


		/*
		 * 	Pubnub register....
		 * */

        filter = new IntentFilter("Action_Pubnub");
        // Generated once per creation; every weather forecast row built by ProgressTask gets this
        // same value.
        uniquenumber = Helper.getNewMUID(context);


        // Ad View
        linadview = (LinearLayout) findViewById(R.id.lin_adview_matchmarkethome);
        mAdView = (AdView) findViewById(R.id.adView_matchmarkethome);
        // The listener is given the ad container together with the context.
        mAdView.setAdListener(new ZalmeTorAdListener(context, linadview));
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // Passes the top activity's name, a "MatchMarket" label, the event type and the match id
        // to the base class.
        setNavigationManagerDetails(activityName, "MatchMarket", null, null, null, event_type, match_id);

    }

    /**
     * Mirrors onStart: the receiver registered there is unregistered here, and analytics tracking
     * for the activity stops.
     */
    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(scoreReceiver);
        // GoogleAnalytics
        EasyTracker.getInstance().activityStop(this);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // The drawer action is made visible here and again in onPrepareOptionsMenu, which runs
        // each time the menu is invalidated.
        getMenuInflater().inflate(R.menu.menu_market, menu);
        menu.findItem(R.id.action_drawer).setVisible(true);
        return super.onCreateOptionsMenu(menu);
    }


    /* *
     * Called when preparing the panel to display it to the user will be
     * recalled each time panel is opened
     * */

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        mDrawerLayout.isDrawerOpen(mDrawerList);
        menu.findItem(R.id.action_drawer).setVisible(true);
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * The home item finishes the activity but still falls through to the toggle check and the
     * switch. The drawer action opens the right drawer or closes it if it is open. Every path
     * returns true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        switch (item.getItemId()) {
            case R.id.action_drawer:
                if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                    mDrawerLayout.closeDrawer(Gravity.RIGHT);

                } else {
                    mDrawerLayout.openDrawer(Gravity.RIGHT);
                }

                break;
            default:
                break;
        }

        return true;
    }


    /**
     * Replaces the content with a fresh list layout, points coordinatorLayout at that layout's
     * snackbar anchor, marks the drawer row as checked and takes the title from the same position.
     */
    private void selectItem(int position) {

        FrameLayout content = (FrameLayout) findViewById(R.id.content_frame);
        content.removeAllViewsInLayout();
        View v = getLayoutInflater().inflate(R.layout.match_market_listview_layout, content, false);
        content.addView(v);
        coordinatorLayout = (CoordinatorLayout) v.findViewById(R.id.snackbarPosition);

        // update selected item and title, then close the drawer
        mDrawerList.setItemChecked(position, true);
        setTitle(mlistTitles[position]);
        mDrawerLayout.closeDrawer(mDrawerList);
    }


    /**
     * The title is also kept in mTitle so that closing the drawer can restore it.
     */
    @Override
    public void setTitle(CharSequence title) {
        mTitle = title;
        getSupportActionBar().setTitle(mTitle);

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }


    /* Launches the activity for the selected nav drawer list item*/

    void displayview(int position) {

        Intent intent = null;

        switch (position) {
            case 0:
                if (getLocalClassName().equals("matchmarket.MatchMarketHomeActivity")) {
                    mDrawerLayout.closeDrawer(Gravity.RIGHT);
                } else {
                    intent = new Intent(this, MatchMarketHomeActivity.class);
                    intent.putExtra("selected_title", mlistTitles[position]);
                }
                break;

            case 1:
                if (getLocalClassName().equals("matchmarket.MatchNewsActivity")) {
                    mDrawerLayout.closeDrawer(Gravity.RIGHT);
                } else {
                    intent = new Intent(this, MatchNewsActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.putExtra("selected_title", mlistTitles[position]);
                }
                break;

            case 2:
                if (getLocalClassName().equals("matchmarket.MatchMarketWallActivity")) {
                    mDrawerLayout.closeDrawer(Gravity.RIGHT);
                } else {
                    intent = new Intent(this, MatchMarketWallActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.putExtra("selected_title", mlistTitles[position]);
                }
                break;

            case 3:
                if (getLocalClassName().equals("matchmarket.MarketMatchSettingActivity")) {
                    mDrawerLayout.closeDrawer(Gravity.RIGHT);
                } else {
                    intent = new Intent(this, MarketMatchSettingActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.putExtra("selected_title", mlistTitles[position]);
                }
                break;

            case 4:
                if (getLocalClassName().equals("matchmarket.LiveCommentryActivity")) {
                    mDrawerLayout.closeDrawer(Gravity.RIGHT);
                } else {
                    intent = new Intent(this, LiveCommentryActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.putExtra("selected_title", mlistTitles[position]);
                }
                break;

            case 5:
                if (getLocalClassName().equals("matchmarket.MatchMarketSessionActivity")) {
                    mDrawerLayout.closeDrawer(Gravity.RIGHT);
                } else {
                    intent = new Intent(this, MatchMarketSessionActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.putExtra("selected_title", mlistTitles[position]);
                    intent.putExtra("match_id", match_id);
                }
                break;

            default:
                break;
        }
        // Checking the row and updating the title happen only after a launch; otherwise the call
        // just logs.
        if (intent != null) {
            startActivity(intent);
            mDrawerList.setItemChecked(position, true);
            mDrawerList.setSelection(position);
            setTitle(mlistTitles[position]);
            mDrawerLayout.closeDrawer(mDrawerList);
        } else {
            Log.e(TAG, "Error while launching new activity");
        }
    }

    private class DrawerItemClickListener implements
            ListView.OnItemClickListener {
        /**
         * Navigation needs a connection. When there is none the user is told and the drawer closes
         * without launching anything.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {

            if (Helper.isNetworkConnected(context)) {
                displayview(position);
            } else {
                Helper.noConnection(context);
                mDrawerLayout.closeDrawer(Gravity.RIGHT);
            }
        }
    }

    protected void registerAppReceiver(BroadcastReceiver receiver, IntentFilter intentFilter) {
        // From API 33, runtime receivers take an export flag. RECEIVER_NOT_EXPORTED limits
        // delivery to broadcasts sent from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, intentFilter);
        }
    }

    /**
     * Gives one drawer row per title. The stored event_type is not read when the rows are drawn.
     */
    public class NavDrawerListAdapter extends BaseAdapter {

        Context context;
        String[] mlistTitlesad;
        String event_type;

        public NavDrawerListAdapter(Context context, String[] mlistTitlesad, String event_type) {
            this.context = context;
            this.mlistTitlesad = mlistTitlesad;
            this.event_type = event_type;
        }

        @Override
        public int getCount() {
            return mlistTitlesad.length;
        }

        @Override
        public Object getItem(int position) {
            return mlistTitlesad[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Recycled row views are reused; a new one is inflated only when none is passed in.
            if (convertView == null) {
                LayoutInflater mInflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = mInflater.inflate(R.layout.home_drawer_list_item,

                        null);
            }
            ImageView imgIcon = (ImageView) convertView.findViewById(R.id.imgicon);
            TextView txtTitle = (TextView) convertView.findViewById(R.id.txttitle);

                // The icon is picked by the exact English title text. For example "Chat" gets the
                // wall icon. A title that matches none of the six gets the live icon.
                if (mlistTitlesad[position].equals("Match Markets")) {
                    txtTitle.setText(mlistTitlesad[position]);
                    imgIcon.setImageResource(R.drawable.match);
                } else if (mlistTitlesad[position].equals("Match News")) {
                    txtTitle.setText(mlistTitlesad[position]);
                    imgIcon.setImageResource(R.drawable.news);
                } else if (mlistTitlesad[position].equals("Chat")) {
                    txtTitle.setText(mlistTitlesad[position]);
                    imgIcon.setImageResource(R.drawable.wall);
                } else if (mlistTitlesad[position].equals("Notifications")) {
                    txtTitle.setText(mlistTitlesad[position]);
                    imgIcon.setImageResource(R.drawable.settings);
                } else if (mlistTitlesad[position].equals("Live Commentary")) {
                    txtTitle.setText(mlistTitlesad[position]);
                    imgIcon.setImageResource(R.drawable.live);
                } else if (mlistTitlesad[position].equals("Session")) {
                    txtTitle.setText(mlistTitlesad[position]);
                    imgIcon.setImageResource(R.drawable.in_play);
                } else {
                    txtTitle.setText(mlistTitlesad[position]);
                    imgIcon.setImageResource(R.drawable.live);
                }

            return convertView;
        }
    }

    /**
     * Ends both the refresh and the load-more indicators and sets an empty last-refresh text. It
     * is called at the end of every ProgressTask.
     */
    private void onLoad() {
        mList_match_market.stopRefresh();
        mList_match_market.stopLoadMore();
        mList_match_market.setRefreshTime("");
    }

    /**
     * Both tasks go to the serial executor, so the rebuild runs after the new fetch finishes. When
     * offline only the rebuild is queued; it skips its parsing and its onPostExecute shows the
     * no-connection message.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onRefresh() {
        if (Helper.isNetworkConnected(context)) {
            new AsyncTask<String, Void, Boolean>() {

                @Override
                protected Boolean doInBackground(final String... args) {

                    Log.d(TAG, "########################################");
                    JSONparser jParser = new JSONparser();
                    originalResponse = jParser.getJSONFromUrl(market_url);

                    return null;
                }

                @Override
                protected void onPostExecute(final Boolean success) {
                    super.onPostExecute(success);

                }

            }.execute();
        }
        (new ProgressTask(MatchMarketHomeActivity.this)).execute();
    }

    /**
     * Nothing to do, since pull-to-load was turned off in onCreate.
     */
    @Override
    public void onLoadMore() {

    }

    /**
     * Registers the score receiver, which onStop unregisters, starts analytics and rebuilds the
     * list from the cached response each time the activity becomes visible.
     */
    @Override
    protected void onStart() {
        super.onStart();

        registerReceiver(scoreReceiver, filter);
        // Start Google Analytics
        EasyTracker.getInstance().activityStart(this);
        (new ProgressTask(MatchMarketHomeActivity.this)).execute();

    }

    /**
     * The check on getClass means only this exact class resets the title, not a subclass.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (getClass() == MatchMarketHomeActivity.class) setTitle("Match Markets");
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Every resume sets the fixed title "Match Markets", whatever drawer title was set before.
        if (getClass() == MatchMarketHomeActivity.class) setTitle("Match Markets");
    }


    // 2. Broadcast receiver for receive pubnub message response
    BroadcastReceiver scoreReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 2.1 Received data from JSON object send by server over pubnub
            String jsondata = intent.getStringExtra("PubnubMsg");
            SetUpdateTask setuptask = new SetUpdateTask(MatchMarketHomeActivity.this);
            setuptask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, jsondata);
        }
    };

    // 4. ASyncTask update local JSONobject when push score came
    private class SetUpdateTask extends AsyncTask<String, Void, Void> {

        private Context context;

        public SetUpdateTask(Activity activity) {
            context = activity;
        }

        // can use UI thread here
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        // automatically done on worker thread (separate from UI thread)
        @Override
        protected Void doInBackground(String... jsondata) {
            // Takes the same class lock as ProgressTask, so the score is never replaced while rows
            // are being read from the match object. Without a cached response the push is ignored.
            synchronized (MatchMarketHomeActivity.class) {
            if (originalResponse != null) {
                try {
                    JSONObject jsonObject = new JSONObject(jsondata[0]);
                    // Example: the cached match id is "57" and the push is type "score", match_id
                    // "57". The cached score object is swapped for the pushed one and scoreflag is
                    // set. A push for "58", or one with another type, leaves the cache unchanged.
                    if (Helper.getSafeStringObjectFromJson(jsonObject, "type")
                            .equalsIgnoreCase("score")
                            && jsonObject != null) {

                        String push_match_id = Helper.getSafeStringObjectFromJson(
                                jsonObject, "match_id");
                        JSONObject json_push_score = Helper.getSafeObjectFromJson(
                                jsonObject, "score");
                        JSONObject jsubobject = Helper.getSafeObjectFromJson(
                                originalResponse, "match");
                        String M_id = Helper.getSafeStringObjectFromJson(jsubobject,
                                "id");
                        Log.e("Compare match_id :", " " + M_id + ", "
                                + push_match_id);

                        if (M_id.equals(push_match_id)) {
                            // replace the cached score with the pushed one
                            jsubobject.put("score", json_push_score);
                            scoreflag = true;
                        }
                    } else {
                        Log.e("Responce->", "NOt required");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                }
            }
            }
            return null;
        }

        // can use UI thread here
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            Log.e("SetUpdateTask", "Inside on PostExcecute()");
            // The flag is cleared before the rebuild is queued, so one push leads to at most one
            // rebuild from this task.
            if (scoreflag) {
                scoreflag = false;
                dialogShow = false;
                (new ProgressTask(MatchMarketHomeActivity.this)).execute();
            }
        }

    }


    /**
     * Builds a new row list from originalResponse on a worker thread into tempListItems, and the
     * UI thread then copies it into the adapter's list. Without a connection, or without a cached
     * response, nothing is built.
     */
    private class ProgressTask extends AsyncTask<String, Void, Boolean> {

        private Context context;
        List<Item> tempListItems = new ArrayList<Item>();
        String M_event_type = "";
        String M_play_status = "";
        public ProgressTask(Activity activity) {
            context = activity;

        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Boolean doInBackground(final String... args) {

            Log.e("msg", "Inside doin background()");

            if (Helper.isNetworkConnected(context)) {
                // Holds the class lock for the whole read so a concurrent SetUpdateTask cannot
                // change the match object halfway through.
                synchronized (MatchMarketHomeActivity.class) {
                try {

                    JSONObject jsubobject = Helper.getSafeObjectFromJson(
                            originalResponse, "match");
                    if (originalResponse != null) {


                        String M_id = Helper.getSafeStringObjectFromJson(jsubobject,
                                "id");
                        String M_title = Helper.getSafeStringObjectFromJson(jsubobject,
                                "title");
                        String M_betfaire_event_id = Helper.getSafeStringObjectFromJson(
                                jsubobject, "betfair_event_id");
                        M_play_status = Helper.getSafeStringObjectFromJson(jsubobject,
                                "play_status");
                        String M_team1 = Helper.getSafeStringObjectFromJson(
                                jsubobject, "team1");
                        String M_team2 = Helper.getSafeStringObjectFromJson(jsubobject,
                                "team2");
                        String M_start_time = Helper.getSafeStringObjectFromJson(
                                jsubobject, "start_time");
                        String M_sequense_string = Helper.getSafeStringObjectFromJson(
                                jsubobject, "sequence_string");
                        String M_venue = Helper.getSafeStringObjectFromJson(
                                jsubobject, "venue");
                        String event_type = Helper.getSafeStringObjectFromJson(
                                jsubobject, "event_type");
                        M_event_type = event_type;

                        // This map carries the match fields and the cricket and football score
                        // fields under fixed keys. It becomes the header row's data and is also
                        // passed to the weather forecast row.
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


                        JSONObject jsubobject_score = Helper.getSafeObjectFromJson(
                                jsubobject, "score");
                        String M_batteam_name = null, M_batteam_desc = null, M_bwlteam_name = null, M_bwlteam_desc;


                        M_batteam_name = Helper.getSafeStringObjectFromJson(
                                jsubobject_score, "batteamname");

                        M_batteam_desc = Helper.getSafeStringObjectFromJson(
                                jsubobject_score, "batteamdesc");

                        M_bwlteam_name = Helper.getSafeStringObjectFromJson(
                                jsubobject_score, "bwlteamname");

                        M_bwlteam_desc = Helper.getSafeStringObjectFromJson(
                                jsubobject_score, "bwlteamdesc");
                        String football_team1_name = Helper.getSafeStringObjectFromJson(
                                jsubobject_score, "team1");
                        String football_team2_name = Helper.getSafeStringObjectFromJson(
                                jsubobject_score, "team2");
                        String football_team1_goal = Helper.getSafeStringObjectFromJson(
                                jsubobject_score, "team1_goals");
                        String football_team2_goal = Helper.getSafeStringObjectFromJson(
                                jsubobject_score, "team2_goals");
                        String football_half_status = Helper.getSafeStringObjectFromJson(
                                jsubobject_score, "half");
                        String football_minutes = Helper.getSafeStringObjectFromJson(
                                jsubobject_score, "minutes");
                        String score_status = Helper.getSafeStringObjectFromJson(
                                jsubobject_score, "status");

                        map.put("batteamname", M_batteam_name);
                        map.put("batteamdesc", M_batteam_desc);
                        map.put("bwlteamname", M_bwlteam_name);
                        map.put("bwlteamdesc", M_bwlteam_desc);
                        map.put("football_team1", football_team1_name);
                        map.put("football_team2", football_team2_name);
                        map.put("team1_goals", football_team1_goal);
                        map.put("team2_goals", football_team2_goal);
                        map.put("half", football_half_status);
                        map.put("minutes", football_minutes);
                        map.put("score_status", score_status);


                        JSONObject jsubobject_tournament = Helper.getSafeObjectFromJson(
                                jsubobject, "tournament");
                        String M_tournament_title = Helper.getSafeStringObjectFromJson(
                                jsubobject_tournament, "title");

                        map.put("tournament_name", M_tournament_title);
                        // The header row always comes first. Then play_status decides: concluded
                        // adds live commentary; abandoned adds nothing; upcoming adds a weather
                        // forecast; any other status adds a weather forecast and live commentary.
                        // Cricket adds session and advance commentary after concluded, and
                        // session, advance commentary, tip room and pro rows in the last two
                        // cases.
                        tempListItems.add(new MatchMarketListItemHeader(map));
                        if (M_play_status.equalsIgnoreCase("concluded")) {
                            tempListItems.add(new MatchMarketListitemViewLiveCommentry(context));
                            if (M_event_type.equalsIgnoreCase("cricket")){
                                tempListItems.add(new com.zalmetor.matchmarket.MatchMarketSessionListItem(context, "1", "Session", M_id, true));
                                tempListItems.add(new MatchMarketListItemViewAdvanceCommentary(context));
                            }
                        } else if (M_play_status.equalsIgnoreCase("abandoned")) {
                            // abandoned matches show only the header
                        } else if (M_play_status.equalsIgnoreCase("upcoming")) {
                            tempListItems.add(new MatchMarketListItemWeatherForecast(context, map, uniquenumber));
                            if (event_type.equalsIgnoreCase("cricket")) {
                                tempListItems.add(new MatchMarketSessionListItem(context, "1", "Session", M_id, true));
                                tempListItems.add(new MatchMarketListItemViewAdvanceCommentary(context));
                                tempListItems.add(new MatchMarketListItemsTipRoom(context));
                                tempListItems.add(new MatchMarketProListItem(context));
                            }
                        } else {
                            tempListItems.add(new MatchMarketListItemWeatherForecast(context, map, uniquenumber));
                            tempListItems.add(new MatchMarketListitemViewLiveCommentry(context));
                            if (event_type.equalsIgnoreCase("cricket")) {
                                tempListItems.add(new MatchMarketSessionListItem(context, "1", "Session", M_id, true));
                                tempListItems.add(new MatchMarketListItemViewAdvanceCommentary(context));
                                tempListItems.add(new MatchMarketListItemsTipRoom(context));
                                tempListItems.add(new MatchMarketProListItem(context));
                            }

                        }

                        // Example: an upcoming cricket match with 2 markets gives the header,
                        // weather, session, advance commentary, tip room and pro rows, then one
                        // all-markets header before the first market and 2 market rows, 9 rows in
                        // all. With no markets array no all-markets header is added.
                        JSONArray jarray = Helper.getSafeArrayFromJson(
                                originalResponse, "markets");
                        if (jarray != null) {

                            int length = jarray.length();
                            for (int i = 0; i < length; i++) {
                                if (i == 0) {
                                    tempListItems.add(new MatchMarketListItemAllMarketHeader());
                                }
                                JSONObject jobject = jarray.getJSONObject(i);
                                JSONObject json_market = Helper.getSafeObjectFromJson(
                                        jobject, "market");
                                String Market_id = Helper.getSafeStringObjectFromJson(
                                        json_market, "id");
                                HashMap<String, String> map2 = new HashMap<String, String>();

                                String Marketbetfair_id = Helper.getSafeStringObjectFromJson(
                                        json_market, "betfair_market_id");

                                String Marketbetfair_type = Helper.getSafeStringObjectFromJson(
                                        json_market, "betfair_market_type");

                                Log.e("MARKET_ID", "" + Market_id);
                                Log.e("BETFAIR_MARKET_ID", "" + Marketbetfair_id);
                                Log.e("BETFAIR_MARKET_TYPE", "" + Marketbetfair_type);

                                // Each market row's map carries the match id next to its own ids,
                                // which the row click reads back to open the details screen.
                                map2.put("match_id", M_id);

                                map2.put("market_id", Market_id);
                                map2.put("betfair_market_type", Marketbetfair_type);
                                map2.put("betfair_market_id", Marketbetfair_id);

                                tempListItems.add(new MatchBetfairMarketTypeListItem(map2, context));

                            }
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                }
            }
            return null;
        }

        /**
         * Runs on the UI thread, where the adapter's list may be changed.
         */
        @Override
        protected void onPostExecute(final Boolean success) {
            Log.e("ProgressTask", "Inside on PostExcecute()");

            if (Helper.isNetworkConnected(context)) {
                // An empty result keeps the rows already shown and only stops the refresh
                // indicators.
                if (tempListItems.isEmpty()) { onLoad(); return; }
                // Saves the event type read from the response, so a later launch without extras
                // restores the type the server reported.
                ZalmeTorApplication.appEditor.putString("event_type", M_event_type);
                ZalmeTorApplication.appEditor.commit();
                // The scroll position is kept as the first visible index plus that row's pixel
                // offset, for example index 3 at top -12. It is restored after the refill, so a
                // score push does not jump the list back to the top.
                int index = mList_match_market.getFirstVisiblePosition();
                View v = mList_match_market.getChildAt(0);
                int top = (v == null) ? 0 : v.getTop();
                listItems.clear();
                for (int i = 0; i < tempListItems.size(); i++) {
                    listItems.add(tempListItems.get(i));
                }
                // The adapter is created only once and wraps listItems; later runs only notify it
                // of the refilled list.
                if (Market_custom_adapter == null) {
                    Market_custom_adapter = new MatchMarketCustomadapter(
                            context,
                            inflater, listItems
                    );
                    mList_match_market.setAdapter(Market_custom_adapter);
                }

                mList_match_market.setSelectionFromTop(index, top);
                Market_custom_adapter.notifyDataSetChanged();
            } else {
                // Offline, doInBackground built nothing, so the list keeps its rows and the user
                // is told there is no connection.
                Helper.noConnection(context);
            }
            onLoad();
        }
    }


    // 5 broadcast reciever is unregistered in onStop
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
