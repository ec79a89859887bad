/*
 * Binds the pull container to a plain ListView. The list is built in createRefreshableView, and
 * the edge tests read its first and last visible children. As the list's own scroll listener, it
 * also starts a load when scrolling goes idle or flings with the last row visible.
 */
package com.cyvaza.pullrefresh.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.ListView;

/**
 * 下拉刷新、上拉加载的ListView。ListView中没有头部和底部行，位置即列表下标。
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> implements
		AbsListView.OnScrollListener {

	public PullToRefreshListView(Context context) {
		this(context, null);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView listView = new ListView(context);
		// Scroll-to-load depends on this registration; calling setOnScrollListener again on the
		// returned list would remove it.
		listView.setOnScrollListener(this);
		return listView;
	}

	@Override
	protected boolean isReadyForPullDown() {
		ListView listView = getRefreshableView();
		Adapter adapter = listView.getAdapter();
		// A list with no adapter or no rows counts as being at the top, so pull-down is allowed.
		// The same case never counts as being at the bottom.
		if (adapter == null || adapter.isEmpty()) {
			return true;
		}
		View first = listView.getChildAt(0);
		// Example with paddingTop 0: first position 0 with its top at y=0 passes. If that row is
		// scrolled up 5px, its top is -5 and the pull is refused.
		return listView.getFirstVisiblePosition() == 0
				&& (first == null || first.getTop() >= listView.getPaddingTop());
	}

	@Override
	protected boolean isReadyForPullUp() {
		ListView listView = getRefreshableView();
		Adapter adapter = listView.getAdapter();
		if (adapter == null || adapter.isEmpty()) {
			return false;
		}
		int lastPosition = adapter.getCount() - 1;
		if (listView.getLastVisiblePosition() < lastPosition) {
			return false;
		}
		// The child index is the adapter position minus the first visible position, which holds
		// because the list has no header or footer rows.
		View last = listView.getChildAt(lastPosition - listView.getFirstVisiblePosition());
		// Passes only when the last row's bottom edge is within the list height.
		return last == null || last.getBottom() <= listView.getHeight();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 滚动到最后一行时自动加载更多
		if (isScrollLoadEnabled() && hasMoreData()
				&& (scrollState == SCROLL_STATE_IDLE || scrollState == SCROLL_STATE_FLING)
				&& view.getLastVisiblePosition() == view.getCount() - 1
				&& view.getCount() > 0) {
			// The condition can be met on both FLING and IDLE within one gesture; startLoading
			// ignores the second call while mPullUpRefreshing is set.
			startLoading();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
	}
}
