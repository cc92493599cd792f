/*
 * Runs the app's home screen. It inflates the dashboard into the drawer layout, fills the header's
 * coin label and drawer rows from shared preferences, and routes dashboard buttons and drawer rows
 * through displayview, which maps a position number to the screen to start. Four broadcast
 * receivers are registered in onCreate and unregistered in onDestroy; they keep the in-play
 * counts, the coins and the Login/Profile label current as other screens log in, log out or place
 * bets. At startup it also handles an incoming link URI and fetches badge counts with Volley,
 * which showMatchCount then displays.
 */
package com.zalmetor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.google.analytics.tracking.android.EasyTracker;
import com.zalmetor.helper.Helper;
import com.zalmetor.lkmoney.LKMoneyHomeActivity;
import com.zalmetor.matchmarket.MatchMarketHomeActivity;
import com.zalmetor.matchmarket.PremiumAdvanceCommentaryActivity;
import com.zalmetor.proleague.PremiumProLeagueActivity;
import com.zalmetor.proleague.TournamentProActivity;
import com.zalmetor.tiproom.PremiumTipRoomsActivity;
import com.zalmetor.tournaments.TournamentActivity;
import com.zalmetor.tournaments.TournamentMarketHomeActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the drawer's item listener itself, so drawer taps arrive in onNavigationItemSelected
 * on the same instance that owns drawer, mlistTitles and displayview.
 */
