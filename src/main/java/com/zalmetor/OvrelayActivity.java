/*
 * Steps the user through a sequence of hint overlays. The menu hint appears first at a fixed spot.
 * Each tap on the button then advances one step: the chart hint, then the back hint, then the lay
 * hint, each placed at coordinates passed in the intent extras, and a last tap finishes the
 * activity. The count field holds the current step and is read by nextView. Each position array
 * must hold an x value at index 0 and a y value at index 1 before its step runs.
 */
package com.zalmetor;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class OvrelayActivity extends BaseActivity {
	String TAG = "OverlayActivity";

	/**
	 * The step number. Taps pass it to nextView before it is incremented: 0 shows the chart hint,
	 * 1 the back hint, 2 the lay hint, and 3 finishes. Values above 3 match no case.
	 */
	int count = 0;

	TextView txtclose;
	Button btn_close;

	RelativeLayout relativelayout_menu_button_position;
	RelativeLayout relativelayout_back_button_position;
	RelativeLayout relativelayout_lay_button_position;
	RelativeLayout relativelayout_chart_button_position;
	RelativeLayout relativelayout_star_position;

	/**
	 * Screen positions read from the extras, indexed as [x, y]. getIntArray gives null for a
	 * missing key. starlocation is never filled here.
	 */
	int[] backlocation;
	int[] laylocation;
	int[] starlocation;
	int[] chartlocation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.overlay_view_layout);
		// floatingActionButton is not declared in this class, so it is a field inherited from
		// BaseActivity.
		floatingActionButton = (FloatingActionButton) findViewById(R.id.speakerButton);
		Log.e(TAG, "On " + TAG);

		if (getIntent() != null) {
			try {
				Bundle params = getIntent().getExtras();
				if (params != null) {
					// Only chart, back and lay positions are read, one per step in nextView.
					chartlocation = getIntent().getExtras().getIntArray("chart_position");
					backlocation = getIntent().getExtras().getIntArray("back_position");
					laylocation = getIntent().getExtras().getIntArray("lay_position");
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}

		btn_close = (Button) findViewById(R.id.btn_close);

		relativelayout_menu_button_position = (RelativeLayout) findViewById(
				R.id.relativelayout_menu_button_position);
		relativelayout_back_button_position = (RelativeLayout) findViewById(
				R.id.relativelayout_back_button_position);
		relativelayout_lay_button_position = (RelativeLayout) findViewById(R.id.relativelayout_lay_button_position);
		relativelayout_chart_button_position = (RelativeLayout) findViewById(
				R.id.relativelayout_chart_button_position);

		// hide all hints, then show the menu hint first
		relativelayout_back_button_position.setVisibility(View.GONE);
		// Every hint starts hidden so that only the menu hint shows on the first screen.
		relativelayout_menu_button_position.setVisibility(View.GONE);
		relativelayout_lay_button_position.setVisibility(View.GONE);
		relativelayout_chart_button_position.setVisibility(View.GONE);

		relativelayout_menu_button_position.setVisibility(View.VISIBLE);
		// The menu hint is placed at fixed pixel offsets of 25 and 60, not at a passed position.
		relativelayout_menu_button_position.setX(25);
		relativelayout_menu_button_position.setY(60);

		btn_close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The current step is used before the increment, so the first tap runs case 0.
				nextView(count);
				count++;
			}
		});
		// Passes the inherited activityName with every other argument set to null.
		setNavigationManagerDetails(activityName, null, null, null, null,
				null, null);

	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	void nextView(int count) {
		switch (count) {
		case 0:
			relativelayout_menu_button_position.setVisibility(View.GONE);
			relativelayout_chart_button_position.setVisibility(View.VISIBLE);
			relativelayout_chart_button_position.setX(chartlocation[0]);
			relativelayout_chart_button_position.setY(chartlocation[1]);
			break;

		case 1:
			relativelayout_chart_button_position.setVisibility(View.GONE);
			relativelayout_back_button_position.setVisibility(View.VISIBLE);
			relativelayout_back_button_position.setX(backlocation[0]);
			relativelayout_back_button_position.setY(backlocation[1]);
			break;
		case 2:
			relativelayout_back_button_position.setVisibility(View.GONE);
			relativelayout_lay_button_position.setVisibility(View.VISIBLE);
			relativelayout_lay_button_position.setX(laylocation[0]);
			relativelayout_lay_button_position.setY(laylocation[1]);
			// The lay hint is the last one, so the button is relabelled to show that the next tap
			// closes the overlay.
			btn_close.setText("Close");
			break;
		case 3:
			finish();
			break;
		}
	}
}
