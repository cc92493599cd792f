/*
 * Gathers this device's identity and registers it with the backend. initialize stores the
 * ANDROID_ID, the app version name and the fixed platform and push-type strings in static fields,
 * and creates the preference handle and the Volley queue. It must run before
 * provideDeviceInfoToServer, which adds the current FCM token and the stored user id and sends all
 * of these in a POST to the devices endpoint. getInstance returns one lazily created instance;
 * most values live in static fields, so the setters change what every later post sends.
 */
package com.zalmetor.singleton;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.firebase.iid.FirebaseInstanceId;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceManager {
    /**
     * Created on the first getInstance call and reused after that.
     */
    static DeviceManager deviceManager = null;

    private static String platform;
    private static String unique_identifier;
    private static String app_version;
    private static String push_token_type;
    /**
     * The only per-instance values; provideDeviceInfoToServer refills both on every call, which
     * overwrites anything set through their setters.
     */
    private String push_token;
    private String user_id;
    private static Context context;
    private static SharedPreferences prefrences;

    static RequestQueue requestQueue;

    private DeviceManager() {

    }

    /**
     * If getPackageInfo throws, unique_identifier is already set but the later assignments are
     * skipped, leaving the platform, push type, preferences and request queue null.
     */
    public static void initialize(Context context) {


        try {

            DeviceManager.context = context;
            String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            unique_identifier = android_id;
            app_version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            platform = "Android";
            push_token_type = "FCM";
            prefrences = context.getSharedPreferences("lagaokhao_login_pref", Context.MODE_PRIVATE);
            requestQueue = Volley.newRequestQueue(context);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static DeviceManager getInstance() {

        if (deviceManager == null) {
            deviceManager = new DeviceManager();

        }
        return deviceManager;
    }


    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        DeviceManager.platform = platform;
    }

    public String getUnique_identifier() {
        return unique_identifier;
    }

    public void setUnique_identifier(String unique_identifier) {
        DeviceManager.unique_identifier = unique_identifier;
    }

    public String getApp_version() {
        return app_version;
    }

    public void setApp_version(String app_version) {
        DeviceManager.app_version = app_version;
    }

    public String getPush_token_type() {
        return push_token_type;
    }

    public void setPush_token_type(String push_token_type) {
        DeviceManager.push_token_type = push_token_type;
    }

    public String getPush_token() {
        return push_token;
    }

    public void setPush_token(String push_token) {
        this.push_token = push_token;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }


    /**
     * Fire and forget: the token comes from FCM and can be null before one is issued, and the user
     * id comes from the login preference "id". Both callbacks are empty, so success and failure
     * alike are ignored and nothing is retried.
     */
    public void provideDeviceInfoToServer() {
        push_token = FirebaseInstanceId.getInstance().getToken();
        user_id = prefrences.getString("id", null);
        try {

            String url = "https://app.example/api/v2/devices";

            JSONObject deviceInfo = new JSONObject()
                    .put("platform", getPlatform())
                    .put("unique_identifier", getUnique_identifier())
                    .put("app_version", getApp_version())
                    .put("push_token_type", getPush_token_type());


            // JSONObject.NULL is used because put with a Java null removes the key in org.json;
            // this way push_token and user_id are always present in the body, as null when
            // unknown.
            if (push_token != null) {
                deviceInfo.put("push_token", getPush_token());
            } else {
                deviceInfo.put("push_token", JSONObject.NULL);
            }

            if (user_id != null) {
                deviceInfo.put("user_id", getUser_id());
            } else {
                deviceInfo.put("user_id", JSONObject.NULL);
            }

            Log.e("url", url);
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, deviceInfo, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {


                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            });
            requestQueue.add(jsonObjectRequest);
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }
}
