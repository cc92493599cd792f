/*
 * Renders one runner row of a match-winner market with a back (lagai) and a lay (khai) price
 * button, and lets a logged-in user place a bet on either side. getView binds the row's string map
 * to the views, colors each button from the market status and the can_back/can_lay flags, and tags
 * both buttons with that same map. Tapping a button copies the tagged map into the static map
 * field, opens a dialog that recomputes liability and profit as the stake is typed, and on confirm
 * starts PlaceBetAsyncTask. That task posts the bet as JSON built from map, the stake and
 * match_id, then on the UI thread updates the stored coin balance, broadcasts a refresh, shows the
 * bet slip and asks the fragment to reload.
 */
package com.zalmetor.proleague;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalmetor.Item;
import com.zalmetor.JSONparser;
import com.zalmetor.ZalmeTorApplication;
import com.zalmetor.LoginActivity;
import com.zalmetor.MatchMarketRunnerListItem;
import com.zalmetor.R;
import com.zalmetor.helper.Helper;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the row's data map, the activity used for inflating dialogs, toasts and intents, and the
 * fragment that is refreshed after a bet is placed.
 */
public class MatchMarketWinnerProListItem implements Item {

    /**
     * AlertDialog's constructors are protected, so this subclass lets the click handlers create a
     * dialog directly and give it a custom body and title view instead of going through a Builder.
     */
    class MyDialog extends AlertDialog {

        public MyDialog(Context ctx) {
            super(ctx);
        }
    }


    /**
     * Set back to false in onPostExecute after a successful placement.
     */
    boolean placebet = false;
    /**
     * Row data keyed by strings such as runner, lagai, khai, position, can_back, can_lay, status
     * and match_id; this same instance becomes the tag of both price buttons.
     */
    private final Map<String, String> marketWinnerMap;
    /**
     * These row strings are overwritten from marketWinnerMap on every getView call, so they hold
     * the values of the last bind rather than any per-view state.
     */
    String runnerName;
    String yesRun;
    String noRun;
    String position;
    String canBack;
    String canLay;
    String status;
    /**
     * Static, so one value is shared by every row of every instance: each price tap replaces it
     * with that button's tagged map, and PlaceBetAsyncTask later reads the runner fields from it
     * on a background thread, so it always describes the most recently tapped row.
     */
    static HashMap<String, String> map;
    private final InPlayProMatchDetailsFragment fragment;
    private Activity context;
    /**
     * Sent with the bet; it is filled from the map during getView, so it stays null until this row
     * has been bound at least once.
     */
    String match_id;

    /**
     * Keeps references only; nothing is read from the map until getView runs.
     */
    public MatchMarketWinnerProListItem(final Activity context, Map<String, String> marketWinnerMap,
                                        InPlayProMatchDetailsFragment fragment) {
        this.context = context;
        this.fragment = fragment;
        this.marketWinnerMap = marketWinnerMap;
    }

    /**
     * Caches the four view lookups on the row's tag so a recycled row skips findViewById; the two
     * price fields are typed as TextView but are filled with Button casts.
     */
    class ViewHolder {
        TextView lagaiButton;
        TextView khaiButton;
        TextView positionTextview;
        TextView runnerTextView;

    }

    @Override
    public int getViewType() {
        // Uses the enum ordinal as the integer row-type id, so the number changes if the constants
        // of Helper.RowType are reordered.
        return Helper.RowType.MATCH_MARKET_WINNER_LIST_ITEM.ordinal();

    }

