/*
 * Lists the matches saved in the local Notebookmatch.db database, newest first, under a banner ad,
 * and lets the user open, add or delete them. createListView reads every Notebook_Match row into
 * listItems, which is the same list the adapter holds, so each refresh clears and refills that
 * list in place. A tap sends the row's map to NotebookBetActivity. A long press asks for
 * confirmation, then deletes the match and every bet stored under its id in a second database,
 * NotebookmatchbetDB.db. Each open_ helper stores a fresh handle in a field that the caller must
 * close.
 */
package com.zalmetor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.zalmetor.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;

public class NotebookActivity extends DashBoardActivity{

	String TAG = "NotebookActivity";
	Context context;
	NotebookCustomadapter customadapter;
	String actionbar_title;
	private AdView mAdView;
	private XListView mList_Notebook;
	private LinearLayout linadview;

	Cursor cursor;
	SQLiteDatabase notebookmatch_db;
	SQLiteDatabase notebookmatchbet_db;
	LinearLayout lin_notebook_view, lin_notebook_notfound_screen;
	/**
	 * The adapter is given this list once, by reference, so refreshes clear and refill it rather
	 * than replacing it, and a notifyDataSetChanged call then shows the new rows.
	 */
	ArrayList<HashMap<String, String>> listItems = new ArrayList<HashMap<String, String>>();

	MenuItem item;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The content frame is part of the layout that super.onCreate sets up. It is emptied
		// before the notebook layout is added, so only this screen shows in it.
		FrameLayout content = (FrameLayout) findViewById(R.id.content_frame);
		content.removeAllViewsInLayout();
		View v = getLayoutInflater().inflate(R.layout.notebook_main_layout,
				content, false);
		content.addView(v);
		context = this;

