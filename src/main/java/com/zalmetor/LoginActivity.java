/*
 * Signs a user in from the email and password form. A tap first runs validate on the UI thread,
 * then a one-shot AsyncTask posts the credentials as JSON through JSONparser. Its background step
 * writes the returned user fields into ZalmeTorApplication's shared preferences. onPostExecute
 * then either broadcasts and closes or shows a toast. The task keeps its outcome in its own fields
 * (jsonObject, loggedIn, message) rather than in its String result. Extras from the registration
 * screen prefill the form.
 */
package com.zalmetor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.zalmetor.helper.Helper;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Email and password sign-in, shown in DashBoardActivity's content frame. A reply carrying a
 * "user" object is stored like a registration, Action_Login is sent and the screen closes; any
 * other reply shows the server's "message".
 */
public class LoginActivity extends DashBoardActivity {
    String TAG = "LoginActivity";
    EditText edtemail, edtpassword;
    Button btnlogin, btnregister, btnforgetpassword;
    /**
     * Set only from the FBrequestIds extra; the code here only logs how many ids arrived.
     */
    String[] fbRequestIds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FrameLayout content = (FrameLayout) this.findViewById(R.id.content_frame);
        // Whatever the parent put in the frame is cleared first. The layout is inflated with
        // attachToRoot false, so addView is its single attachment.
        content.removeAllViewsInLayout();
        View v = getLayoutInflater().inflate(R.layout.login_layout, content, false);
        content.addView(v);
        // DashBoardActivity has already shown a "selected_title" extra, if one came.
        if (actionbar_title == null) {
            setTitle("Login");
        }

        // These lookups must follow addView, because the fields live in the layout just added to
        // the window.
        edtemail = (EditText) findViewById(R.id.edtlogin_email);
        edtpassword = (EditText) findViewById(R.id.edtlogin_password);
        btnlogin = (Button) findViewById(R.id.btn_login);
        btnregister = (Button) findViewById(R.id.btn_login_register);
        btnforgetpassword = (Button) findViewById(R.id.btn_login_forget_password);

        // getExtras is null when the screen is started without extras, so both checks keep the
        // prefill from throwing.
        if (getIntent() != null && getIntent().getExtras() != null) {
            Bundle params = getIntent().getExtras();
            // The registration screen forwards the email and password typed there.
            if (params.getString("UNAME") != null) {
                edtemail.setText(params.getString("UNAME"));
            }
            if (params.getString("UPWD") != null) {
                edtpassword.setText(params.getString("UPWD"));
            }
            // Facebook app request ids from a deep link.
            fbRequestIds = params.getStringArray("FBrequestIds");
            // getStringArray gives null when the key is absent, which is the usual case.
            if (fbRequestIds != null) {
                Log.i(TAG, "Request ids: " + fbRequestIds.length);
            }
        }

        btnlogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // validate shows its own toast on failure, so a tap with an empty field sends no
                // request.
                if (validate()) {
                    // A new task per tap, because an AsyncTask instance can be executed only once.
                    new HttpAsyncTask(LoginActivity.this)
                            .execute("https://app.example/api/v1/users/login.json");
                }
            }
        });

        // Registration and password recovery each have their own way back to this screen, so
        // this one closes when they open.
        btnregister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(LoginActivity.this, RegisterationActivity.class));
                finish();
            }
        });

        btnforgetpassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(LoginActivity.this, ForgetPasswordActivity.class));
                finish();
            }
        });

        // Reports this screen with the inherited activityName and no title or match details.
        setNavigationManagerDetails(activityName, null, null, null, null, null, null);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Returning to this screen from a later one sets "Login", even if onCreate kept a title
        // from the extras.
        setTitle("Login");
    }

    /**
     * Only the first empty field is reported. Whitespace-only input counts as empty.
     */
    private boolean validate() {
        boolean valid = false;
        if (edtemail.getText().toString().trim().equals("")) {
            Toast.makeText(this, "Please enter your email", Toast.LENGTH_SHORT).show();
        } else if (edtpassword.getText().toString().trim().equals("")) {
            Toast.makeText(this, "Please enter your password", Toast.LENGTH_SHORT).show();
        } else {
            valid = true;
        }
        // Example: email "  " and password "x" fails on the first branch. The values sent later
        // are copied untrimmed in onPreExecute.
        return valid;
    }

    /**
     * Sends one login request with a progress dialog on screen. doInBackground always returns
     * null, so onPostExecute decides from the fields below, which the background step sets.
     */
    private class HttpAsyncTask extends AsyncTask<String, Void, String> {
        private ProgressDialog dialog;
        private Context context;
        String email, password, message;
        JSONObject jsonObject = null;
        /**
         * Set only after the user fields have been committed to the preferences.
         */
        boolean loggedIn = false;

        public HttpAsyncTask(Activity activity) {
            this.context = activity;
            // The dialog is built with the activity as its context, which it needs to show a
            // window.
            this.dialog = new ProgressDialog(context);
        }

        @Override
        protected void onPreExecute() {
            dialog.setMessage("Loading...");
            dialog.show();
            // The form is copied on the UI thread; doInBackground never touches views.
            email = edtemail.getText().toString();
            password = edtpassword.getText().toString();
        }

        @Override
        protected String doInBackground(String... uri) {
            // When offline, nothing is sent, and onPostExecute's own connectivity check reports
            // it.
            if (Helper.isNetworkConnected(context)) {
                try {
                    // Request body shape: {"user": {"email", "password"}}.
                    JSONObject parent = new JSONObject();
                    JSONObject jsonObjectget = new JSONObject();
                    jsonObjectget.put("email", email);
                    jsonObjectget.put("password", password);
                    parent.put("user", jsonObjectget);
                    JSONparser jsoNparser = new JSONparser();
                    // setJSONtourl returns the body for any status code, so an error reply
                    // carrying "message" still reaches the parsing below. A network failure throws
                    // instead and leaves jsonObject null.
                    String result = jsoNparser.setJSONtourl(parent, uri[0]);
                    if (result != null) {
                        // A reply that is not a JSON object throws here, leaving jsonObject null,
                        // so the user sees "Something went wrong".
                        jsonObject = new JSONObject(result);
                        JSONObject jsonUserObject = Helper.getSafeObjectFromJson(jsonObject, "user");
                        // The presence of a "user" object is the only success test; the HTTP
                        // status plays no part.
                        if (jsonUserObject != null) {
                            // Every field is stored as a string under the same key it has in the
                            // reply. auth_token is the key the store screen checks to decide
                            // whether someone is logged in.
                            ZalmeTorApplication.appEditor.putString("id", Helper.getSafeStringObjectFromJson(jsonUserObject, "id"));
                            ZalmeTorApplication.appEditor.putString("username", Helper.getSafeStringObjectFromJson(jsonUserObject, "username"));
                            ZalmeTorApplication.appEditor.putString("auth_token", Helper.getSafeStringObjectFromJson(jsonUserObject, "auth_token"));
                            ZalmeTorApplication.appEditor.putString("email", Helper.getSafeStringObjectFromJson(jsonUserObject, "email"));
                            ZalmeTorApplication.appEditor.putString("coins", Helper.getSafeStringObjectFromJson(jsonUserObject, "coins"));
                            ZalmeTorApplication.appEditor.putString("photo", Helper.getSafeStringObjectFromJson(jsonUserObject, "photo"));
                            ZalmeTorApplication.appEditor.putString("rank", Helper.getSafeStringObjectFromJson(jsonUserObject, "rank"));
                            ZalmeTorApplication.appEditor.putString("total_bets_count", Helper.getSafeStringObjectFromJson(jsonUserObject, "total_bets_count"));
                            ZalmeTorApplication.appEditor.putString("won_bets_count", Helper.getSafeStringObjectFromJson(jsonUserObject, "won_bets_count"));
                            // commit writes synchronously, and that is fine on this background
                            // thread. It finishes before onPostExecute sends the broadcast, so
                            // receivers read the new values.
                            ZalmeTorApplication.appEditor.commit();
                            loggedIn = true;
                        } else {
                            message = Helper.getSafeStringObjectFromJson(jsonObject, "message");
                            Log.e(TAG, "" + message);
                        }
                    }
                } catch (JSONException e) {
                    // Each failure only prints its trace and leaves loggedIn false. jsonObject
                    // stays null unless the reply had already parsed.
                    e.printStackTrace();
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // The dialog is dismissed before any toast or finish.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            if (Helper.isNetworkConnected(context)) {
                // Here jsonObject is null only when the request failed or the reply did not parse.
                if (jsonObject == null) {
                    Toast.makeText(LoginActivity.this, "Something went wrong", Toast.LENGTH_LONG).show();
                } else if (loggedIn) {
                    Intent refreshIntent = new Intent();
                    // Action_Login is sent before finish so screens still listening can refresh
                    // for the new user.
                    refreshIntent.setAction("Action_Login");
                    LoginActivity.this.sendBroadcast(refreshIntent);
                    LoginActivity.this.finish();
                } else {
                    Toast.makeText(LoginActivity.this, "" + message, Toast.LENGTH_LONG).show();
                }
            } else {
                Helper.noConnection(context);
            }
        }
    }
}
