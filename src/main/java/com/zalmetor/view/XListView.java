package com.zalmetor.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * ListView with pull-to-refresh and load-more.
 * <p>
 * A header row (always list position 0, so item positions start at 1) holds the refresh hint:
 * pulling the list down past the top, or tapping the hint, calls
 * {@link IXListViewListener#onRefresh()} until {@link #stopRefresh()}. A footer row holds
 * "Load more": tapping it, or scrolling to the end, calls {@link IXListViewListener#onLoadMore()}
 * until {@link #stopLoadMore()}. Each part shows only while enabled.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	/** Receives the refresh and load-more requests. */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private static final String HINT_PULL = "Pull down or tap to refresh";
	private static final String HINT_RELEASE = "Release to refresh";
	private static final String HINT_REFRESHING = "Refreshing...";
	private static final String FOOTER_LOAD_MORE = "Load more";
	private static final String FOOTER_LOADING = "Loading...";

	/** Drag distance (dp) that triggers a refresh. */
	private static final int PULL_THRESHOLD_DP = 60;
	/** Finger travel is divided by this to get the header's stretch. */
	private static final float PULL_RESISTANCE = 1.8f;

	private IXListViewListener mListViewListener;
	private OnScrollListener mScrollListener;

	private LinearLayout mHeaderView;
	private LinearLayout mHeaderContent;
	private TextView mHeaderHintView;
	private TextView mHeaderTimeView;
	private LinearLayout mFooterContainer;
	private TextView mFooterView;

	private boolean mEnablePullRefresh = true;
	private boolean mEnablePullLoad = true;
	private boolean mPullRefreshing = false;
	private boolean mPullLoading = false;

	private float mLastY = -1;
	private int mPullDistance = 0;
	private int mHeaderBasePadding;

	public XListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext(context);
	}

	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getResources().getDisplayMetrics());
	}

	private void initWithContext(Context context) {
		super.setOnScrollListener(this);
		mHeaderBasePadding = dp(6);

		// header: hint + last refresh time
		mHeaderView = new LinearLayout(context);
		mHeaderView.setOrientation(LinearLayout.VERTICAL);
		mHeaderContent = new LinearLayout(context);
		mHeaderContent.setOrientation(LinearLayout.VERTICAL);
		mHeaderContent.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
		mHeaderContent.setPadding(0, mHeaderBasePadding, 0, mHeaderBasePadding);
		mHeaderHintView = new TextView(context);
		mHeaderHintView.setText(HINT_PULL);
		mHeaderHintView.setTextColor(Color.DKGRAY);
		mHeaderHintView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		mHeaderHintView.setGravity(Gravity.CENTER);
		mHeaderTimeView = new TextView(context);
		mHeaderTimeView.setTextColor(Color.GRAY);
		mHeaderTimeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
		mHeaderTimeView.setGravity(Gravity.CENTER);
		mHeaderTimeView.setVisibility(View.GONE);
		mHeaderContent.addView(mHeaderHintView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		mHeaderContent.addView(mHeaderTimeView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		mHeaderContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startRefresh();
			}
		});
		mHeaderView.addView(mHeaderContent, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		// not selectable: taps on the header never reach the caller's item listener
		addHeaderView(mHeaderView, null, false);

		// footer: "Load more"
		mFooterContainer = new LinearLayout(context);
		mFooterContainer.setOrientation(LinearLayout.VERTICAL);
		mFooterView = new TextView(context);
		mFooterView.setText(FOOTER_LOAD_MORE);
		mFooterView.setTextColor(Color.DKGRAY);
		mFooterView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		mFooterView.setGravity(Gravity.CENTER);
		mFooterView.setPadding(0, dp(12), 0, dp(12));
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		mFooterContainer.addView(mFooterView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		setPullRefreshEnable(true);
		setPullLoadEnable(true);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// the footer follows the rows, so it is added with the first adapter
		if (getFooterViewsCount() == 0) {
			addFooterView(mFooterContainer, null, false);
		}
		super.setAdapter(adapter);
	}

	/** Shows or hides the refresh header; pulling and tapping it work only while enabled. */
	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		mHeaderContent.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	/** Shows or hides the "Load more" footer; loading more works only while enabled. */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (!enable) {
			mPullLoading = false;
		}
		mFooterView.setText(FOOTER_LOAD_MORE);
		mFooterView.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	/** Ends the refresh started by a pull or tap. */
	public void stopRefresh() {
		mPullRefreshing = false;
		mPullDistance = 0;
		mHeaderHintView.setText(HINT_PULL);
		updateHeaderStretch();
	}

	/** Ends the load-more started from the footer. */
	public void stopLoadMore() {
		mPullLoading = false;
		mFooterView.setText(FOOTER_LOAD_MORE);
	}

	/** Text under the refresh hint (e.g. when the list was last refreshed); empty hides it. */
	public void setRefreshTime(String time) {
		mHeaderTimeView.setText(time);
		mHeaderTimeView.setVisibility(time == null || time.length() == 0 ? View.GONE : View.VISIBLE);
	}

	/** The "Load more" view at the end of the list. */
	public View getFooterView() {
		return mFooterView;
	}

	public boolean isRefreshing() {
		return mPullRefreshing;
	}

	public boolean isLoadingMore() {
		return mPullLoading;
	}

	private void startRefresh() {
		if (!mEnablePullRefresh || mPullRefreshing) {
			return;
		}
		mPullRefreshing = true;
		mPullDistance = 0;
		mHeaderHintView.setText(HINT_REFRESHING);
		updateHeaderStretch();
		if (mListViewListener != null) {
			mListViewListener.onRefresh();
		}
	}

	private void startLoadMore() {
		if (!mEnablePullLoad || mPullLoading || mFooterView.getVisibility() != View.VISIBLE) {
			return;
		}
		mPullLoading = true;
		mFooterView.setText(FOOTER_LOADING);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	private void updateHeaderStretch() {
		mHeaderContent.setPadding(0, mHeaderBasePadding + mPullDistance, 0, mHeaderBasePadding);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (mLastY == -1) {
				mLastY = ev.getRawY();
			}
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
					&& (deltaY > 0 || mPullDistance > 0)) {
				mPullDistance = Math.max(0, mPullDistance + (int) (deltaY / PULL_RESISTANCE));
				mHeaderHintView.setText(mPullDistance > dp(PULL_THRESHOLD_DP) ? HINT_RELEASE : HINT_PULL);
				updateHeaderStretch();
			}
			break;
		default:
			// up or cancel
			mLastY = -1;
			if (mPullDistance > 0) {
				boolean pulledFarEnough = mPullDistance > dp(PULL_THRESHOLD_DP);
				mPullDistance = 0;
				updateHeaderStretch();
				if (pulledFarEnough && ev.getAction() == MotionEvent.ACTION_UP) {
					startRefresh();
				} else {
					mHeaderHintView.setText(mPullRefreshing ? HINT_REFRESHING : HINT_PULL);
				}
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		mScrollListener = l;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mScrollListener != null) {
			mScrollListener.onScrollStateChanged(view, scrollState);
		}
		// scrolled to the end: load more (only after a scroll, not when the list merely fits)
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && mEnablePullLoad && !mPullLoading
				&& getCount() > getHeaderViewsCount() + getFooterViewsCount()
				&& getLastVisiblePosition() >= getCount() - 1 && getFirstVisiblePosition() > 0) {
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mScrollListener != null) {
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}
}
