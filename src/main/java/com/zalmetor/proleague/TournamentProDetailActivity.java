/*
 * Hosts a three-tab pager for one pro-league match (in play, ledger, ranking), with each page's
 * fragment made from the match id in the launching intent. Selecting a tab moves the pager and
 * puts that tab's title in the toolbar, and swiping the pager moves the tab selection to match. It
 * records the current screen in NavigationManager, keeps a banner that shows the MQTT connection
 * state, and shows incoming push messages in a snackbar. Both broadcast receivers are live only
 * between onStart and onStop. The ranking fragment can close the activity through
 * onFragmentInteraction.
 */
package com.zalmetor.proleague;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalmetor.BaseActivity;
import com.zalmetor.ZalmeTorApplication;
import com.zalmetor.R;
import com.zalmetor.singleton.NavigationManager;

public class TournamentProDetailActivity extends BaseActivity implements FragmentListenerCallback {
    Context context;

    TextView coinText;
    String match_id;

    ViewPager viewPager;
    TabLayout tabLayout;
    MyPagerAdapter pagerAdapter;
    NavigationManager navigationManager;
    String proEventCoins;
    RelativeLayout relativeLayout;
    TextView toolBarTitle;

    private TextView txtMqttConnectionMsg;
    private LinearLayout layoutMqttConnectionMsg;
    private ActivityManager activityManager;
    private String activityName;
    private String tournamentTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tournament_pro_detail);
        relativeLayout = (RelativeLayout) findViewById(R.id.readMoreLayout);
        context = this;


        // These two fields are not declared in this class, so they come from BaseActivity.
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.snackbarPosition);
        floatingActionButton = (FloatingActionButton) findViewById(R.id.speakerButton);

        navigationManager = NavigationManager.getInstance();

        activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        // The class name of the top activity in the running task is stored in NavigationManager
        // below.
        activityName = activityManager.getRunningTasks(1).get(0).topActivity.getClassName();

        // Without extras, match_id stays null, and null is what every page fragment and
        // NavigationManager receive.
        if (getIntent().getExtras() != null) {
            Intent intent = getIntent();
            match_id = intent.getStringExtra("match_id");
            proEventCoins = intent.getStringExtra("pro_event_subscription_coins");
            tournamentTitle = intent.getStringExtra("tournament_name");
        }


        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        toolBarTitle = (TextView) findViewById(R.id.actionBarTitle);
        coinText = (TextView) findViewById(R.id.userCoinsText);
        toolBarTitle.setText("In Play");

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        // Tabs are built from the adapter's pages and titles, so their count and labels follow
        // getCount and getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        pagerAdapter = new MyPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
                // The toolbar shows the page title, including its leading space.
                toolBarTitle.setText(pagerAdapter.getPageTitle(tab.getPosition()));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });


        initUI();

        //Storing details in navigation manager
        navigationManager.setActivity(activityName);
        navigationManager.setActivityUseType("Pro tournament Details Activity");
        navigationManager.setActivityCurrentViewType("InPlay");
        navigationManager.setFeature("Pro League");
        navigationManager.setFeatureIdentifire(null);
        navigationManager.setEvent("Cricket");
        navigationManager.setEventId(match_id);


    }


    /**
     * Reads the coins stored in preferences, not the value passed in the intent; the local
     * variable hides the field of the same name.
     */
    public void updateCoins() {
        String proEventCoins = ZalmeTorApplication.mPrefs.getString("pro_event_subscription_coins", "");
        coinText.setText(proEventCoins + " Coins");
    }

    @Override
    public void onFragmentInteraction() {
        // Called by the ranking fragment after a logout broadcast, so the activity closes once the
        // login screen has been started.
        finish();
    }

    @Override
    public void initUI() {
        layoutMqttConnectionMsg = (LinearLayout) findViewById(R.id.layout_mqtt_connection_msg);
        txtMqttConnectionMsg = (TextView) findViewById(R.id.txt_mqtt_connection_msg);

        // If the layout lacks either banner view, no click handler is set and
        // showMqttConnectionState does nothing.
        if (txtMqttConnectionMsg != null && layoutMqttConnectionMsg != null) {
            txtMqttConnectionMsg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ZalmeTorApplication) TournamentProDetailActivity.this.getApplication()).retryMqttConnection();
                }
            });
        }
        // Sets the banner once at creation; later changes arrive through the mqttConnectionState
        // broadcast.
        showMqttConnectionState();

    }

    private void showMqttConnectionState() {
        if (txtMqttConnectionMsg != null && layoutMqttConnectionMsg != null) {
            // Shows red with the retry text when there is no client or it is disconnected, and
            // green with the text hidden otherwise.
            if (ZalmeTorApplication.client == null || !ZalmeTorApplication.client.isConnected()) {
                txtMqttConnectionMsg.setVisibility(View.VISIBLE);
                layoutMqttConnectionMsg.setBackgroundColor(Color.RED);
            } else {
                txtMqttConnectionMsg.setVisibility(View.GONE);
                layoutMqttConnectionMsg.setBackgroundColor(Color.GREEN);

            }
        }
    }

    /**
     * Intent action that the connection-state receiver listens for.
     */
    IntentFilter intentFilter = new IntentFilter("mqtt_connection_state");

    BroadcastReceiver mqttConnectionState = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showMqttConnectionState();
        }
    };



    @Override
    protected void onStart() {
        super.onStart();
        // Both receivers are unregistered in onStop.
        registerReceiver(mqttConnectionState, intentFilter);
        // Push messages are only shown while the activity is started.
        registerReceiver(fcmReciever, new IntentFilter("fcm_message_layout"));
    }



    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(mqttConnectionState);
        unregisterReceiver(fcmReciever);
    }

    BroadcastReceiver fcmReciever = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The message extra goes straight to BaseActivity's static showSnackBar.
            String message = intent.getStringExtra("message");
            BaseActivity.showSnackBar(message);
        }
    };


    /**
     * A state pager adapter calls getItem only when a page needs a new fragment, so the view type
     * stored in NavigationManager reflects the last page created, not always the one shown.
     */
    class MyPagerAdapter extends FragmentStatePagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    navigationManager.setActivityCurrentViewType("InPlay");
                    // The in-play fragment also receives this activity as well as the match id.
                    return new InPlayProMatchDetailsFragment(match_id, TournamentProDetailActivity.this);
                case 1:
                    navigationManager.setActivityCurrentViewType("Leadgure");
                    return new ProLedgreFragment(match_id);
                case 2:
                    navigationManager.setActivityCurrentViewType("Ranking");
                    return new ProRankingFragment(match_id);

            }
            // Never reached in practice, since getCount limits positions to 0 through 2.
            return null;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return  " In Play";
                case 1:
                    return  " Ledger";
                case 2:
                    return  " Ranking";
            }
            return null;
        }

        @Override
        public int getCount() {
            // Must match the number of cases in getItem and getPageTitle.
            return 3;
        }
    }


}