public class DashBoardActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * content is the frame the dashboard layout is inflated into; the four count frames are badge
     * containers that showMatchCount makes visible when their count is above zero.
     */
    FrameLayout content, inPlayCountLayout, proLeagueCountLayout, advanceCommentaryCountLayout, tipRoomCountLayout;
    DrawerLayout drawer;
    /**
     * Drawer titles loaded from the base_array resource; an index equals a displayview position
     * and is sent as selected_title. Index 11 is switched between Login and Profile by login
     * state, and onCreate overwrites index 12 with the version string.
     */
    private String[] mlistTitles;
    public MenuItem profileItem; // this screen's own drawer row, which its receivers rename
    /**
     * Static, so the version row found by the latest onCreate is the one every instance of this
     * class sees.
     */
    public static MenuItem versionItem;
    /**
     * Coin item of the menu most recently built by onCreateOptionsMenu. Being static, it is shared
     * by every instance of this class, so a receiver in one instance may write to a label in
     * another instance's menu.
     */
    public static MenuItem mainitem;
    ActionBarDrawerToggle toggle;
    private CharSequence mTitle;
    /**
     * Holds "v " followed by the package versionName; static, so it keeps its previous value if
     * the lookup in onCreate fails.
     */
    public static String version;
    Toolbar toolbar;
    protected String actionbar_title;
    /**
     * Counts are read from the MatchCounts singleton once, while the instance is constructed;
     * after that, only updateCounts and CountsReceiver refresh them.
     */
    MatchCounts mCount = MatchCounts.getInstance();
    int cric_count = mCount.getInPlayCricket();
    int football_count = mCount.getInPlayFootball();
    int totalInPlay = mCount.getAllMatchCount(); //count of Cricket and Football Matches currently in play (In play)
    CountsReceiver cr = new CountsReceiver();
    String requestId, runnerImageUrl, firstPositionImageUrl;
    TextView inPlayCount, proLeagueCount, advanceCommentaryCount, tipRoomCount;
    /**
     * Badge counts filled by the dashboard response in getWinners; they stay 0 until it arrives,
     * and showMatchCount leaves every badge untouched for a 0.
     */
    int in_play_count, pro_league_count, advance_commentary_count, tip_room_count;
    Context context;
    String TAG = DashBoardActivity.class.getSimpleName();
    NavigationView navigationView;
    public TextView txtactionbarusercouns;
    TextView actionBarTitle;
    CircleImageView runnerUpImageView, firstPositionImageView;

    private TextView profileText;
    /**
     * Refreshes the three count fields from the singleton when ALL_MATCH_JSON_UPDATED arrives; it
     * changes no view.
     */
    BroadcastReceiver updateCounts = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            cric_count = mCount.getInPlayCricket();
            football_count = mCount.getInPlayFootball();
            totalInPlay = mCount.getAllMatchCount();
        }
    };

    /**
     * On Action_Logout, clears the coin label and switches the title array, the dashboard profile
     * text and the drawer row to Login. The label is reached through the static mainitem, and
     * unlike the login receiver, no menu rebuild follows.
     */
    BroadcastReceiver unauthentication = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            txtactionbarusercouns = (TextView) mainitem.getActionView().findViewById(R.id.txt_usercoins_actionbar);
            txtactionbarusercouns.setText("");

            Log.e(TAG, "Logout successfully done!!");
            // Keeps index 11 in step with the label, so displayview's case 11 sends Login as
            // selected_title.
            mlistTitles[11] = "Login";
            profileText.setText("Login");
            profileItem.setTitle("Login");
        }
    };

    //updates coins and profile title after login
    BroadcastReceiver authentication = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Without a stored coins key, the label keeps its current text; the switch to Profile
            // below runs either way.
            if (ZalmeTorApplication.mPrefs.contains("coins")) {
                txtactionbarusercouns = (TextView) mainitem.getActionView().findViewById(R.id.txt_usercoins_actionbar);
                String usercoins = ZalmeTorApplication.mPrefs.getString("coins", "");
                txtactionbarusercouns.setText(Helper.coinAmountFormator(usercoins) + " Coins ");
            }
            mlistTitles[11] = "Profile";
            profileText.setText("Profile");
            profileItem.setTitle("Profile");
            // mainitem is the menu of the screen created last (e.g. LoginActivity), so this
            // screen's own menu is rebuilt to show the coins
            invalidateOptionsMenu();
        }
    };

    /**
     * On Action_betplace, rewrites only the coin label from the coins preference through the
     * static mainitem; titles and menus are left alone.
     */
    BroadcastReceiver betplacereceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (ZalmeTorApplication.mPrefs.contains("coins")) {
                txtactionbarusercouns = (TextView) mainitem.getActionView().findViewById(R.id.txt_usercoins_actionbar);

                String usercoins = ZalmeTorApplication.mPrefs.getString("coins", "");
                txtactionbarusercouns.setText(Helper.coinAmountFormator(usercoins) + " Coins ");
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setContentView must come before every findViewById below, which returns null for views
        // not yet in the hierarchy.
        setContentView(R.layout.activity_dash_board);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.snackbarPosition);
        floatingActionButton = (FloatingActionButton) findViewById(R.id.speakerButton);

        // Re-reads two of the counts; cric_count keeps the value read when the field was
        // initialised.
        football_count = mCount.getInPlayFootball();
        totalInPlay = mCount.getAllMatchCount();

        // Registered before the views are looked up because this receiver only uses the
        // MatchCounts singleton. The login, logout and bet receivers are registered later, once
        // mlistTitles and profileText exist for them to change.
        IntentFilter intentFilter = new IntentFilter("ALL_MATCH_JSON_UPDATED");
        registerReceiver(updateCounts, intentFilter);

        setNavigationManagerDetails(activityName, null, null, null, null, null,null);
        context = this;
        toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle links the toolbar's navigation icon to the drawer, with menu_green as the
        // indicator. Adding it as a drawer listener and calling syncState make the icon follow the
        // drawer's open state.
        toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        toggle.setHomeAsUpIndicator(R.drawable.menu_green);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        // Must be found before the extras are read below, because the overridden setTitle writes
        // into this view.
        actionBarTitle = (TextView) findViewById(R.id.actionBarTitle);

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        // Passing null keeps the drawer icons in their own colours instead of applying one shared
        // tint.
        navigationView.setItemIconTintList(null);
        navigationView.setNavigationItemSelectedListener(this);


        //to change name of profile
        profileItem = navigationView.getMenu().findItem(R.id.nav_profile);

        //to change version no
        versionItem = navigationView.getMenu().findItem(R.id.nav_version);

        // An incoming selected_title extra becomes the header text; with no extras, the header
        // keeps the layout's text.
        if (getIntent() != null) {
            try {
                Bundle params = getIntent().getExtras();
                if (params != null) {
                    actionbar_title = getIntent().getExtras().getString("selected_title");
                    setTitle(actionbar_title);
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

        try {
            //to give version no of app
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            version = "v " + versionName;
            versionItem.setTitle(version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Loaded after version is known, so that index 12 can be replaced with it.
        mlistTitles = getResources().getStringArray(R.array.base_array);
        mlistTitles[12] = version;

        content = (FrameLayout) findViewById(R.id.content_frame);
        // Clears the frame without requesting a layout pass. The dashboard is then inflated with
        // the frame as parent for its layout parameters but with attachToRoot false, and is added
        // explicitly.
        content.removeAllViewsInLayout();
        View view = getLayoutInflater().inflate(R.layout.dashboard_layout, content, false);
        content.addView(view);

        // profileText and the four count TextViews are looked up inside the inflated dashboard.
        // The count frames and winner images are found through the activity, which works because
        // the view is already attached.
        profileText = (TextView) view.findViewById(R.id.profileText);

        runnerUpImageView = (CircleImageView) findViewById(R.id.runnerUpImageView);
        firstPositionImageView = (CircleImageView) findViewById(R.id.firstPositionImageView);

        inPlayCountLayout = (FrameLayout) findViewById(R.id.inPlayCountLayout);
        proLeagueCountLayout = (FrameLayout) findViewById(R.id.proLeagueCountLayout);
        advanceCommentaryCountLayout = (FrameLayout) findViewById(R.id.advanceCommentaryCountLayout);
        tipRoomCountLayout = (FrameLayout) findViewById(R.id.tipRoomCountLayout);

        inPlayCount = (TextView) view.findViewById(R.id.inPlayCount);
        proLeagueCount = (TextView) view.findViewById(R.id.proLeagueCount);
        advanceCommentaryCount = (TextView) view.findViewById(R.id.advanceCommentaryCount);
        tipRoomCount = (TextView) view.findViewById(R.id.tipRoomCount);

        // startService on a service that is already running only delivers another start command to
        // it, so recreating this screen does not create a second instance.
        Intent serviceIntent = new Intent(this, PubnubService.class);
        startService(serviceIntent);

        // receivers for login, logout and bet placement broadcasts
        IntentFilter intentFilter0 = new IntentFilter("Action_Login");
        registerReceiver(this.authentication, intentFilter0);

        IntentFilter intentFilter1 = new IntentFilter("Action_Logout");
        registerReceiver(this.unauthentication, intentFilter1);

        IntentFilter intentFilter2 = new IntentFilter("Action_betplace");
        registerReceiver(this.betplacereceiver, intentFilter2);

        // A link URI takes one of three branches: one with a request_ids query parameter, one
        // whose text contains the matches path, and any other URI, which is opened on the
        // tournament market screen.
        final Uri intentUri = getIntent().getData();
        if (intentUri != null) {
            String requestIdParam = intentUri.getQueryParameter("request_ids");
            Log.i(TAG, intentUri.toString());
            if (requestIdParam != null) {
                // split always returns at least one element, so array[0] exists even for an empty
                // parameter. When auth_token is already stored, the request ids are not used here
                // and nothing is started.
                final String[] array = requestIdParam.split(",");
                if (!ZalmeTorApplication.mPrefs.contains("auth_token")) {
                    Intent intent = new Intent(this, LoginActivity.class);
                    intent.putExtra("FBrequestIds", array);
                    startActivity(intent);
                    requestId = array[0];
                    Log.i(TAG, "Request id: " + requestId);
                }
            } else if (intentUri.toString().contains("http://sport.example/matches/")) {
                // The match id is the text from index 29 up to the first '?', or to the end when
                // there is none. For a URI whose text after index 29 is 42?ref=a, indexOf finds
                // the '?' and the id becomes 42.
                String match_id = null;
                int refrenceposition = intentUri.toString().indexOf("?");
                if (refrenceposition != -1) {
                    match_id = intentUri.toString().substring(29, refrenceposition);
                } else match_id = intentUri.toString().substring(29, intentUri.toString().length());
                Intent intent1 = new Intent(this, MatchMarketHomeActivity.class);
                intent1.putExtra("match_id", match_id);
                startActivity(intent1);
            } else {
                // Other URIs are cut the same way, starting at index 33. A URI shorter than 33
                // characters, or one whose first '?' comes before index 33, makes substring throw
                // StringIndexOutOfBoundsException.
                String tournament_id = null;
                int refrenceposition = intentUri.toString().indexOf("?");
                if (refrenceposition != -1) {
                    tournament_id = intentUri.toString().substring(33, refrenceposition);
                } else tournament_id = intentUri.toString().substring(33, intentUri.toString().length());
                Intent intent1 = new Intent(this, TournamentMarketHomeActivity.class);
                intent1.putExtra("tournament_id", tournament_id);
                startActivity(intent1);
            }
        }

        // Sets the startup label from the auth_token preference. The logged-out branch changes the
        // title array and the button text; the logged-in branch changes the button text and the
        // drawer row.
        if (!ZalmeTorApplication.mPrefs.contains("auth_token")) {
            mlistTitles[11] = "Login";
            profileText.setText("Login");
        } else {
            profileText.setText("Profile");
            profileItem.setTitle("Profile");
        }
        // Volley delivers the response later on the main thread, after onCreate has returned and
        // every badge view has been found.
        getWinners();


    }

    /**
     * Builds a fresh drawer header from the nav_view layout with no parent and returns it without
     * attaching it. Missing username, email or photo preferences become empty strings. Glide loads
     * the photo into the image view asynchronously using context, which is set in onCreate.
     */
    public View setUserDetails() {
        View userNavView = getLayoutInflater().inflate(R.layout.nav_view, null);
        ImageView userImageView = (ImageView) userNavView.findViewById(R.id.img_profileimage);
        TextView userNameTextView = (TextView) userNavView.findViewById(R.id.userName);
        TextView userEmailTextView = (TextView) userNavView.findViewById(R.id.userEmail);

        String userName = ZalmeTorApplication.mPrefs.getString("username", "");
        String userEmail = ZalmeTorApplication.mPrefs.getString("email", "");
        String userImageUrl = ZalmeTorApplication.mPrefs.getString("photo", "");

        userNameTextView.setText(userName);
        userEmailTextView.setText(userEmail);
        Glide.with(context)
                .load(userImageUrl)
                .into(userImageView);

        return userNavView;
    }

    /**
     * Maps dashboard button ids to displayview positions, which differ in places from the drawer's
     * numbering. The pro league button goes to 15 (PremiumProLeagueActivity), while the drawer's
     * pro league row goes to 4 (TournamentProActivity). Advance commentary, tip room, about us and
     * ranking use 12, 13, 14 and 16, which no drawer row reaches. An unlisted id does nothing.
     */
    public void ButtonOnClick(View v) {
        switch (v.getId()) {
            case R.id.inPlayButton:
                displayview(1);
                break;
            case R.id.upcomingButton:
                displayview(2);
                break;
            case R.id.tournamentButton:
                displayview(3);
                break;

            case R.id.recentResultButton:
                displayview(5);
                break;
            case R.id.newsButton:
                displayview(6);
                break;
            case R.id.myfavButton:
                displayview(7);
                break;
            case R.id.myHistoryButton:
                displayview(8);
                break;
            case R.id.myBookButton:
                displayview(9);
                break;
            case R.id.profileButton:
                displayview(11);
                break;
            case R.id.aboutUsButton:
                displayview(14);
                break;
            case R.id.proLeagueButton:
                displayview(15);
                break;
            case R.id.advanceCommentaryButton:
                displayview(12);
                break;
            case R.id.tipRoomButton:
                displayview(13);
                break;
            case R.id.buttonRanking:
                displayview(16);
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);

        // Every menu build replaces the static mainitem and txtactionbarusercouns, so
        // onPrepareOptionsMenu and the receivers then write to this menu's label.
        mainitem = menu.findItem(R.id.action_usercoins);
        mainitem.setVisible(true);
        txtactionbarusercouns = (TextView) mainitem.getActionView().findViewById(R.id.txt_usercoins_actionbar);
        if (ZalmeTorApplication.mPrefs.contains("coins")) {
            String usercoins = ZalmeTorApplication.mPrefs.getString("coins", "");
            try {
                txtactionbarusercouns.setText(Helper.coinAmountFormator(usercoins) + " Coins ");
            } catch (NumberFormatException e) {
                e.printStackTrace();

            }
        } else {
            txtactionbarusercouns.setText("");
        }
        return super.onCreateOptionsMenu(menu);
    }


    /**
     * Runs before each display of the menu and after invalidateOptionsMenu. It writes to
     * txtactionbarusercouns, so onCreateOptionsMenu must already have set that field. An empty
     * coins value leaves the previous text in place, while a missing key clears it.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem mItem = menu.findItem(R.id.action_usercoins);
        mItem.setVisible(true);
        if (ZalmeTorApplication.mPrefs.contains("coins")) {

            String usercoins = ZalmeTorApplication.mPrefs.getString("coins", "");
            if (!usercoins.equals("")) {
                txtactionbarusercouns.setText(Helper.coinAmountFormator(usercoins) + " Coins ");
            }
        } else {
            txtactionbarusercouns.setText("");
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Everything goes to the superclass; the toolbar constructor of ActionBarDrawerToggle
        // handles clicks on the navigation icon itself.
        return super.onOptionsItemSelected(item);

    }


    /**
     * Each drawer row maps to the displayview position that matches its mlistTitles index, 0 to
     * 11, and rows without a case, such as the version row, do nothing. Returning true for every
     * row marks it as the selected item.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Handle navigation view item clicks here.
        switch (item.getItemId()) {
            case R.id.nav_home:
                displayview(0);
                break;
            case R.id.nav_inPlay:
                displayview(1);
                break;
            case R.id.nav_upcoming:
                displayview(2);
                break;
            case R.id.nav_tournament:
                displayview(3);
                break;
            case R.id.nav_pro_league:
                displayview(4);
                break;
            case R.id.nav_recent_result:
                displayview(5);
                break;
            case R.id.nav_news:
                displayview(6);
                break;
            case R.id.nav_favourites:
                displayview(7);
                break;
            case R.id.nav_history:
                displayview(8);
                break;
            case R.id.nav_my_book:
                displayview(9);
                break;
            case R.id.nav_money:
                displayview(10);
                break;
            case R.id.nav_profile:
                displayview(11);
                break;

        }
        return true;
    }

    @Override
    public void setTitle(CharSequence title) {
        // Stores the title and shows it in the custom actionBarTitle view instead of passing it to
        // the superclass, so the toolbar's own title is not changed.
        mTitle = title;
        actionBarTitle.setText(mTitle);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // Syncs the toggle again once the activity's state is restored, so the icon matches a
        // drawer that was open before recreation; any exception is printed and ignored.
        super.onPostCreate(savedInstanceState);
        try {
            toggle.syncState();
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        try {
            // Forwards the new configuration so the toggle can update its icon for it.
            toggle.onConfigurationChanged(newConfig);

        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Builds the intent for a position and starts it at the end; cases that close the drawer leave
     * mIntent null. Most intents carry FLAG_ACTIVITY_CLEAR_TOP, which brings an existing instance
     * of the target in the task forward and finishes the screens above it. They also carry
     * selected_title from mlistTitles, which this class's onCreate reads as the header.
     */
    void displayview(int position) {
        Intent mIntent = null;
        switch (position) {
            case 0:
                // getLocalClassName gives the class name relative to the package, for example
                // tournaments.TournamentActivity. Each check closes the drawer when the running
                // screen already matches that name.
                if (getLocalClassName().equals("DashBoardActivity")) {
                    drawer.closeDrawer(Gravity.LEFT);
                } else {
                    mIntent = new Intent(context, DashBoardActivity.class);
                    mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    mIntent.putExtra("selected_title", mlistTitles[position]);
                }
                break;
            case 1:
                // MatchActivity serves positions 1, 2 and 5, which are told apart by the MODE
                // extra (in_play, upcoming, concluded). The drawer is closed only when the title
                // check holds and the running screen is MatchActivity. The in-play case also
                // passes the current cricket and football counts from the singleton.
                if (getSupportActionBar().getTitle() == "In Play") {
                    if (getLocalClassName().equals("MatchActivity")) {
                        drawer.closeDrawer(Gravity.LEFT);
                    } else {
                        mIntent = new Intent(this, MatchActivity.class);
                        mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        mIntent.putExtra("selected_title", mlistTitles[position]);
                        mIntent.putExtra("MODE", "in_play");
                        mIntent.putExtra("cricket", mCount.getInPlayCricket());
                        mIntent.putExtra("football", mCount.getInPlayFootball());
                    }
                } else {
                    mIntent = new Intent(this, MatchActivity.class);
                    mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    mIntent.putExtra("selected_title", mlistTitles[position]);
                    mIntent.putExtra("MODE", "in_play");
                    mIntent.putExtra("cricket", mCount.getInPlayCricket());
                    mIntent.putExtra("football", mCount.getInPlayFootball());
                }

                break;
            case 2:
                if (getSupportActionBar().getTitle() == "Upcoming") {
                    if (getLocalClassName().equals("MatchActivity")) {
                        drawer.closeDrawer(Gravity.LEFT);
                    } else {
                        mIntent = new Intent(this, MatchActivity.class);
                        mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        mIntent.putExtra("selected_title", mlistTitles[position]);
                        mIntent.putExtra("MODE", "upcoming");
                    }
                } else {
                    mIntent = new Intent(this, MatchActivity.class);
                    mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    mIntent.putExtra("selected_title", mlistTitles[position]);
                    mIntent.putExtra("MODE", "upcoming");
                }

                break;
            case 3:
                if (getLocalClassName().equals("tournaments.TournamentActivity")) {
                    drawer.closeDrawer(Gravity.LEFT);
                } else {
                    mIntent = new Intent(this, TournamentActivity.class);
                    mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    mIntent.putExtra("selected_title", mlistTitles[position]);

                }
                break;

            case 4:
                if (getLocalClassName().equals("proleague.TournamentProActivity")) {
                    drawer.closeDrawer(Gravity.LEFT);
                } else {
                    mIntent = new Intent(this, TournamentProActivity.class);
                    mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                }
                break;
            case 5:
                if (getSupportActionBar().getTitle() == "Recent Result") {
                    if (getLocalClassName().equals("MatchActivity")) {
                        drawer.closeDrawer(Gravity.LEFT);
                    } else {
                        mIntent = new Intent(this, MatchActivity.class);
                        mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        mIntent.putExtra("selected_title", mlistTitles[position]);
                        mIntent.putExtra("MODE", "concluded");
                    }
                } else {
                    mIntent = new Intent(this, MatchActivity.class);
                    mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    mIntent.putExtra("selected_title", mlistTitles[position]);
                    mIntent.putExtra("MODE", "concluded");
                }
                break;

            case 6:
                if (getLocalClassName().equals("news.NewsActivity")) {
                    drawer.closeDrawer(Gravity.LEFT);
                } else {
                    mIntent = new Intent(this, com.zalmetor.news.NewsActivity.class);
                    mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    mIntent.putExtra("selected_title", mlistTitles[position]);

                }
                break;
            case 7:
                if (getLocalClassName().equals("MyFavouritesActivity")) {
                    drawer.closeDrawer(Gravity.LEFT);
                } else {
                    mIntent = new Intent(this, MyFavouritesActivity.class);
                    mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    mIntent.putExtra("selected_title", mlistTitles[position]);
                }

                break;
            case 8:
                if (getLocalClassName().equals("MyHistoryActivity")) {
                    drawer.closeDrawer(Gravity.LEFT);
                } else {
                    mIntent = new Intent(this, MyHistoryActivity.class);
                    mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    mIntent.putExtra("selected_title", mlistTitles[position]);
                }
                break;
            case 9:
                Log.e("Name", getLocalClassName().toString());
                if (getLocalClassName().equals("NotebookActivity")) {
                    drawer.closeDrawer(Gravity.LEFT);
                } else {
                    mIntent = new Intent(this, NotebookActivity.class);
                    mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    mIntent.putExtra("selected_title", mlistTitles[position]);
                }
                break;
            case 10:
                // The money screen needs auth_token, and without it LoginActivity opens instead.
                // When the money screen is already running and no token is stored, it is started
                // again.
                if (getLocalClassName().equals("lkmoney.LKMoneyHomeActivity")) {
                    if (ZalmeTorApplication.mPrefs.contains("auth_token")) {
                        drawer.closeDrawer(Gravity.LEFT);
                    } else {
                        mIntent = new Intent(this, LKMoneyHomeActivity.class);
                        mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        mIntent.putExtra("selected_title", mlistTitles[position]);

                    }
                } else {
                    if (ZalmeTorApplication.mPrefs.contains("auth_token")) {
                        mIntent = new Intent(this, LKMoneyHomeActivity.class);
                        mIntent.putExtra("selected_title", mlistTitles[position]);
                        mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    } else {
                        mIntent = new Intent(this, LoginActivity.class);
                        mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        mIntent.putExtra("selected_title", mlistTitles[position]);
                    }
                }
                break;
            case 11:
                // Profile and Login share position 11: a logged-in user goes to ProfileActivity,
                // and a logged-out one to LoginActivity, which is started without CLEAR_TOP. On
                // either of those two screens, a logged-in user only gets the drawer closed.
                if (getLocalClassName().equals("ProfileActivity") || getLocalClassName().equals("LoginActivity")) {
                    if (ZalmeTorApplication.mPrefs.contains("auth_token")) {
                        drawer.closeDrawer(Gravity.LEFT);
                    } else {
                        mIntent = new Intent(this, LoginActivity.class);
                        mIntent.putExtra("selected_title", mlistTitles[position]);
                    }
                } else {
                    if (ZalmeTorApplication.mPrefs.contains("auth_token")) {
                        mIntent = new Intent(this, ProfileActivity.class);
                        mIntent.putExtra("selected_title", mlistTitles[position]);
                        mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    } else {
                        mIntent = new Intent(this, LoginActivity.class);
                        mIntent.putExtra("selected_title", mlistTitles[position]);
                    }
                }
                break;

            case 12:
                Log.e("Name", getLocalClassName().toString());
                if (getLocalClassName().equals(".matchmarket.PremiumAdvanceCommentaryActivity")) {
                    drawer.closeDrawer(Gravity.LEFT);
                } else {
                    mIntent = new Intent(this, PremiumAdvanceCommentaryActivity.class);
                    mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                }
                break;
            case 13:
                Log.e("Name", getLocalClassName().toString());
                if (getLocalClassName().equals(".tiproom.PremiumTipRoomsActivity")) {
                    drawer.closeDrawer(Gravity.LEFT);
                } else {
                    mIntent = new Intent(this, PremiumTipRoomsActivity.class);
                    mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                }
                break;
            case 14:
                Log.e("Name", getLocalClassName().toString());
                if (getLocalClassName().equals("ZalmetorInfoActitvity")) {
                    drawer.closeDrawer(Gravity.LEFT);
                } else {
                    mIntent = new Intent(this, ZalmetorInfoActitvity.class);
                    mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    mIntent.putExtra("selected_title", "About Us");
                }
                break;
            case 15:
                Log.e("Name", getLocalClassName().toString());
                if (getLocalClassName().equals(".proleague.PremiumProLeagueActivity")) {
                    drawer.closeDrawer(Gravity.LEFT);
                } else {
                    mIntent = new Intent(this, PremiumProLeagueActivity.class);
                    mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                }
                break;
            case 16:
                // The ranking screen is always started, with no check of the current screen.
                mIntent = new Intent(this, WinnerRankingActivity.class);
                mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                break;
            default:
                break;

        }
        // A null intent, from a closed drawer or a position with no case, is logged as an error
        // and nothing is started.
        if (mIntent != null) {
            startActivity(mIntent);
        } else {
            Log.e(TAG, "Error while launching new activity");
        }
    }

    /**
     * Refreshes the same three count fields as updateCounts and also shows a short toast; an
     * instance is held in cr.
     */
    public class CountsReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            cric_count = mCount.getInPlayCricket();
            football_count = mCount.getInPlayFootball();
            totalInPlay = mCount.getAllMatchCount();
            Log.e("Broadcast Received", "");
            Toast.makeText(context, "Broadcast Received", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Analytics tracking starts here and stops in onStop, so each visible period of the screen
        // is paired.
        EasyTracker.getInstance().activityStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        EasyTracker.getInstance().activityStop(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the four receivers registered in onCreate. Each call needs a matching
        // registration, because unregistering an unknown receiver throws IllegalArgumentException.
        unregisterReceiver(this.betplacereceiver);
        unregisterReceiver(this.authentication);
        unregisterReceiver(this.unauthentication);
        unregisterReceiver(this.updateCounts);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // On return after being stopped, the header is reset to Home, replacing any selected_title
        // text from the launching intent.
        setTitle("Home");
    }

    /**
     * Only ever shows badges: a count above zero makes its frame visible and sets the number, so
     * an in_play_count of 3 shows "3". A zero count leaves the frame as it was, so a badge shown
     * earlier stays visible after a later zero.
     */
    public void showMatchCount() {

        if (in_play_count > 0) {
            inPlayCountLayout.setVisibility(View.VISIBLE);
            inPlayCount.setText(String.valueOf(in_play_count));
        }
        if (pro_league_count > 0) {
            proLeagueCountLayout.setVisibility(View.VISIBLE);
            proLeagueCount.setText(String.valueOf(pro_league_count));
        }
        if (advance_commentary_count > 0) {
            advanceCommentaryCountLayout.setVisibility(View.VISIBLE);
            advanceCommentaryCount.setText(String.valueOf(advance_commentary_count));
        }
        if (tip_room_count > 0) {
            tipRoomCountLayout.setVisibility(View.VISIBLE);
            tipRoomCount.setText(String.valueOf(tip_room_count));
        }
    }

    public void getWinners() { //fetches the dashboard match counts
        final String url = "http://sport.example/api/v2/dashboard.json";

        // Queued on the application's shared Volley queue. A JSONException stops parsing at the
        // failing key, keeping the counts read so far without showing them. A network error is
        // ignored, so the badges keep their state.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    in_play_count = Helper.getSafeIntObjectFromJson(response, "inplay_match_count");
                    pro_league_count = Helper.getSafeIntObjectFromJson(response, "pro_league_match_count");
                    advance_commentary_count = Helper.getSafeIntObjectFromJson(response, "advance_commentary_match_count");
                    tip_room_count = Helper.getSafeIntObjectFromJson(response, "available_tip_room_match_count");
                    showMatchCount();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

        ZalmeTorApplication.getRequestQueue().add(jsonObjectRequest);
    }
}
