/*
 * Shows and edits this device's push-notification subscriptions for one match. On create it reads
 * the stored Google Cloud Messaging registration ID, which is valid only for the app version it
 * was saved with. If an ID is found, GetUpdateTask loads the server's settings for the match and
 * device. If none is found, the master switch is disabled and registerInBackground gets a new ID,
 * stores it, and then starts the same load. Two sets of flags are shared: the plain fields hold
 * the values the server last reported, and the fields ending in 1 hold the values the user has
 * chosen. Each switch change updates its chosen flag, and SetUpdateTask posts only when the two
 * sets differ; after either task parses a reply, both sets are made equal again.
 */
package com.zalmetor.matchmarket;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.zalmetor.JSONparser;
import com.zalmetor.ZalmeTorApplication;
import com.zalmetor.R;
import com.zalmetor.helper.Helper;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class MarketMatchSettingActivity extends MatchMarketHomeActivity {
	/**
	 * Query URL for reading settings; it is rebuilt with the match ID, device type and token once
	 * a token is known.
	 */
	String notificationsetting_url;
	/**
	 * Each pair holds the last value the server reported (plain name) and the value the user chose
	 * (suffix 1); updateRemoteNotification compares the two.
	 */
	boolean notificationflag, notificationflag1;
	boolean foursflag, foursflag1;
	boolean sixesflag, sixesflag1;
	boolean wicketsflag, wicketsflag1;
	boolean tenoversscoreflag, tenoversscoreflag1;
	Switch swtnotification;
	Switch swtfours;
	Switch swtsixes;
	Switch swtwickets;
	Switch swt10oversscore;
	String matchid;
	LinearLayout lnly;

	/**
	 * Registration ID used as the device token; an empty string means no usable registration yet.
	 */
	String devicetoken = "";
	String devicetype = "Android";

	String TAG = "MarketMtchSttngActivity";
	GoogleCloudMessaging gcm = null;
	/**
	 * Result of the last gcm.register call; it keeps its previous value if registration throws.
	 */
	String regid = "";

	/**
	 * Builds the screen, picks the load-or-register path from the stored token, and wires the five
	 * switches.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		FrameLayout content = (FrameLayout) findViewById(R.id.content_frame);
		// Clears the parent's content frame so that only this screen's layout is shown in it.
		content.removeAllViewsInLayout();

		View v = getLayoutInflater().inflate(
				R.layout.market_match_setting_layout, content, false);
		content.addView(v);
		setNavigationManagerDetails(activityName, "cricket", null, null, null,
				event_type, match_id);

		if (getIntent() != null) {
			try {
				Bundle params = getIntent().getExtras();
				if (params != null) {
					actionbar_title = getIntent().getExtras().getString(
							"selected_title");
					getSupportActionBar().setTitle(actionbar_title);
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}

		swtnotification = (Switch) findViewById(R.id.swtmatch_notification);
		swtfours = (Switch) findViewById(R.id.swtmatch_fours);
		swtsixes = (Switch) findViewById(R.id.swtmatch_sixes);
		swtwickets = (Switch) findViewById(R.id.swtmatch_wickts);
		swt10oversscore = (Switch) findViewById(R.id.swtmatch_10oversscore);

		// For football the four cricket rows are relabelled as goals, corners and penalties,
		// cards, and match updates. For cricket, an empty value or any other value, the layout's
		// labels stay.
		if (!ZalmeTorApplication.mPrefs.getString("event_type", "").equals("")) {
			if (ZalmeTorApplication.mPrefs.getString("event_type", "").equals(
					"football")) {
				TextView txtfootballfours = (TextView) findViewById(R.id.txtmatch_fours);
				txtfootballfours.setText(R.string.football_notification_goals);

				TextView txtfootballsixes = (TextView) findViewById(R.id.txtmatch_sixes);
				txtfootballsixes
						.setText(R.string.football_notification_corners_penalties);

				TextView txtfootballwickets = (TextView) findViewById(R.id.txtmatch_wickts);
				txtfootballwickets
						.setText(R.string.football_notification_cards);

				TextView txtfootball10overs = (TextView) findViewById(R.id.txtmatch_10oversscore);
				txtfootball10overs
						.setText(R.string.football_notification_match_updates);

			} else if (ZalmeTorApplication.mPrefs.getString("event_type", "")
					.equals("cricket")) {

			}
		}

		lnly = (LinearLayout) findViewById(R.id.notification_content);

		devicetoken = getRegistrationId(context);

		// If no match_id is stored, matchid stays null, and string concatenation writes the text
		// null into the query and the posted body.
		if (ZalmeTorApplication.mPrefs.contains("match_id")) {
			Log.e("SharedPreferences", "Get SharedPreferences");
			matchid = ZalmeTorApplication.mPrefs.getString("match_id", "");
		}

		// With a stored token the settings load at once; otherwise the master switch stays
		// disabled until registration succeeds.
		if (!devicetoken.equals("") && !devicetoken.isEmpty()) {
			notificationsetting_url = "http://api.scoreline.example/api/v1/match_notification_settings.json?"
					+ "match_id="
					+ matchid
					+ "&device_type="
					+ devicetype
					+ "&device_token=" + devicetoken;
			Log.e(TAG, "" + notificationsetting_url);

			new GetUpdateTask(MarketMatchSettingActivity.this)
					.execute(notificationsetting_url);

		} else {
			notificationSettingDisable();
			// Registration is tried only when online and only when Play Services are available;
			// checkPlayServices may show its own dialog or toast.
			if (Helper.isNetworkConnected(context)) {
                if (checkPlayServices()) {
                    gcm = GoogleCloudMessaging.getInstance(this);
                    registerInBackground(false);
                }
                Log.i(TAG, "No valid Google Play Services APK found.");
            }
		}

		// Switches fire these listeners whenever setChecked changes their state, including from
		// the tasks' onPostExecute. There the chosen flags already equal the server flags, so
		// updateRemoteNotification posts nothing.
		swtnotification
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						notificationflag1 = isChecked;

						// Turning the master switch off hides the detail rows, keeping their
						// space, and clears all four detail flags, so the post asks for every
						// detail to be off.
						if (isChecked) {
							lnly.setVisibility(View.VISIBLE);

						} else {
							lnly.setVisibility(View.INVISIBLE);

							foursflag1 = false;
							sixesflag1 = false;
							wicketsflag1 = false;
							tenoversscoreflag1 = false;
						}
						updateRemoteNotification();
					}
				});

		swtfours
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						foursflag1 = isChecked;
						updateRemoteNotification();
					}
				});

		swtsixes
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						sixesflag1 = isChecked;
						updateRemoteNotification();
					}
				});

		swtwickets
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						wicketsflag1 = isChecked;
						updateRemoteNotification();
					}
				});

		swt10oversscore
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						tenoversscoreflag1 = isChecked;
						updateRemoteNotification();
					}
				});
	}

	/**
	 * Re-enables the master switch once a token exists, with a white background.
	 */
	void notificationSettingEnable() {
		swtnotification.setBackgroundResource(R.color.White);
		swtnotification.setEnabled(true);
	}

	/**
	 * Greys out and locks the master switch while no token is available.
	 */
	void notificationSettingDisable() {
		swtnotification.setBackgroundResource(R.color.DividerColorGray);
		swtnotification.setEnabled(false);
	}

	/**
	 * Posts only when at least one chosen flag differs from the server's value. For example, with
	 * the server's fours false, switching fours on sets foursflag1 true, the pair differs, and a
	 * SetUpdateTask starts.
	 */
	void updateRemoteNotification() {

		if (notificationflag != notificationflag1 || foursflag != foursflag1
				|| sixesflag != sixesflag1 || wicketsflag != wicketsflag1
				|| tenoversscoreflag != tenoversscoreflag1) {

			new MarketMatchSettingActivity.SetUpdateTask(
					MarketMatchSettingActivity.this).execute();

		}
	}

	/**
	 * Copies the server's values into the chosen flags; both tasks call it after parsing a reply
	 * so that later compares start from no difference.
	 */
	void makelocalFlagSameAsServerFlag() {
		notificationflag1 = notificationflag;
		foursflag1 = foursflag;
		sixesflag1 = sixesflag;
		wicketsflag1 = wicketsflag;
		tenoversscoreflag1 = tenoversscoreflag;

	}

	/**
	 * Check the device to make sure it has the Google Play Services APK. If it
	 * doesn't, display a dialog that allows users to download the APK from the
	 * Google Play Store or enable it in the device's system settings.
	 */
	public boolean checkPlayServices() {
		// Returns true only when the availability check reports SUCCESS. A recoverable error shows
		// Google's error dialog, and any other error shows a toast; both then return false.
		int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(context);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				GooglePlayServicesUtil.getErrorDialog(resultCode, this,
						9000).show();
			} else {
				Log.d(TAG, "This device is not supported - Google Play Services.");
				Toast.makeText(context, 
						"This device is not supported - Google Play Services.",
						Toast.LENGTH_LONG).show();
				
			}
			return false;
		}
		return true;
	}

	/**
	 * Returns the stored ID, or an empty string when none is saved or when it was saved under a
	 * different versionCode.
	 */
	private String getRegistrationId(Context context) {

		String registrationId = ZalmeTorApplication.mPrefs.getString(
				"registration_id", "");
		if (registrationId.isEmpty()) {
			Log.i(TAG, "Registration not found.");
			return "";
		}
		// A stored registration ID is only used for the app version it was
		// saved with.
		int registeredVersion = ZalmeTorApplication.mPrefs.getInt(
				"appVersion", Integer.MIN_VALUE);
		int currentVersion = getAppVersion();
		if (registeredVersion != currentVersion) {
			Log.i(TAG, "App version changed.");
			return "";
		}
		return registrationId;
	}

	/**
	 * Reads this package's versionCode; the lookup failing is turned into an unchecked exception.
	 */
	private int getAppVersion() {
		try {
			PackageInfo packageInfo = getApplicationContext()
					.getPackageManager().getPackageInfo(
							getApplicationContext().getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	/**
	 * Saves the ID together with the current versionCode, so getRegistrationId can reject it after
	 * an upgrade; commit writes synchronously.
	 */
	private void storeRegistrationId(String regId) {

		int appVersion = getAppVersion();
		Log.i(TAG, "Saving regId on app version " + appVersion);
		ZalmeTorApplication.appEditor.putString("registration_id", regId);
		ZalmeTorApplication.appEditor.putInt("appVersion", appVersion);
		ZalmeTorApplication.appEditor.commit();
	}

	/**
	 * Registers with Google Cloud Messaging off the UI thread. Passing true first removes the
	 * stored ID and unregisters; this path is used when the server returns error 303.
	 */
	private void registerInBackground(final boolean registerinbackground) {
		new AsyncTask<String, Void, Boolean>() {
			ProgressDialog dialog = new ProgressDialog(context);

			@Override
			protected void onPreExecute() {
				dialog.setMessage("Registering with Google..");
				dialog.show();
			}

			@Override
			protected Boolean doInBackground(String... params) {
				try {
					// gcm is set in onCreate only on the no-token path, so a re-registration
					// started after error 303 may need to create it here.
					if (gcm == null) {
						gcm = GoogleCloudMessaging.getInstance(context);
					}
					if (registerinbackground) {
						Log.d(TAG, "Unregister() called");
						ZalmeTorApplication.appEditor
								.remove("registration_id");
						ZalmeTorApplication.appEditor.commit();
						gcm.unregister();

					}
					// Blocks on the network; on IOException the catch only logs, and regid keeps
					// its earlier value.
					regid = gcm.register("YOUR_GCM_SENDER_ID");
					Log.d(TAG, "########################################");
					Log.d(TAG, "Current Device's Registration ID received.");
				} catch (IOException ex) {
					Log.i(TAG, "Error :" + ex.getMessage());
				}

				return null;
			}

			@Override
			protected void onPostExecute(Boolean result) {

				super.onPostExecute(result);
				// The result is stored even when empty; an empty stored ID makes the next
				// getRegistrationId return an empty string.
				devicetoken = regid;

				storeRegistrationId(regid);
				if (dialog.isShowing()) {
					dialog.dismiss();
				}

				// With no ID, the dialog offers another attempt or leaves the master switch
				// disabled.
				if (devicetoken.equals("") && devicetoken.isEmpty()) {
					new AlertDialog.Builder(
							MarketMatchSettingActivity.this)
							.setPositiveButton("Try Again",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											registerInBackground(false);
										}
									})
							.setNegativeButton("Ok",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											notificationSettingDisable();
										}
									})
							.setTitle("Ooopsss...")
							.setMessage(
									"Scoreline was unable to register your app with Google."
											+ "\nPlease ensure that Google Play Services are turned on. "
											+ "\nTry restarting Scoreline application and if problem persists, please contact Scoreline admin.")
							.show();
				} else {

					// With a token, rebuilds the query URL, unlocks the master switch and loads
					// the server's settings.
					notificationsetting_url = "http://api.scoreline.example/api/v1/match_notification_settings.json?"
							+ "match_id="
							+ matchid
							+ "&device_type="
							+ devicetype
							+ "&device_token="
							+ devicetoken;
					Log.e(TAG, "" + notificationsetting_url);
					notificationSettingEnable();
					new  GetUpdateTask (MarketMatchSettingActivity.this)
							.execute(notificationsetting_url);
				}
			}
		}.execute();
	}

	/**
	 * Loads the server's settings for the match and device, copies them into both flag sets, and
	 * then sets the switches to match.
	 */
	private class GetUpdateTask extends AsyncTask<String, Void, Void> {

		private ProgressDialog pDialog;
		private Context context;

		public GetUpdateTask (Activity activity) {
			this.context = activity;
			this.pDialog = new ProgressDialog(context);
		}

		protected void onPreExecute() {

			super.onPreExecute();

			// The dialog is not cancelable, so the switches cannot be touched while the load runs.
			pDialog = new ProgressDialog(MarketMatchSettingActivity.this);

			pDialog.setMessage("Loading Notification Subscriptions...");
			pDialog.setCancelable(false);
			pDialog.show();

		}

		@Override
		protected Void doInBackground(String... args) {
			Log.e(TAG, "Inside GetUpdateTask");
            if (Helper.isNetworkConnected(context)) {
                try {
                    JSONObject jobject;
                    JSONparser jsoNparser = new JSONparser();
                    JSONObject response = jsoNparser.getJSONFromUrl(args[0]);

                    String success = Helper.getSafeStringObjectFromJson(response,
                            "success");
                    Log.e("Success: ", "" + success);

                    // A success value of false only logs the message, and the flags keep their old
                    // values. Any other value with a non-null response reads the
                    // match_notification_setting object, and a missing key throws JSONException,
                    // which is caught.
                    if (success.equalsIgnoreCase("false")) {
                        String message = Helper.getSafeStringObjectFromJson(response,
                                "message");
                        Log.e("Message: ", "" + message);

                    } else if (response != null) {
                        jobject = response
                                .getJSONObject("match_notification_setting");

                        notificationflag = jobject
                                .getBoolean("notifications");
                        foursflag = jobject.getBoolean("fours");
                        sixesflag = jobject.getBoolean("sixes");
                        wicketsflag = jobject.getBoolean("wickets");
                        tenoversscoreflag = jobject
                                .getBoolean("ten_overs_score");

                        makelocalFlagSameAsServerFlag();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

			return null;
		}

		@SuppressWarnings("deprecation")
		protected void onPostExecute(Void result) {

			super.onPostExecute(result);
			Log.e("msg", "Inside on PostExcecute()");
			if (pDialog.isShowing()) {
				pDialog.dismiss();
			}

            // Offline, the switches are left unchanged and Helper.noConnection is shown instead.
            if (Helper.isNetworkConnected(context)) {

                swtnotification.setChecked(notificationflag1);
                swtfours.setChecked(foursflag1);
                swtsixes.setChecked(sixesflag1);
                swtwickets.setChecked(wicketsflag1);
                swt10oversscore.setChecked(tenoversscoreflag1);

            } else {

                Helper.noConnection(context);

            }
		}
	}

	/**
	 * Posts the chosen flags to the register endpoint and adopts the server's echoed settings. It
	 * returns the reply's error_code, or an empty string when offline or when the call fails
	 * before that field is read.
	 */
	private class SetUpdateTask extends AsyncTask<String, Void, String> {

		private ProgressDialog pDialog;
		private Context context;

		public SetUpdateTask(Activity activity) {
			this.context = activity;
			this.pDialog = new ProgressDialog(context);
		}

		protected void onPreExecute() {

			super.onPreExecute();

			pDialog = new ProgressDialog(MarketMatchSettingActivity.this);

			pDialog.setMessage("Updating Subscription...");
			pDialog.show();

		}

		@Override
		protected String doInBackground(String... args) {

			Log.e(TAG, "Inside SetUpdateTask ");
			String error_code="";
            if (Helper.isNetworkConnected(context)) {

                try {
                    // The body has the shape {"match_notification_setting": {...}}, with match ID,
                    // device token, device type and the five chosen flags.
                    JSONObject parent = new JSONObject();
                    JSONparser jsoNparser = new JSONparser();
                    JSONObject jsonObjectmain = null, jobject;
                    String response;

                    JSONObject jsonObject = new JSONObject();

                    jsonObject.put("match_id", matchid);
                    jsonObject.put("sixes", sixesflag1);
                    jsonObject.put("device_token", devicetoken);
                    jsonObject.put("fours", foursflag1);
                    jsonObject.put("device_type", devicetype);
                    jsonObject.put("notifications", notificationflag1);
                    jsonObject.put("wickets", wicketsflag1);
                    jsonObject.put("ten_overs_score", tenoversscoreflag1);

                    parent.put("match_notification_setting", jsonObject);
                    Log.d("output", parent.toString());

                    String setupdateurl = "http://api.scoreline.example/api/v1/match_notification_settings/register.json";
                    response = jsoNparser.setJSONtourl(parent, setupdateurl);

                    // A reply that is not JSON, or one without match_notification_setting, throws
                    // JSONException. The server flags then keep their previous values.
                    jsonObjectmain = new JSONObject(response);

                    Helper.getSafeStringObjectFromJson(
                            jsonObjectmain, "success");
                    error_code = Helper.getSafeStringObjectFromJson(
                            jsonObjectmain, "error_code");

                    jobject = jsonObjectmain
                            .getJSONObject("match_notification_setting");

                    notificationflag = jobject.getBoolean("notifications");
                    foursflag = jobject.getBoolean("fours");
                    sixesflag = jobject.getBoolean("sixes");
                    wicketsflag = jobject.getBoolean("wickets");
                    tenoversscoreflag = jobject.getBoolean("ten_overs_score");

                    makelocalFlagSameAsServerFlag();

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
			return error_code;
		}

		@SuppressWarnings("deprecation")
		protected void onPostExecute(String error_code) {

			super.onPostExecute(error_code);
			Log.e("msg", "Inside on PostExcecute()");
			if (pDialog.isShowing()) {
				pDialog.dismiss();
			}

            // Error code 303 starts a fresh registration. The switches are then set to the
            // server's values, so after a failed post they return to the last values the server
            // confirmed.
            if (Helper.isNetworkConnected(context)) {
                // The server rejects the stored token; register again
                if (error_code.equals("303")) {
                    registerInBackground(true);
                }

                swtnotification.setChecked(notificationflag);
                swtfours.setChecked(foursflag);
                swtsixes.setChecked(sixesflag);
                swtwickets.setChecked(wicketsflag);
                swt10oversscore.setChecked(tenoversscoreflag);
            } else {

                Helper.noConnection(context);

            }
		}
	}

	/**
	 * Starts and stops analytics tracking for this screen in step with its visibility.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}

	@Override
	protected void onRestart() {

		super.onRestart();
		// After a restart the title becomes Notifications, not the title passed in the intent.
		this.setTitle("Notifications");
	}
}
