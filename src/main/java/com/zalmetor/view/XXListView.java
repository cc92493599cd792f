package com.zalmetor.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The chat variant of {@link XListView}: messages run oldest first, pulling the top (or tapping
 * the header) asks for older messages through
 * {@link XListView.IXListViewListener#onRefresh()}; the caller keeps the list scrolled to the
 * newest message. Load-more at the end is off unless the caller enables it.
 */
public class XXListView extends XListView {

	public XXListView(Context context) {
		super(context);
		init();
	}

	public XXListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public XXListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setPullLoadEnable(false);
	}
}
