/*
 * Shows a form for adding or editing one bet on a match: the user picks one of two team names,
 * chooses back or lay, enters odds and stake, and the bet is saved to a local SQLite table. The
 * team names, page id and optional bet id arrive as intent extras. When a bet id is present, that
 * row is loaded into the form and saving updates it instead of inserting a new row. Every database
 * use opens the handle through Open_CreateDB, which also creates the table if needed, and closes
 * it afterwards. Insert_Record and update_Record both expect that handle to be open already.
 */
package com.zalmetor;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class NotebookAddBetDetailsActivity extends BaseActivity {

	Spinner spn_betteamsnames;
	SQLiteDatabase notebookmatchbet_db;
	EditText edtbetodds, edtbetstake;
	Button btnaddmatchbetdeatails, btnbetback, btnbetlay;
	Cursor cursor;
	String first_team, second_team, page_id;
	/**
	 * The current back/lay choice, changed by the two buttons and read at save time; a new bet
	 * where neither button is tapped is saved as "back".
	 */
	String action = "back";
	TextView txtdialogheader;
	String TAG = NotebookAddBetDetailsActivity.class.getSimpleName();
	Context context;
	/**
	 * Null means add mode; otherwise it holds the Bet_Id, as text, of the row to edit.
	 */
	String editBetPosition = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getSupportActionBar().setBackgroundDrawable(
				new ColorDrawable(Color.WHITE));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		context = this;
		setContentView(R.layout.notebook_add_new_bet_layout);

		coordinatorLayout = (CoordinatorLayout) findViewById(R.id.snackbarPosition);
		floatingActionButton = (FloatingActionButton) findViewById(R.id.speakerButton);

		if (getIntent() != null) {
			try {
				Bundle params = getIntent().getExtras();
				if (params != null) {
					page_id = getIntent().getExtras().getString("page_id");
					first_team = getIntent().getExtras().getString(
							"first_team");
					second_team = getIntent().getExtras().getString(
							"second_team");
					editBetPosition = getIntent().getExtras().getString(
							"edit_bet_id");
				}

			} catch (NullPointerException e) {

				e.printStackTrace();
			}

		}

		spn_betteamsnames = (Spinner) findViewById(R.id.spr_add_team);
		edtbetodds = (EditText) findViewById(R.id.edtadd_bet_odds);
		edtbetstake = (EditText) findViewById(R.id.edtadd_betstake);
		btnaddmatchbetdeatails = (Button) findViewById(R.id.btnadd_notebookbet);
		btnbetback = (Button) findViewById(R.id.btnnotebook_back);
		btnbetlay = (Button) findViewById(R.id.btnnotebook_lay);
		txtdialogheader = (TextView) findViewById(R.id.txtcreatematchbet_header);

		// The spinner shows first_team at index 0 and second_team at index 1; a missing extra
		// leaves a null entry.
		String[] betteams = { first_team, second_team };
		ArrayAdapter<String> spinner_Adapter = new ArrayAdapter<String>(
				context, android.R.layout.simple_list_item_1, betteams);

		spn_betteamsnames.setAdapter(spinner_Adapter);

		if (editBetPosition != null) {

			txtdialogheader.setText("Edit Existing Bet");

			Open_CreateDB();
			String[] bet_ids = { editBetPosition };
			// Bound parameter lookup by primary key, so at most one row comes back.
			cursor = notebookmatchbet_db
					.rawQuery(
							"SELECT * FROM NotebookBET_MatchDB WHERE Bet_Id = ?",
							bet_ids);

			Log.e("msg", bet_ids[0] + cursor.getCount());

			if (cursor == null && cursor.getCount() != 1) {

				Log.e("msg", "Cursor is Null");
			} else
			if (cursor.moveToLast()) {
				do {

					spn_betteamsnames.setSelection(spinner_Adapter
							.getPosition(cursor.getString(2)));
					// Any stored action other than "back", in any letter case, is shown as lay.
					if (cursor.getString(5).equalsIgnoreCase("back")) {
						btnbetback.setBackgroundResource(R.color.lightBlue);
						btnbetlay.setBackgroundResource(R.color.GrayLight);
						action = "back";
					} else {
						btnbetlay.setBackgroundResource(R.color.lightBlue);
						btnbetback.setBackgroundResource(R.color.GrayLight);
						action = "lay";
					}
					edtbetodds.setText(cursor.getString(4));
					edtbetstake.setText(cursor.getString(3));

				} while (cursor.moveToPrevious());
			}
			// Both handles are closed here because the save button reopens the database itself.
			cursor.close();
			notebookmatchbet_db.close();
		}

		btnbetback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				btnbetback.setBackgroundResource(R.color.lightBlue);
				btnbetlay.setBackgroundResource(R.color.GrayLight);
				action = "back";
			}
		});
		btnbetlay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				btnbetlay.setBackgroundResource(R.color.lightBlue);
				btnbetback.setBackgroundResource(R.color.GrayLight);
				action = "lay";
			}
		});
		btnaddmatchbetdeatails.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (validate()) {

					long currenttime = System.currentTimeMillis();

					Date currentdate = new Date(currenttime);

					// Builds a display timestamp of day, short month name and 12-hour time with an
					// AM/PM marker, no year and a trailing space, using the default locale and
					// time zone; it is stored as plain text.
					SimpleDateFormat outputFmt = new SimpleDateFormat(
							"dd MMM, hh:mm a ");

					outputFmt.setTimeZone(TimeZone.getDefault());

					Log.i("ConvertDateToUTC ", "Date " + outputFmt.format(currentdate));

					String formattedDateInString = outputFmt.format(currentdate);

					// Opened once before either branch, and each branch closes it before finishing
					// the screen.
					Open_CreateDB();
					if (editBetPosition != null)// update existing bet
					{

						// Overwrites every column of the row, including created_at, so an edited
						// bet takes the time of the edit.
						update_Record(editBetPosition, page_id,
								spn_betteamsnames.getSelectedItem().toString(),
								edtbetstake.getText().toString(), edtbetodds
										.getText().toString(), action,
								formattedDateInString);

						notebookmatchbet_db.close();

						finish();
					} else {

						Insert_Record(page_id, spn_betteamsnames
								.getSelectedItem().toString(), edtbetstake
								.getText().toString(), edtbetodds.getText()
								.toString(), action, formattedDateInString);
						notebookmatchbet_db.close();

						finish();
					}
				} else {
					Toast.makeText(NotebookAddBetDetailsActivity.this,
							"Please Enter all values", Toast.LENGTH_LONG)
							.show();
				}
			}
		});

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (item.getItemId() == android.R.id.home) {
			finish();
		}

		return super.onOptionsItemSelected(item);
	}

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

	/**
	 * Only checks that odds and stake are not blank after trimming; whitespace-only input counts
	 * as blank, and non-numeric text passes and is stored as given.
	 */
	private boolean validate() {
		if (edtbetodds.getText().toString().trim().equals(""))
			return false;
		else if (edtbetstake.getText().toString().trim().equals(""))
			return false;

		return true;

	}

	/**
	 * Opens the same private database file and table schema used by the bet list screen, replacing
	 * the field's handle on each call. The table keeps stake and odds as TEXT.
	 */
	public void Open_CreateDB() {
		Log.e("msg", "Inside openorcreate DB");
		notebookmatchbet_db = openOrCreateDatabase("NotebookmatchbetDB.db",
				Context.MODE_PRIVATE, null);// creating DB
		notebookmatchbet_db
				.execSQL("create table IF NOT EXISTS  NotebookBET_MatchDB("
						+ "Bet_Id INTEGER primary key AUTOINCREMENT,"
						+ "page_id INTEGER NOT NULL," + "selected_team TEXT,"
						+ "stake TEXT," + "odds TEXT," + "action TEXT,"
						+ "created_at TEXT" + ");");

	}

	/**
	 * page_id goes through Integer.parseInt, so a null or non-numeric page id throws
	 * NumberFormatException before anything is written. Bet_Id is left out so AUTOINCREMENT
	 * assigns it.
	 */
	public void Insert_Record(String page_id, String selected_team,
			String stake, String odds, String action, String created_at) {
		Log.e("msg", "Inside InsertRecords() " + page_id + " " + selected_team
				+ " " + stake + " " + odds + " " + created_at);
		ContentValues insertvalues = new ContentValues();

		insertvalues.put("page_id", Integer.parseInt(page_id));
		insertvalues.put("selected_team", selected_team);
		insertvalues.put("stake", stake);
		insertvalues.put("odds", odds);
		insertvalues.put("action", action);
		insertvalues.put("created_at", created_at);

		if (notebookmatchbet_db.insertOrThrow("NotebookBET_MatchDB", null,
				insertvalues) == -1)// Inserting values in the fields
		{
			Log.d("msg", "RECORD INSERTION fAILED");
		}

	}

	/**
	 * Rewrites the row whose Bet_Id equals edit_bet_id; the logged count is 0 when no row matches.
	 */
	public void update_Record(String edit_bet_id, String page_id,
			String selected_team, String stake, String odds, String action,
			String created_at) {
		Log.e("msg", "Inside UpdateRecords() " + page_id + " " + selected_team
				+ " " + stake + " " + odds + " " + created_at);
		ContentValues insertvalues = new ContentValues();

		insertvalues.put("page_id", Integer.parseInt(page_id));
		insertvalues.put("selected_team", selected_team);
		insertvalues.put("stake", stake);
		insertvalues.put("odds", odds);
		insertvalues.put("action", action);
		insertvalues.put("created_at", created_at);

		int row_updated = notebookmatchbet_db.update("NotebookBET_MatchDB",
				insertvalues, "Bet_Id = ?", new String[] { edit_bet_id });
		Log.d(TAG, "RECORD updated :>" + row_updated);

	}

}
