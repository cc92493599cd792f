/*
 * Binds one betting runner row in a list: the runner's name, its back and lay prices, and overlays
 * that grey out a closed market or a side that cannot be bet. Tapping a price opens a stake dialog
 * that recomputes liability and profit as the stake is typed. Placing the bet posts it on a
 * background task with the stored auth token; on success it saves the new coin balance, broadcasts
 * a refresh and offers a share dialog. The runner map of the last tapped row is kept in a static
 * field, and the Twitter share reads the bet details the reply put there. Tapping the name or the
 * chart icon opens a web chart for the runner, and a missing auth token opens the login screen
 * instead.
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
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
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

public class RunnerListview implements Item {

	/**
	 * Static, so every row shares the one Twitter sharer from the most recent constructor call;
	 * the static clickToShareOnTwitter reaches it through this field.
	 */
	private static TwitterSharing mTwitter;
	CallbackManager callbackManager;

	public boolean canPresentShareDialog;

	static String TAG = "RunnerListView";
	/**
	 * Set true on a successful bet and cleared right after the success toast; it gates the success
	 * toast and the share dialog.
	 */
	boolean placebet = false;
	/**
	 * Runner map of the row last tapped for a bet or a chart, static so the static share methods
	 * can read it. A bet reply adds actions, stake, liability, odds and potential_profit to it,
	 * and the Twitter message needs all of these.
	 */
	static HashMap<String, String> map;
	/**
	 * Static and overwritten by each constructor, so all dialogs, toasts, broadcasts and login
	 * intents use the Activity of the latest row. It is also cast to FragmentActivity to show the
	 * share fragment, so that Activity must be one.
	 */
	static Activity context;
	boolean placebetDismiss = false;
	boolean showcaseview = true;
	/**
	 * String fields of one runner, read by key: betfair_runner_name, back, lay, can_back, can_lay
	 * and market_status, plus runner_id, runner_status and betfair_selection_id when a bet is
	 * placed. can_back and can_lay are compared with the exact text "false".
	 */
	HashMap<String, String> runnermap;
	/**
	 * Stores this row's data. The activity and the Twitter sharer go into static fields, so
	 * building a new row changes them for every row.
	 */
	public RunnerListview(HashMap<String, String> runnermap, Activity context,
			TwitterSharing Twitter, CallbackManager callback) {

		this.runnermap = runnermap;
		this.context = context;
		this.mTwitter = Twitter;
		this.callbackManager = callback;

	}

	@Override
	public int getViewType() {
		// The ordinal of the RUNNRS_LIST constant is this row's view type, so reordering that enum
		// changes the number reported.
		return Helper.RowType.RUNNRS_LIST.ordinal();
	}

	@Override
	public View getView(LayoutInflater inflater, View convertView) {
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.home_match_runners_layout,
					null);

			holder.chart_image = (ImageView) convertView
					.findViewById(R.id.img_chart_runner);
			holder.txtbetfair_runner_name = (TextView) convertView
					.findViewById(R.id.txtbetfair_runner_name);
			holder.back = (Button) convertView.findViewById(R.id.btn_back);
			holder.lay = (Button) convertView.findViewById(R.id.btn_lay);
			holder.relativelayout_main = (RelativeLayout) convertView
					.findViewById(R.id.rel_layout_runner_score);
			holder.relativelayout_main_btn_back = (FrameLayout) convertView
					.findViewById(R.id.rel_btn_back);
			holder.relativelayout_main_btn_lay = (FrameLayout) convertView
					.findViewById(R.id.rel_btn_lay);
			holder.view_main_semi_transparent=convertView
					.findViewById(R.id.view_layout_runner_score_semitranseparent);
			holder.view__back_semi_transparent = convertView
					.findViewById(R.id.view_layout_runner_btn_back__score_semitranseparent);
			holder.view__lay_semi_transparent = convertView
					.findViewById(R.id.view_layout_runner_btn_lay__score_semitranseparent);
			// The holder is stored as the view's tag so that a recycled view skips these
			// findViewById lookups.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String Betfair_runner_name;
		String B_back;
		String B_lay;
		String Can_back;
		String Can_lay;
		String market_status;
		Betfair_runner_name = runnermap.get("betfair_runner_name");
		B_back = runnermap.get("back");
		B_lay = runnermap.get("lay");
		Can_back = runnermap.get("can_back");
		Can_lay = runnermap.get("can_lay");
		market_status = runnermap.get("market_status");

		// All overlays are reset first because a recycled view may still show the overlays of the
		// runner it held before.
		holder.view_main_semi_transparent.setVisibility(View.GONE);
		holder.view__back_semi_transparent.setVisibility(View.GONE);
		holder.view__lay_semi_transparent.setVisibility(View.GONE);

		// Any market status other than "open", in any letter case, covers the whole row.
		if (!market_status.equalsIgnoreCase("open")) {
			holder.view_main_semi_transparent.setVisibility(View.VISIBLE);
		}
		// Per-side checks run only for an open market. When both sides are closed, one overlay
		// covers the whole row instead of two button overlays. Example: can_back "false" with
		// can_lay "true" shows only the back overlay.
		if (holder.view_main_semi_transparent.getVisibility() != View.VISIBLE) {

			if (Can_back.equals("false") && Can_lay.equals("false")) {
				holder.view_main_semi_transparent.setVisibility(View.VISIBLE);
			} else {
				if (Can_back.equals("false")) {
					holder.view__back_semi_transparent
							.setVisibility(View.VISIBLE);
				}
				if (Can_lay.equals("false")) {
					holder.view__lay_semi_transparent
							.setVisibility(View.VISIBLE);
				}
			}
		}
		holder.txtbetfair_runner_name.setText(Betfair_runner_name);
		holder.back.setText(B_back);
		// Each clickable view carries the runner map as its tag; the listeners read the map back
		// from the tapped view and store it in the static map field.
		holder.back.setTag(runnermap);
		holder.lay.setText(B_lay);
		holder.lay.setTag(runnermap);
		holder.txtbetfair_runner_name.setTag(runnermap);
		holder.chart_image.setTag(runnermap);
		// Chart taps are refused without a network; id 0 tells showChartDialog that the map is
		// tagged on the chart image.
		holder.chart_image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Helper.isNetworkConnected(context)) {
					showChartDialog(v, 0);
				} else {
					Helper.noConnection(context);
				}
			}
		});
		// id 1 makes showChartDialog read the map from the name text's tag.
		holder.txtbetfair_runner_name
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (Helper.isNetworkConnected(context)) {

							showChartDialog(v, 1);
						} else {
							Helper.noConnection(context);
						}

					}
				});
		// Back bet flow. With no preferences or no auth_token, the login screen opens. An empty
		// price or can_back "false" does nothing. Otherwise a dialog in the back colour shows the
		// coins, odds and runner and takes a stake.
		holder.back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (ZalmeTorApplication.mPrefs != null) {
					if (ZalmeTorApplication.mPrefs.contains("auth_token")) {
						// The clicked view is the back button itself, so findViewById on it
						// returns that same button.
						Button btnback_runner = (Button) v
								.findViewById(R.id.btn_back);
						final LinearLayout linearLayout;
						map = (HashMap<String, String>) btnback_runner.getTag();
						// An empty price, or a side closed to backing, makes the tap do nothing,
						// in line with the overlay drawn over the button.
						if (btnback_runner.getText().equals("")
								|| map.get("can_back").equals("false")) {

						} else {
							final String auth_token = ZalmeTorApplication.mPrefs
									.getString("auth_token", "");

							// Custom Dialog Box
							final MyDialog dialog = new MyDialog(context);
							LayoutInflater factory = LayoutInflater
									.from(context);
							final View view_main = factory.inflate(
									R.layout.home_custom_betfair_back_lay_layout,
									null);
							linearLayout = (LinearLayout) view_main
									.findViewById(R.id.custom_dialog_main_content);
							linearLayout.setBackgroundColor(context
									.getResources().getColor(R.color.back_color));
							final TextView txt_bay = (TextView) view_main
									.findViewById(R.id.txt_change_bettting_possiblity_title);
							final TextView txt_availablecoins = (TextView) view_main
									.findViewById(R.id.txt_back_lay_Dialog_availablecoins);
							final TextView txt_odds = (TextView) view_main
									.findViewById(R.id.txt_back_lay_Dialog_odds);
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
							// Shows the stored coin balance, or an empty text when no coins value
							// was saved.
							if (ZalmeTorApplication.mPrefs
									.contains("auth_token")) {
								txt_availablecoins
										.setText(ZalmeTorApplication.mPrefs
												.getString("coins", ""));
							}
							txt_bay.setText("Back/Lagai (Bet for)");
							// The odds text is the back price; the stake watcher and the place-bet
							// check parse this text, so it must hold a plain number.
							txt_odds.setText(map.get("back"));
							txt_betagainst.setText(map
									.get("betfair_runner_name"));
							dialog.setView(view_main);

							View view = factory.inflate(
									R.layout.home_custom_dialog_betfair_header_layout,
									null);
							RelativeLayout relativeLayout_title = (RelativeLayout) view
									.findViewById(R.id.custom_dialog_title_content);
							Button btn_dialog_cancel = (Button) view
									.findViewById(R.id.btn_back_lay_Dialog_cancel);
							final ProgressBar progressBar_dialog = (ProgressBar) view
									.findViewById(R.id.progressBar_back_lay_Dialog);

							relativeLayout_title.setBackgroundColor(context
									.getResources().getColor(R.color.back_color));
							dialog.setCustomTitle(view);
							dialog.show();

							// Recomputes on every change. Fewer than three characters disables the
							// place-bet button, since 100, the smallest accepted stake, has three
							// digits. A stake that is not a multiple of 100 leaves the figures as
							// they were and shows a toast while the dialog is open.
							edt_stakes
									.addTextChangedListener(new TextWatcher() {

										@Override
										public void onTextChanged(
												CharSequence s, int start,
												int before, int count) {

											btn_placebet
													.setBackgroundResource(R.color.White);
											if (s.length() >= 3) {
												btn_placebet.setEnabled(true);
												try {
													long stakes_value = Long
															.parseLong(edt_stakes
																	.getText()
																	.toString());
													// Only multiples of 100 are priced: 250 % 100 = 50
													// brings the toast, while 300 % 100 = 0 computes the
													// figures.
													long textvalue = stakes_value % 100;
													if (textvalue == 0) {
														double odds_value = Double
																.parseDouble(txt_odds
																		.getText()
																		.toString());
														// Back bet: the liability equals the stake, and the
														// profit is stake × (odds − 1) cut to a whole
														// number. Example: stake 500 at odds 2.5 gives
														// liability 500 and profit (long)(500 × 1.5) = 750.
														long liability_value = (stakes_value);
														long profit_value = (long) (stakes_value * (odds_value - 1.0));

														DecimalFormat df = new DecimalFormat(
																"#.##");
														liability_value = Long
																.valueOf(df
																		.format(liability_value));
														profit_value = Long
																.valueOf(df
																		.format(profit_value));
														txt_liability.setText(""
																+ liability_value);
														txt_profit.setText(""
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

												} catch (NumberFormatException e) {
													// Text that does not parse as a long, for example
													// more digits than a long can hold, is priced as a
													// zero stake, so both figures show 0.
													Log.e(TAG,
															"Exception>>>"
																	+ e.toString());
													long stakes_value = 0;
													double odds_value = Double
															.parseDouble(txt_odds
																	.getText()
																	.toString());
													long liability_value = (stakes_value);
													long profit_value = (long) (stakes_value * (odds_value - 1.0));
													txt_liability.setText(""
															+ liability_value);
													txt_profit.setText(""
															+ profit_value);

												}
											} else {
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
							// Checks the stake again on tap, because the watcher only enables the
							// button at three characters and does not block a wrong multiple. A
							// zero stake such as "000" passes the watcher's multiple test but is
							// refused here. The progress bar appears at once and is hidden on each
							// path that does not start the request.
							btn_placebet.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {

									progressBar_dialog.setVisibility(View.VISIBLE);
									btn_placebet
											.setBackgroundResource(R.color.lightBlue);
									try {
										long stakes_valueTocheck = Long
												.parseLong(edt_stakes.getText()
														.toString());
										long textvalue = stakes_valueTocheck % 100;
										if (textvalue == 0
												&& stakes_valueTocheck != 0) {
											if (Helper
													.isNetworkConnected(context)) {

												btn_placebet.setEnabled(false); // one bet a tap: the dialog closes when it is answered
												// Runs the request off the main thread:
												// doInBackground fills the fields below, and
												// onPostExecute reads them back on the main thread
												// to update the dialog.
												new AsyncTask<String, Void, Boolean>() {
													JSONObject jsonplacebet;
													boolean stakes = false;
													// status, success and message start empty, so the
													// checks in onPostExecute still compare strings when
													// the request fails before the reply is read;
													// userupdatescoins takes the balance from the reply.
													String status = "", message = "", success = "", userupdatescoins;

													@Override
													protected Boolean doInBackground(
															String... arg0) {
														if (edt_stakes.getText()
																.toString()
																.equals("")) {
															stakes = true;
														} else {

															try {
																Log.e("msg",
																		"http://sportsbet.example/api/v1/bet_slips");
																// Request body: the stake as a number, a runner
																// object built from the shared map, and the action
																// "back".
																JSONObject parent = new JSONObject();
																parent.put(
																		"stake",
																		Long.parseLong(edt_stakes
																				.getText()
																				.toString()));

																JSONObject jsonObject = new JSONObject();
																jsonObject
																		.put("can_back",
																				Boolean.parseBoolean(map
																						.get("can_back")));

																jsonObject
																		.put("id",
																				Integer.parseInt(map
																						.get("runner_id")));

																// An empty lay price is sent as the empty string;
																// any other price is parsed and sent as a number.
																// The back price below is handled the same way.
																if (map.get(
																		"lay")
																		.equals("")) {
																	jsonObject
																			.put("lay",
																					map.get("lay"));
																} else {
																	jsonObject
																			.put("lay",
																					Double.parseDouble(map
																							.get("lay")));
																}

																jsonObject
																		.put("betfair_runner_name",
																				map.get("betfair_runner_name"));
																jsonObject
																		.put("status",
																				map.get("market_status"));
																jsonObject
																		.put("status",
																				map.get("runner_status"));

																if (map.get(
																		"back")
																		.equals("")) {
																	jsonObject
																			.put("back",
																					map.get("back"));
																} else {
																	jsonObject
																			.put("back",
																					Double.parseDouble(map
																							.get("back")));
																}
																jsonObject
																		.put("betfair_selection_id",
																				map.get("betfair_selection_id"));

																jsonObject
																		.put("can_lay",
																				Boolean.parseBoolean(map
																						.get("can_lay")));

																parent.put(
																		"runner",
																		jsonObject);
																parent.put(
																		"actions",
																		"back");
																Log.e("msg", ""
																		+ parent.toString());

																// The auth token goes in the query string;
																// setJSONtourl sends the body to that address and
																// returns the reply text, which is then parsed as
																// JSON.
																JSONparser jParser = new JSONparser(
																		context,
																		"zalmetor_placebet");
																String result = jParser
																		.setJSONtourl(
																				parent,
																				"https://sportsbet.example/api/v1/bet_slips?auth_token="
																						+ auth_token);
																Log.e("Response>",
																		"" + result);
																// If the reply is not valid JSON, the JSONException
																// skips this assignment, jsonplacebet stays null and
																// onPostExecute shows the generic error.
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

																		// The bet slip values are copied into the shared map
																		// so that the share dialog and the Twitter message
																		// describe the placed bet; potential_profit comes
																		// from the dialog's profit text, not from the reply.
																		map.put("actions",
																				betslipjson.getString("actions"));
																		map.put("stake",
																				betslipjson.getString("stake"));
																		map.put("liability",
																				betslipjson.getString("liability"));
																		map.put("odds",
																				betslipjson.getString("odds"));

																		map.put("potential_profit",
																				txt_profit.getText()
																						.toString());
																	}

																	// onPostExecute counts a reply as a placed bet when
																	// status and success both read as empty strings;
																	// otherwise it shows message.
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

														// Outcomes: an empty stake gives a toast and leaves
														// the dialog open; a parsed reply either counts as
														// placed or shows its message; no parsed reply gives
														// a generic error. The dialog is dismissed in the
														// last two cases.
														if (stakes) {
															Toast toast = Toast
																	.makeText(
																			context,
																			"Please Enter the Stake",
																			Toast.LENGTH_SHORT);
															toast.setGravity(
																	Gravity.TOP,
																	0, 0);
															toast.show();
														} else if (jsonplacebet != null) {
															if (status
																	.equals("")
																	&& success
																			.equals("")) {

																placebet = true;

																// The balance is saved, and the refresh broadcast
																// sent, only when a coins value was already stored.
																// Receivers registered for Action_betplace learn
																// from it that a bet was placed.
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
																// After dismiss the dialog is no longer showing, and
																// placebet was just set, so this branch runs: it
																// shows the success toast, clears the flag and opens
																// the share choice with the updated map.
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
																			0, 0);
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
																// A reply that has a status or success value shows
																// the server's message text.
																dialog.dismiss();
																Toast toast = Toast
																		.makeText(
																				context,
																				""
																						+ message,
																				Toast.LENGTH_SHORT);
																toast.setGravity(
																		Gravity.CENTER,
																		0, 0);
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
																	0, 0);
															toast.show();
															dialog.dismiss();
														}
													}

												}.execute();
											} else {
												// Without a network the button colour and the
												// progress bar are restored, and the dialog stays
												// open for another try.
												btn_placebet
														.setBackgroundResource(R.color.White);
												progressBar_dialog
														.setVisibility(View.INVISIBLE);
												Helper.noConnection(context);
											}

										} else {
											// A rejected stake, whether not a multiple of 100 or
											// zero, keeps the dialog open and asks for a multiple
											// of 100.
											if (dialog.isShowing()) {
												progressBar_dialog
														.setVisibility(View.INVISIBLE);
												Toast toast = Toast
														.makeText(
																context,
																"Please Enter the Stake multiple of 100",
																Toast.LENGTH_SHORT);
												toast.setGravity(Gravity.TOP,
														0, 0);
												toast.show();
											}
										}
									} catch (NumberFormatException e) {
										// Empty or unparseable stake text ends here, before any
										// request is made.
										e.printStackTrace();
										progressBar_dialog
												.setVisibility(View.INVISIBLE);
										Toast toast = Toast
												.makeText(
														context,
														"Please Enter the Stake",
														Toast.LENGTH_SHORT);
										toast.setGravity(Gravity.TOP, 0, 0);
										toast.show();
									}

								}
							});
							// Closing the dialog drops the stake; no request is sent.
							btn_dialog_cancel
									.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											dialog.dismiss();
										}
									});
						}
					} else {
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

		// Same flow as the back button, for the lay side: it checks can_lay, uses the lay colour
		// and price, and sends the action "lay". The figures swap, so the liability is stake ×
		// (odds − 1) and the profit is the stake.
		holder.lay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (ZalmeTorApplication.mPrefs != null) {
					if (ZalmeTorApplication.mPrefs.contains("auth_token")) {
						Button btnlay_runner = (Button) v
								.findViewById(R.id.btn_lay);
						final LinearLayout linearLayout;
						map = (HashMap<String, String>) btnlay_runner.getTag();
						if (btnlay_runner.getText().equals("")
								|| map.get("can_lay").equals("false")) {

						} else {
							final String auth_token = ZalmeTorApplication.mPrefs
									.getString("auth_token", "");

							// Custom Dialog Box
							final MyDialog dialog = new MyDialog(context);
							dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
							LayoutInflater factory = LayoutInflater
									.from(context);
							final View view_main = factory.inflate(
									R.layout.home_custom_betfair_back_lay_layout,
									null);
							linearLayout = (LinearLayout) view_main
									.findViewById(R.id.custom_dialog_main_content);
							linearLayout.setBackgroundColor(context
									.getResources().getColor(R.color.lay_color));
							final TextView txt_lay = (TextView) view_main
									.findViewById(R.id.txt_change_bettting_possiblity_title);
							final TextView txt_availablecoins = (TextView) view_main
									.findViewById(R.id.txt_back_lay_Dialog_availablecoins);
							final TextView txt_odds = (TextView) view_main
									.findViewById(R.id.txt_back_lay_Dialog_odds);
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
												.getString("coins", ""));
							}
							txt_lay.setText("Lay/Khai (Bet against)");
							// The lay price is the odds that both the watcher and the request body
							// use.
							txt_odds.setText(map.get("lay"));
							txt_betagainst.setText(map
									.get("betfair_runner_name"));
							dialog.setView(view_main);

							View view = factory.inflate(
									R.layout.home_custom_dialog_betfair_header_layout,
									null);
							RelativeLayout relativeLayout_title = (RelativeLayout) view
									.findViewById(R.id.custom_dialog_title_content);
							Button btn_dialog_cancel = (Button) view
									.findViewById(R.id.btn_back_lay_Dialog_cancel);
							final ProgressBar progressBar_dialog = (ProgressBar) view
									.findViewById(R.id.progressBar_back_lay_Dialog);

							relativeLayout_title.setBackgroundColor(context
									.getResources().getColor(R.color.lay_color));
							dialog.setCustomTitle(view);
							dialog.show();
							edt_stakes
									.addTextChangedListener(new TextWatcher() {

										@Override
										public void onTextChanged(
												CharSequence s, int start,
												int before, int count) {

											btn_placebet
													.setBackgroundResource(R.color.White);
											if (s.length() >= 3) {
												btn_placebet.setEnabled(true);
												try {
													long stakes_value = Long
															.parseLong(edt_stakes
																	.getText()
																	.toString());
													long textvalue = stakes_value % 100;
													if (textvalue == 0) {
														double odds_value = Double
																.parseDouble(txt_odds
																		.getText()
																		.toString());
														// Lay bet example: stake 500 at odds 2.5 gives
														// liability (long)(500 × 1.5) = 750 and profit 500,
														// the reverse of the back dialog.
														long liability_value = (long) (stakes_value * (odds_value - 1.0));
														long profit_value = (stakes_value);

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

												} catch (NumberFormatException e) {
													// An unparseable stake shows 0 for both figures, as
													// in the back dialog.
													long stakes_value = 0;
													double odds_value = Double
															.parseDouble(txt_odds
																	.getText()
																	.toString());
													long liability_value = (long) (stakes_value * (odds_value - 1.0));
													long profit_value = (stakes_value);

													txt_liability.setText(""
															+ liability_value);

													txt_profit.setText(""
															+ profit_value);
												}
											} else {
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
							btn_placebet.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {

									progressBar_dialog.setVisibility(View.VISIBLE);
									btn_placebet
											.setBackgroundResource(R.color.lightBlue);

									try {
										// The stake must be a non-zero multiple of 100, the same
										// rule as in the back dialog.
										long stakes_valueTocheck = Long
												.parseLong(edt_stakes.getText()
														.toString());
										long textvalue = stakes_valueTocheck % 100;
										if (textvalue == 0
												&& stakes_valueTocheck != 0) {
											if (Helper
													.isNetworkConnected(context)) {
												btn_placebet.setEnabled(false); // one bet a tap: the dialog closes when it is answered
												new AsyncTask<String, Void, Boolean>() {
													JSONObject jsonplacebet;
													boolean stakes = false;
													String status = "", message = "", success = "", userupdatescoins;

													@Override
													protected Boolean doInBackground(
															String... arg0) {
														if (edt_stakes.getText()
																.toString()
																.equals("")) {
															stakes = true;
														} else {

															try {
																Log.e("msg",
																		"http://sportsbet.example/api/v1/bet_slips");
																JSONObject parent = new JSONObject();
																parent.put(
																		"stake",
																		Long.parseLong(edt_stakes
																				.getText()
																				.toString()));

																JSONObject jsonObject = new JSONObject();
																jsonObject
																		.put("can_back",
																				Boolean.parseBoolean(map
																						.get("can_back")));

																jsonObject
																		.put("id",
																				Integer.parseInt(map
																						.get("runner_id")));
																if (map.get(
																		"lay")
																		.equals("")) {
																	jsonObject
																			.put("lay",
																					map.get("lay"));
																} else {
																	jsonObject
																			.put("lay",
																					Double.parseDouble(map
																							.get("lay")));
																}
																jsonObject
																		.put("betfair_runner_name",
																				map.get("betfair_runner_name"));
																jsonObject
																		.put("status",
																				map.get("market_status"));
																jsonObject
																		.put("status",
																				map.get("runner_status"));

																if (map.get(
																		"back")
																		.equals("")) {
																	jsonObject
																			.put("back",
																					map.get("back"));
																} else {
																	jsonObject
																			.put("back",
																					Double.parseDouble(map
																							.get("back")));
																}
																jsonObject
																		.put("betfair_selection_id",
																				map.get("betfair_selection_id"));

																jsonObject
																		.put("can_lay",
																				Boolean.parseBoolean(map
																						.get("can_lay")));
																parent.put(
																		"runner",
																		jsonObject);
																// The action is the only body field that differs
																// from the back request.
																parent.put(
																		"actions",
																		"lay");
																Log.e("msg", ""
																		+ parent.toString());
																JSONparser jParser = new JSONparser(
																		context,
																		"zalmetor_placebet");
																String result = jParser
																		.setJSONtourl(
																				parent,
																				"https://sportsbet.example/api/v1/bet_slips?auth_token="
																						+ auth_token);

																Log.e("Response>",
																		"" + result);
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

																		map.put("actions",
																				betslipjson.getString("actions"));
																		map.put("stake",
																				betslipjson.getString("stake"));
																		map.put("liability",
																				betslipjson.getString("liability"));
																		// potential_profit again comes from the dialog text,
																		// which for a lay bet is the stake itself.
																		map.put("potential_profit",
																				txt_profit.getText()
																						.toString());
																		map.put("odds",
																				betslipjson.getString("odds"));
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
																	0, 0);
															toast.show();
														} else if (jsonplacebet != null) {
															if (status
																	.equals("")
																	&& success
																			.equals("")) {

																// On success the flow matches the back dialog: save
																// the balance, broadcast, dismiss, toast, then offer
																// sharing.
																placebet = true;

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
																			0, 0);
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
																		0, 0);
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
																	0, 0);
															toast.show();
															dialog.dismiss();
														}
													}
												}.execute();
											} else {
												// Without a network the dialog stays open with its
												// progress bar hidden and its button colour
												// restored.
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
												toast.setGravity(Gravity.TOP,
														0, 0);
												toast.show();
											}
										}
									} catch (NumberFormatException e) {
										e.printStackTrace();
										progressBar_dialog
												.setVisibility(View.INVISIBLE);
										Toast toast = Toast
												.makeText(
														context,
														"Please Enter the Stake",
														Toast.LENGTH_SHORT);
										toast.setGravity(Gravity.TOP, 0, 0);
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
	 * The row itself is never selectable as a list item; only its buttons, name and chart icon
	 * react, through their own listeners.
	 */
	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	/**
	 * Views of one inflated row, found once and reused while the list recycles that view.
	 */
	class ViewHolder {
		ImageView chart_image;
		Button back, lay;
		TextView txtbetfair_runner_name;
		RelativeLayout relativelayout_main;
		FrameLayout relativelayout_main_btn_back;
		FrameLayout relativelayout_main_btn_lay;
		View view_main_semi_transparent;
		View view__back_semi_transparent;
		View view__lay_semi_transparent;

	}

	/**
	 * Gives access to AlertDialog's protected Context constructor, so the stake dialogs can be
	 * built directly and filled through setView and setCustomTitle.
	 */
	class MyDialog extends AlertDialog {
		public MyDialog(Context ctx) {
			super(ctx);
		}

	}

	/** Builds a tweet from the last placed bet and shares it. */
	public static void clickToShareOnTwitter() {
		String tournament_title, market_type, runner_name, odds, bet_action, msg;
		double stake, potential_profit;
		// Every value comes from the static map, which must hold the bet slip fields put there by
		// the last successful bet; a missing or non-numeric stake or potential_profit makes the
		// parse throw.
		if (Helper.isNetworkConnected(context)) {

			odds = map.get("odds");
			tournament_title = map.get("title");
			market_type = map.get("betfair_market_type");
			runner_name = map.get("betfair_runner_name");
			bet_action = map.get("actions");
			potential_profit = Double.parseDouble(map.get("potential_profit"));
			stake = Double.parseDouble(map.get("stake"));
			long currenttime = System.currentTimeMillis();
			Date date = new Date(currenttime);
			// The time of sharing, as a 12-hour clock with AM or PM in the device's zone, followed
			// by a space, for example "03:45 PM ".
			SimpleDateFormat outputFmt = new SimpleDateFormat("hh:mm a ");
			outputFmt.setTimeZone(TimeZone.getDefault());
			// Any action other than "back" is worded as a lay. Example: back, stake 500.0 and
			// profit 750.0 read "Backed <runner> in <market> Market at 2.5 for 500 stake.
			// Potential profit 750"; the int casts drop any fraction.
			if (bet_action.equals("back")) {

				msg = "#BetApp " + outputFmt.format(date) + ","
						+ tournament_title + ",Backed " + runner_name + " in "
						+ market_type + " Market at " + odds + " for "
						+ (int) stake + " stake. Potential profit "
						+ (int) potential_profit;
			} else {
				msg = "#BetApp " + outputFmt.format(date) + ","
						+ tournament_title + ",Layed " + runner_name + " in "
						+ market_type + " Market at " + odds + " for "
						+ (int) stake + " stake. Potential profit "
						+ (int) potential_profit;
			}
			// Hands the text to the shared Twitter sharer set by the latest constructor.
			mTwitter.shareToTwitter(msg);
		} else {
			Helper.noConnection(context);
		}

	}

	/**
	 * Offers Facebook or Twitter sharing after a bet. The map travels in the fragment arguments so
	 * that the framework can restore it when it recreates the fragment.
	 */
	public static class NoticeDialogFragment extends DialogFragment {
		HashMap<String, String> map;

		/** For the framework, which makes the dialog again after a rotation or a restored process. */
		public NoticeDialogFragment() {
		}

		/**
		 * HashMap is Serializable, so the map can go into the arguments Bundle directly.
		 */
		public NoticeDialogFragment(HashMap<String, String> map) {
			Bundle args = new Bundle();
			args.putSerializable("map", map);
			setArguments(args);
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Reads the map back from the arguments on every creation, including after recreation
			// through the empty constructor.
			map = (HashMap<String, String>) getArguments().getSerializable("map");

			// Use the Builder class for convenient dialog construction
			AlertDialog.Builder builder = new AlertDialog.Builder(
					new ContextThemeWrapper(getActivity(),
							R.style.popup_theme));
			LayoutInflater inflater = LayoutInflater.from(context);
			View dialogView = inflater.inflate(R.layout.custom_dialog_layout,
					null, false);
			builder.setView(dialogView);

			// The dialog's one button, labelled Cancel, only closes it.
			builder.setPositiveButton("Cancel",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {

							dialog.dismiss();
						}
					});

			// Facebook sharing needs a network; the dialog closes before the share dialog opens,
			// and the share uses the map from the arguments.
			dialogView.findViewById(R.id.share_on_facebook).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (Helper.isNetworkConnected(context)) {
								Log.e(TAG,
										"-------- **** FB ShareBtn Clicked **** --------");
								dismiss();
								shareDataWithFB(map);
							} else {
								Helper.noConnection(context);
							}

						}
					});

			// This button makes no network check of its own; clickToShareOnTwitter makes it and
			// reads the static map rather than this fragment's map.
			dialogView.findViewById(R.id.share_on_twitter)
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dismiss();
							clickToShareOnTwitter();
						}
					});

			// Create the AlertDialog object and return it
			return builder.create();
		}
	}

	/**
	 * Builds an Open Graph bet object, wraps it in a place action under the bet property, and
	 * shows the Facebook share dialog over the static context with place as the preview property.
	 */
	private static void shareDataWithFB(HashMap<String, String> map) {
		String tournament_title, market_type, runner_name, odds, bet_action, liability, stake;
		odds = map.get("odds");
		tournament_title = map.get("title");
		market_type = map.get("betfair_market_type");
		runner_name = map.get("betfair_runner_name");
		bet_action = map.get("actions");
		liability = map.get("liability");
		stake = map.get("stake");

		ShareOpenGraphObject object = new ShareOpenGraphObject.Builder()
				.putString("og:type", "zalmetor.bet")
				.putString("og:title", "A Game of Thrones")
				.putString(
						"og:description",
						"In the frozen wastes to the north of Winterfell, sinister and supernatural forces are mustering.")
				.build();

		ShareOpenGraphAction action = new ShareOpenGraphAction.Builder()
				.setActionType("zalmetor.place").putObject("bet", object)
				.build();

		ShareOpenGraphContent content = new ShareOpenGraphContent.Builder()
				.setPreviewPropertyName("place").setAction(action).build();

		ShareDialog.show(context, content);
	}

	/**
	 * Entry point to the Facebook publish path.
	 */
	private void onClickPostStatusUpdate(HashMap<String, String> map) {
		performPublish(map);
	}

	private void postStatusUpdate(HashMap<String, String> map) {
	}

	/**
	 * Turns the shared map into post fields: name, a caption with stake, liability and profit,
	 * description, link and picture. The fields are built only when a current access token exists,
	 * and any exception is logged.
	 */
	private void publishStoryUsinAPI(HashMap<String, String> map) {
		String runner_name, market_type, actions, tournament_title, odds, bet_action, stake;

		String profit;
		String imageURL;
		try {
			odds = map.get("odds");
			tournament_title = map.get("title");
			market_type = map.get("betfair_market_type");
			runner_name = map.get("betfair_runner_name");
			bet_action = map.get("actions");
			String liability = map.get("liability");
			stake = map.get("stake");
			profit = map.get("potential_profit");
			imageURL = map.get("photo");
			actions = "";
			// "back" gives " Backed " and "lay" gives " Layed "; any other action leaves the word
			// empty.
			if (bet_action.equals("back")) {
				actions = " Backed ";
			} else if (bet_action.equals("lay")) {
				actions = " Layed ";
			}

			AccessToken accessToken = AccessToken.getCurrentAccessToken();
			if (accessToken != null) {

				String title = "I just placed a bet in " + tournament_title
						+ " in Bet App";
				Bundle postParams = new Bundle();

				postParams.putString("name", actions + " " + runner_name
						+ " in " + market_type + " Market at " + odds
						+ " Odds");

				postParams.putString("caption", "Stake: " + stake
						+ " | Liability: " + liability + " | Profit: "
						+ profit);

				postParams.putString("description", title);
				// When both ids are present, the match link replaces the tournament link, because
				// the later put wins.
				if (map.get("tournament_id") != null) {
					postParams.putString("link",
							"http://sportsbet.example/tournaments/"
									+ map.get("tournament_id"));
				}
				if (map.get("match_id") != null) {
					postParams.putString("link",
							"http://sportsbet.example/matches/"
									+ map.get("match_id"));
				}
				postParams.putString("picture", imageURL);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Chooses a publish path from the current Facebook access token; with no token it goes
	 * straight to getFBLoginThenShare.
	 */
	private void performPublish(HashMap<String, String> map) {
		final AccessToken accessToken = AccessToken.getCurrentAccessToken();
		if (accessToken != null) {
			if (accessToken.equals("")) {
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

		else {
			getFBLoginThenShare(map);

		}
	}

	/**
	 * True only when a current token exists and its permissions include the permission named by
	 * PERMISSION.
	 */
	private boolean hasPublishPermission() {
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		return accessToken != null
				&& accessToken.getPermissions().contains(PERMISSION);
	}

	/**
	 * An expired current token goes to postStatusUpdate; a valid or absent token opens the share
	 * dialog.
	 */
	private void getFBLoginThenShare(HashMap<String, String> map) {
		AccessToken accessToken = null;
		Log.i(TAG, "--- Pressed getFbLoginTenShare ---");
		if (AccessToken.getCurrentAccessToken() != null
				&& AccessToken.getCurrentAccessToken().isExpired()) {
			postStatusUpdate(map);
			Log.i("Session trying to access", "Is not open " + accessToken);
		} else {
			shareDataWithFB(map);
		}
	}

	/**
	 * Permission name that hasPublishPermission looks for in the token's permissions.
	 */
	public static final String PERMISSION = "publish_actions";

	/**
	 * Reads the runner map from the tapped view's tag (id 0 for the chart image, 1 for the name)
	 * and stores it in the static map; any other id keeps the previous map. It then shows a dialog
	 * with a web chart for that runner_id, titled with the runner name, and a progress bar until
	 * the page finishes.
	 */
	void showChartDialog(View v, int id) {
		if (id == 0) {
			ImageView img_chart_runner = (ImageView) v
					.findViewById(R.id.img_chart_runner);
			map = (HashMap<String, String>) img_chart_runner.getTag();
		}
		if (id == 1) {
			TextView txtbetfair_runner_name = (TextView) v
					.findViewById(R.id.txtbetfair_runner_name);
			map = (HashMap<String, String>) txtbetfair_runner_name.getTag();
		}
		// Custom Dialog Box

		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		LayoutInflater factory = LayoutInflater.from(context);
		final View chart_view = factory.inflate(
				R.layout.chart_custom_dialog_layout, null);
		alert.setView(chart_view);
		WebView wv = (WebView) chart_view
				.findViewById(R.id.webview_custom_dialog_chart);

		final View header_view = factory.inflate(
				R.layout.chart_custom_dialog_header_layout, null);
		TextView txtchartheader_title = (TextView) header_view
				.findViewById(R.id.txt_chart_header_title);
		final ProgressBar progressBar_chart_dialog = (ProgressBar) header_view
				.findViewById(R.id.progressBar_chart_dialog);

		txtchartheader_title.setText((String) map.get("betfair_runner_name")
				+ " Analysis");

		alert.setCustomTitle(header_view);
		progressBar_chart_dialog.setVisibility(View.VISIBLE);

		// DOM storage and JavaScript are turned on because the chart page runs inside this
		// WebView.
		wv.getSettings().setDomStorageEnabled(true);
		wv.getSettings().setJavaScriptEnabled(true);
		wv.setWebChromeClient(new WebChromeClient());
		wv.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		// The runner_id text is appended to the query unchanged.
		wv.loadUrl("http://sportsbet.example/graphs?runner_id="
				+ (String) map.get("runner_id"));

		// onPageFinished hides the header progress bar, and shouldOverrideUrlLoading loads each
		// followed link inside this WebView instead of handing it to another app.
		wv.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				progressBar_chart_dialog.setVisibility(View.INVISIBLE);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);

				return true;
			}
		});
		// The Close button only dismisses the dialog; the WebView goes with it.
		alert.setNegativeButton("Close", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();

			}
		});
		alert.show();
	}
}