		// Uses the "selected_title" extra as the screen title when extras are present; otherwise
		// the title is left unchanged.
		if (getIntent() != null) {
			try {
				Bundle b = getIntent().getExtras();
				if (b != null) {
					actionbar_title = getIntent().getExtras().getString(
							"selected_title");
					this.setTitle(actionbar_title);
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}

		mList_Notebook = (XListView) findViewById(R.id.xListView_Notebook);
		// Both pull gestures are turned off because createListView loads the whole table at once.
		mList_Notebook.setPullLoadEnable(false);
		mList_Notebook.setPullRefreshEnable(false);

		linadview = (LinearLayout) findViewById(R.id.lin_adview_notebook);
		mAdView = (AdView) findViewById(R.id.adView);
		mAdView.setAdListener(new ZalmeTorAdListener(context, linadview));
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		mList_Notebook.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int position,
					long arg3) {

				try {
					// The row's map is read from the tag of its created-at text view; its keys are
					// those built in createListView, such as page_id, and the whole map is passed
					// on as the "matchdetails" extra.
					TextView txtget = (TextView) v
							.findViewById(R.id.txt_note_createdAt);

					@SuppressWarnings("unchecked")
					HashMap<String, String> map = (HashMap<String, String>) txtget
							.getTag();

					Intent intentaddmatch = new Intent(NotebookActivity.this,
							NotebookBetActivity.class);
					intentaddmatch.putExtra("matchdetails", map);
					startActivity(intentaddmatch);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		});
		mList_Notebook.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View v,
					int position, long arg3) {

				TextView txtget = (TextView) v
						.findViewById(R.id.txt_note_createdAt);

				@SuppressWarnings("unchecked")
				HashMap<String, String> map = (HashMap<String, String>) txtget
						.getTag();

				// page_id is the match's Id column read as a string. The same number identifies
				// the match row and all of its bets: "7" deletes match Id 7 and every bet whose
				// page_id is 7.
				final int page_id = Integer.parseInt(map.get("page_id"));
				final MyDialog customDialog = new MyDialog(context);
				customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

				LayoutInflater inflate = LayoutInflater.from(context);
				View dialog_view = inflate.inflate(
						R.layout.notebook_customdialog_delete_book_layout, null);

				final Button btn_cancel = (Button) dialog_view
						.findViewById(R.id.btn_notebook_custom_dialog_delete_book_cancel);
				final Button btn_delete = (Button) dialog_view
						.findViewById(R.id.btn_notebook_custom_dialog_delete_book);

				customDialog.setView(dialog_view);
				customDialog.show();

				btn_cancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						btn_cancel.setBackgroundResource(R.color.Blue);
						customDialog.dismiss();
					}
				});
				btn_delete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						btn_delete.setBackgroundResource(R.color.Blue);
						// Order matters here. The book handle is closed before createListView,
						// because createListView overwrites the same field with its own handle and
						// closes it. The final notify covers the last row being deleted, since
						// createListView sends no notification when the list is empty.
						open_CreateDB_Book();
						delete_record_Book(page_id);
						customadapter.notifyDataSetInvalidated();
						customadapter.notifyDataSetChanged();
						notebookmatch_db.close();
						listItems.clear();
						createListView();
						customadapter.notifyDataSetChanged();
						open_CreateDB_Bet();
						delete_record_Bet(page_id);

						notebookmatchbet_db.close();
						customDialog.dismiss();
					}
				});
				// Returning true consumes the long press, so the tap listener does not also open
				// the bet screen.
				return true;
			}

		});
		createListView();
		setNavigationManagerDetails(activityName, null, null, null, null, null,
				null);
	}

	/**
	 * AlertDialog's constructors are protected, so this empty subclass gives the activity a public
	 * constructor that takes only a context.
	 */
	class MyDialog extends AlertDialog {

		public MyDialog(Context ctx) {
			super(ctx);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The ad view is resumed, paused and destroyed in step with this activity's lifecycle.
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
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_notebook, menu);
		item = menu.findItem(R.id.action_addmatch);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		item = menu.findItem(R.id.action_addmatch);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		switch (id) {
		// Opens the add form; when the user comes back, onRestart reloads the list so the new
		// match appears.
		case R.id.action_addmatch:

			Intent intentaddmatch = new Intent(this, NotebookAddActivity.class);
			startActivity(intentaddmatch);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	public void open_CreateDB_Book() {
		Log.e("msg", "Inside openorcreate DB");
		// The database file is private to the app. The table is created if it is missing, so
		// queries also work on first run. The schema must match the one in NotebookAddActivity,
		// which writes to the same file.
		notebookmatch_db = this.openOrCreateDatabase("Notebookmatch.db",
				Context.MODE_PRIVATE, null);
		notebookmatch_db
				.execSQL("create table IF NOT EXISTS  Notebook_Match(Id INTEGER primary key AUTOINCREMENT,DATE TEXT,FIRSTTEAM TEXT,SECONDTEAM TEXT,TOURNAMENT TEXT);");
	}

	public void delete_record_Book(int page_Id) {

		Log.e("msg", "Inside Delete_record() " + page_Id);

		// Removes the match whose Id equals the given page id; the result is the number of rows
		// deleted.
		long result = notebookmatch_db.delete("Notebook_Match", " Id = '"
				+ page_Id + "'", null);

		if (result == -1) {
			Log.d("msg", "RECORD INSERTION fAILED");
		}
	}

	public void open_CreateDB_Bet() {
		Log.e("msg", "Inside openorcreate DB");
		notebookmatchbet_db = openOrCreateDatabase("NotebookmatchbetDB.db",
				Context.MODE_PRIVATE, null);
		// Bets link to their match through page_id, which holds the Notebook_Match Id.
		notebookmatchbet_db
				.execSQL("create table IF NOT EXISTS  NotebookBET_MatchDB(Bet_Id INTEGER primary key AUTOINCREMENT,page_id INTEGER NOT NULL,selected_team TEXT,stake TEXT,odds TEXT,action TEXT,created_at TEXT);");
	}

	public void delete_record_Bet(int page_Id) {

		Log.e("msg", "Inside Delete_record() " + page_Id);

		long result = notebookmatchbet_db.delete("NotebookBET_MatchDB",
				" page_id = '" + page_Id + "'", null);

		if (result == -1) {
			Log.d("msg", "RECORD INSERTION fAILED");
		}
	}

	void createListView() {
		open_CreateDB_Book();
		// All columns are selected, so indexes 0 to 4 follow the creation order: Id, DATE,
		// FIRSTTEAM, SECONDTEAM, TOURNAMENT.
		cursor = notebookmatch_db.query("Notebook_Match", null, null, null,
				null, null, null);

		Log.e(TAG, "Cursor Count >>> " + cursor.getCount());

		if (cursor != null) {
			// Walks from the last row back to the first, so rows the query returns as ids 1, 2, 3
			// are listed as 3, 2, 1.
			if (cursor.moveToLast()) {
				do {
					HashMap<String, String> map = new HashMap<String, String>();

					map.put("page_id", cursor.getString(0));
					map.put("created_date", cursor.getString(1));
					map.put("first_team", cursor.getString(2));
					map.put("second_team", cursor.getString(3));
					map.put("tournament_name", cursor.getString(4));

					// Rows are appended without clearing, so callers must empty listItems first;
					// onCreate relies on the list starting empty.
					listItems.add(map);
				} while (cursor.moveToPrevious());
			}
			Log.e("listItems size:", "" + listItems.size());
		} else {
			Log.e("msg", "Cursor is Null");
		}
		cursor.close();
		notebookmatch_db.close();

		// With an empty table, no adapter is created or notified.
		if (listItems.size() != 0) {
			// The adapter is built only once, around listItems; later calls only notify it.
			if (customadapter == null) {

				final LayoutInflater inflater = (LayoutInflater) getApplicationContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				customadapter = new NotebookCustomadapter(context,
						R.layout.notebook_match_list_item, listItems, inflater);
				mList_Notebook.setAdapter(customadapter);
			}
			customadapter.notifyDataSetChanged();
		}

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

	@Override
	protected void onRestart() {
		super.onRestart();
		// The title is reset to the fixed "My Book" and the list is rebuilt from the database,
		// which picks up matches added or deleted on other screens.
		this.setTitle("My Book");
		listItems.clear();
		createListView();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		// After the default back handling finishes this activity, the dashboard is started with
		// CLEAR_TOP and the "Home" title.
		Intent intent = new Intent(NotebookActivity.this,
				DashBoardActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("selected_title", "Home");
		startActivity(intent);

	}
}
