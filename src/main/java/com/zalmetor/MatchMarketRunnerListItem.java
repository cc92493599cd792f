/*
 * Renders one runner row of a match market and lets a signed-in user back or lay that runner
 * through a stake dialog. getView binds the row from runnermap and shades it when the market is
 * not open or a side cannot be bet. It also wires the taps: the chart image and the runner name
 * open a web chart, and the back and lay buttons open a stake dialog that previews liability and
 * profit as the stake is typed. A valid stake starts PlaceBetAsyncTask, which posts the bet to the
 * regular or the pro-event endpoint, stores the returned balance in shared preferences and then
 * offers a Facebook or Twitter share. The static map holds the runner being acted on: a tap sets
 * it, the task adds the bet slip to it and the share code reads it, so a tap must come before
 * placing or sharing.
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
import android.view.View.OnClickListener;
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

/**
 * Each instance is one list row bound to a single runnermap, but fields such as matchCoins,
 * match_id and is_pro_subscribed are rewritten on every getView call and then read by the click
 * handlers and the bet task.
 */
public class MatchMarketRunnerListItem implements Item {

	/**
	 * Used for dialogs, toasts, broadcasts and login intents; PlaceBetAsyncTask's constructor also
	 * assigns it.
	 */
	Activity context;
	/**
	 * Both are copied from runnermap in getView; a non-null matchCoins marks a pro-event row and
	 * selects the pro endpoint and response key.
	 */
	String matchCoins, match_id;
	/**
	 * Static and shared by all rows, so it always holds the runner of the last tapped button or
	 * chart, across every instance. The bet task writes the returned bet slip into it and the
	 * share methods read it.
	 */
	static HashMap<String, String> map;
	/**
	 * The runner's values as strings; it is also set as the tag on the buttons, name and chart
	 * image, so each click handler can recover it from the view.
	 */
	HashMap<String, String> runnermap;
	/**
	 * placebet is reset to false after a successful bet.
	 */
	boolean placebet = false, placebetDismiss = false;
	boolean showcaseview = true;

	/**
	 * Static because clickToShareOnTwitter is static; each constructor call replaces it with the
	 * newest instance's sharer.
	 */
	private static TwitterSharing mTwitter;
	static String TAG = "MatchMarketRunnerListItem";
	public static final String PERMISSION = "publish_actions";
	public boolean canPresentShareDialog;
	boolean is_pro_subscribed = false;
	String proEvent;

	/**
	 * Posts one bet on a background thread and reports the outcome on the UI thread. The outcome
	 * travels through the fields below rather than through the Boolean result, which
	 * doInBackground always returns as null.
	 */
	public class PlaceBetAsyncTask extends AsyncTask<String, Void, Boolean> {

		/**
		 * Filled from the server response; they stay empty strings when no response arrives or the
		 * JSON fails to parse.
		 */
		String status = "", message = "", success = "";
		/**
		 * Null means no usable response; onPostExecute branches on this rather than on the task
		 * result.
		 */
		JSONObject jsonplacebet;
		/**
		 * The stake was already checked by the caller to be positive and a multiple of 100.
		 */
		private final long finalStake;
		String userupdatescoins, action, potentialProfit;
		MyDialog dialog;

		/**
		 * action is "back" or "lay"; potentialProfit is the text shown in the dialog and is copied
		 * into the shared map for the share message.
		 */
		public PlaceBetAsyncTask(String action, String potentialProfit, MyDialog dialog, long stake, Activity activity) {
			this.action = action;
			this.potentialProfit = potentialProfit;
			this.dialog = dialog;

			finalStake = stake;

			// Writes the enclosing item's context field, not a field of the task.
			context = activity;
		}

