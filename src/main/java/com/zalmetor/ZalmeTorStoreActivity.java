/*
 * Store screen of one match. It takes its title from selected_title or keeps "Store", and keeps
 * match_id to report its navigation details. Its one button leads to LK Money when an auth_token
 * is stored, and to login otherwise. Analytics tracking is started in onStart and stopped in
 * onStop, and the up arrow closes the screen.
 */
package com.zalmetor;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.google.analytics.tracking.android.EasyTracker;
import com.zalmetor.lkmoney.LKMoneyHomeActivity;

/**
 * The store of a match, opened from the market screen's drawer with the extras selected_title and
 * match_id. Feature packs are paid with LK Money, so the store leads to the LK Money screen.
 */
public class ZalmeTorStoreActivity extends BaseActivity {

	String actionbar_title = "Store";
	String match_id;
	Button btnLKMoney;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zalmetor_store_layout);

		// With no extras, the title stays "Store" and match_id stays null.
		Bundle params = getIntent().getExtras();
		if (params != null) {
			if (params.getString("selected_title") != null) {
				actionbar_title = params.getString("selected_title");
			}
			match_id = params.getString("match_id");
		}
		getSupportActionBar().setTitle(actionbar_title);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// These go into fields declared by BaseActivity.
		coordinatorLayout = (CoordinatorLayout) findViewById(R.id.snackbarPosition);
		floatingActionButton = (FloatingActionButton) findViewById(R.id.speakerButton);

		btnLKMoney = (Button) findViewById(R.id.btn_store_lk_money);
		btnLKMoney.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// As in the dashboard drawer, LK Money needs a logged-in user.
				Intent intent;
				// Only the key's presence is checked, not its value; LoginActivity writes it after
				// a successful login.
				if (ZalmeTorApplication.mPrefs.contains("auth_token")) {
					intent = new Intent(ZalmeTorStoreActivity.this, LKMoneyHomeActivity.class);
				} else {
					intent = new Intent(ZalmeTorStoreActivity.this, LoginActivity.class);
				}
				// The same title extra is passed to both destinations.
				intent.putExtra("selected_title", "LK Money");
				startActivity(intent);
			}
		});

		setNavigationManagerDetails(activityName, "Store", null, null, null, null, match_id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Up closes this screen instead of navigating to a parent activity.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Paired with activityStop in onStop, so tracking covers the time the screen is visible.
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}
}
