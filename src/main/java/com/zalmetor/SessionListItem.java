/*
 * Shows one session row in a list of betting rows and runs the whole yes/no session bet flow from
 * that row. getView binds the row's run values and wires its yes and no buttons; each button opens
 * a stake dialog whose text watcher previews liability and profit, and whose place-bet button
 * posts the bet from a background AsyncTask. On success the stored coin balance is updated, a
 * refresh broadcast is sent and NoticeDialogFragment offers sharing. The static fields context,
 * map and mTwitter are shared by every instance and by the static share methods, so the last
 * constructor call and the last yes/no tap decide what those methods see.
 */
package com.zalmetor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.share.model.ShareOpenGraphAction;
import com.facebook.share.model.ShareOpenGraphContent;
import com.facebook.share.model.ShareOpenGraphObject;
import com.facebook.share.widget.ShareDialog;
import com.zalmetor.helper.Helper;
import com.zalmetor.twitter.TwitterSharing;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class SessionListItem implements Item {
	/**
	 * Per-row data read by getView and stored as the tag on both buttons; its "can_yes" and
	 * "can_no" entries must be present, because getView calls equals on them.
	 */
	HashMap<String, String> mapSession;

	/**
	 * Set in onPostExecute once the server accepts a bet and cleared again right after the
	 * confirmation toast, so it is true only inside that success branch.
	 */
	boolean placebet = false;
	boolean placebetDismiss = false;

	boolean showcaseview = true;

	static String TAG = "SessionListItem";

	/**
	 * Static, so every SessionListItem shares one Activity; each constructor call overwrites it,
	 * and the dialogs, toasts, broadcasts and share methods all use whatever Activity was passed
	 * last.
	 */
	static Activity context;
	/**
	 * Static copy of the row data from the most recent yes or no tap; the place-bet task adds the
	 * bet slip values to it, and clickToShareOnTwitter reads it later.
	 */
	static HashMap<String, String> map;
	public static final String PERMISSION = "publish_actions";
	public boolean canPresentShareDialog;
	/**
	 * Static so that the static clickToShareOnTwitter can reach it; like context, it is replaced
	 * on each construction.
	 */
	static TwitterSharing mTwitter;

	CallbackManager callbackManager;

	/**
	 * Stores the Activity and the Twitter helper into the shared static fields, and keeps the row
	 * map and callback manager on this instance.
	 */
	public SessionListItem(Activity context_item,
			HashMap<String, String> mapSession, TwitterSharing mTwitter,
			CallbackManager callbackManager) {
		context = context_item;
		this.mapSession = mapSession;
		SessionListItem.mTwitter = mTwitter;
		this.callbackManager = callbackManager;
	}

	@Override
	public int getViewType() {
		// The adapter uses this ordinal to recycle only views made by this row type, so
		// convertView is always a session_listitem_layout view or null.
		return Helper.RowType.SESSION_RUN_LISTITEM2.ordinal();
	}

	/**
	 * Builds or reuses the row view, then binds it from mapSession. New listeners are attached on
	 * every call, so a recycled view always acts on the current row's data. The view is returned
	 * with its holder set as the tag.
	 */
	@Override
	public View getView(LayoutInflater inflater, View convertView) {
		ViewHolder holder;
		// A null convertView means nothing is available to recycle, so the layout is inflated and
		// each child is looked up once.
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = (View) inflater.inflate(
					R.layout.session_listitem_layout, null);

			holder.rel_yes_runs = (RelativeLayout) convertView
					.findViewById(R.id.rel_session_list_yes_run);
			holder.rel_no_runs = (RelativeLayout) convertView
					.findViewById(R.id.rel_session_list_no_run);
			holder.rel_common_runs = (RelativeLayout) convertView
					.findViewById(R.id.rel_session_list_common_run);

			holder.txt_session_name = (TextView) convertView
					.findViewById(R.id.txt_listitem_session_name);
			holder.txt_session_innings = (TextView) convertView
					.findViewById(R.id.txt_listitem_session_innings);

			holder.no = (Button) convertView.findViewById(R.id.btn_session_no);
			holder.yes = (Button) convertView
					.findViewById(R.id.btn_session_yes);

			holder.common_run = (TextView) convertView
					.findViewById(R.id.txt_session_list_btn_common_run);
			holder.no_run = (TextView) convertView
					.findViewById(R.id.txt_session_list_btn_no_run);
			holder.yes_run = (TextView) convertView
					.findViewById(R.id.txt_session_list_btn_yes_run);

			holder.view_yes_semi_transparent = (View) convertView
					.findViewById(R.id.view_layout_session_list_btn_yes_score_semitranseparent);
			holder.view_no_semi_transparent = (View) convertView
					.findViewById(R.id.view_layout_session_list_btn_no_score_semitranseparent);

			// Keeping the holder on the view lets later calls for a recycled view skip every
			// findViewById lookup.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Values come straight from the map as strings; missing keys give null here, which is
		// harmless for the run values but not for can_yes and can_no.
		String session_innings = mapSession.get("innings");
		String session_overs = mapSession.get("overs");
		String session_can_yes = mapSession.get("can_yes");
		String session_can_no = mapSession.get("can_no");
		String session_no_run = mapSession.get("no_run");
		String session_yes_run = mapSession.get("yes_run");

		// Both overlays are hidden first because the view may be recycled from a row that had them
		// shown; without this reset the old state would carry over.
		holder.view_yes_semi_transparent.setVisibility(View.GONE);
		holder.view_no_semi_transparent.setVisibility(View.GONE);

		// Only the exact string "false" dims the button; "true", any other text or different
		// capitalisation leaves it clear.
		if (session_can_yes.equals("false")) {
			holder.view_yes_semi_transparent.setVisibility(View.VISIBLE);
		}

		if (session_can_no.equals("false")) {
			holder.view_no_semi_transparent.setVisibility(View.VISIBLE);
		}

		try {

			// separate yes/no runs, or a single common value when both match
			if (!TextUtils.equals(session_yes_run, session_no_run)) {

				// For example, yes_run "52" and no_run "50" show two boxes, while "50" and "50"
				// fall to the single common box. TextUtils.equals also treats two nulls as equal.
				holder.rel_yes_runs.setVisibility(View.VISIBLE);
				holder.rel_no_runs.setVisibility(View.VISIBLE);
				holder.rel_common_runs.setVisibility(View.GONE);

				holder.no_run.setText(session_no_run);
				holder.yes_run.setText(session_yes_run);
				// Both buttons carry the row map as their tag, which the click handlers read back
				// to learn which session was tapped.
				holder.yes.setTag(mapSession);
				holder.no.setTag(mapSession);

			} else {
				// With equal values, no_run alone is shown in the shared box.
				holder.rel_common_runs.setVisibility(View.VISIBLE);
				holder.rel_yes_runs.setVisibility(View.GONE);
				holder.rel_no_runs.setVisibility(View.GONE);

				holder.common_run.setText(session_no_run);
				holder.yes.setTag(mapSession);
				holder.no.setTag(mapSession);
			}

		} catch (NumberFormatException nfe) {
			nfe.printStackTrace();
		}

		// For example, innings "1" and overs "6" give "Innings 1, 6 Overs".
		holder.txt_session_innings.setText("Innings " + session_innings + ", "
				+ session_overs + " Overs");

		// Yes-side handler: requires a login, then opens a stake dialog for a bet that the score
		// will be at least yes_run.
		holder.yes.setOnClickListener(new View.OnClickListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {

				// A missing preferences object or a missing "auth_token" both send the user to
				// LoginActivity instead of the dialog.
				if (ZalmeTorApplication.mPrefs != null) {

					if (ZalmeTorApplication.mPrefs.contains("auth_token")) {

						// v is the yes button itself, and findViewById returns the view when its
						// own id matches, so this is the tapped button. Its tag is copied into the
						// shared static map.
						Button btnyes_session = (Button) v
								.findViewById(R.id.btn_session_yes);
						map = (HashMap<String, String>) btnyes_session.getTag();
						// A button with empty text does nothing, and neither does one whose row
						// has can_yes set to "false".
						if (!btnyes_session.getText().equals("")) {
							if (!map.get("can_yes").equals("false")) {
								final String auth_token = ZalmeTorApplication.mPrefs
										.getString("auth_token", "");

								// A fresh dialog is built on every tap, so its views and listeners
								// never hold state from an earlier bet.
								final MyDialog dialog = new MyDialog(context);
								LayoutInflater factory = LayoutInflater
										.from(context);
								final View view_main = factory
										.inflate(
												R.layout.home_custom_betfair_back_lay_layout,
												null);
								LinearLayout linearLayout = (LinearLayout) view_main
										.findViewById(R.id.custom_dialog_main_content);
								// The yes colour is applied to both the body and the title bar,
								// which is how the dialog marks its side.
								linearLayout.setBackgroundColor(context
										.getResources()
										.getColor(R.color.yes_color));

								TextView txt_bay = (TextView) view_main
										.findViewById(R.id.txt_change_bettting_possiblity_title);

								TextView txt_availablecoins = (TextView) view_main
										.findViewById(R.id.txt_back_lay_Dialog_availablecoins);
								TextView txt_odds = (TextView) view_main
										.findViewById(R.id.txt_back_lay_Dialog_odds);
								TextView txt_oddst = (TextView) view_main
										.findViewById(R.id.txt_back_lay_Dialog_oddst);
								TextView txt_betagainst = (TextView) view_main
										.findViewById(R.id.txt_back_lay_Dialog_betfor);
								final TextView txt_liability = (TextView) view_main
										.findViewById(R.id.txt_back_lay_Dialog_liability);
								final TextView txt_profit = (TextView) view_main
										.findViewById(R.id.txt_back_lay_Dialog_profit);
								final EditText edt_stakes = (EditText) view_main
										.findViewById(R.id.edt_back_lay_Dialog_stakes);
								final Button btn_placebet = (Button) view_main
										.findViewById(R.id.btn_back_lay_Dialog_placebet);

								// Shows the stored coin balance as plain text, or an empty string
								// when "coins" was never saved.
								if (ZalmeTorApplication.mPrefs
										.contains("auth_token")) {
									txt_availablecoins
											.setText(ZalmeTorApplication.mPrefs
													.getString("coins", ""));
								}

								String innsString = "fourth";

								// The innings value must be a decimal integer, because parseInt
								// throws otherwise. 1, 2 and 3 map to first, second and third;
								// every other number, such as 0 or 4, reads as fourth.
								int innings = Integer.parseInt(map
										.get("innings"));

								if (innings == 1) {
									innsString = "first";
								} else if (innings == 2) {
									innsString = "second";
								} else if (innings == 3) {
									innsString = "third";
								} else {
									innsString = "fourth";
								}
								// For example, overs "6", yes_run "52" and innings 1 give "6 overs
								// score will be greater than or equal to 52 in first innings".
								txt_bay.setText((String) map.get("overs")
										+ " overs score will be greater than or equal to "
										+ (String) map.get("yes_run")
										+ " in "
										+ innsString + " innings");

								// The odds views are hidden because session bets use a fixed odds
								// value of 2.0 in the calculations below.
								txt_odds.setVisibility(View.GONE);
								txt_oddst.setVisibility(View.GONE);
								txt_betagainst.setVisibility(View.GONE);

								// The body and the custom title have to be attached before show()
								// for the dialog to draw them.
								dialog.setView(view_main);
								View view = factory.inflate(
										R.layout.home_custom_dialog_betfair_header_layout,
										null);
								RelativeLayout relativeLayout_title = (RelativeLayout) view
										.findViewById(R.id.custom_dialog_title_content);
								Button btn_dialog_cancel = (Button) view
										.findViewById(R.id.btn_back_lay_Dialog_cancel);

								TextView txt_dialog_title = (TextView) view
										.findViewById(R.id.txt_dialog_back_lay_title);

								final ProgressBar progressBar_dialog = (ProgressBar) view
										.findViewById(R.id.progressBar_back_lay_Dialog);

								relativeLayout_title.setBackgroundColor(context
										.getResources().getColor(
												R.color.yes_color));

								txt_dialog_title.setText("  Enter Session Stakes");

								dialog.setCustomTitle(view);

								// Skipping show() while the Activity is finishing avoids adding a
								// window to an Activity that is going away; the listeners are
								// still attached either way.
								if (!context.isFinishing()) {
									dialog.show();
								}
								// Recomputes the preview on every edit. It only reads the field
								// and sets views and the button state, and it never sends
								// anything.
								edt_stakes
										.addTextChangedListener(new TextWatcher() {

											@Override
											public void onTextChanged(
													CharSequence s, int start,
													int before, int count) {
												// The background is reset to white on each edit,
												// which undoes the light blue set when place-bet was
												// last tapped.
												btn_placebet
														.setBackgroundResource(R.color.White);

												// Fewer than three characters disables place-bet, so
												// the smallest accepted stake is 100. "150" enables
												// the button but then fails the multiple-of-100
												// check.
												if (s.length() >= 3) {
													btn_placebet
															.setEnabled(true);
													try {
														// parseLong throws for text that is not a whole
														// number in long range, such as more than 19 digits;
														// the catch below then shows zeros.
														long stakes_value = Long
																.parseLong(edt_stakes
																		.getText()
																		.toString());
														// stakes must be a multiple of 100
														if ((stakes_value % 100) == 0) {
															// With odds fixed at 2.0 the yes side risks the
															// stake and wins stake × 1.0. For example, stake 500
															// gives liability 500 and profit 500.
															double odds_value = Double
																	.parseDouble("2.0");
															long liability_value = stakes_value;
															long profit_value = (long) (stakes_value * (odds_value - 1.0));

															DecimalFormat df = new DecimalFormat(
																	"#.##");

															// "#.##" has no grouping, so a whole long formats
															// back to its own digits (500 becomes "500", then
															// 500 again). The round trip leaves these values
															// unchanged.
															liability_value = Long
																	.valueOf(df.format(liability_value));

															profit_value = Long.valueOf(df
																	.format(profit_value));

															txt_liability
																	.setText(""
																			+ liability_value);
															txt_profit
																	.setText(""
																			+ profit_value);

														} else {
															// The warning appears only while the dialog is on
															// screen, so edits made after it closes raise no
															// toast.
															if (dialog
																	.isShowing()) {
																Toast toast = Toast
																		.makeText(
																				context,
																				"Please Enter the Stake multiple of 100",
																				Toast.LENGTH_SHORT);

																toast.setGravity(
																		Gravity.TOP,
																		0, 0);

																toast.show();
															}
														}
													} catch (NumberFormatException nfe) {
														// An unparseable stake previews as zero liability
														// and zero profit instead of leaving old numbers on
														// screen.
														Log.e(TAG,
																"Exception>>>"
																		+ nfe.toString());

														long stakes_value = 0;
														double odds_value = Double
																.parseDouble("2.0");
														long liability_value = stakes_value;
														long profit_value = (long) (stakes_value * (odds_value - 1.0));

														txt_liability
																.setText(""
																		+ liability_value);
														txt_profit
																.setText(""
																		+ profit_value);
													}

												} else {
													// The button stays disabled until three characters
													// are typed, so short input never reaches the click
													// handler below.
													btn_placebet
															.setEnabled(false);
												}
											}

											@Override
											public void beforeTextChanged(
													CharSequence s, int start,
													int count, int after) {
											}

											@Override
											public void afterTextChanged(
													Editable s) {
											}

										});
								// Checks the stake again, since the field may have changed since
								// the last preview, then posts the bet if the network is up.
								btn_placebet
										.setOnClickListener(new View.OnClickListener() {

											@Override
											public void onClick(View arg0) {

												// The spinner appears before validation, so every
												// failing branch below has to hide it again.
												progressBar_dialog
														.setVisibility(View.VISIBLE);

												btn_placebet
														.setBackgroundResource(R.color.lightBlue);

												try {
													long stakes_valueTocheck = Long
															.parseLong(edt_stakes
																	.getText()
																	.toString());

													// A stake must be non-zero and divisible by 100. For
													// example, 250 leaves 50 and is rejected, 0 passes
													// the remainder test but fails the non-zero test,
													// and 300 is accepted.
													long textvalue = (stakes_valueTocheck % 100);

													if (textvalue == 0
													&& (stakes_valueTocheck != 0)) {
														// With no connection nothing is sent: the button
														// background and spinner are reset and
														// Helper.noConnection is called.
														if (Helper
																.isNetworkConnected(context)) {

															btn_placebet.setEnabled(false); // one bet a tap: the dialog closes when it is answered
															// These fields carry results from doInBackground to
															// onPostExecute; the strings start empty so that
															// onPostExecute can compare them even when the
															// request never ran.
															new AsyncTask<String, Void, Boolean>() {

																String userupdatescoins;
																JSONObject jsonplacebet;
																boolean stakes = false;
																String status = "";
																String message = "";
																String success = "";

																@Override
																protected Boolean doInBackground(
																		String... postdetails) {

																	// An empty field sets stakes so that onPostExecute
																	// shows "Please Enter the Stake" and skips the
																	// network call.
																	if (edt_stakes
																			.getText()
																			.toString()
																			.equals("")) {
																		stakes = true;
																	} else {

																		try {

																			Log.e("msg",
																					"http://betting.example/api/v1/session_bet_slips.json"

																					);

																			// The request body holds the stake as a number, the
																			// match, session and session-run ids from the tapped
																			// row, the yes_run value as runs, and the action
																			// "yes".
																			JSONObject parent = new JSONObject();

																			parent.put(
																					"coins_debited",
																					Long.parseLong(edt_stakes
																							.getText()
																							.toString())

																					);

																			parent.put(
																					"match_id",
																					map.get("match_id")

																					);

																			parent.put(
																					"session_id",
																					map.get("session_id")

																					);

																			parent.put(
																					"session_run_id",
																					map.get("session_run_id")

																					);

																			parent.put(
																					"runs",
																					map.get("yes_run")

																					);

																			parent.put(
																					"actions",
																					"yes"

																					);

																			Log.e("msg",
																					""
																							+ parent.toString()

																					);

																			JSONparser jParser;

																			jParser = new JSONparser(
																					context,
																					"zalmetor_placebet");

																			// The body and the bet slip endpoint go to
																			// JSONparser, with the auth token added as a query
																			// parameter, and the server reply comes back as a
																			// string.
																			String result = jParser
																					.setJSONtourl(
																							parent,
																							"https://betting.example/api/v1/session_bet_slips.json?auth_token="
																									+ auth_token

																					);

																			Log.e("Response>",
																					""
																							+ result

																					);

																			// A reply that is not valid JSON throws
																			// JSONException, which leaves jsonplacebet null, so
																			// onPostExecute reports "Something Went Wrong".
																			jsonplacebet = new JSONObject(
																					result);
																			if (jsonplacebet != null) {
																				// balance holds the new coin total that
																				// onPostExecute saves when the bet succeeds.
																				userupdatescoins = Helper
																						.getSafeStringObjectFromJson(
																								jsonplacebet,
																								"balance");

																				JSONObject betslipjson = Helper
																						.getSafeObjectFromJson(
																								jsonplacebet,
																								"bet_slip");

																				// The bet slip values are copied into the shared map
																				// for the share dialog. Stake and liability both
																				// take coins_debited, odds is the fixed "2.0", and
																				// potential_profit is read from the dialog's profit
																				// preview.
																				if (betslipjson != null) {
																					map.put("actions",
																							betslipjson
																									.getString("action"));
																					map.put("stake",
																							betslipjson
																									.getString("coins_debited")

																					);
																					map.put("liability",
																							betslipjson
																									.getString("coins_debited")

																					);
																					map.put("odds",
																							"2.0"

																					);
																					map.put("potential_profit",
																							txt_profit
																									.getText()
																									.toString()

																					);
																				}

																				// onPostExecute treats the bet as placed only when
																				// status and success both come back as empty
																				// strings.
																				status = Helper
																						.getSafeStringObjectFromJson(
																								jsonplacebet,
																								"status");

																				success = Helper
																						.getSafeStringObjectFromJson(
																								jsonplacebet,
																								"success");

																				message = Helper
																						.getSafeStringObjectFromJson(
																								jsonplacebet,
																								"message")

																				;
																			}
																		} catch (JSONException e) {
																			// Any of these failures leaves the result fields at
																			// their defaults, and onPostExecute decides what to
																			// show from them.
																			e.printStackTrace();
																		} catch (ClientProtocolException e) {
																			e.printStackTrace();
																		} catch (IOException e) {
																			e.printStackTrace();
																		}

																	}

																	// onPostExecute ignores this value and works only
																	// from the fields set above.
																	return null;
																}

																@Override
																protected void onPostExecute(
																		Boolean result) {
																	// onPostExecute runs on the main thread, so it can
																	// touch the dialog, the preferences and the toasts.
																	super.onPostExecute(result);

																	progressBar_dialog
																			.setVisibility(View.INVISIBLE);

																	// Covers the empty-stake case flagged in
																	// doInBackground; the dialog stays open so the user
																	// can enter a stake.
																	if (stakes) {
																		Toast toast = Toast
																				.makeText(
																						context,
																						"Please Enter the Stake",
																						Toast.LENGTH_SHORT);

																		toast.setGravity(
																				Gravity.TOP,
																				0,
																				0);
																		toast.show();
																	} else {

																		// A parsed reply with empty status and success
																		// counts as placed. Any other status or success
																		// shows the server's message, and no parsed reply
																		// shows a generic error; in both of those cases the
																		// dialog closes.
																		if (jsonplacebet != null) {
																			if (status
																					.equals("")
																					&& success
																							.equals(""))

																			{
																				placebet = true;
																				// The balance is written only when a "coins" entry
																				// already exists. commit() saves it synchronously
																				// before the "Action_betplace" broadcast, so
																				// receivers read the new value.
																				if (ZalmeTorApplication.mPrefs
																						.contains("coins")) {
																					ZalmeTorApplication.appEditor
																							.putString(
																									"coins",
																									userupdatescoins);
																					ZalmeTorApplication.appEditor
																							.commit();

																					Intent refreshIntent = new Intent();
																					refreshIntent
																							.setAction("Action_betplace");
																					context.sendBroadcast(refreshIntent);

																				}

																				// The dialog is dismissed first, and the
																				// confirmation and share prompt follow only when it
																				// is no longer showing and placebet is set.
																				dialog.dismiss();

																				if (!dialog
																						.isShowing()
																						&& placebet) {
																					Toast toast = Toast
																							.makeText(
																									context,
																									"Bet has been placed",
																									Toast.LENGTH_SHORT);
																					toast.setGravity(
																							Gravity.TOP,
																							0,
																							0);
																					toast.show();
																					placebet = false;

																					// The share prompt gets the shared map, which now
																					// holds the stake, liability, odds and profit copied
																					// from the bet slip.
																					DialogFragment shareDialog = new NoticeDialogFragment(
																							map);

																					shareDialog
																							.show(((FragmentActivity) context)
																									.getSupportFragmentManager(),
																									"SharingDialogFragment");
																				}

																			} else {
																				// The server's message text is shown as is; an empty
																				// message gives an empty toast.
																				dialog.dismiss();

																				Toast toast = Toast
																						.makeText(
																								context,
																								""
																										+ message,
																								Toast.LENGTH_SHORT);
																				toast.setGravity(
																						Gravity.CENTER,
																						0,
																						0);
																				toast.show();

																			}
																		} else {
																			// Reached when no JSON was parsed, for example after
																			// a JSONException or an IOException in the
																			// background call.
																			Toast toast = Toast
																					.makeText(
																							context,
																							"Something Went Wrong",
																							Toast.LENGTH_SHORT);
																			toast.setGravity(
																					Gravity.CENTER,
																					0,
																					0);
																			toast.show();

																			dialog.dismiss();
																		}

																	}
																}

															}.execute();
														}

														else {
															// Resets the tap feedback so the user can try again
															// once a connection is back; the dialog stays open.
															btn_placebet
																	.setBackgroundResource(R.color.White);
															progressBar_dialog
																	.setVisibility(View.INVISIBLE);
															Helper.noConnection(context);
														}
													}

													else {

														// The warning and spinner reset apply only while the
														// dialog is showing.
														if (dialog
																.isShowing()) {
															progressBar_dialog
																	.setVisibility(View.INVISIBLE);
															Toast toast = Toast
																	.makeText(
																			context,
																			"Please Enter the Stake multiple of 100",
																			Toast.LENGTH_SHORT);
															toast.setGravity(
																	Gravity.TOP,
																	0, 0);
															toast.show();
														}

													}
												} catch (NumberFormatException nfe) {
													// Empty or non-numeric stake text ends here before
													// anything is sent, and the spinner is hidden.
													nfe.printStackTrace();

													progressBar_dialog
															.setVisibility(View.INVISIBLE);

													Toast toast = Toast
															.makeText(
																	context,
																	"Please Enter the Stake",
																	Toast.LENGTH_SHORT);
													toast.setGravity(
															Gravity.TOP, 0, 0);
													toast.show();
												}
											}
										});
								// Cancel only closes the dialog; if a bet request is already
								// running, its onPostExecute still runs afterwards.
								btn_dialog_cancel
										.setOnClickListener(new View.OnClickListener() {

											@Override
											public void onClick(View arg0) {
												dialog.dismiss();
											}
										});
							}

						} else {
							if (btnyes_session.getText().equals("")
									|| !map.get("can_yes").equals("false")) {

							}
						}

					}

					else {
						// A missing auth token sends the user to LoginActivity with no further
						// message.
						Intent loginintent = new Intent(context,
								LoginActivity.class);
						context.startActivity(loginintent);

					}
				} else {
					Intent loginintent = new Intent(context, LoginActivity.class);
					context.startActivity(loginintent);

				}

			}
		});

		// No-side handler: the same flow as the yes side, but with the no colour, a dialog window
		// without a title feature, a "less than no_run" wording, no_run as the runs value, the
		// action "no", and a null check on the reply before it is parsed.
		holder.no.setOnClickListener(new View.OnClickListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {

				if (ZalmeTorApplication.mPrefs != null) {

					if (ZalmeTorApplication.mPrefs.contains("auth_token")) {

						Button btnno_session = (Button) v
								.findViewById(R.id.btn_session_no);
						map = (HashMap<String, String>) btnno_session.getTag();

						if (!btnno_session.getText().equals("")) {

							if (!map.get("can_no").equals("false")) {

								final String auth_token = ZalmeTorApplication.mPrefs
										.getString("auth_token", "");

								final MyDialog dialog = new MyDialog(context);
								// requestWindowFeature has to be called before the dialog is
								// shown, otherwise the window rejects it.
								dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
								LayoutInflater factory = LayoutInflater
										.from(context);
								final View view_main = factory
										.inflate(
												R.layout.home_custom_betfair_back_lay_layout,
												null);

								LinearLayout linearLayout = (LinearLayout) view_main
										.findViewById(R.id.custom_dialog_main_content);
								linearLayout.setBackgroundColor(context
										.getResources()
										.getColor(R.color.no_color));

								TextView txt_lay = (TextView) view_main
										.findViewById(R.id.txt_change_bettting_possiblity_title);

								TextView txt_availablecoins = (TextView) view_main
										.findViewById(R.id.txt_back_lay_Dialog_availablecoins);

								TextView txt_odds = (TextView) view_main
										.findViewById(R.id.txt_back_lay_Dialog_odds);

								TextView txt_oddst = (TextView) view_main
										.findViewById(R.id.txt_back_lay_Dialog_oddst);

								TextView txt_betagainst = (TextView) view_main
										.findViewById(R.id.txt_back_lay_Dialog_betfor);

								final TextView txt_liability = (TextView) view_main
										.findViewById(R.id.txt_back_lay_Dialog_liability);

								final EditText edt_stakes = (EditText) view_main
										.findViewById(R.id.edt_back_lay_Dialog_stakes);

								final TextView txt_profit = (TextView) view_main
										.findViewById(R.id.txt_back_lay_Dialog_profit);

								final Button btn_placebet = (Button) view_main
										.findViewById(R.id.btn_back_lay_Dialog_placebet);

								if (ZalmeTorApplication.mPrefs
										.contains("auth_token")) {
									txt_availablecoins
											.setText(ZalmeTorApplication.mPrefs
													.getString("coins", ""));
								}

								String innsString = "fourth";

								// The same innings mapping as the yes side applies: 1, 2 and 3
								// become first, second and third, and anything else becomes
								// fourth.
								int innings = Integer.parseInt(map
										.get("innings"));

								if (innings == 1) {
									innsString = "first";
								} else if (innings == 2) {
									innsString = "second";
								} else if (innings == 3) {
									innsString = "third";
								} else {
									innsString = "fourth";
								}

								// For example, overs "6", no_run "50" and innings 2 give "6 overs
								// score will be less than 50 in second innings".
								txt_lay.setText((String) map.get("overs")
										+ " overs score will be less than "
										+ (String) map.get("no_run") + " in "
										+ innsString + " innings");
								txt_odds.setVisibility(View.GONE);
								txt_oddst.setVisibility(View.GONE);
								txt_betagainst.setVisibility(View.GONE);

								dialog.setView(view_main);

								View view = factory
										.inflate(
												R.layout.home_custom_dialog_betfair_header_layout,
												null);

								RelativeLayout relativeLayout_title = (RelativeLayout) view
										.findViewById(R.id.custom_dialog_title_content);

								TextView txt_dialog_title = (TextView) view
										.findViewById(R.id.txt_dialog_back_lay_title);

								Button btn_dialog_cancel = (Button) view
										.findViewById(R.id.btn_back_lay_Dialog_cancel);
								final ProgressBar progressBar_dialog = (ProgressBar) view
										.findViewById(R.id.progressBar_back_lay_Dialog);

								relativeLayout_title.setBackgroundColor(context
										.getResources()
										.getColor(R.color.no_color));

								txt_dialog_title
										.setText("  Enter Session Stakes");

								dialog.setCustomTitle(view);

								if (!context.isFinishing()) {
									dialog.show();
								}

								edt_stakes
										.addTextChangedListener(new TextWatcher() {

											@Override
											public void onTextChanged(
													CharSequence s, int start,
													int before, int count) {
												btn_placebet
														.setBackgroundResource(R.color.White);

												if (s.length() >= 3) {
													btn_placebet
															.setEnabled(true);
													try {
														long stakes_value = Long
																.parseLong(edt_stakes
																		.getText()
																		.toString());
														// stakes must be a multiple of 100
														if ((stakes_value % 100) == 0) {
															double odds_value = Double
																	.parseDouble("2.0");
															// On the no side the formulas are swapped: liability
															// is stake × (odds − 1) and profit is the stake. At
															// odds 2.0 both still equal the stake, so stake 300
															// previews 300 and 300.
															long liability_value = (long) (stakes_value * (odds_value - 1.0));
															long profit_value = (long) stakes_value;

															DecimalFormat df = new DecimalFormat(
																	"#.##");

															liability_value = Long
																	.valueOf(df.format(liability_value));

															profit_value = Long.valueOf(df
																	.format(profit_value));

															txt_liability
																	.setText(""
																			+ liability_value);
															txt_profit
																	.setText(""
																			+ profit_value);

														} else {
															if (dialog
																	.isShowing()) {
																Toast toast = Toast
																		.makeText(
																				context,
																				"Please Enter the Stake multiple of 100",
																				Toast.LENGTH_SHORT);

																toast.setGravity(
																		Gravity.TOP,
																		0, 0);

																toast.show();
															}
														}
													} catch (NumberFormatException nfe) {
														// Unparseable text previews zeros, as on the yes
														// side, but without a log entry.
														long stakes_value = 0;
														double odds_value = Double
																.parseDouble("2.0");
														long liability_value = (long) (stakes_value * (odds_value - 1.0));
														long profit_value = (long) stakes_value;

														txt_liability
																.setText(""
																		+ liability_value);
														txt_profit
																.setText(""
																		+ profit_value);
													}

												} else {
													btn_placebet
															.setEnabled(false);
												}
											}

											@Override
											public void beforeTextChanged(
													CharSequence arg0,
													int arg1, int arg2,
													int arg3) {
											}

											@Override
											public void afterTextChanged(
													Editable arg0) {
											}

										});

								btn_placebet
										.setOnClickListener(new View.OnClickListener() {

											@Override
											public void onClick(View arg0) {

												progressBar_dialog
														.setVisibility(View.VISIBLE);

												btn_placebet
														.setBackgroundResource(R.color.lightBlue);

												try {
													long stakes_valueTocheck = Long
															.parseLong(edt_stakes
																	.getText()
																	.toString());

													long textvalue = (stakes_valueTocheck % 100);

													if (textvalue == 0
													&& (stakes_valueTocheck != 0)) {
														if (Helper
																.isNetworkConnected(context)) {

															btn_placebet.setEnabled(false); // one bet a tap: the dialog closes when it is answered
															new AsyncTask<String, Void, Boolean>() {

																JSONObject jsonplacebet;
																boolean stakes = false;
																String status = "";
																String message = "";
																String success = "";
																String userupdatescoins;

																@Override
																protected Boolean doInBackground(
																		String... postdetails) {

																	if (edt_stakes
																			.getText()
																			.toString()
																			.equals("")) {
																		stakes = true;
																	} else {

																		try {

																			Log.e("msg",
																					"http://betting.example/api/v1/session_bet_slips.json"

																					);

																			JSONObject parent = new JSONObject();

																			parent.put(
																					"coins_debited",
																					Long.parseLong(edt_stakes
																							.getText()
																							.toString())

																					);

																			parent.put(
																					"match_id",
																					map.get("match_id")

																					);

																			parent.put(
																					"session_id",
																					map.get("session_id")

																					);

																			parent.put(
																					"session_run_id",
																					map.get("session_run_id")

																					);

																			// The no side sends no_run as runs and "no" as the
																			// action, which decides the wording later used by
																			// both share methods.
																			parent.put(
																					"runs",
																					map.get("no_run")

																					);

																			parent.put(
																					"actions",
																					"no"

																					);

																			Log.e("msg",
																					""
																							+ parent.toString()

																					);

																			JSONparser jParser;

																			jParser = new JSONparser(
																					context,
																					"zalmetor_placebet");

																			String result = jParser
																					.setJSONtourl(
																							parent,
																							"https://betting.example/api/v1/session_bet_slips.json?auth_token="
																									+ auth_token

																					);

																			Log.e("Response>",
																					""
																							+ result

																					);
																			// A null reply skips parsing, which leaves
																			// jsonplacebet null and leads to the "Something Went
																			// Wrong" toast.
																			if (result != null) {

																				jsonplacebet = new JSONObject(
																						result);
																				if (jsonplacebet != null) {
																					userupdatescoins = Helper
																							.getSafeStringObjectFromJson(
																									jsonplacebet,
																									"balance");

																					JSONObject betslipjson = Helper
																							.getSafeObjectFromJson(
																									jsonplacebet,
																									"bet_slip");

																					// As on the yes side, the slip's action, stake and
																					// liability, the fixed odds and the previewed profit
																					// are copied into the shared map for sharing.
																					if (betslipjson != null) {
																						map.put("actions",
																								betslipjson
																										.getString("action"));
																						map.put("stake",
																								betslipjson
																										.getString("coins_debited")

																						);
																						map.put("liability",
																								betslipjson
																										.getString("coins_debited")

																						);
																						map.put("odds",
																								"2.0"

																						);
																						map.put("potential_profit",
																								txt_profit
																										.getText()
																										.toString()

																						);
																					}
																					status = Helper
																							.getSafeStringObjectFromJson(
																									jsonplacebet,
																									"status");

																					success = Helper
																							.getSafeStringObjectFromJson(
																									jsonplacebet,
																									"success");

																					message = Helper
																							.getSafeStringObjectFromJson(
																									jsonplacebet,
																									"message")

																					;

																				}
																			}
																		} catch (JSONException e) {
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
																protected void onPostExecute(
																		Boolean result) {
																	super.onPostExecute(result);

																	progressBar_dialog
																			.setVisibility(View.INVISIBLE);

																	if (stakes) {
																		Toast toast = Toast
																				.makeText(
																						context,
																						"Please Enter the Stake",
																						Toast.LENGTH_SHORT);

																		toast.setGravity(
																				Gravity.TOP,
																				0,
																				0);
																		toast.show();
																	} else {

																		// The outcome rules match the yes side: empty status
																		// and success mean the bet was placed, and anything
																		// else shows the server message or a generic error.
																		if (jsonplacebet != null) {
																			if (status
																					.equals("")
																					&& success
																							.equals(""))

																			{
																				placebet = true;
																				// The balance is saved and refreshed only when a
																				// "coins" entry exists, followed by the same
																				// "Action_betplace" broadcast as the yes side.
																				if (ZalmeTorApplication.mPrefs
																						.contains("coins")) {
																					ZalmeTorApplication.appEditor
																							.putString(
																									"coins",
																									userupdatescoins);
																					ZalmeTorApplication.appEditor
																							.commit();

																					Intent refreshIntent = new Intent();
																					refreshIntent
																							.setAction("Action_betplace");
																					context.sendBroadcast(refreshIntent);
																				}
																				dialog.dismiss();

																				if (!dialog
																						.isShowing()
																						&& placebet) {
																					Toast toast = Toast
																							.makeText(
																									context,
																									"Bet has been placed",
																									Toast.LENGTH_SHORT);
																					toast.setGravity(
																							Gravity.TOP,
																							0,
																							0);
																					toast.show();
																					placebet = false;

																					DialogFragment shareDialog = new NoticeDialogFragment(
																							map);
																					shareDialog
																							.show(((FragmentActivity) context)
																									.getSupportFragmentManager(),
																									"SharingDialogFragment");
																				}

																			} else {
																				dialog.dismiss();

																				Toast toast = Toast
																						.makeText(
																								context,
																								""
																										+ message,
																								Toast.LENGTH_SHORT);
																				toast.setGravity(
																						Gravity.CENTER,
																						0,
																						0);
																				toast.show();

																			}
																		} else {
																			Toast toast = Toast
																					.makeText(
																							context,
																							"Something Went Wrong",
																							Toast.LENGTH_SHORT);
																			toast.setGravity(
																					Gravity.CENTER,
																					0,
																					0);
																			toast.show();

																			dialog.dismiss();
																		}

																	}
																}

															}.execute();
														}

														else {
															// Without a connection the spinner and button are
															// reset, nothing is sent, and the dialog stays open.
															progressBar_dialog
																	.setVisibility(View.INVISIBLE);
															btn_placebet
																	.setBackgroundResource(R.color.White);
															Helper.noConnection(context);
														}
													}

													else {

														if (dialog
																.isShowing()) {
															progressBar_dialog
																	.setVisibility(View.INVISIBLE);
															Toast toast = Toast
																	.makeText(
																			context,
																			"Please Enter the Stake multiple of 100",
																			Toast.LENGTH_SHORT);
															toast.setGravity(
																	Gravity.TOP,
																	0, 0);
															toast.show();
														}

													}
												} catch (NumberFormatException nfe) {
													// Empty or non-numeric stake text is caught here
													// before the network step.
													nfe.printStackTrace();

													progressBar_dialog
															.setVisibility(View.INVISIBLE);

													Toast toast = Toast
															.makeText(
																	context,
																	"Please Enter the Stake",
																	Toast.LENGTH_SHORT);
													toast.setGravity(
															Gravity.TOP, 0, 0);
													toast.show();
												}
											}
										});

								btn_dialog_cancel
										.setOnClickListener(new View.OnClickListener() {

											@Override
											public void onClick(View v) {
												dialog.dismiss();
											}
										});
							}

						} else {
							if (btnno_session.getText().equals("")
									|| !map.get("can_no").equals("false")) {

							}
						}

					}

					else {
						Intent loginintent = new Intent(context,
								LoginActivity.class);
						context.startActivity(loginintent);

					}
				} else {
					Intent loginintent = new Intent(context, LoginActivity.class);
					context.startActivity(loginintent);

				}

			}
		});

		return convertView;
	}

	/**
	 * Caches the row's child views; getView stores one in each inflated view's tag and reads it
	 * back when the view is recycled.
	 */
	class ViewHolder {

		TextView txt_session_name, txt_session_innings;
		Button yes, no;
		RelativeLayout rel_yes_runs, rel_no_runs, rel_common_runs;
		TextView common_run, no_run, yes_run;

		View view_yes_semi_transparent, view_no_semi_transparent,
				view_main_semi_transparent;

	}

	/**
	 * Returning false makes the row itself non-selectable in the list, while its yes and no
	 * buttons still handle their own clicks.
	 */
	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	/**
	 * AlertDialog's constructor is protected, so this subclass exists to build one directly and
	 * then add a custom body and title.
	 */
	class MyDialog extends AlertDialog {
		public MyDialog(Context context) {
			super(context);
		}
	}

	/**
	 * Post-bet prompt that offers sharing the bet to Facebook or Twitter; the row map it receives
	 * is kept in its arguments Bundle.
	 */
	public static class NoticeDialogFragment extends DialogFragment {

		HashMap<String, String> map;

		/** For the framework, which makes the dialog again after a rotation or a restored process. */
		public NoticeDialogFragment() {
		}

		/**
		 * Keeping the map in the arguments, instead of a field, lets a fragment the framework
		 * rebuilds through the empty constructor still find it.
		 */
		public NoticeDialogFragment(HashMap<String, String> map) {
			Bundle args = new Bundle();
			args.putSerializable("map", map);
			setArguments(args);
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// The map is read from the arguments here, so both freshly created and recreated
			// instances get the bet data.
			map = (HashMap<String, String>) getArguments().getSerializable("map");
			AlertDialog.Builder builder = new AlertDialog.Builder(
					new ContextThemeWrapper(getActivity(),
							R.style.popup_theme));

			// Get the layout inflater
			LayoutInflater inflater = LayoutInflater.from(context);

			// Inflate and set the layout for the dialog
			// Pass null as the parent view because its going in the dialog
			// layout
			View dialogView = inflater.inflate(R.layout.custom_dialog_layout,
					null, false);
			builder.setView(dialogView);
			// The single dialog button is labelled "Cancel" and only closes the prompt.
			builder.setPositiveButton("Cancel",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();

						}
					}

			);

			// Sharing to Facebook needs a connection; the prompt closes first and then the
			// fragment's own map is shared.
			dialogView.findViewById(R.id.share_on_facebook)
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (Helper.isNetworkConnected(context)) {
								Log.e(TAG,
										"-------- **** FB ShareBtn Clicked **** --------");
								NoticeDialogFragment.this.dismiss();
								shareDataWithFB(map);
							} else {
								Helper.noConnection(context);
							}

						}
					});

			// The Twitter path passes no data along; clickToShareOnTwitter reads the static map
			// set by the most recent yes or no tap.
			dialogView.findViewById(R.id.share_on_twitter)
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							NoticeDialogFragment.this.dismiss();
							clickToShareOnTwitter();

						}
					});

			return builder.create();
		}

	}

	// Share on twitter
	public static void clickToShareOnTwitter() {
		// Builds a tweet from the static map and sends it through the shared TwitterSharing
		// helper, or calls Helper.noConnection when offline.
		if (Helper.isNetworkConnected(context)) {

			String s = "", tournament_title = "", m_batteam_name = "", s1 = "", s2 = "", y_r = "", n_r = "", overs = "", bet_action = "";
			double potential_profit = 0, stake1 = 0;

			s = map.get("odds");
			tournament_title = map.get("match_title");
			m_batteam_name = map.get("batteamname");
			s1 = map.get("betfair_market_type");
			s2 = map.get("title");
			y_r = map.get("yes_run");
			n_r = map.get("no_run");
			overs = map.get("overs");
			bet_action = map.get("actions");

			// stake and potential_profit exist only after a successful bet slip was copied into
			// the map; parseDouble throws on missing or non-numeric values. For example, "500"
			// becomes 500.0 and prints as 500.
			potential_profit = Double.parseDouble(map.get("potential_profit"));
			stake1 = Double.parseDouble(map.get("stake"));

			long currenttime = System.currentTimeMillis();
			Date date = new Date(currenttime);

			// A 12-hour clock in the device's time zone, such as "09:05 PM ", is shown in front of
			// the message.
			SimpleDateFormat outputFmt = new SimpleDateFormat("hh:mm a ");
			outputFmt.setTimeZone(TimeZone.getDefault());

			String msg = "";
			// Only an action of exactly "yes" gets the "greater than or equal to yes_run" wording;
			// any other action uses "less than no_run".
			if (bet_action.equals("yes")) {
				msg = "#CricketBets " + outputFmt.format(date)
						+ ", I just placed a bet in " + tournament_title
						+ " in Cricket Bets ," + m_batteam_name
						+ " will score greater than or equal to " + y_r
						+ " in " + overs + " overs for " + (int) stake1
						+ " stake. Potential profit " + (int) potential_profit;

			} else {
				msg = "#CricketBets " + outputFmt.format(date)
						+ ", I just placed a bet in " + tournament_title
						+ " in Cricket Bets ," + m_batteam_name
						+ " will score less than " + n_r + " in " + overs
						+ " overs for " + (int) stake1
						+ " stake. Potential profit " + (int) potential_profit;
			}

			mTwitter.shareToTwitter(msg);

		} else {
			Helper.noConnection(context);
		}
	}

	/**
	 * Builds an Open Graph "place" action around a "bet" object from the map and opens the
	 * Facebook share dialog; nothing is shown when the dialog cannot present Open Graph content.
	 */
	private static void shareDataWithFB(HashMap<String, String> map) {

		String m_batteam_name = "", s = "", market_type = "", y_r = "", n_r = "", overs = "", bet_action = "", liability = "", stake = "";
		String profit = "", photo = "";

		m_batteam_name = map.get("batteamname");
		s = map.get("title");
		market_type = map.get("betfair_market_type");
		y_r = map.get("yes_run");
		n_r = map.get("no_run");
		overs = map.get("overs");
		bet_action = map.get("actions");

		liability = map.get("liability");
		stake = map.get("stake");
		profit = map.get("potential_profit");

		photo = map.get("photo");

		if (ShareDialog.canShow(ShareOpenGraphContent.class)) {

			String tournament_title = "";
			// The title follows the same yes/no wording as the tweet, for example "Team will score
			// less than 50 in 6 overs".
			if (bet_action.equals("yes")) {
				tournament_title = m_batteam_name + " will score greater than or equal to " + y_r + " in " + overs + " overs";
			} else {
				tournament_title = m_batteam_name + " will score less than " + n_r + " in " + overs + " overs";
			}

			// The object carries the bet title, the stake, liability and profit text, and the
			// map's photo value as its image.
			ShareOpenGraphObject object = new ShareOpenGraphObject.Builder()
					.putString("og:type", "zalmetor:bet")
					.putString("og:title", tournament_title)
					.putString("og:description", market_type)
					.putString(
							"og:description",
							" stake : " + stake + "\t liability : " + liability
									+ " profit :" + profit)
					.putString("og:image", photo).build();

			ShareOpenGraphAction action = new ShareOpenGraphAction.Builder()
					.setActionType("zalmetor:place").putObject("bet", object)
					.build();

			// The preview property name must match the key used in putObject ("bet") so the share
			// dialog knows which object to preview.
			ShareOpenGraphContent content = new ShareOpenGraphContent.Builder()
					.setPreviewPropertyName("bet").setAction(action).build();
			ShareDialog.show(context, content);

		}

	}

	private void onClickPostStatusUpdate(HashMap<String, String> map) {
		performPublish(map);
	}

	private void postStatusUpdate(HashMap<String, String> map) {
	}

	private void publishStoryUsinAPI(HashMap<String, String> map) {
		try {

			String s = "", tournament_title = "", m_batteam_name = "", s1 = "", s2 = "", y_r = "", n_r = "", overs = "";
			String bet_action = "";

			String liability = "", stake = "", profit = "";
			String imageURL = "";

			s = map.get("odds");
			tournament_title = map.get("match_title");
			m_batteam_name = map.get("batteamname");
			s1 = map.get("betfair_market_type");
			s2 = map.get("title");
			y_r = map.get("yes_run");
			n_r = map.get("no_run");
			overs = map.get("overs");
			bet_action = map.get("actions");

			liability = map.get("liability");
			stake = map.get("stake");
			profit = map.get("potential_profit");
			imageURL = map.get("photo");

			AccessToken accessToken = AccessToken.getCurrentAccessToken();
			if (accessToken != null) {

				String title = "I just placed a bet in " + tournament_title
						+ " with Cricket Bets";
				Bundle postParams;
				postParams = new Bundle();

				if (bet_action.equals("yes")) {
					postParams.putString("name", m_batteam_name
							+ " will score greater than or equal to " + y_r
							+ " in " + overs + " overs");
				} else {
					postParams.putString("name", m_batteam_name
							+ " will score less than " + n_r + " in " + overs
							+ " overs");
				}

				postParams.putString("caption", "Stake: " + stake
						+ " | Liability: " + liability + " | Profit: " + profit);
				postParams.putString("description", title);

				if (map.get("tournament_id") != null) {
					postParams.putString("link",
							"http://betting.example/tournaments/"
									+ map.get("tournament_id"));
				}
				if (map.get("match_id") != null) {
					postParams.putString(
							"link",
							"http://betting.example/matches/"
									+ map.get("match_id"));
				}

				postParams.putString("picture", imageURL);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void performPublish(HashMap<String, String> map) {
		AccessToken accessToken = AccessToken.getCurrentAccessToken();

		if (accessToken != null) {
			if (hasPublishPermission()) {
				postStatusUpdate(map);

			} else {
				postStatusUpdate(map);
			}

		} else {
			getFBLoginThenShare(map);

		}
		Log.i(TAG, "--- perFormePublish Session is not null ---");
	}

	/**
	 * True only when a current access token exists and its granted permissions include
	 * "publish_actions"; a missing token gives false.
	 */
	private boolean hasPublishPermission() {
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		return accessToken != null
				&& accessToken.getPermissions().contains("publish_actions");

	}

	private void getFBLoginThenShare(HashMap<String, String> map) {

		Log.i(TAG, "--- Pressed getFbLoginTenShare ---");

	}
}
