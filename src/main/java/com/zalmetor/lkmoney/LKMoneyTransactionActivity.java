/*
 * Shows the user's paged money-transaction history from a JSON web service in a pull-to-refresh
 * list, with a banner ad below it. onCreate requests the first page. Pull-down (onRefresh) and
 * onRestart request the first page again with isRefreshed set, so the next response that carries
 * rows clears the list before appending. Pull-up (onLoadMore) requests the page after pageNo until
 * totalPages is reached. Each successful response appends rows to transactionBeanArrayList, which
 * the single TransactionListAdapter reads directly, then updates the not-found screen and stops
 * the list spinners through onLoad; an authentication failure sends the user to LoginActivity.
 */
package com.zalmetor.lkmoney;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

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
import com.zalmetor.BaseActivity;
import com.zalmetor.ZalmeTorAdListener;
import com.zalmetor.ZalmeTorApplication;
import com.zalmetor.LoginActivity;
import com.zalmetor.R;
import com.zalmetor.helper.Helper;
import com.zalmetor.view.XListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LKMoneyTransactionActivity extends BaseActivity implements XListView.IXListViewListener {
    RequestQueue requestQueue;
    TransactionListAdapter transactionListAdapter;
    XListView transactionListView;
    private Context context;
    ArrayList<JSONObject> transactionBeanArrayList;
    ProgressDialog dialog;
    String authToken;
    /**
     * Paging state copied from each response's page_num and total_pages; onLoadMore compares them
     * to decide whether another page exists.
     */
    int pageNo, totalPages;
    String transactionListUrl;
    /**
     * isArticlesAdded becomes true on the first response that carries a transactions array, and
     * nothing here sets it back. isRefreshed asks the next such response to empty the list first.
     */
    boolean isArticlesAdded = false,isRefreshed=false;
    LinearLayout lkMoneyTransactionNotFound;


    private LinearLayout linadview;
    private AdView mAdView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lkmoney_transaction);
        getSupportActionBar().setTitle("LK Money Transactions");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        context=this;
        coordinatorLayout=(CoordinatorLayout) findViewById(R.id.snackbarPosition);
        floatingActionButton = (FloatingActionButton) findViewById(R.id.speakerButton);

        requestQueue = Volley.newRequestQueue(this);
        lkMoneyTransactionNotFound = (LinearLayout) findViewById(R.id.lin_lk_money_not_found_screen);
        SharedPreferences mPrefs = ZalmeTorApplication.mPrefs;
        authToken = mPrefs.getString("auth_token", "");
        dialog = new ProgressDialog(this);
        transactionBeanArrayList = new ArrayList<JSONObject>();
        // The token travels in the query string; with no page parameter this URL asks for the
        // first page.
        transactionListUrl = "https://service.example/api/v2/lk_money_transactions.json?auth_token=" + authToken;
        // This runs before transactionListView is assigned. Volley delivers responses later on the
        // main thread, after onCreate returns, so the callbacks find the view set. On the
        // no-connection path, the null check skips onLoad instead.
        getUserLKMoneyTransaction(transactionListUrl);
        transactionListView = (XListView) findViewById(R.id.transactionList);
        transactionListView.setPullLoadEnable(true);
        transactionListView.setPullRefreshEnable(true);
        transactionListView.setXListViewListener(this);


        linadview = (LinearLayout) findViewById(R.id.lin_adview_lk_money);
        mAdView = (AdView) findViewById(R.id.adView_lk_money);
        mAdView.setAdListener(new ZalmeTorAdListener(getApplicationContext(), linadview));

        AdRequest adRequest = new AdRequest.Builder()
               .build();
        mAdView.loadAd(adRequest);
        setNavigationManagerDetails(activityName,"LK Money",null,null,null,null,null);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        if (menuItem.getItemId() == android.R.id.home) {

            finish();
        }

        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the queue's dispatchers so requests still queued are not processed after the
        // activity is destroyed.
        requestQueue.stop();
    }

    /**
     * Fetches one page and appends its rows. Without a connection, no request is sent and the
     * list's spinners are stopped.
     */
    public void getUserLKMoneyTransaction(String url) {

        if (Helper.isNetworkConnected(getApplicationContext())) {
            // Keep the auth token out of the log
            Log.e("URL", url.replaceAll("auth_token=[^&]*", "auth_token=***"));
            // onRefresh and onLoadMore set dialog to null, so after either has run, every later
            // load, including onRestart reloads, shows no progress dialog.
            if (dialog != null) {

                dialog.setMessage("Loading...");
                dialog.show();
            }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                if (dialog != null && dialog.isShowing()){
                    dialog.dismiss();
                }
                try {
                    // getInt throws if either paging field is absent; the catch below then skips
                    // the rows, but onLoad still runs.
                    pageNo = jsonObject.getInt("page_num");
                    totalPages = jsonObject.getInt("total_pages");
                    if (jsonObject.has("lk_money_transactions")) {
                        JSONArray lkMoneyTransactionJsonArray = jsonObject.getJSONArray("lk_money_transactions");
                        isArticlesAdded = true;
                        // Clearing waits until new rows have arrived, so the old list stays on
                        // screen until its replacement is in hand. A response without the array
                        // leaves isRefreshed set for the next one.
                        if (isRefreshed) {
                            isRefreshed = false;
                            transactionBeanArrayList.clear();
                        }
                        for (int i = 0; i < lkMoneyTransactionJsonArray.length(); i++) {
                            transactionBeanArrayList.add(lkMoneyTransactionJsonArray.getJSONObject(i));
                        }
                        // The adapter holds a reference to this same list, so it is built once and
                        // later pages only need notifyDataSetChanged.
                        if (transactionListAdapter == null) {
                            transactionListAdapter = new TransactionListAdapter(getApplicationContext(), transactionBeanArrayList);
                            transactionListView.setAdapter(transactionListAdapter);
                        }
                        transactionListAdapter.notifyDataSetChanged();

                        getLKMoneyTransactionListView();

                    } else {
                        getLKMoneyTransactionListView();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                onLoad();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();
                onLoad();
                // Only an auth failure does more than stop the spinners: Helper.OnLogout runs,
                // receivers get the Action_Logout broadcast, and the login screen opens. Other
                // errors show nothing to the user.
                if (volleyError instanceof AuthFailureError) {
                    Helper.OnLogout();
                    Intent refreshIntent = new Intent();
                    refreshIntent.setAction("Action_Logout");
                    context.sendBroadcast(refreshIntent );
                    context.startActivity(new Intent(context, LoginActivity.class));
                }
            }
        });
            int socketTimeout = 600000; // 600 seconds
            // Allows two retries after the first attempt. Volley adds timeout × multiplier on each
            // retry, so the attempts wait 600 s, then 1200 s, then 2400 s.
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 2, 1f);
            jsonObjectRequest.setRetryPolicy(policy);
        requestQueue.add(jsonObjectRequest);
        } else {
            Helper.noConnection(getApplicationContext());
            if (transactionListView != null) {
                onLoad();
            }
        }
    }

    @Override
    public void onRefresh() {

        dialog = null;
        isRefreshed=true;
        transactionListUrl = "https://service.example/api/v2/lk_money_transactions.json?auth_token=" + authToken;
        getUserLKMoneyTransaction(transactionListUrl);

    }

    @Override
    public void onRestart() {
        super.onRestart();
        SharedPreferences mPrefs = ZalmeTorApplication.mPrefs;
        authToken = mPrefs.getString("auth_token", "");
        // Reloading the first page replaces the current list
        isRefreshed=true;
        transactionListUrl = "https://service.example/api/v2/lk_money_transactions.json?auth_token=" + authToken;
        getUserLKMoneyTransaction(transactionListUrl);
    }

    @Override
    public void onLoadMore() {

        dialog = null;

        // Example: page_num 2 and total_pages 3 requests page=3. With page_num 3 of 3, only the
        // footer spinner is stopped.
        if (pageNo < totalPages) {
            transactionListUrl = "https://service.example/api/v2/lk_money_transactions.json?auth_token=" + authToken + "&page=" + (pageNo + 1);
            getUserLKMoneyTransaction(transactionListUrl);
        } else {
            onLoad();
        }

    }

    /**
     * Stops both the refresh and the load-more spinner whichever one started the load. The empty
     * string blanks the header's last-refresh time.
     */
    public void onLoad() {

        transactionListView.stopLoadMore();
        transactionListView.setRefreshTime("");
        transactionListView.stopRefresh();
    }

    /**
     * The not-found screen follows isArticlesAdded rather than the row count. Once any response
     * has carried the array, it stays hidden even if that array was empty. An empty list also
     * turns off pull-to-load-more.
     */
    public void getLKMoneyTransactionListView() {

        if (transactionBeanArrayList.size() > 0) {
            // Both branches below overwrite this visibility.
            lkMoneyTransactionNotFound.setVisibility(View.VISIBLE);
            if (isArticlesAdded) {

                lkMoneyTransactionNotFound.setVisibility(View.GONE);
            } else {

                transactionListView.setPullLoadEnable(false);
                transactionListView.setFooterDividersEnabled(false);
                lkMoneyTransactionNotFound.setVisibility(View.VISIBLE);
            }
        } else {
            transactionListView.setPullLoadEnable(false);
            transactionListView.setFooterDividersEnabled(false);
            if (isArticlesAdded) {
                lkMoneyTransactionNotFound.setVisibility(View.GONE);
            } else {
                lkMoneyTransactionNotFound.setVisibility(View.VISIBLE);
            }
        }

    }


}
