/*
 * Lets the user pick one feature to subscribe to and sends that choice to the server. The
 * selectable list arrives as a JSON array string in the "ListObjects" extra. Tapping a row builds
 * the request body from the stored auth token and that row and moves the tick mark to it.
 * subscribe(View) then posts this body. The response updates the stored lk_money balance and shows
 * the server's message. On success the activity also subscribes to the tip room FCM topic when the
 * feature is tip_room, then closes with a slide-down animation.
 */
package com.zalmetor.subscribe;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.dd.CircularProgressButton;
import com.google.firebase.messaging.FirebaseMessaging;
import com.zalmetor.BaseActivity;
import com.zalmetor.ZalmeTorApplication;
import com.zalmetor.R;
import com.zalmetor.helper.Helper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SuggestSubscriptionActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    ListView subscribeListView;
    SubscribeListAdapter subscribeListAdapter;
    private Context context;
    ArrayList<JSONObject> responseJsonArray;
    RequestQueue requestQueue;
    CircularProgressButton subscribeButton;
    String authToken;
    /**
     * Request body for the most recently tapped row; it stays null until a row is tapped, and
     * subscribe(View) refuses to send while it is null.
     */
    JSONObject subscribedJsonObject;
    ImageView tickImage;
    boolean success;
    String message;
    /**
     * Filled by subscribe(JSONObject) from the chosen feature and later used to build the FCM
     * topic name.
     */
    int match_id, event_id;
    String subscribeTo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggest_subscription);
        overridePendingTransition(R.anim.slide_up, R.anim.stay);

        getSupportActionBar().setTitle("Subscribe");
        // These fields are not declared in this class, so they are inherited from BaseActivity.
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.snackbarPosition);
        floatingActionButton = (FloatingActionButton) findViewById(R.id.speakerButton);

        context = this;

        responseJsonArray = new ArrayList<>();

        if (getIntent().getExtras() != null) {
            try {
                JSONArray orderArray = new JSONArray(getIntent().getStringExtra("ListObjects"));
                // If an element is not a JSON object, the exception ends the loop; elements added
                // before it stay in the list and are shown.
                for (int i = 0; i < orderArray.length(); i++) {
                    responseJsonArray.add(orderArray.getJSONObject(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        subscribeButton = (CircularProgressButton) findViewById(R.id.btnSubscribe);

        // Falls back to an empty string when no token is stored, and that empty value is still
        // sent in the request.
        authToken = ZalmeTorApplication.mPrefs.getString("auth_token", "");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        requestQueue = Volley.newRequestQueue(this);
        subscribeListView = (ListView) findViewById(R.id.subscribeListView);
        subscribeListAdapter = new SubscribeListAdapter(this, responseJsonArray);
        subscribeListView.setAdapter(subscribeListAdapter);
        subscribeListView.setOnItemClickListener(this);

        setNavigationManagerDetails(activityName,"cricket","Subscription Activity",null,null,null,null);

    }

    /**
     * Given
     * {"auth_token":"t","feature_subscription":{"feature_identifier":"tip_room","match_id":7,"feature_id":3}},
     * it sets subscribeTo to "tip_room", match_id to 7 and event_id to 3, then posts the whole
     * object, token included.
     */
    public void subscribe(JSONObject userSubscribtionObject) {

        JSONObject featureSubscriptionObject = Helper.getSafeObjectFromJson(userSubscribtionObject, "feature_subscription");
        subscribeTo = Helper.getSafeStringObjectFromJson(featureSubscriptionObject,"feature_identifier");
        try{
            match_id = Helper.getSafeIntObjectFromJson(featureSubscriptionObject,"match_id");
            event_id = Helper.getSafeIntObjectFromJson(featureSubscriptionObject,"feature_id");
        }catch (JSONException e){
            e.printStackTrace();
        }
        getDataFromUrl("https://app.example/api/v2/feature_subscriptions", userSubscribtionObject);
    }

    public void getDataFromUrl(String url, JSONObject userObject) {

        // Only sends when a network is available; otherwise Helper.noConnection is called and no
        // request is queued.
        if (Helper.isNetworkConnected(getApplicationContext())) {

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, userObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {

                    // The balance is stored whenever a "user" object comes back, whether or not
                    // the subscription succeeded.
                    if(response.has("user") ){
                        JSONObject userJson = Helper.getSafeObjectFromJson(response, "user");
                       String lk_money = Helper.getSafeStringObjectFromJson(userJson,"lk_money");
                        ZalmeTorApplication.appEditor.putString("lk_money", lk_money);
                        ZalmeTorApplication.appEditor.commit();
                    }

                    // A response without "success" only resets the button at the end of this
                    // listener.
                    if (response.has("success")) {
                        try {
                            success = response.getBoolean("success");
                            message = response.getString("message");
                            if (success) {

                                // Only tip_room subscriptions also join an FCM topic; other
                                // features only show the message and close.
                                if (subscribeTo.equalsIgnoreCase("tip_room")) {
                                    subscribeToFcm(subscribeTo);
                                }

                                Toast.makeText(SuggestSubscriptionActivity.this, message, Toast.LENGTH_SHORT).show();
                                subscribeButton.setProgress(0);
                                finish();
                                overridePendingTransition(R.anim.stay, R.anim.slide_down);
                            } else {
                                message = response.getString("message");
                                Toast.makeText(SuggestSubscriptionActivity.this, message, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();

                        }

                    }
                    subscribeButton.setProgress(0);
                }

            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    subscribeButton.setProgress(0);
                }
            });
            requestQueue.add(jsonObjectRequest);
        } else {
            Helper.noConnection(getApplicationContext());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (requestQueue != null) {
            // Stops the queue's dispatchers along with the activity, so queued requests are not
            // processed after it is gone.
            requestQueue.stop();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Calls finish again so that the slide-down exit animation can be applied right after it.
        finish();
        overridePendingTransition(R.anim.stay, R.anim.slide_down);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            overridePendingTransition(R.anim.stay, R.anim.slide_down);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            subscribedJsonObject = new JSONObject()
                    .put("auth_token", authToken)
                    .put("feature_subscription", responseJsonArray.get(position));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ImageView tick = (ImageView) view.findViewById(R.id.tickMark);
        if (tickImage != null) {
            if (tickImage.getVisibility() == View.VISIBLE) {
                tickImage.setVisibility(View.GONE);
            } else {
                tickImage.setVisibility(View.VISIBLE);
            }
        }

        if (tick.getVisibility() == View.VISIBLE) {
            tick.setVisibility(View.GONE);
            tickImage = tick;
        } else if (tick.getVisibility() == View.GONE) {
            tick.setVisibility(View.VISIBLE);
            tickImage = tick;
        }
    }

    /**
     * With match_id 7 and event_id 3 the topic is "match_7_tip_room_3".
     */
    public void subscribeToFcm(String subscribeTo){
        String channel = null;

        if(subscribeTo.equalsIgnoreCase("tip_room")){
             channel = "match_"+String.valueOf(match_id)+"_"+"tip_room_"+String.valueOf(event_id);
        }
        Log.e("channel",channel);
        FirebaseMessaging.getInstance().subscribeToTopic(channel);
    }


    /**
     * Progress 10 puts the button into its in-progress state; the response and error listeners set
     * it back to 0.
     */
    public void subscribe(View v) {
        if (subscribedJsonObject != null) {
            subscribeButton.setProgress(10);
            subscribe(subscribedJsonObject);
        } else {
            Toast.makeText(getApplicationContext(), " Select anyone to subscribe", Toast.LENGTH_SHORT).show();
        }

    }
}
