/*
 * Lists every stored bet for one match (selected by page_id) from the same SQLite table. The list
 * has a header row with the two team names, one row per bet with its profit and loss, and a
 * closing row with each team's net outcome. Match details arrive as a HashMap extra.
 * createListView rebuilds the list on create, after a delete, and on restart when the add/edit
 * screen returns. Tapping a row opens a dialog that either deletes the bet or launches
 * NotebookAddBetDetailsActivity with that bet's id. createListView appends to listItems, so
 * callers clear it first. It also needs an open database handle, and it closes both the cursor and
 * the handle when done.
 */
package com.zalmetor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.zalmetor.view.XListView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class NotebookBetActivity extends BaseActivity {

	private XListView mList_notebookbetDetails;

	Context context;
	String first_team, second_team, page_id;
	HashMap<String, String> map;
	String TAG = NotebookBetActivity.class.getSimpleName();
	SQLiteDatabase notebookmatchbet_db;
	NotebookBetCustomadapter customadapter;
	Cursor cursor;
	LinearLayout lin_notebook_view;// no use
	LinearLayout lin_notebook_notfound_screen;// no use
	/**
	 * Backs the adapter by reference; every rebuild appends header, bets and totals, so the list
	 * must be cleared beforehand or rows repeat.
	 */
	List<Item> listItems = new ArrayList<Item>();
	/**
	 * Net result per team if that team wins, summed over all bets; static, so shared across
	 * instances, and reset at the start of each rebuild.
	 */
	static double totalbetgainlossteam1 = 0, totalbetgainlossteam2 = 0;
	MenuItem item;
	String actionbar_title;

	private LinearLayout linadview;

	private AdView mAdView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = this;

		setTitle("Bets");

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);

		// The map must hold first_team, second_team and page_id; without the extra, the reads
		// below throw NullPointerException.
		map = (HashMap<String, String>) getIntent().getSerializableExtra(
				"matchdetails");

		setContentView(R.layout.notebook_betmarketdetails_main_layout);

		coordinatorLayout = (CoordinatorLayout) findViewById(R.id.snackbarPosition);
		floatingActionButton = (FloatingActionButton) findViewById(R.id.speakerButton);

		first_team = map.get("first_team");
		second_team = map.get("second_team");
		page_id = map.get("page_id");

		mList_notebookbetDetails = (XListView) findViewById(R.id.xListView_Notebookbet);

		mList_notebookbetDetails.setPullLoadEnable(false);
		mList_notebookbetDetails.setPullRefreshEnable(false);

		Open_CreateDB();
		String[] page_ids = { page_id };
		// This cursor only feeds the count log; createListView closes it and runs its own query.
		cursor = notebookmatchbet_db.rawQuery(
				"SELECT * FROM NotebookBET_MatchDB WHERE page_id = ?", page_ids);

		Log.e("msg", page_id + cursor.getCount());

		// createListView runs even with zero bets, so the screen still gets its header and a
		// totals row of zeros.
		if (cursor != null || cursor.getCount() > 0) {
			createListView();
		}

		// Locate the AdView
		linadview = (LinearLayout) findViewById(R.id.lin_adview_notebook_bet_details);

		mAdView = (AdView) findViewById(R.id.adView);
		mAdView.setAdListener(new ZalmeTorAdListener(context, linadview));
		// Create an ad request.
		AdRequest adRequest = new AdRequest.Builder().build();

		// Start loading the ad in the background.
		mAdView.loadAd(adRequest);

		mList_notebookbetDetails
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View v,
							int position, long id) {
						final TextView txtcreated_at = (TextView) v
								.findViewById(R.id.txt_notebook_bet_created_at);
						// The tag on the row's created-at view carries the bet's Bet_Id; parseInt
						// requires it to be numeric.
						final int record_position = Integer.parseInt(txtcreated_at.getTag().toString());
						final MyDialog customDialog = new MyDialog(context);
						customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						View view = LayoutInflater.from(context).inflate(
								R.layout.notebook_custom_dialog, null);
						TextView txteditbookbet = (TextView) view
								.findViewById(R.id.txt_notebook_bet_add_edit);
						TextView txtdeletebookbet = (TextView) view
								.findViewById(R.id.txt_notebook_bet_add_delete);
						customDialog.setView(view);
						customDialog.show();
						txtdeletebookbet
								.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										// The database is opened for the delete, closed, then
										// reopened before the rebuild, because createListView uses
										// the open handle and closes it itself.
										Open_CreateDB();

										Delete_record(record_position);

										customadapter
												.notifyDataSetInvalidated();
										customadapter.notifyDataSetChanged();

										customDialog.dismiss();

										notebookmatchbet_db.close();

										// Cleared before rebuilding so the deleted bet and the old
										// totals do not remain.
										listItems.clear();

										Open_CreateDB();
										String[] page_ids = { page_id };
										cursor = notebookmatchbet_db
												.rawQuery(
														"SELECT * FROM NotebookBET_MatchDB WHERE page_id = ?",
														page_ids);

										if (cursor != null
												|| cursor.getCount() > 0) {
											createListView();
										}

									}
								});
						// The new screen receives the Bet_Id as edit_bet_id, which puts it in edit
						// mode. The list reflects the change through onRestart once that screen
						// finishes.
						txteditbookbet.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								Intent intentEditMatchBet = new Intent(
										NotebookBetActivity.this,
										NotebookAddBetDetailsActivity.class);
								intentEditMatchBet.putExtra("first_team",
										first_team);
								intentEditMatchBet.putExtra("second_team",
										second_team);
								intentEditMatchBet.putExtra("page_id", page_id);
								intentEditMatchBet.putExtra("edit_bet_id",
										txtcreated_at.getTag().toString());
								startActivity(intentEditMatchBet);
								customadapter.notifyDataSetChanged();
								customDialog.dismiss();
							}
						});

					}

				});

		setNavigationManagerDetails(activityName, null, null, null, null, null,
				null);
	}

	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mAdView.resume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mAdView.destroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mAdView.pause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_notebook, menu);
		item = menu.findItem(R.id.action_addmatch);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		item = menu.findItem(R.id.action_addmatch);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle presses on the action bar items
		boolean result = true;
		switch (item.getItemId()) {
		// No edit_bet_id is passed, so the launched screen inserts a new bet.
		case R.id.action_addmatch:
			Intent intentaddmatchbet = new Intent(NotebookBetActivity.this,
					NotebookAddBetDetailsActivity.class);
			intentaddmatchbet.putExtra("first_team", first_team);
			intentaddmatchbet.putExtra("second_team", second_team);
			intentaddmatchbet.putExtra("page_id", page_id);
			startActivity(intentaddmatchbet);
			break;
		case android.R.id.home:
			finish();
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	/**
	 * Runs when the user comes back from the add/edit screen; the list is cleared and rebuilt so
	 * saved changes appear.
	 */
	@Override
	protected void onRestart() {

		super.onRestart();
		listItems.clear();

		Open_CreateDB();
		String[] page_ids = { page_id };
		cursor = notebookmatchbet_db.rawQuery(
				"SELECT * FROM NotebookBET_MatchDB WHERE page_id = ?", page_ids);
		if (cursor != null || cursor.getCount() > 0) {
			createListView();
		}

	}

	/**
	 * Fills listItems as header, one entry per bet, then totals, and updates the per-team outcome
	 * fields. Example: a back bet on first_team with stake 100 and odds 2.5 has profit 100×1.5 =
	 * 150 and loss 100, giving team1 +150 and team2 −100. A lay bet on first_team with the same
	 * numbers has loss 150 and profit 100, giving team2 +100 and team1 −150.
	 */
	void createListView() {

		listItems
				.add(new NotebookBetListItemHeader(first_team, second_team));// List
																					// header

		String[] page_ids = { page_id };

		totalbetgainlossteam1 = 0;
		totalbetgainlossteam2 = 0;
		// Closes whatever cursor the caller left and queries again on the open handle.
		if (cursor != null) {
			cursor.close();
		}
		cursor = notebookmatchbet_db.rawQuery(
				"SELECT * FROM NotebookBET_MatchDB WHERE page_id = ?", page_ids);
		if (cursor != null)

		{

			if (cursor.moveToFirst()) {
				do {

					HashMap<String, String> map = new HashMap<String, String>();
					map.put("bet_id", cursor.getString(0));
					map.put("page_id", cursor.getString(1));
					map.put("selected_team", cursor.getString(2));
					map.put("stake", cursor.getString(3));
					map.put("odds", cursor.getString(4));
					map.put("action", cursor.getString(5));
					map.put("created_at", cursor.getString(6));
					map.put("first_team", first_team);
					map.put("second_team", second_team);

					// Any action other than "back" is handled as lay.
					if (cursor.getString(5).equalsIgnoreCase("back")) {
						// Stake and odds are stored as text; a value that is not a number throws
						// NumberFormatException here.
						double stakes_value = Double.parseDouble(cursor
								.getString(3));
						double odds_value = Double.parseDouble(cursor
								.getString(4));

						double liability_value = (stakes_value * (1));

						double profit_value = (stakes_value * (odds_value - 1)); // win_stakesformula

						// "#.##" keeps at most two decimals (33.3333 becomes "33.33"), and US
						// symbols keep '.' as the separator so Double.valueOf can parse the result
						// in any device locale.
						DecimalFormat df = new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.US));
						map.put("profit", ""
								+ Math.abs(Double.valueOf(df.format(profit_value))));
						map.put("loss", ""
								+ Math.abs(Double.valueOf(df
										.format(liability_value))));

						// Team names are compared case-insensitively; a selected team matching
						// neither name leaves the totals unchanged.
						if (cursor.getString(2).equalsIgnoreCase(first_team)) {
							totalbetgainlossteam1 += Double.valueOf(df
									.format(profit_value));// win

							/*** matka calculation **/

							totalbetgainlossteam2 -= Double.valueOf(df
									.format(liability_value));// loss
							Log.e(TAG, "" + totalbetgainlossteam1
									+ totalbetgainlossteam2);
						}
						if (cursor.getString(2).equalsIgnoreCase(second_team)) {
							totalbetgainlossteam2 += Double.valueOf(df
									.format(profit_value)); // win

							/*** matka calculation **/
							totalbetgainlossteam1 -= Double.valueOf(df
									.format(liability_value));// loss

						}

					} else {
						double stakes_value = Double.parseDouble(cursor
								.getString(3));
						double odds_value = Double.parseDouble(cursor
								.getString(4));

						// For a lay, the loss is stake×(odds−1) and the gain is the stake itself.
						double liability_value = (stakes_value * (odds_value - 1));

						double profit_value = (stakes_value * (1)); // win_stakesformula

						DecimalFormat df = new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.US));
						map.put("profit", ""
								+ Math.abs(Double.valueOf(df.format(profit_value))));
						map.put("loss", ""
								+ Math.abs(Double.valueOf(df
										.format(liability_value))));

						// Laying the first team pays out when the second team wins, so the gain
						// goes to team2's total and the liability to team1's.
						if (cursor.getString(2).equalsIgnoreCase(first_team)) {
							totalbetgainlossteam2 += Math.abs(Double
									.valueOf(df.format(profit_value)));// win

							/*** matka calculation **/
							totalbetgainlossteam1 -= Math.abs(Double
									.valueOf(df.format(liability_value)));// loss
						}
						if (cursor.getString(2).equalsIgnoreCase(second_team)) {
							totalbetgainlossteam1 += Math.abs(Double
									.valueOf(df.format(profit_value)));// win

							/*** matka calculation **/
							totalbetgainlossteam2 -= Math.abs(Double
									.valueOf(df.format(liability_value)));// loss
						}

					}

					listItems.add(new NotebookBetListItemAdd(map));

				} while (cursor.moveToNext());
			}

		} else {
			Log.e("msg", "Cursor is Null");
		}
		// Leaves the handle closed; every caller must call Open_CreateDB again before the next
		// query.
		cursor.close();
		notebookmatchbet_db.close();
		// The totals row is always appended last, after all bet rows.
		listItems.add(new NotebookBetListItemBetDetails(totalbetgainlossteam1,
				totalbetgainlossteam2));

		if (listItems.size() != 0) {

			// The adapter is created once around listItems; later rebuilds only notify it of
			// changes.
			if (customadapter == null) {
				LayoutInflater inflater = (LayoutInflater) getApplicationContext()
						.getSystemService(LAYOUT_INFLATER_SERVICE);
				customadapter = new NotebookBetCustomadapter(context, inflater,
						listItems);
				mList_notebookbetDetails.setAdapter(customadapter);
			}
			customadapter.notifyDataSetChanged();
		}

	}

	/**
	 * Same file and schema as the add/edit screen, so both screens read and write one table.
	 */
	public void Open_CreateDB() {
		Log.e("msg", "Inside openorcreate DB");
		notebookmatchbet_db = openOrCreateDatabase(
				"NotebookmatchbetDB.db",
				Context.MODE_PRIVATE, null);// creating
											// DB
		notebookmatchbet_db
				.execSQL("create table IF NOT EXISTS  NotebookBET_MatchDB("
						+ "Bet_Id INTEGER primary key AUTOINCREMENT,"
						+ "page_id INTEGER NOT NULL," + "selected_team TEXT,"
						+ "stake TEXT," + "odds TEXT," + "action TEXT,"
						+ "created_at TEXT" + ");");

	}

	/**
	 * Removes rows by Bet_Id; the id is an int, so the built clause holds only digits. delete
	 * returns the number of rows removed, which is 0 when none match.
	 */
	public void Delete_record(int Bet_Id) {
		Log.e("msg", "Inside Delete_record() " + Bet_Id);
		String table = "NotebookBET_MatchDB";
		int b1;
		b1 = notebookmatchbet_db.delete(table, " Bet_Id = '" + Bet_Id + "'",
				null);
		if (b1 == -1)
		{
			Log.d("msg", "RECORD INSERTION fAILED");
		}
	}

	/**
	 * AlertDialog's constructors are protected, so this subclass lets the screen build a dialog
	 * directly and set a custom view.
	 */
	class MyDialog extends AlertDialog {
		public MyDialog(Context ctx) {
			super(ctx);
		}
	}

}