		/**
		 * Reads the static map, so it must run after a back or lay tap has set map to this runner.
		 */
		@Override
		protected Boolean doInBackground(String... strings) {
			try {

				// An empty token is sent if the preference is missing, though the click handlers
				// only start the task when auth_token exists.
				String auth_token = ZalmeTorApplication.mPrefs.getString("auth_token", "");

				// Request body: stake and match_id at the top, the runner's fields under "runner"
				// and the side under "actions".
				JSONObject parent = new JSONObject();
				parent.put("stake", finalStake);
				parent.put("match_id", match_id);
				/* child Object */

				JSONObject jsonObject = new JSONObject();

				// Flags and ids arrive as strings in the map and are converted to JSON booleans
				// and numbers here; a non-numeric runner_id throws NumberFormatException, which is
				// not caught.
				jsonObject.put("can_back", Boolean.parseBoolean(map.get("can_back")));
				jsonObject.put("id", Integer.parseInt(map.get("runner_id")));
				// An empty price is sent as an empty string, while any other value must parse as a
				// double.
				if (map.get("lay").equals(""))
					jsonObject.put("lay", map.get("lay"));
				else
					jsonObject.put("lay", Double.parseDouble(map.get("lay")));
				jsonObject.put("betfair_runner_name", map.get("betfair_runner_name"));
				jsonObject.put("status", map.get("market_status"));
				jsonObject.put("status", map.get("runner_status"));
				// Same rule as lay: empty stays a string, anything else is parsed as a number.
				if (map.get("back").equals(""))
					jsonObject.put("back", map.get("back"));
				else
					jsonObject.put("back", Double.parseDouble(map.get("back")));
				jsonObject.put("betfair_selection_id", map.get("betfair_selection_id"));
				jsonObject.put("can_lay", Boolean.parseBoolean(map.get("can_lay")));

				// The runner object is nested before the body is sent; the body is only serialised
				// in setJSONtourl below.
				parent.put("runner", jsonObject);
				parent.put("actions", action);

				Log.e("msg", "" + parent.toString());
				JSONparser jParser = new JSONparser(context, "zalmetor_placebet");

				String result = null;

				// A row with pro_event_subscription_coins goes to the v2 pro-event bet slip
				// endpoint instead of the v1 bet slip endpoint.
				String endpoint = "https://app.example/api/v1/bet_slips";

				if (matchCoins != null) {
					endpoint = "https://app.example/api/v2/pro_event_bet_slips";
				}

				// The auth token travels as a query parameter, not in the JSON body.
				String url = endpoint + "?auth_token=" + auth_token;

				result = jParser.setJSONtourl(parent, url);
				Log.e("msg", "" + endpoint);
				Log.e("Response>", "" + result);

				// A null result leaves jsonplacebet null, which onPostExecute reports as
				// "Something Went Wrong".
				if (result != null) {

					jsonplacebet = new JSONObject(result);

					if (jsonplacebet != null) {

						// The new coin balance after the bet, saved to preferences in
						// onPostExecute.
						userupdatescoins = Helper.getSafeStringObjectFromJson(jsonplacebet, "balance");
						// The slip key follows the same pro test as the endpoint:
						// "pro_event_bet_slip" for pro rows, "bet_slip" otherwise.
						JSONObject betslipjson = Helper.getSafeObjectFromJson(jsonplacebet, matchCoins != null ? "pro_event_bet_slip" : "bet_slip");
						if (betslipjson != null) {
							// Copies the confirmed side, stake, liability and odds into the shared
							// map so the share dialog shows the server's values rather than the
							// typed ones.
							map.put("actions", betslipjson.getString("actions"));
							map.put("stake", betslipjson.getString("stake"));
							map.put("liability", betslipjson.getString("liability"));
							map.put("odds", betslipjson.getString("odds"));
							map.put("potential_profit", potentialProfit);
						}

						// Read only after the slip, so a response without a slip still yields a
						// message to show.
						status = Helper.getSafeStringObjectFromJson(jsonplacebet, "status");
						success = Helper.getSafeStringObjectFromJson(jsonplacebet, "success");
						message = Helper.getSafeStringObjectFromJson(jsonplacebet, "message");

					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// The return value carries nothing; callers must look at jsonplacebet and the string
			// fields.
			return null;
		}

		/**
		 * Runs on the UI thread after doInBackground, so touching views, toasts and preferences
		 * here is allowed.
		 */
		@Override
		protected void onPostExecute(final Boolean result) {

			// The stake dialog closes on every outcome, so a failed bet needs a fresh tap to try
			// again.
			dialog.dismiss();

			// A parsed response without either slip key counts as a rejection and shows the
			// server's message.
			if (jsonplacebet != null) {

				// Both keys are checked here regardless of row type, so either one means success.
				JSONObject bet_slip = Helper.getSafeObjectFromJson(jsonplacebet, "bet_slip");
				JSONObject bet_slip_pro_event = Helper.getSafeObjectFromJson(jsonplacebet,
						"pro_event_bet_slip");

				if (bet_slip == null && bet_slip_pro_event == null) {

					// A null message falls back to the generic text.
					if (message != null) {
						Toast toast = Toast.makeText(context, "" + message, Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					} else {
						Toast toast = Toast.makeText(context, "Something Went Wrong", Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}

				} else {

					// Updates only the balance the row bet from; a key that was never stored is
					// not created, and the broadcast tells other screens to refresh the regular
					// coin display.
					if (!is_pro_subscribed) {

						// If "coins" was never saved, the new balance is dropped and no refresh
						// broadcast is sent.
						if (ZalmeTorApplication.mPrefs.contains("coins")) {

							ZalmeTorApplication.appEditor.putString("coins", userupdatescoins);

							ZalmeTorApplication.appEditor.commit();

							// Only the regular balance triggers this broadcast; the pro balance is
							// saved silently.
							Intent refreshIntent = new Intent();
							refreshIntent.setAction("Action_betplace");
							context.sendBroadcast(refreshIntent);
						}
					} else {

						if (ZalmeTorApplication.mPrefs.contains("pro_event_subscription_coins")) {

							ZalmeTorApplication.appEditor.putString("pro_event_subscription_coins", userupdatescoins);

							ZalmeTorApplication.appEditor.commit();

						}

					}

					// Shown at the top so it does not overlap the share dialog that opens next.
					Toast toast = Toast.makeText(context, "Bet has been placed",
							Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.TOP, 0, 0);
					toast.show();

					// Marks the bet as finished.
					placebet = false;

					// The dialog gets the map already holding the server's slip fields; the cast
					// assumes the Activity is a FragmentActivity.
					DialogFragment shareDialog = new NoticeDialogFragment(map);
					shareDialog.show(((FragmentActivity) context).getSupportFragmentManager(),
							"SharingDialogFragment");
				}

			} else {

				Toast toast = Toast.makeText(context, "Something Went Wrong", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();

			}
		}
	}

	/**
	 * Keeps the row data and the Activity; the Twitter sharer goes to the static field so the
	 * static share method can reach it.
	 */
	public MatchMarketRunnerListItem(HashMap<String, String> runnermap, Activity context, TwitterSharing mTwitter,
			CallbackManager callbackManager) {
		this.runnermap = runnermap;
		this.context = context;

		// Every new row overwrites this shared sharer.
		MatchMarketRunnerListItem.mTwitter = mTwitter;

	}

	/**
	 * Subclass exists because AlertDialog's Context constructor is protected; it adds no
	 * behaviour.
	 */
	class MyDialog extends AlertDialog {

		public MyDialog(Context ctx) {
			super(ctx);
		}

	}

	/**
	 * Row type id for the list adapter, taken from the enum position of RUNNRS_LIST.
	 */
	public int getViewType() {
		return Helper.RowType.RUNNRS_LIST.ordinal();
	}

	/**
	 * Caches the row's child views so a recycled row skips findViewById.
	 */
	class ViewHolder {

		ImageView chart_image;

		TextView txtbetfair_runner_name;

		RelativeLayout relativelayout_main;
		FrameLayout relativelayout_main_btn_back;
		FrameLayout relativelayout_main_btn_lay;

		Button back, lay;

		View view_main_semi_transparent;

		View view__back_semi_transparent;

		View view__lay_semi_transparent;

	}

	/**
	 * Binds one row: inflates or reuses the view, sets text and tags, chooses the shading and
	 * installs the click listeners. Listeners are replaced on every call so a recycled row always
	 * acts on this item's runnermap.
	 */
	@SuppressWarnings("deprecation")
	public View getView(LayoutInflater inflater, View convertView) {

		final ViewHolder holder;
		// A null convertView means a new row must be inflated; otherwise the holder stored in its
		// tag is reused.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.home_match_runners_layout, null);

			holder.chart_image = (ImageView) convertView.findViewById(R.id.img_chart_runner);

			holder.txtbetfair_runner_name = (TextView) convertView.findViewById(R.id.txtbetfair_runner_name);

			holder.back = (Button) convertView.findViewById(R.id.btn_back);
			holder.lay = (Button) convertView.findViewById(R.id.btn_lay);

			holder.relativelayout_main = (RelativeLayout) convertView.findViewById(R.id.rel_layout_runner_score);

			holder.relativelayout_main_btn_back = (FrameLayout) convertView.findViewById(R.id.rel_btn_back);

			holder.relativelayout_main_btn_lay = (FrameLayout) convertView.findViewById(R.id.rel_btn_lay);

			holder.view_main_semi_transparent = (View) convertView
					.findViewById(R.id.view_layout_runner_score_semitranseparent);

			holder.view__back_semi_transparent = (View) convertView
					.findViewById(R.id.view_layout_runner_btn_back__score_semitranseparent);

			holder.view__lay_semi_transparent = (View) convertView
					.findViewById(R.id.view_layout_runner_btn_lay__score_semitranseparent);

			// The holder goes into the tag so the else branch below can fetch it.
			convertView.setTag(holder);

		} else {
			// Assumes every recycled view came from this method and carries a ViewHolder tag.
			holder = (ViewHolder) convertView.getTag();
		}

		// Values are read fresh each call because a recycled view may last have shown another
		// runner.
		String Betfair_runner_name = runnermap.get("betfair_runner_name");
		String B_back = runnermap.get("back");
		String B_lay = runnermap.get("lay");

		String Can_back = runnermap.get("can_back");
		String Can_lay = runnermap.get("can_lay");

		String market_status = runnermap.get("market_status");
		// Sets the item's pro state that the bet dialog and task read later.
		matchCoins = runnermap.get("pro_event_subscription_coins");
		match_id = runnermap.get("match_id");

		// All overlays are hidden first because a recycled row may still show shading from the
		// runner it last displayed.
		holder.view_main_semi_transparent.setVisibility(View.GONE);
		holder.view__back_semi_transparent.setVisibility(View.GONE);
		holder.view__lay_semi_transparent.setVisibility(View.GONE);

		// A runner with pro_event_subscription_coins bets and shows balance from the pro pool.
		if (matchCoins != null) {
			is_pro_subscribed = true;

		} else
			is_pro_subscribed = false;

		// Any market status other than "open" (case-insensitive) shades the whole row; for example
		// "suspend" or "closed".
		if (!market_status.equalsIgnoreCase("open")) {

			holder.view_main_semi_transparent.setVisibility(View.VISIBLE);

		}

		// Side-specific shading only applies when the whole row is not already shaded.
		if (holder.view_main_semi_transparent.getVisibility() != View.VISIBLE) {
			// Both sides disabled shades the full row; otherwise only the disabled side's button
			// is shaded.
			if (Can_back.equals("false") && Can_lay.equals("false")) {

				holder.view_main_semi_transparent.setVisibility(View.VISIBLE);
			} else {
				if (Can_back.equals("false")) {
					holder.view__back_semi_transparent.setVisibility(View.VISIBLE);

				}

				if (Can_lay.equals("false")) {
					holder.view__lay_semi_transparent.setVisibility(View.VISIBLE);

				}

			}
		}

		// The button texts are the current prices; an empty text later blocks the bet dialog.
		holder.txtbetfair_runner_name.setText(Betfair_runner_name);
		holder.back.setText(B_back);
		// Tags carry the same runnermap so click handlers and showChartDialog can read it back
		// from the tapped view.
		holder.back.setTag(runnermap);
		holder.lay.setText(B_lay);
		holder.lay.setTag(runnermap);
		holder.txtbetfair_runner_name.setTag(runnermap);
		holder.chart_image.setTag(runnermap);

		// Chart opened from the image uses id 0, so showChartDialog reads the image's tag.
		holder.chart_image.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				if (Helper.isNetworkConnected(context)) {
					// Passes id 0 so showChartDialog reads the image's tag.
					showChartDialog(v, 0);
				} else {

					Helper.noConnection(context);

				}
			}
		});
		// Chart opened from the name uses id 1, so the name view's tag is read.
		holder.txtbetfair_runner_name.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				if (Helper.isNetworkConnected(context)) {
					// Passes id 1 so showChartDialog reads the name view's tag.
					showChartDialog(v, 1);
				} else {
					Helper.noConnection(context);

				}

			}
		});

