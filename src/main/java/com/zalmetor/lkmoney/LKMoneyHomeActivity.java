/*
 * Shows the user's LK Money balance inside the inherited content frame, first from the value
 * cached in shared preferences and then from a fresh profile fetch. getDataFromUrl requests the
 * profile with the stored auth token, writes the returned user fields back into preferences and
 * refreshes the balance text. onCreate and onRestart both trigger it, so coming back from the
 * add-money or transaction screens reloads the figure. addLKMoney and viewTransaction open those
 * screens, an ad banner is loaded, and Back returns to the dashboard's Home section.
 */
package com.zalmetor.lkmoney;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.zalmetor.DashBoardActivity;
import com.zalmetor.ZalmeTorAdListener;
import com.zalmetor.ZalmeTorApplication;
import com.zalmetor.LoginActivity;
import com.zalmetor.R;
import com.zalmetor.helper.Helper;

import org.json.JSONObject;

public class LKMoneyHomeActivity extends DashBoardActivity {
    String authToken;
    /**
     * Balance text shown in textAmount. It starts as the cached preference, or "-" when nothing is
     * cached, and is replaced by each profile response that contains a user.
     */
    String lkMoney;
    TextView addlkmoney,textAmount;
    RequestQueue requestQueue;
    String oderId,profileUrl;
    ProgressDialog dialog;
    /**
     * Filled from the latest profile response; message is read only when there is no user object
     * and success is "false".
     */
    String success,message;
    private Context context;
    private AdView mAdView;
    private LinearLayout linadview;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clears whatever the inherited layout holds in content_frame and inflates this screen's
        // layout into it, so the rest of the inherited layout stays around it.
        FrameLayout content = (FrameLayout) this.findViewById(R.id.content_frame);
        content.removeAllViewsInLayout();
        View v = this.getLayoutInflater()
                .inflate(R.layout.activity_lk_money, content, false);
        content.addView(v);
        requestQueue = Volley.newRequestQueue(this);
        context = this;
        if (getIntent() != null) {
            try {
                getIntent().getExtras();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            // The dialog must exist before getDataFromUrl runs, because that method shows it
            // straight away.
            dialog=new ProgressDialog(this);
            dialog.setMessage("Loading...");
            lkMoney = ZalmeTorApplication.mPrefs.getString("lk_money", "-");
            authToken = ZalmeTorApplication.mPrefs.getString("auth_token", " ");
            // The auth token travels in the query string; a single space is used when no token is
            // stored.
            profileUrl = "https://api.example/api/v1/users/profile.json?auth_token=" + authToken;
            // The request is asynchronous and Volley delivers its result on the main thread, so
            // onCreate finishes, including finding textAmount below, before onResponse can touch
            // it.
            getDataFromUrl(profileUrl);
            textAmount = (TextView) findViewById(R.id.textAmount);
            textAmount.setText(lkMoney);
            linadview = (LinearLayout) findViewById(R.id.lin_adview_lk_money);
            mAdView = (AdView) findViewById(R.id.adView_lk_money);
            mAdView.setAdListener(new ZalmeTorAdListener(getApplicationContext(), linadview));
            mAdView.loadAd(new AdRequest.Builder().build());

        }
        setNavigationManagerDetails(activityName, "LK Money", null, null, null, null, null);
    }

