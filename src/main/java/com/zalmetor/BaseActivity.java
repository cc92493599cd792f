/*
 * Shared base for the app's activities: it tracks the MQTT connection in an optional status strip,
 * toggles the voice-commentary button, and gives subclasses snackbar and navigation helpers. When
 * a subclass calls setContentView, this class captures the application context and runs initUI.
 * initUI records the top activity's class name, takes the NavigationManager singleton and binds
 * the strip. onStart registers the connection-state and unsubscribe receivers and onStop
 * unregisters them, so the two stay paired across each visible period. onStart and the unsubscribe
 * receiver both dereference floatingActionButton, so a subclass has to assign it before onStart
 * runs.
 */
package com.zalmetor;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalmetor.matchmarket.AdvanceCommentaryActivity;
import com.zalmetor.singleton.NavigationManager;

//> class
public class BaseActivity extends AppCompatActivity {

    // type instances
    public NavigationManager navigationManager;
    public TextToSpeech textToSpeech;
    /**
     * Never assigned in this class; subclasses bind it after setContentView, and its visibility
     * follows the voice-commentary preference and the unsubscribe broadcasts.
     */
    public FloatingActionButton floatingActionButton;
    public ActivityManager activityManager;

    // properties
    public String activityName, auth_token;
    /**
     * Holds the application context, not the activity, and is only set once setContentView has
     * run.
     */
    public Context context;

    //definitions
    IntentFilter intentFilter = new IntentFilter("mqtt_connection_state");
    IntentFilter fcmIntentFilter = new IntentFilter("fcm_message");
    /**
     * Matches broadcasts with the action unSubscribedChannel, whose boolean extra decides whether
     * the speaker button is shown.
     */
    IntentFilter unSubscribeIntentFilter = new IntentFilter("unSubscribedChannel");
    /**
     * Both strip views stay null in layouts that lack them, and every use checks both before
     * touching either.
     */
    private LinearLayout layoutMqttConnectionMsg;
    private TextView txtMqttConnectionMsg;
    /**
     * Static, so one layout is shared by all activities: snackbars appear in whichever layout was
     * assigned last, and nothing appears until one is assigned.
     */
    public static CoordinatorLayout coordinatorLayout;


    //< ACTIVITY LIFE-CYCLE --------------------------------------------------------------------------------------------------v

    // called first time the activity is created.
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    // Set layout for activities and init the UI.
    @Override
    public void setContentView(int layoutResID) {
        // initUI must run after the layout is inflated, otherwise findViewById returns null for
        // the strip views.
        super.setContentView(layoutResID);
        context = getApplicationContext();
        initUI();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Registered here and unregistered in onStop; unregistering a receiver that is not
        // registered throws IllegalArgumentException, so the two calls must stay in these matching
        // lifecycle callbacks.
        registerReceiver(mqttConnectionState, intentFilter);
        showMqttConnectionState(); // a state sent before the receiver listened is not lost
        registerReceiver(unSubscribedChannel,unSubscribeIntentFilter);

        // voice commentary.
        if (ZalmeTorApplication.mPrefs.getBoolean("voice_commentary_subscribes", false)) {
            // The preference defaults to false, so a user who never subscribed gets a hidden
            // button.
            floatingActionButton.setVisibility(View.VISIBLE);
        } else {
            floatingActionButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onStop() {
        unregisterReceiver(mqttConnectionState);
        unregisterReceiver(unSubscribedChannel);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
    //<--------------------------------------------------------------------------------------------------------------------------^

    // Init UI - navigation manager and mqtt connection state.
    public void initUI() {

        //navigation manager.
        activityManager = (ActivityManager) getApplicationContext().getSystemService(ACTIVITY_SERVICE);
        // Takes the first entry of the running task list and keeps its top activity's fully
        // qualified class name; subclasses pass this value to setNavigationManagerDetails.
        activityName = activityManager.getRunningTasks(1).get(0).topActivity.getClassName();
        navigationManager = NavigationManager.getInstance();

        // check mqtt connection.
        layoutMqttConnectionMsg = (LinearLayout) findViewById(R.id.layout_mqtt_connection_msg);
        txtMqttConnectionMsg = (TextView) findViewById(R.id.txt_mqtt_connection_msg);
        if (txtMqttConnectionMsg != null && layoutMqttConnectionMsg != null) {
            // Tapping the red message asks the application to retry the MQTT connection.
            txtMqttConnectionMsg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((ZalmeTorApplication) getApplication()).retryMqttConnection();
                }
            });
            // Paints the current state right away instead of waiting for the next broadcast.
            showMqttConnectionState();
        }

    }

