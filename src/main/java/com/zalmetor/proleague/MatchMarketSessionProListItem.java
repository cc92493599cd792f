/*
 * Builds one list row for a cricket session market and handles placing a yes or no bet on its run
 * line. getView binds the row from the map given at construction and shows or hides each side from
 * the market status and the can_yes/can_no flags. A tap on either side needs an auth token in the
 * application's shared preferences, copies the row map into the static
 * MatchMarketWinnerProListItem.map and opens a stake dialog that prices the bet at fixed odds 2.0.
 * The bet is posted on an AsyncTask; on success the new balance is stored, an "Action_betplace"
 * broadcast is sent, a sharing dialog opens and the owning fragment refreshes. The sharing helpers
 * are static and read the static context, mContext, mTwitter and shared map, so each new row
 * replaces what they use.
 */
package com.zalmetor.proleague;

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
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.internal.WebDialog;
import com.facebook.share.model.ShareOpenGraphAction;
import com.facebook.share.model.ShareOpenGraphContent;
import com.facebook.share.model.ShareOpenGraphObject;
import com.facebook.share.widget.ShareDialog;
import com.zalmetor.Item;
import com.zalmetor.JSONparser;
import com.zalmetor.ZalmeTorApplication;
import com.zalmetor.ZalmeTorConstants;
import com.zalmetor.LoginActivity;
import com.zalmetor.R;
import com.zalmetor.helper.Helper;
import com.zalmetor.twitter.TwitterSharing;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class MatchMarketSessionProListItem implements Item {

	/**
	 * Static, so it is replaced on every construction; clickToShareOnTwitter always uses the
	 * instance built by the most recently constructed row.
	 */
	private static TwitterSharing mTwitter;
	/**
	 * Set to true just before the success toast and set back to false right after it, so it is
	 * true only within one successful onPostExecute.
	 */
	private boolean placebet = false;
	/**
	 * Holds the same Activity as the static context field; NoticeDialogFragment inflates its
	 * layout from this one, so a row must have been constructed before that dialog is built.
	 */
	private static Context mContext;
	/**
	 * The row's data, keyed by strings such as "session", "yes_run", "no_run", "can_yes" and
	 * "session_market_status". The same object is set as the tag on both buttons and later becomes
	 * the shared static map, so the bet-slip values written after a bet land in this map too. A
	 * tap casts it to HashMap, so any other Map type fails at that point.
	 */
	private final Map<String, String> sessionWinnerMap;
	/**
	 * Static Activity used for resources, dialogs, toasts and broadcasts; it is overwritten by
	 * each constructor, so the latest row's Activity serves all rows and the static share methods.
	 */
	private static Activity context;
	/**
	 * Per-row fields that are overwritten on every getView call from the map; they hold only the
	 * values of the most recent bind.
	 */
	String session, yesRate, noRate, yesRun, noRun, canYes, canNo, status;
    /**
     * Only its onRefresh is called here, after a bet is confirmed, so the list can reload the
     * market.
     */
    private final InPlayProMatchDetailsFragment fragment;

	/**
	 * Stores the activity both as a Context and as an Activity in static fields, then builds a new
	 * TwitterSharing with the consumer and secret keys from the constants class.
	 */
	public MatchMarketSessionProListItem(Activity context, Map<String, String> sessionWinnerMap, InPlayProMatchDetailsFragment fragment) {
		MatchMarketSessionProListItem.context = context;
		mContext = context;
		this.sessionWinnerMap = sessionWinnerMap;
        this.fragment = fragment;
		mTwitter = new TwitterSharing(context, ZalmeTorConstants.TWITTER_CONSUMER_KEY, ZalmeTorConstants.TWITTER_SECRET_KEY);
	}

	/**
	 * Caches the five child views so a recycled row skips findViewById; it is stored as the view's
	 * tag and read back in getView.
	 */
	class ViewHolder {
		TextView sessionTextView, rateYesTextView, yesButton, rateNoTextView,
				noButton;
	}

	/**
	 * The ordinal tells the adapter which layout this row uses, so only views inflated from the
	 * same layout are passed back as convertView.
	 */
	@Override
	public int getViewType() {
		return Helper.RowType.MATCH_MARKET_SESSION_LIST_ITEM.ordinal();
	}

	/**
	 * AlertDialog's constructors are protected, so this subclass lets the click handlers create
	 * the dialog directly and give it a body view and a custom title without a Builder.
	 */
	class MyDialog extends AlertDialog {
		public MyDialog(Context ctx) {
			super(ctx);
		}

	}

	@Override
	public View getView(LayoutInflater inflater, View convertView) {
		// Inflates the row only when there is no view to recycle; otherwise the ViewHolder from
		// the tag is reused, and every bind below overwrites what the recycled view showed.
		ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated with a null parent, so the root layout params from the XML are not applied
			// to the row.
			convertView = inflater.inflate(
					R.layout.match_market_session_list_item_layout, null);
			holder.sessionTextView = (TextView) convertView
					.findViewById(R.id.sessionTextView);
			convertView.setTag(holder);
			holder.noButton = ((Button) convertView
					.findViewById(R.id.noButton));
			holder.rateNoTextView = ((TextView) convertView
					.findViewById(R.id.rateNoTextView));
			holder.yesButton = ((Button) convertView
					.findViewById(R.id.yesButton));
			holder.rateYesTextView = ((TextView) convertView
					.findViewById(R.id.rateYesTextView));

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// All values are read again on each bind; a missing key yields null, and the status and
		// flag checks below guard against null before comparing.
		session = sessionWinnerMap.get("session");
		yesRate = sessionWinnerMap.get("yes_rate");
		noRate = sessionWinnerMap.get("no_rate");
		yesRun = sessionWinnerMap.get("yes_run");
		noRun = sessionWinnerMap.get("no_run");
		canYes = sessionWinnerMap.get("can_yes");
		canNo = sessionWinnerMap.get("can_no");
		status = sessionWinnerMap.get("session_market_status");

		holder.sessionTextView.setText(session);
		// Both rate labels always show 2.0, the same odds the stake dialog uses for liability and
		// profit.
		holder.rateYesTextView.setText("2.0");
		holder.rateNoTextView.setText("2.0");
		holder.noButton.setText(noRun);
		// The tag carries the whole row map to the click handler, which reads it back from the
		// tapped button instead of from this row's fields.
		holder.noButton.setTag(sessionWinnerMap);
		holder.yesButton.setText(yesRun);
		holder.yesButton.setTag(sessionWinnerMap);

		// With status "open" (any case), each side is shown in its own colour only when its flag
		// is "true"; for example can_yes "true" and can_no "false" shows the yes button and rate
		// and hides the no pair. If either flag is null, nothing here changes, so a recycled view
		// keeps its earlier look.
		if (status != null && status.equalsIgnoreCase("open")) {
			if (canYes != null && canNo != null) {

				if (canYes.equalsIgnoreCase("true")) {
					holder.yesButton.setBackgroundColor(context.getResources().getColor(R.color.canYes));
					holder.yesButton.setTextColor(context.getResources().getColor(R.color.textColor));
					holder.rateYesTextView.setVisibility(View.VISIBLE);
					holder.yesButton.setVisibility(View.VISIBLE);

				} else {
					holder.yesButton.setBackgroundColor(context.getResources().getColor(R.color.White));
					holder.rateYesTextView.setVisibility(View.GONE);
					holder.yesButton.setVisibility(View.GONE);
				}
				if (canNo.equalsIgnoreCase("true")) {
					holder.noButton.setBackgroundColor(context.getResources().getColor(R.color.canNo));
					holder.noButton.setTextColor(context.getResources().getColor(R.color.textColor));
					holder.rateNoTextView.setVisibility(View.VISIBLE);
					holder.noButton.setVisibility(View.VISIBLE);
				} else {
					holder.noButton.setBackgroundColor(context.getResources().getColor(R.color.White));
					holder.rateNoTextView.setVisibility(View.GONE);
					holder.noButton.setVisibility(View.GONE);
				}

			}
		} else {
			// Any status other than "open", including null, hides both buttons and both rate
			// labels, but only when both flags are present.
			if (canYes != null && canNo != null) {
				holder.yesButton.setBackgroundColor(context.getResources().getColor(R.color.White));
				holder.rateYesTextView.setVisibility(View.GONE);
				holder.noButton.setVisibility(View.GONE);
				holder.yesButton.setVisibility(View.GONE);
				holder.rateNoTextView.setVisibility(View.GONE);
				holder.noButton.setBackgroundColor(context.getResources().getColor(R.color.White));
			}
		}

		// Yes side: opens the stake dialog for "score greater than or equal to yes_run" and posts
		// the bet with actions "yes".
		holder.yesButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without preferences or without an auth_token in them, the tap opens
				// LoginActivity instead of a dialog.
				if (ZalmeTorApplication.mPrefs != null) {
					if (ZalmeTorApplication.mPrefs.contains("auth_token")) {
						// v is the tapped yes button; findViewById on a view returns the view
						// itself when its id matches, so this is that same button.
						Button btnyes_session = (Button) v
								.findViewById(R.id.yesButton);
						// The static map is shared with MatchMarketWinnerProListItem; the bet task
						// writes slip details into it and clickToShareOnTwitter reads them, so the
						// last tapped row decides what is shared.
						MatchMarketWinnerProListItem.map = (HashMap<String, String>) btnyes_session
								.getTag();

						// The dialog opens only when the button shows a run value and can_yes is
						// not exactly "false"; this comparison is case-sensitive, unlike the
						// binding in getView.
						if (!btnyes_session.getText().equals("")
								&& !MatchMarketWinnerProListItem.map.get("can_yes").equals("false")) {

							// Read once per tap and captured for the background task, where it is
							// appended to the request URL.
							final String auth_token = ZalmeTorApplication.mPrefs
									.getString("auth_token", "");

							// A new dialog and a new set of views are built on each tap, so no
							// state from an earlier dialog carries over.
							final MyDialog dialog = new MyDialog(context);
							LayoutInflater factory = LayoutInflater
									.from(context);
							final View view_main = factory
									.inflate(
											R.layout.home_custom_betfair_back_lay_layout,
											null);

							LinearLayout linearLayout = (LinearLayout) view_main
									.findViewById(R.id.custom_dialog_main_content);
							// The body and the header both take yes_color so the dialog matches
							// the yes side.
							linearLayout.setBackgroundColor(context
									.getResources().getColor(R.color.yes_color));

							final TextView txt_bay = (TextView) view_main
									.findViewById(R.id.txt_change_bettting_possiblity_title);

							final TextView txt_availablecoins = (TextView) view_main
									.findViewById(R.id.txt_back_lay_Dialog_availablecoins);

							final TextView txt_odds = (TextView) view_main
									.findViewById(R.id.txt_back_lay_Dialog_odds);

							final TextView txt_oddst = (TextView) view_main
									.findViewById(R.id.txt_back_lay_Dialog_oddst);

							final TextView txt_betagainst = (TextView) view_main
									.findViewById(R.id.txt_back_lay_Dialog_betfor);

							final TextView txt_liability = (TextView) view_main
									.findViewById(R.id.txt_back_lay_Dialog_liability);

							final TextView txt_profit = (TextView) view_main
									.findViewById(R.id.txt_back_lay_Dialog_profit);

							final EditText edt_stakes = (EditText) view_main
									.findViewById(R.id.edt_back_lay_Dialog_stakes);

							final Button btn_placebet = (Button) view_main
									.findViewById(R.id.btn_back_lay_Dialog_placebet);

							// Shows the stored pro-event coin balance, or an empty string when
							// that key is absent.
							if (ZalmeTorApplication.mPrefs
									.contains("auth_token")) {
								txt_availablecoins
										.setText(ZalmeTorApplication.mPrefs
												.getString(
														"pro_event_subscription_coins",
														""));
							}

							// parseInt throws for a missing or non-numeric innings value. 1, 2 and
							// 3 map to "first", "second" and "third"; any other number, such as 4,
							// 0 or 5, becomes "fourth".
							String inns = MatchMarketWinnerProListItem.map.get("innings");
							String innsString = null;
							int innings = Integer.parseInt(inns);
							if (innings == 1) {
								innsString = "first";
							} else if (innings == 2) {
								innsString = "second";
							} else if (innings == 3) {
								innsString = "third";
							} else {
								innsString = "fourth";
							}

							// For example overs "6", yes_run "52" and innings 1 give "6 overs
							// score will be greater than or equal to 52 in first innings".
							txt_bay.setText(MatchMarketWinnerProListItem.map.get("overs")
									+ " overs score will be greater than or equal to "
									+ MatchMarketWinnerProListItem.map.get("yes_run") + " in " + innsString
									+ " innings");

							// The odds rows are hidden because session bets here always use odds
							// 2.0.
							txt_odds.setVisibility(View.GONE);
							txt_oddst.setVisibility(View.GONE);
							txt_betagainst.setVisibility(View.GONE);

							dialog.setView(view_main);
							// The header layout holds the title, cancel button, logo and progress
							// bar; it is installed with setCustomTitle, so these views live
							// outside the dialog body.
							View view = factory
									.inflate(
											R.layout.home_custom_dialog_betfair_header_layout,
											null);

							final RelativeLayout relativeLayout_title = (RelativeLayout) view
									.findViewById(R.id.custom_dialog_title_content);

							final Button btn_dialog_cancel = (Button) view
									.findViewById(R.id.btn_back_lay_Dialog_cancel);

							final TextView txt_dialog_title = (TextView) view
									.findViewById(R.id.txt_dialog_back_lay_title);
							final ImageView matchProImageView = (ImageView) view
									.findViewById(R.id.matchProImageView);

							final ProgressBar progressBar_dialog = (ProgressBar) view
									.findViewById(R.id.progressBar_back_lay_Dialog);

							relativeLayout_title.setBackgroundColor(context
									.getResources().getColor(R.color.yes_color));

							txt_dialog_title.setText("  Enter Session Stakes");

							dialog.setCustomTitle(view);
							// A dialog is shown only while the activity is not finishing, since
							// showing a window for a finishing activity can fail.
							if (!context.isFinishing()) {
								dialog.show();
							}
							matchProImageView.setVisibility(View.VISIBLE);
							edt_stakes
									.addTextChangedListener(new TextWatcher() {
										@Override
										public void onTextChanged(
												CharSequence s, int start,
												int before, int count) {
											// Clears the lightBlue background a place-bet tap may
											// have left, so editing after a rejected tap resets
											// the button.
											btn_placebet
													.setBackgroundResource(R.color.White);

											// Three characters are the fewest for a nonzero
											// multiple of 100: "50" keeps the button disabled and
											// "100" enables it.
											if (s.length() >= 3) {
												btn_placebet.setEnabled(true);

												try {
													// Parsing fails for non-digits or values beyond the
													// long range; the catch below then shows zeros.
													long stakes_value = Long
															.parseLong(edt_stakes
																	.getText()
																	.toString());

													// Stakes are accepted only in multiples of 100
													if (stakes_value % 100 == 0) {
														double odds_value = Double
																.parseDouble("2.0");
														long liability_value;
														long profit_value;

														liability_value = stakes_value;

														// Yes side: liability is the stake and profit is
														// stake × (2.0 − 1); for 300 both show 300.
														profit_value = (long) (stakes_value * (odds_value - 1));

														// The "#.##" pattern has no grouping, so formatting
														// the whole number and parsing it back gives the
														// same long, for example 300 stays 300.
														DecimalFormat df = new DecimalFormat(
																"#.##");

														liability_value = Long
																.valueOf(df
																		.format(liability_value));
														profit_value = Long
																.valueOf(df
																		.format(profit_value));

														txt_liability
																.setText(""
																		+ liability_value);
														txt_profit
																.setText(""
																		+ profit_value);

													} else {
														// A stake that is not a multiple of 100 leaves the
														// last shown liability and profit in place and shows
														// a toast on every such keystroke while the dialog
														// is open.
														if (dialog.isShowing()) {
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

													// On unparseable text both figures are reset to 0.
													long stakes_value = 0;
													double odds_value = Double
															.parseDouble("2.0");
													long liability_value;
													long profit_value;

													liability_value = stakes_value;

													profit_value = (long) (stakes_value * (odds_value - 1));

													txt_liability
															.setText(""
																	+ liability_value);
													txt_profit
															.setText(""
																	+ profit_value);
												}
											} else {
												btn_placebet.setEnabled(false);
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

							// Checks the stake again at tap time, since the watcher only warns and
							// does not block; "250" is rejected here even though it enabled the
							// button.
							btn_placebet
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											// The progress bar and lightBlue background mark the
											// request as pending; each rejection path below hides
											// the progress bar again.
											progressBar_dialog
													.setVisibility(View.VISIBLE);
											btn_placebet
													.setBackgroundResource(R.color.lightBlue);
											try {

												long stakes_valueTocheck = Long
														.parseLong(edt_stakes
																.getText()
																.toString());
												// Only a nonzero multiple of 100 passes, so "000"
												// parses to 0 and is rejected as well as 150.
												if (stakes_valueTocheck % 100 == 0
														&& stakes_valueTocheck != 0) {
													// Offline, no task runs; the button colour and
													// progress bar are restored and the no-connection
													// helper is called.
													if (Helper
															.isNetworkConnected(context)) {

														final String stakesString = edt_stakes
																.getText()
																.toString();
														// Profit is taken from the text the watcher last
														// wrote, not recalculated, and is later stored as
														// potential_profit for sharing.
														final String profitString = txt_profit
																.getText()
																.toString();

														// Declared inside the handler so it can read the
														// dialog views and the captured stake, profit and
														// token directly.
														class athunticate_placebet_AsyncTask
																extends
																AsyncTask<String, Void, Boolean> {

															/**
															 * Set on the background thread in doInBackground and
															 * read in onPostExecute on the main thread;
															 * AsyncTask makes these writes visible there.
															 */
															JSONObject jsonplacebet;
															boolean stakes = false;
															String status = "";
															String message = "";
															String success = "";
															String userupdatescoins;

															@Override
															protected Boolean doInBackground(
																	String... arg0) {

																// An empty stake sets the flag so onPostExecute asks
																// for a stake instead of sending anything.
																if (stakesString
																		.equals("")) {
																	stakes = true;
																} else {
																	try {
																		Log.e("msg",
																				"http://bets.example/api/v2/pro_event_session_bet_slips");

																		// Request body: stake as a number plus the match,
																		// session and run ids from the shared map, the
																		// yes_run value and the action "yes".
																		JSONObject parent = new JSONObject();
																		parent.put(
																				"coins_debited",
																				Long.parseLong(stakesString));
																		parent.put(
																				"match_id",
																				MatchMarketWinnerProListItem.map.get("match_id"));
																		parent.put(
																				"session_id",
																				MatchMarketWinnerProListItem.map.get("session_id"));
																		parent.put(
																				"session_run_id",
																				MatchMarketWinnerProListItem.map.get("session_run_id"));
																		parent.put(
																				"runs",
																				MatchMarketWinnerProListItem.map.get("yes_run"));
																		parent.put(
																				"actions",
																				"yes");

																		Log.e("msg",
																				"" + parent
																						.toString());

																		// The body and URL go to JSONparser.setJSONtourl,
																		// whose returned string is treated as the server's
																		// JSON reply.
																		JSONparser jParser = new JSONparser(
																				context,
																				"zalmetor_placebet");

																		String url = "https://bets.example/api/v2/pro_event_session_bet_slips?auth_token="
																				+ auth_token;

																		String result = jParser
																				.setJSONtourl(
																						parent,
																						url);

																		Log.e("Response>",
																				"" + result);

																		// A null reply leaves jsonplacebet null, which
																		// onPostExecute reports as "Something Went Wrong";
																		// an unparseable reply throws JSONException and ends
																		// the same way.
																		if (result != null) {

																			jsonplacebet = new JSONObject(
																					result);
																			if (jsonplacebet != null) {

																				// The returned balance is kept so onPostExecute can
																				// store it in preferences.
																				userupdatescoins = Helper
																						.getSafeStringObjectFromJson(
																								jsonplacebet,
																								"balance");

																				JSONObject betslipjson = Helper
																						.getSafeObjectFromJson(
																								jsonplacebet,
																								"bet_slip");
																				if (betslipjson != null) {

																					// Writes the confirmed slip into the shared map:
																					// action, stake and liability both from
																					// coins_debited, odds fixed at 2.0, and the dialog's
																					// profit text. These are the values
																					// clickToShareOnTwitter and the Facebook share read.
																					MatchMarketWinnerProListItem.map.put("actions",
																							betslipjson
																									.getString("action"));
																					MatchMarketWinnerProListItem.map.put("stake",
																							betslipjson
																									.getString("coins_debited"));
																					MatchMarketWinnerProListItem.map.put("liability",
																							betslipjson
																									.getString("coins_debited"));
																					MatchMarketWinnerProListItem.map.put("odds",
																							"2.0");
																					MatchMarketWinnerProListItem.map.put("potential_profit",
																							profitString);

																				}

																				// status, success and message decide the outcome in
																				// onPostExecute: the bet counts as placed only when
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
																								"message");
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
																// Runs on the main thread, so the dialog views can
																// be updated directly.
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

																} else if (jsonplacebet != null) {

																	// Both fields empty means the bet was taken; any
																	// other value shows the server's message instead.
																	if (status
																			.equals("")
																			&& success
																					.equals("")) {
																		placebet = true;

																		// The new balance is saved only when a coin balance
																		// key already exists, and only then is the
																		// "Action_betplace" broadcast sent for receivers
																		// that refresh balances.
																		if (ZalmeTorApplication.mPrefs
																				.contains("pro_event_subscription_coins")) {
																			ZalmeTorApplication.appEditor
																					.putString(
																							"pro_event_subscription_coins",
																							userupdatescoins);
																			ZalmeTorApplication.appEditor
																					.commit();

																			Intent refreshIntent = new Intent();
																			refreshIntent
																					.setAction("Action_betplace");
																			context.sendBroadcast(refreshIntent);
																		}

																		dialog.dismiss();

																		// After dismiss the dialog is no longer showing, so
																		// this block runs whenever placebet was just set,
																		// and resets it after the toast.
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

																			// The sharing dialog gets the shared map with the
																			// slip details; the cast needs the row's activity to
																			// be a FragmentActivity.
																			DialogFragment shareDialog = new NoticeDialogFragment(
																					MatchMarketWinnerProListItem.map);
																			shareDialog
																					.show(((FragmentActivity) context)
																							.getSupportFragmentManager(),
																							"SharingDialogFragment");

																			// Refreshes the owning fragment so the list shows
																			// the market after the bet.
																			fragment.onRefresh();
																		}
																	} else {
																		// A rejected bet closes the dialog and shows the
																		// server's message in the middle of the screen.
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

																	// Reached when no JSON reply was parsed, for example
																	// a null reply or a parse or I/O exception in the
																	// background.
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
														btn_placebet.setEnabled(false); // one bet a tap: the dialog closes when it is answered
														new athunticate_placebet_AsyncTask()
																.execute();

													} else {
														// Offline: restores the button colour and hides the
														// progress bar before the no-connection helper runs.
														btn_placebet
																.setBackgroundResource(R.color.White);
														progressBar_dialog
																.setVisibility(View.INVISIBLE);
														Helper.noConnection(context);
													}
												} else {
													// The warning appears only while the dialog is open;
													// the button stays enabled so the user can correct
													// the stake.
													if (dialog.isShowing()) {
														progressBar_dialog
																.setVisibility(View.INVISIBLE);
														Toast toast = Toast
																.makeText(
																		context,
																		"Please Enter the Stake multiple of 100",
																		Toast.LENGTH_SHORT);
														toast.setGravity(
																Gravity.TOP, 0,
																0);
														toast.show();
													}
												}
											} catch (NumberFormatException nfe) {
												// Empty or non-numeric stake text ends up here and
												// asks for a stake.
												nfe.printStackTrace();
												progressBar_dialog
														.setVisibility(View.INVISIBLE);
												Toast toast = Toast.makeText(
														context,
														"Please Enter the Stake",
														Toast.LENGTH_SHORT);
												toast.setGravity(Gravity.TOP,
														0, 0);
												toast.show();

											}
										}
									});

							// Cancel only closes the dialog; nothing has been sent at this point.
							btn_dialog_cancel
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {

											dialog.dismiss();

										}
									});
						} else {
							if (btnyes_session.getText().equals("")
									|| !MatchMarketWinnerProListItem.map.get("can_yes").equals("false")) {

							}
						}

					} else {

						// Preferences exist but hold no auth_token, so the user is sent to log in
						// first.
						Intent loginintent = new Intent(context,
								LoginActivity.class);
						context.startActivity(loginintent);

					}

				} else {

					// Same login redirect when the shared preferences object has not been set.
					Intent loginintent = new Intent(context,
							LoginActivity.class);
					context.startActivity(loginintent);

				}
			}
		});

		// No side: mirrors the yes handler with no_color, the "less than no_run" wording, the
		// no_run value and the action "no".
		holder.noButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ZalmeTorApplication.mPrefs != null) {
					if (ZalmeTorApplication.mPrefs.contains("auth_token")) {

						Button btnno_session = (Button) v
								.findViewById(R.id.noButton);

						// As on the yes side, the tapped row's map becomes the shared static map
						// that sharing reads later.
						MatchMarketWinnerProListItem.map = (HashMap<String, String>) btnno_session.getTag();

						// Opens only when the button shows a run value and can_no is not exactly
						// "false".
						if (!btnno_session.getText().equals("")
								&& !MatchMarketWinnerProListItem.map.get("can_no").equals("false")) {

							final String auth_token = ZalmeTorApplication.mPrefs
									.getString("auth_token", "");

							final MyDialog dialog = new MyDialog(context);
							// The window title feature is dropped before the dialog's views are
							// set.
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
									.getResources().getColor(R.color.no_color));

							final TextView txt_lay = (TextView) view_main
									.findViewById(R.id.txt_change_bettting_possiblity_title);

							final TextView txt_availablecoins = (TextView) view_main
									.findViewById(R.id.txt_back_lay_Dialog_availablecoins);

							final TextView txt_odds = (TextView) view_main
									.findViewById(R.id.txt_back_lay_Dialog_odds);

							final TextView txt_oddst = (TextView) view_main
									.findViewById(R.id.txt_back_lay_Dialog_oddst);

							final TextView txt_betagainst = (TextView) view_main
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
												.getString(
														"pro_event_subscription_coins",
														""));
							}

							String inns = MatchMarketWinnerProListItem.map.get("innings");
							String innsString = null;
							// Same innings mapping as the yes side: 1 to 3 get names and every
							// other number gives "fourth".
							int innings = Integer.parseInt(inns);
							if (innings == 1) {
								innsString = "first";
							} else if (innings == 2) {
								innsString = "second";
							} else if (innings == 3) {
								innsString = "third";
							} else {
								innsString = "fourth";
							}

							// For example overs "10", no_run "80" and innings 2 give "10 overs
							// score will be less than 80 in second innings".
							txt_lay.setText(MatchMarketWinnerProListItem.map.get("overs")
									+ " overs score will be less than "
									+ MatchMarketWinnerProListItem.map.get("no_run") + " in " + innsString
									+ " innings");

							txt_odds.setVisibility(View.GONE);
							txt_oddst.setVisibility(View.GONE);
							txt_betagainst.setVisibility(View.GONE);

							dialog.setView(view_main);
							View view = factory
									.inflate(
											R.layout.home_custom_dialog_betfair_header_layout,
											null);

							final RelativeLayout relativeLayout_title = (RelativeLayout) view
									.findViewById(R.id.custom_dialog_title_content);

							final TextView txt_dialog_title = (TextView) view
									.findViewById(R.id.txt_dialog_back_lay_title);
							final Button btn_dialog_cancel = (Button) view
									.findViewById(R.id.btn_back_lay_Dialog_cancel);

							final ImageView matchProImageView = (ImageView) view
									.findViewById(R.id.matchProImageView);

							final ProgressBar progressBar_dialog = (ProgressBar) view
									.findViewById(R.id.progressBar_back_lay_Dialog);

							relativeLayout_title.setBackgroundColor(context
									.getResources().getColor(R.color.no_color));

							txt_dialog_title.setText("  Enter Session Stakes");

							dialog.setCustomTitle(view);
							if (!context.isFinishing()) {
								dialog.show();
							}
							matchProImageView.setVisibility(View.VISIBLE);
							edt_stakes
									.addTextChangedListener(new TextWatcher() {
										@Override
										public void onTextChanged(
												CharSequence s, int start,
												int before, int count) {
											btn_placebet
													.setBackgroundResource(R.color.White);

											// As on the yes side, fewer than three characters keep
											// the place-bet button disabled.
											if (s.length() >= 3) {
												btn_placebet.setEnabled(true);

												try {
													long stakes_value = Long
															.parseLong(edt_stakes
																	.getText()
																	.toString());

													// Stakes are accepted only in multiples of 100
													if (stakes_value % 100 == 0) {
														double odds_value = Double
																.parseDouble("2.0");
														long liability_value;
														long profit_value;

														// No side: liability is stake × (2.0 − 1) and profit
														// is the stake; for 400 both show 400.
														liability_value = (long) (stakes_value * (odds_value - 1));

														profit_value = stakes_value;

														DecimalFormat df = new DecimalFormat(
																"#.##");

														liability_value = Long
																.valueOf(df
																		.format(liability_value));
														profit_value = Long
																.valueOf(df
																		.format(profit_value));

														txt_liability
																.setText(""
																		+ liability_value);
														txt_profit
																.setText(""
																		+ profit_value);

													} else {
														if (dialog.isShowing()) {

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

													// Unparseable text resets both figures to 0.
													long stakes_value = 0;
													double odds_value = Double
															.parseDouble("2.0");
													long liability_value;
													long profit_value;

													liability_value = (long) (stakes_value * (odds_value - 1));

													profit_value = stakes_value;

													txt_liability
															.setText(""
																	+ liability_value);
													txt_profit
															.setText(""
																	+ profit_value);
												}
											} else {
												btn_placebet.setEnabled(false);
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

							btn_placebet
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											progressBar_dialog
													.setVisibility(View.VISIBLE);
											btn_placebet
													.setBackgroundResource(R.color.lightBlue);
											try {
												long stakes_valueTocheck = Long
														.parseLong(edt_stakes
																.getText()
																.toString());

												// Same rule as the yes side: only a nonzero multiple
												// of 100 is sent.
												if (stakes_valueTocheck % 100 == 0
														&& stakes_valueTocheck != 0) {
													if (Helper
															.isNetworkConnected(context)) {

														final String stakesString = edt_stakes
																.getText()
																.toString();
														final String profitString = txt_profit
																.getText()
																.toString();

														class athunticate_placebet_AsyncTask
																extends
																AsyncTask<String, Void, Boolean> {

															JSONObject jsonplacebet;
															boolean stakes = false;
															String status = "";
															String message = "";
															String success = "";
															String userupdatescoins;

															@Override
															protected Boolean doInBackground(
																	String... arg0) {

																if (stakesString
																		.equals("")) {
																	stakes = true;
																} else {
																	try {
																		Log.e("msg",
																				"http://bets.example/api/v2/pro_event_session_bet_slips");

																		// Same body as the yes side except runs comes from
																		// no_run and actions is "no".
																		JSONObject parent = new JSONObject();
																		parent.put(
																				"coins_debited",
																				Long.parseLong(stakesString));
																		parent.put(
																				"match_id",
																				MatchMarketWinnerProListItem.map.get("match_id"));
																		parent.put(
																				"session_id",
																				MatchMarketWinnerProListItem.map.get("session_id"));
																		parent.put(
																				"session_run_id",
																				MatchMarketWinnerProListItem.map.get("session_run_id"));
																		parent.put(
																				"runs",
																				MatchMarketWinnerProListItem.map.get("no_run"));
																		parent.put(
																				"actions",
																				"no");

																		Log.e("msg",
																				"" + parent
																						.toString());

																		JSONparser jParser = new JSONparser(
																				context,
																				"zalmetor_placebet");

																		String url = "https://bets.example/api/v2/pro_event_session_bet_slips?auth_token="
																				+ auth_token;

																		String result = jParser
																				.setJSONtourl(
																						parent,
																						url);

																		Log.e("Response>",
																				"" + result);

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
																				if (betslipjson != null) {

																					// Stores the same slip fields in the shared map as
																					// the yes side, for the share dialogs.
																					MatchMarketWinnerProListItem.map.put("actions",
																							betslipjson
																									.getString("action"));
																					MatchMarketWinnerProListItem.map.put("stake",
																							betslipjson
																									.getString("coins_debited"));
																					MatchMarketWinnerProListItem.map.put("liability",
																							betslipjson
																									.getString("coins_debited"));
																					MatchMarketWinnerProListItem.map.put("odds",
																							"2.0");
																					MatchMarketWinnerProListItem.map.put("potential_profit",
																							profitString);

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
																								"message");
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
																} else if (jsonplacebet != null) {

																	// As on the yes side, the bet counts as placed only
																	// when status and success are both empty strings.
																	if (status
																			.equals("")
																			&& success
																					.equals("")) {
																		placebet = true;

																		// The balance update and the "Action_betplace"
																		// broadcast happen only when a coin balance key
																		// already exists.
																		if (ZalmeTorApplication.mPrefs
																				.contains("pro_event_subscription_coins")) {
																			ZalmeTorApplication.appEditor
																					.putString(
																							"pro_event_subscription_coins",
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
																			// Opens the share choice with the shared map; the
																			// activity must be a FragmentActivity for the cast
																			// to succeed.
																			DialogFragment shareDialog = new NoticeDialogFragment(
																					MatchMarketWinnerProListItem.map);
																			shareDialog
																					.show(((FragmentActivity) context)
																							.getSupportFragmentManager(),
																							"SharingDialogFragment");
																			fragment.onRefresh();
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
														btn_placebet.setEnabled(false); // one bet a tap: the dialog closes when it is answered
														new athunticate_placebet_AsyncTask()
																.execute();
													} else {
														// Offline: hides the progress bar, restores the
														// button colour and calls the no-connection helper.
														progressBar_dialog
																.setVisibility(View.INVISIBLE);

														btn_placebet
																.setBackgroundResource(R.color.White);
														Helper.noConnection(context);
													}
												} else {
													if (dialog.isShowing()) {
														progressBar_dialog
																.setVisibility(View.INVISIBLE);
														Toast toast = Toast
																.makeText(
																		context,
																		"Please Enter the Stake multiple of 100",
																		Toast.LENGTH_SHORT);
														toast.setGravity(
																Gravity.TOP, 0,
																0);
														toast.show();
													}
												}
											} catch (NumberFormatException nfe) {
												nfe.printStackTrace();
												progressBar_dialog
														.setVisibility(View.INVISIBLE);
												Toast toast = Toast.makeText(
														context,
														"Please Enter the Stake",
														Toast.LENGTH_SHORT);
												toast.setGravity(Gravity.TOP,
														0, 0);
												toast.show();
											}
										}
									});

							btn_dialog_cancel
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											// Closes the dialog without sending anything.
											dialog.dismiss();
										}
									});

						} else {

							if (btnno_session.getText().equals("")
									|| !MatchMarketWinnerProListItem.map.get("can_no").equals("false")) {

							}
						}
					} else {

						Intent loginintent = new Intent(context,
								LoginActivity.class);
						context.startActivity(loginintent);

					}
				} else {

					Intent loginintent = new Intent(context,
							LoginActivity.class);
					context.startActivity(loginintent);

				}
			}
		});

		return convertView;
	}

	/**
	 * Offers sharing of a placed bet on Facebook or Twitter. The map travels in the fragment
	 * arguments, so a dialog rebuilt by the framework reads the same data again in onCreateDialog.
	 */
	public static class NoticeDialogFragment extends DialogFragment {

		/**
		 * Filled from the arguments in onCreateDialog and passed to the Facebook share; the
		 * Twitter path reads the outer static map instead.
		 */
		HashMap<String, String> map;
		private Context context;

		/** For the framework, which makes the dialog again after a rotation or a restored process. */
		public NoticeDialogFragment() {
		}

		/**
		 * HashMap is Serializable, so the map can be placed in the arguments Bundle and survive
		 * recreation.
		 */
		public NoticeDialogFragment(HashMap<String, String> map) {
			Bundle args = new Bundle();
			args.putSerializable("map", map);
			setArguments(args);
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			map = (HashMap<String, String>) getArguments().getSerializable("map");
			context = getActivity();

			// The builder uses a themed wrapper around the host activity, while the layout itself
			// is inflated from the outer class's static mContext.
			AlertDialog.Builder builder = new AlertDialog.Builder(
					new ContextThemeWrapper(getActivity(), R.style.popup_theme));

			LayoutInflater inflater = LayoutInflater.from(mContext);
			View dialogView;
			dialogView = inflater.inflate(R.layout.custom_dialog_layout, null, false);
			builder.setView(dialogView);
			// The positive button only dismisses; sharing happens through the two views inside the
			// layout.
			builder.setPositiveButton("Cancel",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					});
			dialogView.findViewById(R.id.share_on_facebook).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Facebook sharing needs a connection; the dialog is dismissed first,
							// then the Open Graph share is built from this fragment's map.
							if (Helper.isNetworkConnected(context)) {
								dismiss();
								shareDataWithFB(map);
							} else {
								Helper.noConnection(context);
							}
						}
					});

			dialogView.findViewById(R.id.share_on_twitter).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							// Dismisses first; clickToShareOnTwitter checks the connection itself
							// and uses the outer static map and context.
							dismiss();

							clickToShareOnTwitter();

						}
					});

			return builder.create();
		}
	}

	/**
	 * Builds an Open Graph bet object and action from the map and opens the Facebook share dialog
	 * on the static context. If the share dialog cannot show Open Graph content, nothing happens.
	 * A null actions value makes the equals call below throw.
	 */
	private static void shareDataWithFB(HashMap<String, String> map) {

		String m_batteam_name = map.get("batteamname");
		String title = map.get("title");
		String market_type = map.get("betfair_market_type");
		String y_r = map.get("yes_run");
		String n_r = map.get("no_run");
		String overs = map.get("overs");
		String bet_action = map.get("actions");

		String liability = map.get("liability");
		String stake = map.get("stake");
		String profit = map.get("potential_profit");

		String photo = map.get("photo");

		if (ShareDialog.canShow(ShareOpenGraphContent.class)) {

			String tournament_title;

			// For "yes" with batteamname "A", yes_run "52" and overs "6" the title reads "A will
			// score greater than or equal to 52 in 6 overs"; any other action uses the "less than
			// no_run" wording.
			if (bet_action.equals("yes")) {
				tournament_title = m_batteam_name + " will score greater than or equal to " + y_r + " in " + overs + " overs";

			} else {
				tournament_title = m_batteam_name + " will score less than " + n_r + " in " + overs + " overs";
			}

			// og:description is put twice under the same key; the stake, liability and profit line
			// is put last.
			ShareOpenGraphObject object = new ShareOpenGraphObject.Builder()
					.putString("og:type", "zalmetor:bet")
					.putString("og:title", tournament_title)
					.putString("og:description", market_type)
					.putString(
							"og:description",
							" stake : " + stake + "\t liability : "
									+ liability + "\t profit : " + profit)
					.putString("og:image", photo).build();

			// The action wraps the object under the property "bet", which is also named as the
			// preview property below.
			ShareOpenGraphAction action = new ShareOpenGraphAction.Builder()
					.setActionType("zalmetor:place").putObject("bet", object)
					.build();

			ShareOpenGraphContent content = new ShareOpenGraphContent.Builder()
					.setPreviewPropertyName("bet").setAction(action).build();

			ShareDialog.show(context, content);
		}
	}

	/**
	 * Posts a text status for the last placed bet, read from the shared static map that the bet
	 * task filled. A missing or non-numeric potential_profit or stake makes parseDouble throw.
	 */
	public static void clickToShareOnTwitter() {

		if (Helper.isNetworkConnected(context)) {

			String odds = MatchMarketWinnerProListItem.map.get("odds");
			String tournament_title = MatchMarketWinnerProListItem.map.get("match_title");
			String m_batteam_name = MatchMarketWinnerProListItem.map.get("batteamname");
			String market_type = MatchMarketWinnerProListItem.map.get("betfair_market_type");
			String title = MatchMarketWinnerProListItem.map.get("title");
			String y_r = MatchMarketWinnerProListItem.map.get("yes_run");
			String n_r = MatchMarketWinnerProListItem.map.get("no_run");
			String overs = MatchMarketWinnerProListItem.map.get("overs");
			String bet_action = MatchMarketWinnerProListItem.map.get("actions");
			double potential_profit = Double.parseDouble(MatchMarketWinnerProListItem.map
					.get("potential_profit"));
			double stake = Double.parseDouble(MatchMarketWinnerProListItem.map.get("stake"));

			String msg;

			long currenttime = System.currentTimeMillis();

			Date date = new Date(currenttime);
			// Formats the current time in the device time zone, for example "09:05 PM ", with its
			// trailing space kept in the message.
			SimpleDateFormat outputFmt = new SimpleDateFormat("hh:mm a ");
			outputFmt.setTimeZone(TimeZone.getDefault());

			// Stake and profit are cast to int, so 300.0 prints as 300 and any fraction is
			// dropped.
			if (bet_action.equals("yes")) {
				msg = "#ZalmeTor " + outputFmt.format(date)
						+ ", I just placed a bet in" + tournament_title
						+ " in Lagai Khai ," + m_batteam_name
						+ " will score greater than or equal to " + y_r
						+ " in " + overs + " overs for " + (int) stake
						+ " stake. Potential profit " + (int) potential_profit;

			} else {
				msg = "#ZalmeTor " + outputFmt.format(date)
						+ ", I just placed a bet in" + tournament_title
						+ " in Lagai Khai ," + m_batteam_name
						+ " will score less than " + n_r + " in " + overs
						+ " overs for " + (int) stake
						+ " stake. Potential profit " + (int) potential_profit;
			}

			// Sent through the TwitterSharing instance built by the most recently constructed row.
			mTwitter.shareToTwitter(msg);

		} else {
			Helper.noConnection(context);
		}

	}

	/**
	 * Passes the map straight to performPublish.
	 */
	private void onClickPostStatusUpdate(HashMap<String, String> map) {
		performPublish(map);
	}

	private void postStatusUpdate(HashMap<String, String> map) {

	}

	/**
	 * Opens a Facebook feed dialog for the bet when a current access token exists; with no token
	 * it does nothing. Any exception while building or showing the dialog is caught and printed.
	 */
	private void publishStoryUsinAPI(HashMap<String, String> map) {

		try {

			String odds = map.get("odds");
			String tournament_title = map.get("match_title");
			String m_batteam_name = map.get("batteamname");
			String market_type = map.get("betfair_market_type");
			String marketTitle = map.get("title");
			String y_r = map.get("yes_run");
			String n_r = map.get("no_run");
			String overs = map.get("overs");
			String bet_action = map.get("actions");

			String liability = map.get("liability");
			String stake = map.get("stake");
			String profit = map.get("potential_profit");

			String imageURL = map.get("photo");

			AccessToken accessToken = AccessToken.getCurrentAccessToken();

			if (accessToken != null) {

				final String title;

				title = "I just placed a bet in " + tournament_title
						+ " with Lagai Khai";

				Bundle postParams = new Bundle();

				// For "yes" the name reads "A will score greater than or equal to 52 in 6 overs";
				// any other action uses the no_run "less than" wording.
				if (bet_action.equals("yes")) {
					postParams
							.putString("name", m_batteam_name
									+ " will score greater than or equal to "
									+ y_r + " in " + overs + " overs");

				} else {
					postParams
							.putString("name", m_batteam_name
									+ " will score less than " + n_r + " in "
									+ overs + " overs");
				}

				postParams.putString("caption", "Stake: " + stake + " | "
						+ "Liability: " + liability + " | " + "Profit: "
						+ profit);

				postParams.putString("description", title);

				// The match link is put after the tournament link under the same key, so when both
				// ids exist the match link is the one kept.
				if (map.get("tournament_id") != null) {
					postParams.putString("link",
							"http://bets.example/tournaments/"
									+ map.get("tournament_id"));
				}

				if (map.get("match_id") != null) {
					postParams.putString("link",
							"http://bets.example/matches/"
									+ map.get("match_id"));

				}

				postParams.putString("picture", imageURL);

				// The dialog is created for the current token's user id with the parameters built
				// above.
				WebDialog feedDialog = (new WebDialog.Builder(
						context,
						AccessToken.getCurrentAccessToken().getUserId(),
						postParams))
						.setOnCompleteListener(new WebDialog.OnCompleteListener() {

							@Override
							public void onComplete(Bundle values,
									FacebookException error) {

								// With no error, a returned post_id means the post went through; a
								// missing post_id or a cancel exception is reported as cancelled,
								// and any other error as a failed post.
								if (error == null) {
									final String postId = values
											.getString("post_id");
									if (postId != null) {
										Toast.makeText(context,
												"Bet has been shared on Facebook.",
												Toast.LENGTH_SHORT).show();

									} else {
										Toast.makeText(
												context.getApplicationContext(),
												"Publish cancelled",
												Toast.LENGTH_SHORT).show();
									}
								} else if (error instanceof FacebookOperationCanceledException) {

									Toast.makeText(
											context.getApplicationContext(),
											"Publish cancelled",
											Toast.LENGTH_SHORT).show();
								} else {

									Toast.makeText(
											context.getApplicationContext(),
											"Error posting story",
											Toast.LENGTH_SHORT).show();
								}
							}
						}).build();
				feedDialog.show();

			}

		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Picks a path from the current access token: with no token object, or with a non-null token
	 * string, it goes to getFBLoginThenShare; with a null token string it calls postStatusUpdate
	 * whether or not publish permission is held.
	 */
	private void performPublish(HashMap<String, String> map) {

		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		if (accessToken != null) {
			if (accessToken.getToken() == null) {
				if (hasPublishPermission()) {
					postStatusUpdate(map);

				} else {
					postStatusUpdate(map);
				}
			} else {
				getFBLoginThenShare(map);

			}

		} else {
			getFBLoginThenShare(map);

		}

	}

	/**
	 * True only when a current token exists and its permissions include "publish_actions".
	 */
	private boolean hasPublishPermission() {
		AccessToken accessToken = AccessToken.getCurrentAccessToken();

		return accessToken != null
				&& accessToken.getPermissions().contains("publish_actions");
	}

	/**
	 * Publishes only when a current token object exists and its token string is null; in every
	 * other case it does nothing.
	 */
	private void getFBLoginThenShare(HashMap<String, String> map) {

		if (AccessToken.getCurrentAccessToken() != null
				&& AccessToken.getCurrentAccessToken().getToken() == null
				&& AccessToken.getCurrentAccessToken() != null) {
			publishStoryUsinAPI(map);
		}
	}

	/**
	 * Returns false, so the list treats the row as not selectable; the yes and no buttons still
	 * get their own clicks.
	 */
	@Override
	public boolean isEnabled(int position) {

		return false;
	}
}
