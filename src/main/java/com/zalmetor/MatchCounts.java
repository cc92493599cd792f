/*
 * Keeps one shared set of in-play match counts for cricket and football, refreshed from a JSON
 * endpoint. updateAllMatchesJSON stores the caller's Context and starts FetchJSON. FetchJSON
 * downloads the in-play feed on a background thread and reads its in_play_match_count object into
 * the counter fields. It then broadcasts ALL_MATCH_JSON_UPDATED through that Context so receivers
 * can read the getters. The counters and the raw response live on the single instance that
 * getInstance returns.
 */
package com.zalmetor;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.zalmetor.helper.Helper;

import org.json.JSONObject;

public class MatchCounts {


    private static MatchCounts countInstance = null;
    Context con;
    private int allMatchCount;
    private int inPlayCricket;
    private int inPlayFootball;

    private JSONObject jsonObject;

    public JSONObject getJsonObject() {
        return jsonObject;
    }

    public void setJsonObject(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    String inPlayURL = "http://matches.example/api/v1/matches.json?play_status=in_play&event_type=cricket";
    String upcomingURL = "http://203.0.113.10/api/v1/matches.json?play_status=upcoming&event_type=cricket";

    /**
     * The total is recomputed from the two in-play counts on every call, so a value passed to
     * setAllMatchCount is replaced here; for example, 3 cricket plus 2 football returns 5.
     */
    public int getAllMatchCount() {
        allMatchCount = inPlayCricket + inPlayFootball;
        return allMatchCount;
    }

    public void setAllMatchCount(int allMatchCount) {
        this.allMatchCount = allMatchCount;
    }

    private MatchCounts() {

    }

    public void updateAllMatchesJSON(Context con) {
        // The context has to be stored before the task starts, because onPostExecute sends its
        // broadcast through it.
        this.con = con;

        new MatchCounts.FetchJSON().execute(inPlayURL);
    }

    public int getInPlayCricket() {
        return inPlayCricket;
    }

    public void setInPlayCricket(int inPlayCricket) {
        this.inPlayCricket = inPlayCricket;
    }

    public int getInPlayFootball() {
        return inPlayFootball;
    }

    public void setInPlayFootball(int inPlayFootball) {
        this.inPlayFootball = inPlayFootball;
    }

    /**
     * The instance is created lazily on the first call, and every later call returns that same
     * object.
     */
    public static MatchCounts getInstance() {
        if (countInstance == null) {
            countInstance = new MatchCounts();
        }

        return countInstance;
    }

    class FetchJSON extends AsyncTask<String, String, JSONObject> {
        @Override
        protected JSONObject doInBackground(String... args) {
            JSONparser jParser = new JSONparser();

            // The URL handed to execute is not read; the inPlayURL field is fetched directly.
            jsonObject = jParser.getJSONFromUrl(inPlayURL);


            try {

                JSONObject jsonObject1 = new JSONObject();
                jsonObject1 = jsonObject.getJSONObject("in_play_match_count");


                JSONObject j = jsonObject.getJSONObject("in_play_match_count");


                // A null response, or a missing in_play_match_count object or cricket key, throws
                // into the catch below, and the counters keep their earlier values.
                inPlayCricket = j.getInt("cricket");
                inPlayFootball = Helper.getSafeIntObjectFromJson(j, "football");
                allMatchCount = inPlayCricket + inPlayFootball;


            } catch (Exception e) {
                e.printStackTrace();
            }


            return jsonObject;
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            super.onPostExecute(jsonObject);

            // The broadcast goes out whether or not parsing succeeded, so receivers may see
            // unchanged counts.
            Intent matchCountUpdateIntent = new Intent();
            matchCountUpdateIntent.setAction("ALL_MATCH_JSON_UPDATED");

            con.sendBroadcast(matchCountUpdateIntent);
        }
    }
}