    /**
     * Binds marketWinnerMap into a new or recycled row, styles the price buttons and installs
     * fresh click listeners, returning the row view it built or reused.
     */
    @Override
    public View getView(LayoutInflater inflater, View convertView) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated without a parent, so the layout root's own layout parameters are not
            // resolved against the list.
            convertView = inflater.inflate(R.layout.match_market_winner_list_item_layout, null);
            // The holder is attached before its fields are filled; this is safe because the tag
            // holds the same object that is filled next.
            convertView.setTag(holder);
            holder.khaiButton = (Button) convertView.findViewById(R.id.khaiButtton);
            holder.lagaiButton = (Button) convertView.findViewById(R.id.lagaiButton);
            holder.positionTextview = (TextView) convertView.findViewById(R.id.positionTextview);
            holder.runnerTextView = (TextView) convertView.findViewById(R.id.runnerTextView);

        } else {
            // A recycled row already carries its holder, so only the text, tags, colors and
            // listeners below are refreshed.
            holder = (ViewHolder) convertView.getTag();
        }
        runnerName = marketWinnerMap.get("runner");
        yesRun = marketWinnerMap.get("lagai");
        noRun = marketWinnerMap.get("khai");
        position = marketWinnerMap.get("position");
        canBack = marketWinnerMap.get("can_back");
        canLay = marketWinnerMap.get("can_lay");
        status = marketWinnerMap.get("status");
        match_id = marketWinnerMap.get("match_id");


        holder.runnerTextView.setText(runnerName);
        holder.lagaiButton.setText(yesRun);
        // Both buttons carry the whole row map as their tag so the click handlers can recover the
        // row data from the tapped view alone.
        holder.lagaiButton.setTag(marketWinnerMap);
        holder.khaiButton.setText(noRun);
        holder.khaiButton.setTag(marketWinnerMap);
        holder.positionTextview.setText(position);
        // Only a status of Open, in any letter case, gets flag-based colors; a null or other
        // status takes the else branch. When either flag is null, the button colors are left
        // unchanged.
        if (status != null && status.equalsIgnoreCase("Open")) {
            if (canBack != null && canLay != null) {
                // Flags are compared as text, so only the word true in any case counts: for
                // example TRUE gives the back color and white text, while yes or false leaves a
                // white background.
                if (canBack.equalsIgnoreCase("true")) {
                    holder.lagaiButton.setBackgroundColor(context
                            .getResources().getColor(R.color.canBack));
                    holder.lagaiButton.setTextColor(context.getResources().getColor(R.color.textColor));
                } else {
                    holder.lagaiButton
                            .setBackgroundColor(context
                                    .getResources().getColor(R.color.White));

                }
                if (canLay.equalsIgnoreCase("true")) {
                    holder.khaiButton.setBackgroundColor(context
                            .getResources().getColor(R.color.canLay));
                    holder.khaiButton.setTextColor(context.getResources().getColor(R.color.textColor));
                } else {
                    holder.khaiButton
                            .setBackgroundColor(context
                                    .getResources().getColor(R.color.White));

                }
            }
        } else {

            // For a market that is not open, both buttons are painted white, but only when both
            // flags are present.
            if (canBack != null && canLay != null) {
                holder.lagaiButton
                        .setBackgroundColor(context
                                .getResources().getColor(R.color.White));
                holder.khaiButton
                        .setBackgroundColor(context
                                .getResources().getColor(R.color.White));
            }
        }

        // Back (lagai) tap: checks login, then opens a back-bet dialog for this row's tagged map.
        holder.lagaiButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(final View v) {

                // Without the shared preferences or a stored auth_token, the tap opens
                // LoginActivity instead of a dialog.
                if (ZalmeTorApplication.mPrefs != null) {
                    if (ZalmeTorApplication.mPrefs.contains("auth_token")) {

                        // v is the tapped button, and findViewById on a view returns that view
                        // itself when its id matches, so this yields v and its tag is the row map.
                        final Button btnback_runner = (Button) v.findViewById(R.id.lagaiButton);
                        map = (HashMap<String, String>) (btnback_runner.getTag());
                        // A market status of suspend, in any case, makes the tap do nothing; the
                        // map is expected to hold a status here.
                        if (!marketWinnerMap.get("status").equalsIgnoreCase("suspend")) {
                            // The dialog opens only when the price text is non-empty and can_back
                            // is anything other than the exact lowercase string false.
                            if (!((Button) v.findViewById(R.id.lagaiButton)).getText().equals("") && !map.get("can_back").equals("false")) {
                                ZalmeTorApplication.mPrefs.getString("auth_token", "");
                                final MyDialog dialog = new MyDialog(context);


                                LayoutInflater factory = LayoutInflater.from(context);
                                // The shared back/lay body layout is tinted with the back color so
                                // the two dialogs can be told apart.
                                View view_main = factory.inflate(R.layout.home_custom_betfair_back_lay_layout, null);
                                LinearLayout linearLayout = (LinearLayout) view_main.findViewById(R.id.custom_dialog_main_content);
                                linearLayout.setBackgroundColor(context.getResources().getColor(R.color.back_color));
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
                                final Button btn_placebet = (Button) view_main.findViewById(R.id.btn_back_lay_Dialog_placebet);
                                if (ZalmeTorApplication.mPrefs.contains("auth_token")) {
                                    // Shows the stored coin balance as text; the empty default is
                                    // used when the key is absent.
                                    txt_availablecoins.setText(ZalmeTorApplication.mPrefs.getString("pro_event_subscription_coins", ""));
                                }

                                // The back dialog shows the back price from the tapped map as its
                                // odds; the stake watcher parses this same text for its
                                // arithmetic.
                                txt_bay.setText("Back/Lagai (Bet for)");
                                txt_odds.setText(map.get("back"));
                                txt_betagainst.setText(map.get("betfair_runner_name"));
                                dialog.setView(view_main);

                                // The header layout carries the cancel button, the image and the
                                // progress bar that is shown while a bet is in flight.
                                View view = factory.inflate(R.layout.home_custom_dialog_betfair_header_layout, null);
                                final RelativeLayout relativeLayout_title = (RelativeLayout) view.findViewById(R.id.custom_dialog_title_content);
                                Button btn_dialog_cancel = (Button) view.findViewById(R.id.btn_back_lay_Dialog_cancel);
                                final ImageView matchProImageView = (ImageView) view.findViewById(R.id.matchProImageView);
                                final ProgressBar progressBar_dialog = (ProgressBar) view.findViewById(R.id.progressBar_back_lay_Dialog);
                                relativeLayout_title.setBackgroundColor(context.getResources().getColor(R.color.back_color));
                                dialog.setCustomTitle(view);

                                // The dialog is shown before the header image is made visible and
                                // before the stake watcher and button listeners are attached.
                                dialog.show();
                                matchProImageView.setVisibility(View.VISIBLE);

                                // Recomputes liability and profit on every keystroke in the stake
                                // field.
                                edt_stakes.addTextChangedListener(new TextWatcher() {
                                    @Override
                                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                                        // Every edit resets the place-bet button background from
                                        // the busy color it gets on submit.
                                        btn_placebet.setBackgroundResource(R.color.White);
                                        // Fewer than three characters disables placing, so 50
                                        // cannot be submitted while 100 can; this checks length
                                        // only, not value.
                                        if (s.length() >= 3) {
                                            btn_placebet.setEnabled(true);
                                        } else {
                                            btn_placebet.setEnabled(false);
                                            return;
                                        }
                                        long stakes_value = 0;
                                        try {
                                            // Parses the whole field; a non-numeric or
                                            // out-of-range value lands in the catch block below.
                                            stakes_value = Long.parseLong(edt_stakes.getText()
                                                    .toString());
                                            // A stake that is not a multiple of 100, such as 150
                                            // with remainder 50, shows a toast only while the
                                            // dialog is visible and returns, leaving the previous
                                            // liability and profit on screen.
                                            if (stakes_value % 100 != 0) {
                                                if (dialog.isShowing()) {
                                                    Toast toast = Toast.makeText(context, "Please Enter the Stake multiple of " + 100, Toast.LENGTH_SHORT);
                                                    toast.setGravity(Gravity.TOP, 0, 0);
                                                    toast.show();
                                                }
                                                return;
                                            }
                                        } catch (NumberFormatException e) {
                                            // Unparseable input resets both figures to zero: with
                                            // stake 0 the liability is 0 and the profit 0 × (odds
                                            // − 1) is 0.
                                            stakes_value = 0;
                                            double odds_value = Double.parseDouble(txt_odds.getText().toString());
                                            long liability_value = stakes_value;
                                            long profit_value = (long) (stakes_value * (odds_value - 1));
                                            txt_liability.setText("" + liability_value);
                                            txt_profit.setText("" + profit_value);
                                            return;
                                        }
                                        // Backing: the stake is the liability, the profit follows from the odds
                                        try {
                                            // For example a stake of 500 at odds 2.5 gives
                                            // liability 500 and profit (long)(500 × 1.5) = 750;
                                            // the cast drops fractions, so 100 at odds 1.125 gives
                                            // profit 12, not 12.5.
                                            double odds_value = Double.parseDouble(txt_odds.getText().toString());
                                            long liability_value = stakes_value;
                                            long profit_value = (long) (stakes_value * (odds_value - 1));
                                            // Formatting a whole number with #.## and reading it
                                            // back returns the same value, for example 750 becomes
                                            // "750" and then 750 again.
                                            DecimalFormat df = new DecimalFormat("#.##");
                                            liability_value = Long.valueOf(df.format(liability_value));
                                            profit_value = Long.valueOf(df.format(profit_value));
                                            txt_liability.setText("" + liability_value);
                                            txt_profit.setText("" + profit_value);
                                        } catch (NumberFormatException e) {
                                        }
                                    }

                                    @Override
                                    public void beforeTextChanged(CharSequence s, int start,
                                                                  int count, int after) {
                                    }

                                    @Override
                                    public void afterTextChanged(Editable s) {

                                    }

                                });

                                // Validates the stake again on submit, since the watcher only
                                // guards the button by text length.
                                btn_placebet.setOnClickListener(new OnClickListener() {

                                    @Override
                                    public void onClick(final View arg0) {
                                        final long stake;
                                        String stakeString = edt_stakes.getText().toString();

                                        // Checks run in order: empty text, then Helper.isInteger,
                                        // then the numeric parse, then the sign and the
                                        // multiple-of-100 rule; each failure shows a toast and
                                        // stops there.
                                        if (stakeString.equals("")) {
                                            Toast toast = Toast.makeText(context, "" + "Please enter the Stake", Toast.LENGTH_SHORT);
                                            toast.setGravity(Gravity.TOP, 0, 0);
                                            toast.show();
                                        } else if (!Helper
                                                .isInteger(stakeString)) {
                                            Toast toast = Toast.makeText(context, "" + "Please enter the Stake multiples of " + 100, Toast.LENGTH_SHORT);
                                            toast.setGravity(Gravity.TOP, 0, 0);
                                            toast.show();
                                        } else {
                                            try {
                                                // A parse failure here is only logged and the tap is
                                                // ignored without a toast.
                                                stake = Long.parseLong(stakeString);
                                            } catch (final NumberFormatException e) {
                                                e.printStackTrace();
                                                return;
                                            }
                                            // Zero, negative values and non-multiples are refused,
                                            // for example 0, -100 or 250 with remainder 50.
                                            long stakeRemainder = stake % 100;
                                            if (stake <= 0 || stakeRemainder != 0) {
                                                Toast toast = Toast.makeText(context, "" + "Please enter the Stake multiples of " + 100, Toast.LENGTH_SHORT);
                                                toast.setGravity(Gravity.TOP, 0, 0);
                                                toast.show();
                                            } else {
                                                try {

                                                    // Without a connection Helper.noConnection is called
                                                    // and no request is started.
                                                    if (Helper.isNetworkConnected(context)) {
                                                        // 0 is View.VISIBLE, so the header spinner appears
                                                        // while the request runs.
                                                        progressBar_dialog.setVisibility(0);
                                                        btn_placebet.setBackgroundResource(R.color.lightBlue);
                                                        long finalStake = stake;
                                                        // The profit is taken as the text the watcher last
                                                        // wrote into the dialog and is stored on the bet
                                                        // slip map as-is, not recomputed.
                                                        String potentialProfit = txt_profit.getText().toString();
                                                        String action = "back";
                                                        btn_placebet.setEnabled(false); // one bet a tap: the dialog closes when it is answered
                                                        // The thread-pool executor keeps this request from
                                                        // queuing behind other AsyncTasks that use the
                                                        // default serial executor.
                                                        new PlaceBetAsyncTask(action, potentialProfit, dialog, finalStake, context).executeOnExecutor(
                                                                AsyncTask.THREAD_POOL_EXECUTOR);
                                                    } else {
                                                        Helper.noConnection(context);
                                                    }
                                                } catch (final Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }


                                    }
                                });

                                // Cancelling only closes the dialog; no request has been started
                                // at this point.
                                btn_dialog_cancel.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View arg0) {
                                        dialog.dismiss();
                                    }
                                });


                            } else if (!((Button) v.findViewById(R.id.lagaiButton)).getText().equals("") && map.get("can_back").equals("false")) {
                            }
                        }
                    } else {
                        // A preferences object without a token also leads to the login screen.
                        Intent loginintent = new Intent(context, LoginActivity.class);
                        context.startActivity(loginintent);
                    }
                } else {
                    Intent loginintent = new Intent(context, LoginActivity.class);
                    context.startActivity(loginintent);
                }
            }

        });

        // Lay (khai) tap: mirrors the back handler using the lay price, the lay color, the can_lay
        // flag and the lay action, with liability and profit swapped in the arithmetic.
        holder.khaiButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(final View v) {
                if (ZalmeTorApplication.mPrefs != null) {
                    if (ZalmeTorApplication.mPrefs.contains("auth_token")) {

                        final Button btnlay_runner = (Button) v.findViewById(R.id.khaiButtton);
                        map = ((HashMap<String, String>) btnlay_runner.getTag());
                        if (!marketWinnerMap.get("status").equalsIgnoreCase("suspend")) {
                            if (!((Button) v.findViewById(R.id.khaiButtton)).getText().equals("") && !map.get("can_lay").equals("false")) {

                                ZalmeTorApplication.mPrefs.getString("auth_token", "");
                                final MyDialog dialog = new MyDialog(context);


                                // The no-title feature is requested before show, since window
                                // features must be set before the dialog's content is created.
                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                LayoutInflater factory = LayoutInflater.from(context);
                                View view_main = factory.inflate(R.layout.home_custom_betfair_back_lay_layout, null);
                                LinearLayout linearLayout = (LinearLayout) view_main.findViewById(R.id.custom_dialog_main_content);
                                // The body is tinted with the lay color so this dialog is told
                                // apart from the back dialog.
                                linearLayout.setBackgroundColor(context.getResources().getColor(R.color.lay_color));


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
                                if (ZalmeTorApplication.mPrefs.contains("auth_token")) {
                                    txt_availablecoins.setText(ZalmeTorApplication.mPrefs.getString("pro_event_subscription_coins", ""));
                                }

                                txt_lay.setText("Lay/Khai (Bet against)");
                                // The lay dialog takes its odds from the map's lay price, which
                                // the watcher parses for the liability.
                                txt_odds.setText(map.get("lay"));
                                txt_betagainst.setText(map.get("betfair_runner_name"));
                                dialog.setView(view_main);

                                View view = factory.inflate(R.layout.home_custom_dialog_betfair_header_layout, null);
                                final RelativeLayout relativeLayout_title = (RelativeLayout) view.findViewById(R.id.custom_dialog_title_content);
                                Button btn_dialog_cancel = (Button) view.findViewById(R.id.btn_back_lay_Dialog_cancel);
                                final ImageView matchProImageView = (ImageView) view.findViewById(R.id.matchProImageView);
                                final ProgressBar progressBar_dialog = (ProgressBar) view.findViewById(R.id.progressBar_back_lay_Dialog);
                                relativeLayout_title.setBackgroundColor(context.getResources().getColor(R.color.lay_color));
                                dialog.setCustomTitle(view);
                                dialog.show();
                                matchProImageView.setVisibility(View.VISIBLE);
                                // Recomputes the lay figures on every keystroke in the stake
                                // field.
                                edt_stakes.addTextChangedListener(new TextWatcher() {
                                    @Override
                                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                                        btn_placebet.setBackgroundResource(R.color.White);
                                        // The same three-character rule as the back dialog: 99
                                        // keeps the button disabled, 100 enables it.
                                        if (s.length() >= 3) {
                                            btn_placebet.setEnabled(true);
                                        } else {
                                            btn_placebet.setEnabled(false);
                                            return;
                                        }
                                        long stakes_value = 0;
                                        try {
                                            stakes_value = Long.parseLong(edt_stakes.getText()
                                                    .toString());
                                            // Laying: the liability follows from the odds, the stake is the profit
                                            if (stakes_value % 100 == 0) {
                                                // For example a stake of 500 at odds 2.5 gives
                                                // liability (long)(500 × 1.5) = 750 and profit 500;
                                                // the figures are written only inside the
                                                // multiple-of-100 branch.
                                                double odds_value = Double.parseDouble(txt_odds.getText().toString());
                                                long liability_value = (long) (stakes_value * (odds_value - 1));
                                                long profit_value = stakes_value;
                                                DecimalFormat df = new DecimalFormat("#.##");
                                                liability_value = Long.valueOf(df.format(liability_value));
                                                profit_value = Long.valueOf(df.format(profit_value));
                                                txt_liability.setText("" + liability_value);
                                                txt_profit.setText("" + profit_value);
                                            } else {
                                                // A non-multiple such as 250 only raises the toast,
                                                // and the previous figures stay visible.
                                                if (dialog.isShowing()) {
                                                    Toast toast = Toast.makeText(context, "Please Enter the Stake multiple of " + 100, Toast.LENGTH_SHORT);
                                                    toast.setGravity(Gravity.TOP, 0, 0);
                                                    toast.show();
                                                }
                                            }
                                        } catch (NumberFormatException e) {
                                            // Odds are taken as 0 here, so the liability is
                                            // (long)(0 × −1) = 0 and the profit is 0.
                                            stakes_value = 0;
                                            double odds_value = 0;
                                            long liability_value = (long) (stakes_value * (odds_value - 1));
                                            long profit_value = stakes_value;
                                            txt_liability.setText("" + liability_value);
                                            txt_profit.setText("" + profit_value);
                                        }
                                    }

                                    @Override
                                    public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

                                    }

                                    @Override
                                    public void afterTextChanged(Editable arg0) {
                                    }
                                });

                                // Same validation chain as the back dialog before the lay bet is
                                // sent.
                                btn_placebet.setOnClickListener(new OnClickListener() {

                                    @Override
                                    public void onClick(final View arg0) {
                                        final long stake;
                                        String stakeString = edt_stakes.getText().toString();

                                        if (stakeString.equals("")) {
                                            Toast toast = Toast.makeText(context, "" + "Please enter the Stake", Toast.LENGTH_SHORT);
                                            toast.setGravity(Gravity.TOP, 0, 0);
                                            toast.show();
                                        } else if (!Helper
                                                .isInteger(stakeString)) {
                                            Toast toast = Toast.makeText(context, "" + "Please enter the Stake multiples of " + 100, Toast.LENGTH_SHORT);
                                            toast.setGravity(Gravity.TOP, 0, 0);
                                            toast.show();
                                        } else {
                                            try {
                                                stake = Long.parseLong(stakeString);
                                            } catch (final NumberFormatException e) {
                                                e.printStackTrace();
                                                return;
                                            }
                                            long stakeRemainder = stake % 100;
                                            // Zero, negative values and non-multiples of 100 are
                                            // refused with the same toast.
                                            if (stake <= 0 || stakeRemainder != 0) {
                                                Toast toast = Toast.makeText(context, "" + "Please enter the Stake multiples of " + 100, Toast.LENGTH_SHORT);
                                                toast.setGravity(Gravity.TOP, 0, 0);
                                                toast.show();
                                            } else {
                                                try {

                                                    if (Helper.isNetworkConnected(context)) {
                                                        progressBar_dialog.setVisibility(0);
                                                        btn_placebet.setBackgroundResource(R.color.lightBlue);
                                                        long finalStake = stake;
                                                        String potentialProfit = txt_profit.getText().toString();
                                                        // The action string becomes the actions field of the
                                                        // request body and tells the server which side was
                                                        // taken.
                                                        String action = "lay";
                                                        btn_placebet.setEnabled(false); // one bet a tap: the dialog closes when it is answered
                                                        new PlaceBetAsyncTask(action, potentialProfit, dialog, finalStake, context).executeOnExecutor(
                                                                AsyncTask.THREAD_POOL_EXECUTOR);
                                                    } else {
                                                        Helper.noConnection(context);
                                                    }
                                                } catch (final Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }

                                    }
                                });
                                btn_dialog_cancel.setOnClickListener(new OnClickListener() {

                                    @Override
                                    public void onClick(final View v) {
                                        dialog.dismiss();
                                    }
                                });


                            } else if (!((Button) v.findViewById(R.id.khaiButtton)).getText().equals("") && map.get("can_lay").equals("false")) {
                            }
                        }


                    } else {
                        // Missing token sends the user to LoginActivity rather than opening the
                        // lay dialog.
                        Intent loginintent = new Intent(context, LoginActivity.class);
                        context.startActivity(loginintent);
                    }

                } else {
                    Intent loginintent = new Intent(context, LoginActivity.class);
                    context.startActivity(loginintent);

                }
            }

        });

        // The returned view carries the holder tag, the row map on both buttons and the listeners
        // just installed.
        return convertView;
    }

    /**
     * Posts one bet and reports the outcome on the UI thread; doInBackground returns null in every
     * path, so onPostExecute judges success from jsonplacebet and its bet slip rather than from
     * the Boolean.
     */
    public class PlaceBetAsyncTask extends AsyncTask<String, Void, Boolean> {

        JSONObject jsonplacebet;
        /**
         * Filled from the server response in doInBackground and read in onPostExecute; the
         * empty-string defaults stand until a response is parsed.
         */
        String userupdatescoins, status = "", message = "", success = "";
        String action;
        String potentialProfit;
        private final long finalStake;
        /**
         * Snapshot of the tapped runner plus the server's slip fields, handed to the notice dialog
         * after success.
         */
        HashMap<String, String> betMap;

        MyDialog dialog;

        /**
         * Besides storing its own arguments, it assigns the activity to the enclosing item's
         * context field, which the request and the result toasts use.
         */
        public PlaceBetAsyncTask(String action, String potentialProfit, MyDialog dialog,
                                 long stake, Activity activity) {
            this.action = action;
            this.potentialProfit = potentialProfit;
            this.dialog = dialog;
            this.finalStake = stake;
            context = activity;
        }


        @Override
        protected Boolean doInBackground(String... strings) {
            try {

                // The token read here is appended to the request URL as a query parameter.
                String auth_token = ZalmeTorApplication.mPrefs.getString("auth_token", "");
                Log.e("msg", "http://betting.example/api/v2/pro_event_bet_slips");

                // Request body: the stake, this row's match_id, a runner object built from the
                // static map, and actions set to back or lay.
                JSONObject parent = new JSONObject();
                parent.put("stake", finalStake);
                parent.put("match_id", match_id);

                JSONObject jsonObject = new JSONObject();
                // Boolean.parseBoolean yields true only for true in any case, so a missing or null
                // flag is sent as false.
                jsonObject.put("can_back", Boolean.parseBoolean(map.get("can_back")));
                // runner_id has to be a decimal integer string, otherwise the parse throws before
                // anything is sent.
                jsonObject.put("id", Integer.parseInt(map.get("runner_id")));


                // An empty price is sent as an empty string and any other as a number, for example
                // "2.5" becomes 2.5; the same rule applies to back below.
                if (map.get("lay").equals("")) {
                    jsonObject.put("lay", map.get("lay"));
                } else
                    jsonObject.put("lay", Double.parseDouble(map.get("lay")));
                jsonObject.put("betfair_runner_name", map.get("betfair_runner_name"));
                jsonObject.put("status", map.get("market_status"));
                // JSONObject.put replaces an existing key, so the status field in the body carries
                // the runner_status value.
                jsonObject.put("status", map.get("runner_status"));
                if (map.get("back").equals("")) {
                    jsonObject.put("back", map.get("back"));
                } else
                    jsonObject.put("back", Double.parseDouble(map.get("back")));
                jsonObject.put("betfair_selection_id", map.get("betfair_selection_id"));
                jsonObject.put("can_lay", Boolean.parseBoolean(map.get("can_lay")));
                parent.put("runner", jsonObject);
                parent.put("actions", action);
                Log.e("msg", "" + parent.toString());

                JSONparser jParser = new JSONparser(context, "zalmetor_placebet");
                String url = "https://betting.example/api/v2/pro_event_bet_slips?auth_token=" + auth_token;
                // The parser's returned string, when non-null, is parsed below as the response
                // object.
                String result = jParser.setJSONtourl(parent, url);

                Log.e("Response>", "" + result);
                if (result != null) {
                    jsonplacebet = new JSONObject(result);
                    if (jsonplacebet != null) {
                        // The new balance is read now and written to preferences only in
                        // onPostExecute.
                        userupdatescoins = Helper.getSafeStringObjectFromJson(jsonplacebet, "balance");
                        JSONObject betslipjson = Helper.getSafeObjectFromJson(jsonplacebet, "pro_event_bet_slip");
                        if (betslipjson != null) {
                            // Starts from a copy of the runner map, so a later tap replacing map
                            // leaves it unchanged, then adds the server's actions, stake,
                            // liability and odds plus the profit shown in the dialog.
                            betMap = new HashMap<String, String>(map);
                            betMap.put("actions", betslipjson.getString("actions"));
                            betMap.put("stake", betslipjson.getString("stake"));
                            betMap.put("liability", betslipjson.getString("liability"));
                            betMap.put("odds", betslipjson.getString("odds"));
                            betMap.put("potential_profit", potentialProfit);
                        }

                        // status, success and message are read even when there is no bet slip, so
                        // onPostExecute can show the server's message.
                        status = Helper.getSafeStringObjectFromJson(jsonplacebet, "status");
                        success = Helper.getSafeStringObjectFromJson(jsonplacebet, "success");
                        message = Helper.getSafeStringObjectFromJson(jsonplacebet, "message");

                    }
                }


            } catch (JSONException e) {
                // Each failure is only logged; jsonplacebet stays null unless the response was
                // parsed before the failure happened.
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }


        @Override
        protected void onPostExecute(Boolean result) {
            // The bet dialog closes whatever the outcome; a new tap builds a new dialog.
            dialog.dismiss();

            if (jsonplacebet != null) {
                // A pro_event_bet_slip object in the response marks the bet as placed.
                JSONObject bet_slip = Helper.getSafeObjectFromJson(jsonplacebet, "pro_event_bet_slip");
                if (bet_slip != null) {
                    // The stored balance is replaced only when the key already exists, and the
                    // Action_betplace broadcast follows the commit, so a receiver reading
                    // preferences sees the new value.
                    if (ZalmeTorApplication.mPrefs.contains("pro_event_subscription_coins")) {
                        ZalmeTorApplication.appEditor.putString("pro_event_subscription_coins", userupdatescoins);
                        ZalmeTorApplication.appEditor.commit();
                        Intent refreshIntent = new Intent();
                        refreshIntent.setAction("Action_betplace");
                        context.sendBroadcast(refreshIntent);
                    }
                    Toast toast = Toast.makeText(context, "Bet has been placed", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.TOP, 0, 0);
                    toast.show();
                    placebet = false;
                    // Shows the placed bet from betMap; this cast requires the context to be a
                    // FragmentActivity.
                    DialogFragment shareDialog = new MatchMarketRunnerListItem.NoticeDialogFragment(betMap);
                    shareDialog.show(((FragmentActivity) context).getSupportFragmentManager(), "SharingDialogFragment");
                    // Asks the owning fragment to reload the market so positions and prices
                    // reflect the new bet.
                    fragment.onRefresh();
                } else if (message != null) {
                    // Without a bet slip, the server's message is shown centered; the generic text
                    // is used only when that message is null.
                    Toast toast = Toast.makeText(context, "" + message, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else {
                    Toast toast = Toast.makeText(context, "Something Went Wrong", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            } else {
                // No parsed response, for example a null result or an exception before parsing,
                // gives the generic error.
                Toast toast = Toast.makeText(context, "Something Went Wrong", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }

        }
    }


    /**
     * Returns false for every position; the row reacts only through the listeners on its two price
     * buttons.
     */
    @Override
    public boolean isEnabled(int position) {
        return false;
    }


}