		// Back flow: requires a stored auth_token, otherwise opens LoginActivity. With a token, it
		// sets the shared map and opens the stake dialog unless the market is suspended, the price
		// is empty or backing is disabled.
		holder.back.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// Missing preferences are treated the same as being logged out.
				if (ZalmeTorApplication.mPrefs != null) {

					if (ZalmeTorApplication.mPrefs.contains("auth_token")) {

						// v is the button itself, so this lookup returns the tapped button.
						final Button btnback_runner = (Button) v.findViewById(R.id.btn_back);
						// From here on the static map points at this runner, which the bet task
						// and share code rely on.
						map = (HashMap<String, String>) btnback_runner.getTag();

						// check the market status
						if (!runnermap.get("market_status").equalsIgnoreCase("suspend")) {

							// An empty price or can_back "false" does nothing; the empty else-if
							// below handles the disabled case by doing nothing.
							if (!btnback_runner.getText().equals("") && !map.get("can_back").equals("false")) {

								String auth_token = ZalmeTorApplication.mPrefs.getString("auth_token",
										"");

								// A new dialog per tap; its views are final locals captured by the
								// watcher and button listeners below.
								final MyDialog dialog = new MyDialog(context);
								final TextView txt_bay, txt_availablecoins, txt_odds, txt_betagainst, txt_liability,
										txt_profit;
								final Button btn_placebet, btn_dialog_cancel;
								final ProgressBar progressBar_dialog;
								final EditText edt_stakes;
								LinearLayout linearLayout;
								RelativeLayout relativeLayout_title;
								ImageView view;

								LayoutInflater factory = LayoutInflater.from(context);
								final View view_main = factory.inflate(R.layout.home_custom_betfair_back_lay_layout,
										null);

								linearLayout = (LinearLayout) view_main.findViewById(R.id.custom_dialog_main_content);
								// Back and lay share the same layout and are told apart by colour
								// and title text.
								linearLayout.setBackgroundColor(context.getResources().getColor(R.color.back_color));
								txt_bay = (TextView) view_main.findViewById(R.id.txt_change_bettting_possiblity_title);
								txt_availablecoins = (TextView) view_main
										.findViewById(R.id.txt_back_lay_Dialog_availablecoins);
								txt_odds = (TextView) view_main.findViewById(R.id.txt_back_lay_Dialog_odds);
								txt_betagainst = (TextView) view_main.findViewById(R.id.txt_back_lay_Dialog_betfor);
								txt_liability = (TextView) view_main.findViewById(R.id.txt_back_lay_Dialog_liability);
								txt_profit = (TextView) view_main.findViewById(R.id.txt_back_lay_Dialog_profit);
								edt_stakes = (EditText) view_main.findViewById(R.id.edt_back_lay_Dialog_stakes);
								btn_placebet = (Button) view_main.findViewById(R.id.btn_back_lay_Dialog_placebet);

								// Shows the balance matching the row type; the auth_token check
								// repeats the one above.
								if (is_pro_subscribed) {

									if (ZalmeTorApplication.mPrefs.contains("auth_token"))
										txt_availablecoins.setText(ZalmeTorApplication.mPrefs
												.getString("pro_event_subscription_coins", ""));

								} else {
									if (ZalmeTorApplication.mPrefs.contains("auth_token"))
										txt_availablecoins
												.setText(ZalmeTorApplication.mPrefs.getString("coins", ""));
								}
								// Odds shown here are the back price and feed the profit preview.
								txt_bay.setText("Back/Lagai (Bet for)");
								txt_odds.setText(map.get("back"));
								txt_betagainst.setText(map.get("betfair_runner_name"));
								// Body and custom header are set before show(); the header holds
								// the cancel button and progress bar.
								dialog.setView(view_main);

								View view1 = factory.inflate(R.layout.home_custom_dialog_betfair_header_layout, null);
								relativeLayout_title = (RelativeLayout) view1.findViewById(R.id.custom_dialog_title_content);
								btn_dialog_cancel = (Button) view1.findViewById(R.id.btn_back_lay_Dialog_cancel);
								view = (ImageView) view1.findViewById(R.id.matchProImageView);
								progressBar_dialog = (ProgressBar) view1.findViewById(R.id.progressBar_back_lay_Dialog);

								relativeLayout_title
										.setBackgroundColor(context.getResources().getColor(R.color.back_color));
								dialog.setCustomTitle(view1);
								// Shown before the listeners are attached, which is fine because
								// none of them are needed until the user types or taps.
								dialog.show();

								// Live preview for backing: liability equals the stake and profit
								// is stake times (odds minus 1), cut to a whole number. For
								// example a stake of 500 at odds 2.5 gives liability 500 and
								// profit 750.
								edt_stakes.addTextChangedListener(new TextWatcher() {
									long stakes_value, profit_value, liability_value;
									double odds_value;

									public void onTextChanged(CharSequence s, int start, int before, int count) {

										// Resets the button colour from a previous in-flight
										// state.
										btn_placebet.setBackgroundResource(R.color.White);
										// enable placing the bet once the stake has at least 3 digits
										if (s.length() >= 3) {
											// For example "100" enables the button and "50"
											// disables it; the button still runs its own checks on
											// tap.
											btn_placebet.setEnabled(true);
										} else {
											btn_placebet.setEnabled(false);
											return;
										}

										try {
											// Text with more digits than a long can hold, or other
											// non-digits, falls to the catch below.
											stakes_value = Long.parseLong(edt_stakes.getText().toString());

											// A non-multiple such as 250 shows a hint and leaves
											// the previous liability and profit on screen.
											if (stakes_value % 100 != 0) {
												if (dialog.isShowing()) {

													Toast toast = Toast.makeText(context,
															"Please Enter the Stake multiple of 100", Toast.LENGTH_SHORT);
													toast.setGravity(Gravity.TOP, 0, 0);
													toast.show();

												}
												return;
											}

										} catch (NumberFormatException e) {
											// Unparseable input is shown as zero liability and
											// zero profit.
											stakes_value = 0;

											odds_value = Double
													.parseDouble(txt_odds.getText().toString());
											liability_value = stakes_value;
											// With a stake of 0 both values come out as 0 whatever
											// the odds.
											profit_value = (long) (stakes_value * (odds_value - 1));
											txt_liability.setText("" + liability_value);
											txt_profit.setText("" + profit_value);

											return;
										}

										// Only reached with a whole stake that is a multiple of
										// 100.
										try {
											odds_value = Double
													.parseDouble(txt_odds.getText().toString());
											liability_value = stakes_value;
											// The cast drops any fraction, e.g. stake 300 at odds
											// 1.55 gives 165.0 and profit 165.
											profit_value = (long) (stakes_value * (odds_value - 1));
											// Formatting a long through "#.##" and parsing it back
											// gives the same whole number, so these lines keep the
											// values unchanged.
											DecimalFormat df = new DecimalFormat("#.##");
											liability_value = Long.valueOf(df.format(liability_value));
											profit_value = Long.valueOf(df.format(profit_value));
											txt_liability.setText("" + liability_value);
											txt_profit.setText("" + profit_value);

										} catch (NumberFormatException e) {
										}

									}

									public void beforeTextChanged(CharSequence s, int start, int count, int after) {

									}

									public void afterTextChanged(Editable s) {

									}

								});
								// Validates the stake again on tap, because the watcher only
								// previews and enabling needs just three characters.
								btn_placebet.setOnClickListener(new OnClickListener() {

									public void onClick(View v) {

										// Read at tap time so edits after the last preview are
										// included.
										String stakeString = edt_stakes.getText().toString();

										// check for empty string
										if (stakeString.equals("")) {
											Toast toast = Toast.makeText(context, "Please enter the Stake",
													Toast.LENGTH_SHORT);
											toast.setGravity(Gravity.TOP, 0, 0);
											toast.show();
											return;
										}
										// Rejects input Helper.isInteger does not accept before
										// parsing.
										if (!Helper.isInteger(stakeString)) {
											Toast toast = Toast.makeText(context,
													"Please enter the Stake multiples of 100",
													Toast.LENGTH_SHORT);
											toast.setGravity(Gravity.TOP, 0, 0);
											toast.show();
											return;
										}

										// Parsing may still fail for values beyond the long range,
										// which just ends the tap silently.
										long stake = 0;
										try {
											stake = Long.parseLong(stakeString);
										} catch (NumberFormatException numberFormatException) {
											numberFormatException.printStackTrace();

											return;
										}

										// For example 700 gives remainder 0 and is sent, while 750
										// gives 50 and shows the hint; zero or negative stakes
										// also show the hint.
										long stakeRemainder = stake % 100;

										// check the remainder of the stake amount
										if (stake > 0 && stakeRemainder == 0) {

											// Any exception while starting the task is only
											// printed, leaving the dialog open.
											try {
												if (Helper.isNetworkConnected(context)) {

													progressBar_dialog.setVisibility(View.VISIBLE);
													btn_placebet.setBackgroundResource(R.color.lightBlue);
													// The profit text is sent as shown in the preview,
													// possibly stale if the last edit was not a multiple
													// of 100.
													long finalStake = stake;
													String potentialProfit = txt_profit.getText().toString();
													String action = "back";

													btn_placebet.setEnabled(false); // one bet a tap: the dialog closes when it is answered
													// Runs on the thread pool so it is not queued behind
													// other AsyncTasks using the serial executor.
													new PlaceBetAsyncTask(action, potentialProfit, dialog, finalStake,
															context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
												} else {

													Helper.noConnection(context);
												}
											} catch (Exception e) {
												e.printStackTrace();
											}

										} else {

											Toast toast = Toast.makeText(context,
													"Please enter the Stake multiples of 100", Toast.LENGTH_SHORT);
											toast.setGravity(Gravity.TOP, 0, 0);
											toast.show();
										}
									}
								});
								// Closing the dialog does not cancel a task already started; its
								// onPostExecute will still dismiss and report.
								btn_dialog_cancel.setOnClickListener(new OnClickListener() {

									public void onClick(View v) {

										dialog.dismiss();
									}
								});
							} else if (!btnback_runner.getText().equals("")
									&& map.get("can_back").equals("false")) {

							}
						}

					} else {
						// Logged-out users go to login instead of seeing the dialog.
						Intent loginintent = new Intent(context, LoginActivity.class);
						context.startActivity(loginintent);
					}

				} else {
					Intent loginintent = new Intent(context, LoginActivity.class);
					context.startActivity(loginintent);
				}
			};
		});

		// Lay flow, the mirror of the back flow: same checks on token, suspension, price and
		// can_lay, the same layout in the lay colour, and the lay price as odds.
		holder.lay.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				if (ZalmeTorApplication.mPrefs != null) {
					if (ZalmeTorApplication.mPrefs.contains("auth_token")) {

						// v is the tapped lay button, so this returns the view itself.
						final Button btnlay_runner = (Button) v.findViewById(R.id.btn_lay);
						// Points the shared map at this runner before any bet or share.
						map = (HashMap<String, String>) btnlay_runner.getTag();

						// check the market status
						if (!runnermap.get("market_status").equalsIgnoreCase("suspend")) {

							// An empty price or can_lay "false" leaves the tap with no effect.
							if (!btnlay_runner.getText().equals("") && !map.get("can_lay").equals("false")) {

								String auth_token = ZalmeTorApplication.mPrefs.getString("auth_token",
										"");

								@SuppressWarnings("deprecation")
								final MyDialog dialog = new MyDialog(context);

								// Requested before show(), as window features must be; the custom
								// title below still supplies the header view.
								dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

								final TextView txt_lay, txt_availablecoins, txt_odds, txt_betagainst, txt_liability,
										txt_profit;
								final Button btn_placebet, btn_dialog_cancel;
								final ProgressBar progressBar_dialog;
								final EditText edt_stakes;
								LinearLayout linearLayout;
								RelativeLayout relativeLayout_title;

								LayoutInflater factory = LayoutInflater.from(context);
								final View view_main = factory.inflate(R.layout.home_custom_betfair_back_lay_layout,
										null);

								linearLayout = (LinearLayout) view_main.findViewById(R.id.custom_dialog_main_content);
								// Lay colour on the body and on the header below tells this dialog
								// apart from the back one.
								linearLayout.setBackgroundColor(context.getResources().getColor(R.color.lay_color));
								txt_lay = (TextView) view_main.findViewById(R.id.txt_change_bettting_possiblity_title);
								txt_availablecoins = (TextView) view_main
										.findViewById(R.id.txt_back_lay_Dialog_availablecoins);
								txt_odds = (TextView) view_main.findViewById(R.id.txt_back_lay_Dialog_odds);
								txt_betagainst = (TextView) view_main.findViewById(R.id.txt_back_lay_Dialog_betfor);
								txt_liability = (TextView) view_main.findViewById(R.id.txt_back_lay_Dialog_liability);
								edt_stakes = (EditText) view_main.findViewById(R.id.edt_back_lay_Dialog_stakes);
								txt_profit = (TextView) view_main.findViewById(R.id.txt_back_lay_Dialog_profit);
								btn_placebet = (Button) view_main.findViewById(R.id.btn_back_lay_Dialog_placebet);

								// Pro rows show the pro-event balance, other rows the regular
								// coins.
								if (is_pro_subscribed) {

									if (ZalmeTorApplication.mPrefs.contains("auth_token"))
										txt_availablecoins.setText(ZalmeTorApplication.mPrefs
												.getString("pro_event_subscription_coins", ""));

								} else {
									if (ZalmeTorApplication.mPrefs.contains("auth_token"))
										txt_availablecoins
												.setText(ZalmeTorApplication.mPrefs.getString("coins", ""));
								}
								// Odds come from the lay price and drive the liability preview.
								txt_lay.setText("Lay/Khai (Bet against)");
								txt_odds.setText(map.get("lay"));
								txt_betagainst.setText(map.get("betfair_runner_name"));
								dialog.setView(view_main);

								View view1 = factory.inflate(R.layout.home_custom_dialog_betfair_header_layout, null);
								relativeLayout_title = (RelativeLayout) view1
										.findViewById(R.id.custom_dialog_title_content);
								btn_dialog_cancel = (Button) view1.findViewById(R.id.btn_back_lay_Dialog_cancel);
								ImageView view = (ImageView) view1.findViewById(R.id.matchProImageView);
								progressBar_dialog = (ProgressBar) view1.findViewById(R.id.progressBar_back_lay_Dialog);

								relativeLayout_title
										.setBackgroundColor(context.getResources().getColor(R.color.lay_color));
								dialog.setCustomTitle(view1);

								dialog.show();

								// Live preview for laying: profit equals the stake and liability
								// is stake times (odds minus 1), cut to a whole number. For
								// example a stake of 200 at odds 3.0 gives liability 400 and
								// profit 200.
								edt_stakes.addTextChangedListener(new TextWatcher() {
									long stakes_value, profit_value, liability_value;
									double odds_value;

									public void onTextChanged(CharSequence s, int start, int before, int count) {

										btn_placebet.setBackgroundResource(R.color.White);
										// enable placing the bet once the stake has at least 3 digits
										if (s.length() >= 3) {
											btn_placebet.setEnabled(true);
										} else {
											btn_placebet.setEnabled(false);
											return;
										}
										// Unlike the back watcher, the preview is computed inside
										// this branch only when the stake is a multiple of 100.
										try {
											stakes_value = Long.parseLong(edt_stakes.getText().toString());

											// A stake like 150 skips the update and shows a hint
											// while the dialog is open.
											if (stakes_value % 100 == 0) {
												odds_value = Double
														.parseDouble(txt_odds.getText().toString());
												// The cast drops fractions: stake 100 at odds 1.85
												// gives 85.
												liability_value = (long) (stakes_value * (odds_value - 1));
												profit_value = stakes_value;
												DecimalFormat df = new DecimalFormat("#.##");
												liability_value = Long.valueOf(df.format(liability_value));
												profit_value = Long.valueOf(df.format(profit_value));
												txt_liability.setText("" + liability_value);
												txt_profit.setText("" + profit_value);
											} else {
												if (dialog.isShowing()) {

													Toast toast = Toast.makeText(context,
															"Please Enter the Stake multiple of 100", Toast.LENGTH_SHORT);
													toast.setGravity(Gravity.TOP, 0, 0);
													toast.show();

												}
											}

										} catch (NumberFormatException e) {
											// Unparseable input shows zero liability and zero
											// profit.
											stakes_value = 0;

											odds_value = Double
													.parseDouble(txt_odds.getText().toString());

											// With a zero stake both values become 0 whatever the
											// odds.
											liability_value = (long) (stakes_value * (odds_value - 1));
											profit_value = stakes_value;
											txt_liability.setText("" + liability_value);
											txt_profit.setText("" + profit_value);
										}

									}

									public void beforeTextChanged(CharSequence s, int start, int count, int after) {

									}

									public void afterTextChanged(Editable s) {

									}

								});
								// Same tap validation as the back dialog, with "lay" as the
								// action.
								btn_placebet.setOnClickListener(new OnClickListener() {

									public void onClick(View v) {

										String stakeString = edt_stakes.getText().toString();

										// check for empty string
										if (stakeString.equals("")) {
											Toast toast = Toast.makeText(context, "Please enter the Stake",
													Toast.LENGTH_SHORT);
											toast.setGravity(Gravity.TOP, 0, 0);
											toast.show();
											return;
										}
										if (!Helper.isInteger(stakeString)) {
											Toast toast = Toast.makeText(context,
													"Please enter the Stake multiples of 100",
													Toast.LENGTH_SHORT);
											toast.setGravity(Gravity.TOP, 0, 0);
											toast.show();
											return;
										}

										long stake = 0;
										try {
											stake = Long.parseLong(stakeString);
										} catch (NumberFormatException numberFormatException) {
											numberFormatException.printStackTrace();

											return;
										}

										// Only positive multiples of 100 are sent; for example 300
										// passes and 350 shows the hint.
										long stakeRemainder = stake % 100;

										// check the remainder of the stake amount
										if (stake > 0 && stakeRemainder == 0) {

											// Exceptions while starting the task are printed and
											// the dialog stays open.
											try {

												if (Helper.isNetworkConnected(context)) {

													progressBar_dialog.setVisibility(View.VISIBLE);
													btn_placebet.setBackgroundResource(R.color.lightBlue);
													long finalStake = stake;
													String potentialProfit = txt_profit.getText().toString();
													String action = "lay";

													btn_placebet.setEnabled(false); // one bet a tap: the dialog closes when it is answered
													// Runs on the thread pool executor alongside other
													// tasks.
													new PlaceBetAsyncTask(action, potentialProfit, dialog, finalStake,
															context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
												} else {

													Helper.noConnection(context);
												}
											} catch (Exception e) {
												e.printStackTrace();
											}

										} else {

											Toast toast = Toast.makeText(context,
													"Please enter the Stake multiples of 100", Toast.LENGTH_SHORT);
											toast.setGravity(Gravity.TOP, 0, 0);
											toast.show();
										}
									}
								});
								// Dismissing does not cancel a running task.
								btn_dialog_cancel.setOnClickListener(new OnClickListener() {

									public void onClick(View v) {

										dialog.dismiss();
									}
								});
							} else if (!btnlay_runner.getText().equals("")
									&& map.get("can_lay").equals("false")) {

							}
						}

					} else {
						// No auth_token means the user is sent to login.
						Intent loginintent = new Intent(context, LoginActivity.class);
						context.startActivity(loginintent);

					}

				} else {
					Intent loginintent = new Intent(context, LoginActivity.class);
					context.startActivity(loginintent);

				}

			}
		});

		// Returns the bound row, new or recycled.
		return convertView;
	}

	/**
	 * Rows cannot be selected as a whole; taps are handled by the child views' listeners.
	 */
	@Override
	public boolean isEnabled(int position) {

		return false;
	}

	/**
	 * Offers Facebook or Twitter sharing after a placed bet. The bet map lives in the arguments
	 * bundle so it survives the fragment being recreated.
	 */
	public static class NoticeDialogFragment extends DialogFragment {

		/**
		 * Restored from the arguments in onCreateDialog, not set by the constructor.
		 */
		HashMap<String, String> map;

		/** For the framework, which makes the dialog again after a rotation or a restored process. */
		public NoticeDialogFragment() {
		}

		/**
		 * Stores the map as a serializable argument; HashMap is Serializable, so the bundle can
		 * keep it.
		 */
		public NoticeDialogFragment(HashMap<String, String> map) {
			Bundle args = new Bundle();
			args.putSerializable("map", map);
			setArguments(args);
		}

		/**
		 * Builds the dialog from the arguments each time, so a recreated fragment shows the same
		 * bet.
		 */
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Assumes the constructor with a map was used; the empty constructor alone leaves no
			// arguments.
			map = (HashMap<String, String>) getArguments().getSerializable("map");
			final Activity activity = getActivity();
			// Themed wrapper so the dialog uses popup_theme.
			AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(),
					R.style.popup_theme));

			LayoutInflater inflater = LayoutInflater.from(activity);

			View dialogView = inflater.inflate(R.layout.custom_dialog_layout, null, false);

			builder.setView(dialogView);

			// The positive button only closes the dialog.
			builder.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {

					dialog.dismiss();
				}
			});

			// The Facebook option uses this fragment's map.
			dialogView.findViewById(R.id.share_on_facebook).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// Offline taps keep the dialog open and show the no-connection notice.
					if (Helper.isNetworkConnected(activity)) {
						dismiss();
						shareDataWithFB(map, activity);
					} else {
						Helper.noConnection(activity);

					}

				}
			});

			// The Twitter option does not check the network here; clickToShareOnTwitter does.
			dialogView.findViewById(R.id.share_on_twitter).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// Twitter sharing reads the static map, not the fragment's copy, so it uses
					// whichever runner was tapped last.
					dismiss();
					clickToShareOnTwitter(activity);

				}
			});

			return builder.create();
		}
	}

	/**
	 * Builds a short text post from the static map and passes it to the shared Twitter sharer. It
	 * needs a prior bet to have filled stake, potential_profit and actions in the map.
	 */
	public static void clickToShareOnTwitter(Activity context) {

		if (Helper.isNetworkConnected(context)) {

			// Keys such as title and betfair_market_type come from the runner data and may be
			// absent, which prints "null" in the text.
			String odds = map.get("odds");
			String tournament_title = map.get("title");
			String market_type = map.get("betfair_market_type");
			String runner_name = map.get("betfair_runner_name");
			String bet_action = map.get("actions");
			// Parsed as doubles then cut to ints in the message, e.g. "750" prints as 750 and
			// "512.6" as 512.
			double potential_profit = Double.parseDouble(map.get("potential_profit"));
			double stake = Double.parseDouble(map.get("stake"));
			long currenttime = System.currentTimeMillis();
			Date date = new Date(currenttime);
			// Local time of posting in 12-hour form, e.g. "09:05 PM ".
			SimpleDateFormat outputFmt = new SimpleDateFormat("hh:mm a ");
			TimeZone tz = TimeZone.getDefault();
			outputFmt.setTimeZone(tz);

			String msg = null;
			// Any action other than "back" is written as a lay.
			if (bet_action.equals("back")) {
				msg = "#ZalmeTor " + outputFmt.format(date) + "," + tournament_title + ","
						+ "Backed " + runner_name + " in " + market_type + " Market at " + odds
						+ " for " + (int) stake + " stake. Potential profit " + (int) potential_profit;
			} else {
				msg = "#ZalmeTor " + outputFmt.format(date) + "," + tournament_title + ","
						+ "Layed " + runner_name + " in " + market_type + " Market at " + odds
						+ " for " + (int) stake + " stake. Potential profit " + (int) potential_profit;
			}

			// Uses the static sharer set by the most recent constructor.
			mTwitter.shareToTwitter(msg);
		} else {

			Helper.noConnection(context);

		}
	}

	/**
	 * Shares the bet as an Open Graph story through the Facebook share dialog, built from the map
	 * passed in rather than the static one.
	 */
	private static void shareDataWithFB(HashMap<String, String> map, Activity context) {

		String odds = map.get("odds");
		String title = map.get("title");
		String market_type = map.get("betfair_market_type");
		String runner_name = map.get("betfair_runner_name");
		String bet_action = map.get("actions");
		String liability = map.get("liability");
		String stake = map.get("stake");
		String profit = map.get("potential_profit");
		String photo = map.get("photo");

		// An empty photo is replaced by the placeholder image; a null photo stays null.
		if (photo != null && photo.equalsIgnoreCase(""))
			photo = "http://app.example/images/match_placeholder.png";

		// Nothing happens if the share dialog cannot show Open Graph content.
		if (ShareDialog.canShow(ShareOpenGraphContent.class)) {

			String tournament_title = null;

			// Title reads "Backed ..." for back and "Layed ..." for anything else, with the odds
			// at the end.
			if (bet_action.equals("back")) {
				tournament_title = "Backed " + runner_name + " in " + market_type + " Market" + " at " + odds
						+ " Odds";
			} else {
				tournament_title = "Layed " + runner_name + " in " + market_type + " Market" + " at " + odds
						+ " Odds";
			}

			// The custom object type and image make the bet card shown in the share preview.
			ShareOpenGraphObject object = new ShareOpenGraphObject.Builder().putString("og:type", "zalmetor:bet")

					.putString("og:title", tournament_title).putString("og:description", market_type)

					.putString("og:description",
							" stake : " + stake + "\t liability : " + liability + "\t profit : " + profit)

					.putString("og:image", photo)
					.build();
			// bet: (Key Value pair Action) object for Bet
			ShareOpenGraphAction action = new ShareOpenGraphAction.Builder().setActionType("zalmetor:place")
					.putObject("bet", object)
					.build();

			// The preview property name must match the key used for the object in the action, here
			// "bet".
			ShareOpenGraphContent content = new ShareOpenGraphContent.Builder().setPreviewPropertyName("bet")
					.setAction(action)
					.build();

			// Opens the share UI from the given Activity.
			ShareDialog.show(context, content);

		}
	}

	/**
	 * Forwards straight to performPublish.
	 */
	private void onClickPostStatusUpdate(HashMap<String, String> map) {

		performPublish(map);
	}

	/**
	 * Forwards to publishStoryUsinAPI.
	 */
	private void postStatusUpdate(HashMap<String, String> map) {

		publishStoryUsinAPI(map);

	}

	/**
	 * Builds Graph-style post parameters from the bet map when a Facebook access token is present.
	 */
	private void publishStoryUsinAPI(HashMap<String, String> map) {

		try {

			// build the Facebook post parameters

			String odds = map.get("odds");
			String tournament_title = map.get("title");
			String market_type = map.get("betfair_market_type");
			String runner_name = map.get("betfair_runner_name");
			String bet_action = map.get("actions");
			String liability = map.get("liability");
			String stake = map.get("stake");
			String profit = map.get("potential_profit");
			String imageURL = map.get("photo");
			String actionText = "";

			// Any action other than "back" or "lay" leaves actionText empty.
			if (bet_action.equals("back")) {
				actionText = " Backed ";
			} else if (bet_action.equals("lay")) {
				actionText = " Layed ";
			}
			// Without a current token no parameters are built.
			AccessToken accessToken = AccessToken.getCurrentAccessToken();

			if (accessToken != null) {
				String title = "I just placed a bet in " + tournament_title + " in Lagai Khai";
				Bundle postParams = new Bundle();
				postParams.putString("name", actionText + " " + runner_name + " in " + market_type + " Market" + " at "
						+ odds + " Odds");
				postParams.putString("caption", "Stake: " + stake + " | Liability: " + liability + " | Profit: " + profit);
				postParams.putString("description", title);
				// Both links use the same "link" key, so a match_id replaces a tournament link
				// when both exist.
				if (map.get("tournament_id") != null) {
					postParams.putString("link", "http://app.example/tournaments/" + map.get("tournament_id"));
				}
				if (map.get("match_id") != null) {
					postParams.putString("link", "http://app.example/matches/" + map.get("match_id"));
				}
				postParams.putString("picture", imageURL);

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void performPublish(HashMap<String, String> map) {
	}

	/**
	 * Returns true unconditionally.
	 */
	private boolean hasPublishPermission() {
		return true;
	}

	/**
	 * Only writes a log line.
	 */
	private void getFBLoginThenShare(HashMap<String, String> map) {

		Log.i(TAG, "--- Pressed getFbLoginTenShare ---");

	}

	/**
	 * Opens a dialog with a WebView chart for the runner. id 0 reads the map from the chart
	 * image's tag and id 1 from the name's tag; any other id keeps whatever the static map already
	 * holds.
	 */
	void showChartDialog(View v, int id) {

		// Also replaces the shared map, so a chart tap changes which runner a later Twitter share
		// describes.
		if (id == 0) {

			ImageView img_chart_runner = (ImageView) v.findViewById(R.id.img_chart_runner);

			map = (HashMap<String, String>) img_chart_runner.getTag();
		}

		if (id == 1) {

			TextView txtbetfair_runner_name = (TextView) v.findViewById(R.id.txtbetfair_runner_name);

			map = (HashMap<String, String>) txtbetfair_runner_name.getTag();
		}

		// Built on the item's Activity context.
		AlertDialog.Builder alert = new AlertDialog.Builder(context);

		LayoutInflater factory = LayoutInflater.from(context);
		View chart_view = factory.inflate(R.layout.chart_custom_dialog_layout, null);
		alert.setView(chart_view);

		final WebView wv;
		wv = (WebView) chart_view.findViewById(R.id.webview_custom_dialog_chart);

		LayoutInflater factory1 = LayoutInflater.from(context);
		View header_view = factory1.inflate(R.layout.chart_custom_dialog_header_layout, null);

		TextView txtchartheader_title = (TextView) header_view.findViewById(R.id.txt_chart_header_title);
		final ProgressBar progressBar_chart_dialog = (ProgressBar) header_view
				.findViewById(R.id.progressBar_chart_dialog);

		// The header names the runner from the map just read.
		txtchartheader_title.setText(map.get("betfair_runner_name") + " Analysis");
		alert.setCustomTitle(header_view);

		// Visible until the page's onPageFinished hides it.
		progressBar_chart_dialog.setVisibility(View.VISIBLE);

		// DOM storage, JavaScript and script-opened windows are enabled for the chart page.
		wv.getSettings().setDomStorageEnabled(true);
		wv.getSettings().setJavaScriptEnabled(true);
		wv.setWebChromeClient(new WebChromeClient());
		wv.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		// The chart is chosen by runner_id from the tapped row.
		wv.loadUrl("http://app.example/graphs?runner_id=" + map.get("runner_id"));

		// Set after loadUrl; the client replaces the default handling for this and later loads.
		wv.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {

				progressBar_chart_dialog.setVisibility(View.INVISIBLE);

			}

			// Keeps every followed link inside this WebView instead of opening an outside app.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});

		// The only button, and it just closes the chart.
		alert.setNegativeButton("Close", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});

		alert.show();

	}

}
