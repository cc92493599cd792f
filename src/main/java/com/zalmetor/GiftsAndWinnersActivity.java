/*
 * Shows the gifts for one event, with their winners, plus a banner ad. onCreate reads match_id and
 * event_type from the intent extras, and inItUi uses them to build the request URL. inItUi also
 * binds a list whose adapter shares giftsArrayList. getGiftsData fetches the JSON with Volley,
 * inserts each gift into that list sorted by its order field through parseOrder, and then
 * refreshes the adapter. Both the success and error paths hide the spinner and show the not-found
 * screen when the list is empty.
 */
package com.zalmetor;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.zalmetor.helper.Helper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GiftsAndWinnersActivity extends AppCompatActivity {

    ListView giftListView;
    String matchId,eventType,url;
    GiftsAndWinnerListAdapter giftsAndWinnerListAdapter;
    ArrayList<JSONObject> giftsArrayList;
    Context context;
    RequestQueue requestQueue;
    RelativeLayout progressLayout;
    LinearLayout lin_gift_not_found_screen;
    private LinearLayout linadview;
    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gifts_and_winner);
        context = this;
        if(getIntent()!=null) {
            try {

                Bundle params = getIntent().getExtras();
                // Without extras both ids stay null, and the URL built in inItUi then carries the
                // text null for each.
                if (params != null) {
                    matchId = params.getString("match_id");
                    eventType = params.getString("event_type");
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

        inItUi();

    }

    public void inItUi() {
        getSupportActionBar().setTitle("Gifts And Winner");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        requestQueue = ZalmeTorApplication.getRequestQueue();
        lin_gift_not_found_screen=(LinearLayout)findViewById(R.id.lin_gift_not_found_screen);
        progressLayout = (RelativeLayout) findViewById(R.id.progressLayout);
        giftListView = (ListView) findViewById(R.id.giftsListView);
        giftsArrayList = new ArrayList<JSONObject>();

        // Adapter and activity share the same list, so getGiftsData only has to fill it and call
        // notifyDataSetChanged.
        giftsAndWinnerListAdapter = new GiftsAndWinnerListAdapter(this, giftsArrayList);
        giftListView.setAdapter(giftsAndWinnerListAdapter);

        linadview = (LinearLayout) findViewById(R.id.lin_adview_gifts);
        mAdView = (AdView) findViewById(R.id.adViewmatchesGifts);
        mAdView.setAdListener(new ZalmeTorAdListener(context, linadview));
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        url = "http://betting-app.example/api/v2/pro_event_gifts.json?event_id=" + matchId + "&event_type=" + eventType;
        getGiftsData(url);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Up closes the screen; the call still falls through to the superclass.
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    public void getGiftsData(String url) {
        // The spinner stays up until one of the two listeners hides it.
        progressLayout.setVisibility(View.VISIBLE);
        // Volley delivers both callbacks on the main thread, so they can touch views directly.
        JsonObjectRequest jsonArrayRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response.has("pro_event_gifts")) {
                    try {
                        JSONArray proEventGiftsArray = Helper.getSafeArrayFromJson(response, "pro_event_gifts");
                        for (int i = 0; i < proEventGiftsArray.length(); i++) {
                            JSONObject proEventGiftObject  = proEventGiftsArray.getJSONObject(i);
                            JSONObject proEventGiftObjects = Helper.getSafeObjectFromJson(proEventGiftObject,"pro_event_gift");
                            String orderType = Helper.getSafeStringObjectFromJson(proEventGiftObjects, "order");
                            // gifts are placed by their 1-based order
                            int order = parseOrder(orderType);
                            // Insertion sort: k moves past every stored gift whose order is at
                            // most the new one, so the list stays ascending and equal orders keep
                            // arrival order. With orders 1 and 3 stored, a 2 stops at index 1,
                            // giving 1, 2, 3; a second 3 lands after the first.
                            int k = 0;
                            while (k < giftsArrayList.size() && parseOrder(giftsArrayList.get(k).optString("order")) <= order) {
                                k++;
                            }
                            giftsArrayList.add(k, proEventGiftObjects);

                        }

                    } catch (JSONException e) {

                        // A bad entry ends the loop, but gifts added before it stay, and the code
                        // below still updates the screen.
                        e.printStackTrace();
                    }


                }
                // Checked after parsing, so an empty array or a missing key shows the not-found
                // screen.
                if(giftsArrayList.size()==0){
                    lin_gift_not_found_screen.setVisibility(View.VISIBLE);
                }

                progressLayout.setVisibility(View.GONE);
                // One refresh after all inserts.
                giftsAndWinnerListAdapter.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressLayout.setVisibility(View.GONE);
                // Gifts already in the list stay visible after a failed request.
                if (giftsArrayList.size() == 0) {
                    lin_gift_not_found_screen.setVisibility(View.VISIBLE);
                }
            }
        });
        requestQueue.add(jsonArrayRequest);
    }

    /**
     * A number below 1, a non-number or null (Integer.parseInt throws NumberFormatException for
     * null) maps to Integer.MAX_VALUE, which places the gift last: 2 gives 2, while 0 or abc gives
     * MAX_VALUE.
     */
    private static int parseOrder(String orderType) {
        try {
            int order = Integer.parseInt(orderType);
            return order < 1 ? Integer.MAX_VALUE : order;
        } catch (NumberFormatException e) {
            return Integer.MAX_VALUE;
        }
    }

}