    public void addLKMoney(View view){
        startActivity(new Intent(getApplicationContext(), AddLKMoneyActivity.class));

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    public void viewTransaction(View view){
        startActivity(new Intent(this, LKMoneyTransactionActivity.class));
    }

    public void getDataFromUrl(String url) {
        // Relies on dialog and textAmount having been set in onCreate.
        dialog.show();
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {


                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        if (response != null) {
                            try {
                                success = Helper.getSafeStringObjectFromJson(response, "success");
                                // When a user object is present, each listed field is copied into
                                // preferences and committed in one write. This includes auth_token
                                // as returned by the server, which onRestart reads for the next
                                // fetch.
                                if (response.has("user")) {
                                    JSONObject jsonsubObject = Helper.getSafeObjectFromJson(response, "user");
                                    String u_id = Helper.getSafeStringObjectFromJson(jsonsubObject, "id");
                                    String username = Helper.getSafeStringObjectFromJson(jsonsubObject, "username");
                                    String auth_token = Helper.getSafeStringObjectFromJson(jsonsubObject, "auth_token");
                                    String email = Helper.getSafeStringObjectFromJson(jsonsubObject, "email");
                                    String coins = Helper.getSafeStringObjectFromJson(jsonsubObject, "coins");
                                    String photo = Helper.getSafeStringObjectFromJson(jsonsubObject, "photo");
                                    String rank = Helper.getSafeStringObjectFromJson(jsonsubObject, "rank");
                                    String total_bets_count = Helper.getSafeStringObjectFromJson(jsonsubObject, "total_bets_count");
                                    String won_bets_count = Helper.getSafeStringObjectFromJson(jsonsubObject, "won_bets_count");
                                    lkMoney = Helper.getSafeStringObjectFromJson(jsonsubObject, "lk_money");
                                    ZalmeTorApplication.appEditor.putString("id", u_id);
                                    ZalmeTorApplication.appEditor.putString("username", username);
                                    ZalmeTorApplication.appEditor.putString("auth_token", auth_token);
                                    ZalmeTorApplication.appEditor.putString("email", email);
                                    ZalmeTorApplication.appEditor.putString("coins", coins);
                                    ZalmeTorApplication.appEditor.putString("photo", photo);
                                    ZalmeTorApplication.appEditor.putString("rank", rank);
                                    ZalmeTorApplication.appEditor.putString("total_bets_count", total_bets_count);
                                    ZalmeTorApplication.appEditor.putString("won_bets_count", won_bets_count);
                                    ZalmeTorApplication.appEditor.putString("lk_money", lkMoney);
                                    ZalmeTorApplication.appEditor.commit();
                                } else if (success.equalsIgnoreCase("false")) {
                                    message = Helper.getSafeStringObjectFromJson(response, "message");
                                    Log.e("LKMONEY ACTIVITY", "" + message);
                                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();


                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                        // Runs for every successful response. When no user was read, textAmount
                        // keeps showing the previous lkMoney, whether it came from the cache or an
                        // earlier fetch.
                        textAmount.setText(lkMoney);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                // Only authentication failures trigger logout; other errors just close the dialog
                // and leave the cached balance on screen.
                if (error instanceof AuthFailureError) {
                    Helper.OnLogout();
                    Intent refreshIntent = new Intent();
                    refreshIntent.setAction("Action_Logout");
                    context.sendBroadcast(refreshIntent);
                    context.startActivity(new Intent(context, LoginActivity.class));
                }
            }
        });
        // Same policy as the order request: a 600000 ms first timeout and two retries.
        int socketTimeout = 600000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 2, 1.0f);
        jsonObjectRequest.setRetryPolicy(policy);
        requestQueue.add(jsonObjectRequest);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        setTitle("LK Money");
        authToken = ZalmeTorApplication.mPrefs.getString("auth_token", " ");
        profileUrl = "https://api.example/api/v1/users/profile.json?auth_token=" + authToken;
        getDataFromUrl(profileUrl);
    }
    @Override
    protected void onDestroy() {
        // Guarded so that teardown works even if onCreate stopped before the queue was created.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }
    @Override
    public void onBackPressed() {
        // super finishes this activity. The dashboard is then started with CLEAR_TOP, which
        // removes any activities above an existing DashBoardActivity instance in the task, and it
        // is passed "Home" as "selected_title".
        super.onBackPressed();
        Intent intent = new Intent(this, DashBoardActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("selected_title", "Home");
        startActivity(intent);
    }
}
