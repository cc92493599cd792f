/*
 * Form for adding one match. When the add button is pressed and the first team, second team and
 * tournament fields are all non-blank, it stamps the current local time, inserts one row into
 * Notebook_Match in Notebookmatch.db, closes the database and finishes. If any field is blank, it
 * shows a toast and stays open. The list screen reloads on return, so the new row shows there.
 */
package com.zalmetor;

import android.annotation.SuppressLint;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class NotebookAddActivity extends BaseActivity {

	String TAG = "NotebookAddActivity";
	Context context;
	Cursor cursor;
	SQLiteDatabase nootbookmatch_db;
	Button btnaddmatch;
	EditText edtfirstteam, edtsecondteam, edttournament;

	@SuppressLint("ResourceAsColor")
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		getSupportActionBar().setTitle("Add Match Details");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		context = this;

		setContentView(R.layout.notebook_add_match_layout);

		// These two fields are not declared in this class; they are inherited from the superclass.
		coordinatorLayout = (CoordinatorLayout) findViewById(R.id.snackbarPosition);
		floatingActionButton = (FloatingActionButton) findViewById(R.id.speakerButton);
		
		edtfirstteam = (EditText) findViewById(R.id.edtadd_first_team);
		edtsecondteam = (EditText) findViewById(R.id.edtadd_second_team);
		edttournament = (EditText) findViewById(R.id.edtadd_tournament);

		btnaddmatch = (Button) findViewById(R.id.btnadd_notebookmatch);
		btnaddmatch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				if (validate()) {
					long currenttime = System.currentTimeMillis();
					Date currentdate = new Date(currenttime);
					// The pattern gives day, abbreviated month and 12-hour time with an AM/PM
					// marker and a trailing space, and no year. The value is stored as plain text.
					SimpleDateFormat outputFmt = new SimpleDateFormat(
							"dd MMM, hh:mm a ");
					// Formats in the device's default time zone, so the stamp shows local time.
					outputFmt.setTimeZone(TimeZone.getDefault());
					Log.i("ConvertDateToUTC ", "Date " + outputFmt.format(currentdate));
					String formattedDateInString = outputFmt.format(currentdate);

					// Insert_Record writes through the handle that Open_CreateDB stores, so the
					// database must be opened first and closed after the insert.
					Open_CreateDB();
					Insert_Record(formattedDateInString,
							edtfirstteam.getText().toString(),
							edtsecondteam.getText().toString(),
							edttournament.getText().toString());
					nootbookmatch_db.close();
					// Finishing returns to the list screen, whose onRestart re-reads the table.
					finish();
				} else {

					Toast.makeText(NotebookAddActivity.this,
							"Please Enter all values", Toast.LENGTH_LONG)
							.show();
				}

			}
		});
		setNavigationManagerDetails(activityName, null, null, null, null, null, null);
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

	private boolean validate() {
		// Values are trimmed, so a field holding only spaces counts as empty.
		return !(edtfirstteam.getText().toString().trim().equals("")
				|| edtsecondteam.getText().toString().trim().equals("") || edttournament
				.getText().toString().trim().equals(""));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The up button closes the form without saving; the event is still passed on to the
		// superclass.
		if (item.getItemId() == android.R.id.home) {
			finish();
           }
		return super.onOptionsItemSelected(item);
		       
	}

	public void Open_CreateDB() {

		Log.e("msg", "Inside openorcreate DB");
		nootbookmatch_db = this.openOrCreateDatabase("Notebookmatch.db",
				Context.MODE_PRIVATE, null);

		// Uses the same table schema as NotebookActivity, since both screens share this database
		// file.
		nootbookmatch_db
				.execSQL("create table IF NOT EXISTS  Notebook_Match(Id INTEGER primary key AUTOINCREMENT,DATE TEXT,FIRSTTEAM TEXT,SECONDTEAM TEXT,TOURNAMENT TEXT);");

	}

	public void Insert_Record(String createddate, String first_team,
			String second_team, String tournament) {

		Log.e("msg", "Inside InsertRecords() " + first_team + " "
				+ second_team + " " + tournament);

		ContentValues insertvalues = new ContentValues();
		insertvalues.put("DATE", createddate);
		insertvalues.put("FIRSTTEAM", first_team);
		insertvalues.put("SECONDTEAM", second_team);
		insertvalues.put("TOURNAMENT", tournament);

		// insertOrThrow throws on a failed insert. On success it returns the new row's Id, which
		// later serves as the page_id for this match's bets.
		long result = nootbookmatch_db.insertOrThrow("Notebook_Match", null,
				insertvalues);
		if (result == -1) {
			Log.d("msg", "RECORD INSERTION fAILED");
		}
	}
}