    // create the menu.
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return super.onOptionsItemSelected(item);
    }

    //< MQTT & SNACKBAR MESSAGING --------------------------------------------------------------------------------------------------v

    // Mqtt connection state receiver.
    BroadcastReceiver mqttConnectionState = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The intent's content is ignored; the state is read again from the shared client each
            // time.
            showMqttConnectionState();
        }
    };

    private void showMqttConnectionState() {

        if (txtMqttConnectionMsg != null && layoutMqttConnectionMsg != null) {
            // A connected client gives a green strip with the message hidden; a null or
            // disconnected client gives a red strip with the message visible.
            if (ZalmeTorApplication.client != null && ZalmeTorApplication.client.isConnected()) {
                txtMqttConnectionMsg.setVisibility(View.GONE);
                layoutMqttConnectionMsg.setBackgroundColor(Color.GREEN);
            } else {
                txtMqttConnectionMsg.setVisibility(View.VISIBLE);
                layoutMqttConnectionMsg.setBackgroundColor(Color.RED);
            }
        }
    }

    BroadcastReceiver unSubscribedChannel = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // A missing extra counts as false, which hides the speaker button.
            Boolean subscribed = intent.getBooleanExtra("Subscription", false);
            if (subscribed){
                floatingActionButton.setVisibility(View.VISIBLE);
            }else {
                floatingActionButton.setVisibility(View.GONE);
            }
        }
    };


    // show snackbar.
    public static void showSnackBar(String message) {
        // Without an assigned layout the message is dropped silently.
        if (coordinatorLayout != null) {
            Snackbar.make(coordinatorLayout, message, Snackbar.LENGTH_SHORT).show();
        }
    }
    //<--------------------------------------------------------------------------------------------------------------------------^

    // To set navigation manager details.
    public void setNavigationManagerDetails(String activityA, String activityUseTypeA,
                                            String activityCurrentViewTypeA, String featureA, String featureIdentifireA,
                                            String eventA, String eventIdA) {

        // Copies all seven values into the singleton in one pass, and any null argument is passed
        // on as given.
        navigationManager.setActivity(activityA);
        navigationManager.setActivityUseType(activityUseTypeA);
        navigationManager.setActivityCurrentViewType(activityCurrentViewTypeA);
        navigationManager.setFeature(featureA);
        navigationManager.setFeatureIdentifire(featureIdentifireA);

        navigationManager.setEvent(eventA);
        navigationManager.setEventId(eventIdA);
        //call in every activity:
        Log.e("NAvManagr", navigationManager.toString());
    }


    /**
     * Takes a View so a layout can bind it as a click handler. getLocalClassName returns the name
     * relative to the app package, which is why the comparison uses
     * matchmarket.AdvanceCommentaryActivity; inside that activity a tap does nothing.
     */
    public void speaker(View view) {

        // IF NOT ALREADY INSIDE ADVANCE CLASS.
        if (!this.getLocalClassName().equals("matchmarket.AdvanceCommentaryActivity")) {

            String match_ID = ZalmeTorApplication.mPrefs.getString("voice_commentary_match_id", null);
            // commit writes synchronously, so the match id is stored under match_id before the
            // commentary activity is started.
            ZalmeTorApplication.appEditor.putString("match_id", match_ID).commit();
            startActivity(new Intent(this, AdvanceCommentaryActivity.class));
        }
    }

}
