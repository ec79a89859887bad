/*
 * Vertical container that stacks a header LoadingLayout, a subclass-supplied scrollable view and a
 * footer LoadingLayout, and turns a vertical drag at the top or bottom of that view into a
 * pull-down refresh or a pull-up load. onInterceptTouchEvent decides, once the finger passes the
 * touch slop, whether a drag belongs to the container and records its direction in mPullMode.
 * onTouchEvent then stretches the matching LoadingLayout, moves it between PULL_TO_REFRESH and
 * RELEASE_TO_REFRESH, and on release starts refreshing or loading through the listener. The
 * mPullDownRefreshing and mPullUpRefreshing flags stay set until the caller reports completion
 * with onPullDownRefreshComplete or onPullUpRefreshComplete.
 */
package com.cyvaza.pullrefresh.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载的容器：头部、可刷新的View、底部依次竖排，头部和底部不在可刷新的View之内。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/**
	 * Callbacks made when a refresh or load starts. The header or footer keeps showing the loading
	 * state until the listener calls the matching complete method.
	 */
	public interface OnRefreshListener<V extends View> {
		/** 下拉松手后刷新 */
		void onPullDownToRefresh(final PullToRefreshBase<V> refreshView);

		/** 上拉松手或滚动到底部后加载更多 */
		void onPullUpToRefresh(final PullToRefreshBase<V> refreshView);
	}

	/**
	 * Drag distance is divided by this. A finger must therefore travel twice the content size
	 * (120dp for the 60dp layouts) before scale reaches 1 and the state flips to
	 * RELEASE_TO_REFRESH.
	 */
	private static final float FRICTION = 2.0f;

	/**
	 * Header and footer are added with height 0 and take space only when onPull or setState
	 * resizes them.
	 */
	private LoadingLayout mHeaderLayout;
	private LoadingLayout mFooterLayout;
	private T mRefreshableView;
	private OnRefreshListener<T> mRefreshListener;
	private boolean mPullRefreshEnabled = true;
	private boolean mPullLoadEnabled = false;
	private boolean mScrollLoadEnabled = false;
	/**
	 * When false, startLoading refuses to run and the footer shows NO_MORE_DATA instead of RESET.
	 */
	private boolean mHasMoreData = true;
	/**
	 * True from the start of a refresh until onPullDownRefreshComplete. While it is true, a new
	 * pull-down drag is not intercepted and startLoading returns early.
	 */
	private boolean mPullDownRefreshing = false;
	/**
	 * True from the start of a load until onPullUpRefreshComplete. While it is true, pull-up drags
	 * are not intercepted and startLoading returns early.
	 */
	private boolean mPullUpRefreshing = false;
	/**
	 * Y of the last ACTION_DOWN. It moves to the point where a drag is claimed, so the pull
	 * distance starts from zero rather than from beyond the slop.
	 */
	private float mLastMotionY;
	private int mTouchSlop;
	// 0:没有拖动 1:下拉 2:上拉
	private int mPullMode = 0;
	/**
	 * Bound to the main looper, so a delayed doPullRefreshing always changes the header on the UI
	 * thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeaderLayout = new LoadingLayout(context, true);
		mFooterLayout = new LoadingLayout(context, false);
		// Runs from inside this constructor, before any subclass constructor body or field
		// initialiser. createRefreshableView must therefore not rely on subclass fields.
		mRefreshableView = createRefreshableView(context, attrs);
		// The order of these addView calls fixes the order header, content, footer. The content
		// gets weight 1, so it fills whatever height the header and footer leave.
		addView(mHeaderLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
		addView(mFooterLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** 可刷新的View是否已在顶部 */
	protected abstract boolean isReadyForPullDown();

	/** 可刷新的View是否已在底部 */
	protected abstract boolean isReadyForPullUp();

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener<T> refreshListener) {
		mRefreshListener = refreshListener;
	}

	public void setPullRefreshEnabled(boolean pullRefreshEnabled) {
		mPullRefreshEnabled = pullRefreshEnabled;
	}

	public void setPullLoadEnabled(boolean pullLoadEnabled) {
		mPullLoadEnabled = pullLoadEnabled;
	}

	public void setScrollLoadEnabled(boolean scrollLoadEnabled) {
		mScrollLoadEnabled = scrollLoadEnabled;
	}

	protected boolean isScrollLoadEnabled() {
		return mScrollLoadEnabled;
	}

	protected boolean hasMoreData() {
		return mHasMoreData;
	}

	public void setHasMoreData(boolean hasMoreData) {
		mHasMoreData = hasMoreData;
		// While a load is running, the footer keeps showing REFRESHING; onPullUpRefreshComplete
		// applies the new flag afterwards.
		if (!mPullUpRefreshing) {
			mFooterLayout.setState(hasMoreData ? ILoadingLayout.State.RESET
					: ILoadingLayout.State.NO_MORE_DATA);
		}
	}

	public void setLastUpdatedLabel(CharSequence label) {
		mHeaderLayout.setLastUpdatedLabel(label);
	}

	/**
	 * 延时delayMillis后开始下拉刷新，回调onPullDownToRefresh
	 */
	public void doPullRefreshing(final boolean smoothScroll, final long delayMillis) {
		// Posts startPullDownRefreshing after delayMillis. Unlike a drag, this path does not check
		// whether a pull-down refresh is already running.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				startPullDownRefreshing();
			}
		}, delayMillis);
	}

	public void onPullDownRefreshComplete() {
		mPullDownRefreshing = false;
		// The listener has no other way to leave REFRESHING; RESET also collapses the header to 0
		// height.
		mHeaderLayout.setState(ILoadingLayout.State.RESET);
	}

	public void onPullUpRefreshComplete() {
		mPullUpRefreshing = false;
		// The footer returns to RESET, or to NO_MORE_DATA if setHasMoreData(false) was called
		// during the load.
		mFooterLayout.setState(mHasMoreData ? ILoadingLayout.State.RESET
				: ILoadingLayout.State.NO_MORE_DATA);
	}

	private void startPullDownRefreshing() {
		mPullDownRefreshing = true;
		// REFRESHING also sizes the header to exactly its content size through onPull(1).
		mHeaderLayout.setState(ILoadingLayout.State.REFRESHING);
		if (mRefreshListener != null) {
			mRefreshListener.onPullDownToRefresh(this);
		}
	}

	/**
	 * 开始加载更多（上拉松手或滚动到底部）
	 */
	protected void startLoading() {
		// Scroll-to-bottom and a pull-up release can both call this method. Only the first call
		// starts a load; later calls are refused while either direction is busy or after
		// setHasMoreData(false).
		if (mPullUpRefreshing || mPullDownRefreshing || !mHasMoreData) {
			return;
		}
		mPullUpRefreshing = true;
		mFooterLayout.setState(ILoadingLayout.State.REFRESHING);
		if (mRefreshListener != null) {
			mRefreshListener.onPullUpToRefresh(this);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = ev.getY();
			// Every new gesture starts undecided.
			mPullMode = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getY() - mLastMotionY;
			// Checked on every move until a mode is chosen. With a slop of 16px, a 10px move is
			// ignored, while a 20px downward move with the list at its top selects mode 1. A drag
			// that fits neither case leaves the mode at 0, so the child keeps scrolling.
			if (mPullMode == 0 && Math.abs(deltaY) > mTouchSlop) {
				if (deltaY > 0 && mPullRefreshEnabled && !mPullDownRefreshing
						&& isReadyForPullDown()) {
					mPullMode = 1;
				} else if (deltaY < 0 && mPullLoadEnabled && !mPullUpRefreshing
						&& isReadyForPullUp()) {
					mPullMode = 2;
				}
				if (mPullMode != 0) {
					// The baseline is reset here, so onTouchEvent measures the pull from the
					// claiming point.
					mLastMotionY = ev.getY();
				}
			}
			break;
		default:
			break;
		}
		// Returning true once a mode is set takes the rest of the gesture away from the
		// refreshable view.
		return mPullMode != 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// No direction was claimed, so this container does not consume the event.
		if (mPullMode == 0) {
			return false;
		}
		LoadingLayout layout = mPullMode == 1 ? mHeaderLayout : mFooterLayout;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// Example with a 120px content size: a 180px drag gives distance 90 and scale 0.75,
			// which is PULL_TO_REFRESH. A 300px drag gives 150 and scale 1.25, which is
			// RELEASE_TO_REFRESH. Dragging back past the start clamps to scale 0.
			float distance = (ev.getY() - mLastMotionY) / FRICTION;
			float scale = Math.max(0, mPullMode == 1 ? distance : -distance)
					/ layout.getContentSize();
			layout.onPull(scale);
			// A footer in NO_MORE_DATA still stretches with the finger but keeps its text.
			if (layout.getState() != ILoadingLayout.State.NO_MORE_DATA) {
				layout.setState(scale >= 1 ? ILoadingLayout.State.RELEASE_TO_REFRESH
						: ILoadingLayout.State.PULL_TO_REFRESH);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// The state set by the last move decides the outcome, so lifting the finger below
			// scale 1 cancels. ACTION_CANCEL is handled exactly like a release.
			boolean release = layout.getState() == ILoadingLayout.State.RELEASE_TO_REFRESH;
			// The direction is copied before mPullMode is cleared because the branches below still
			// need it.
			int mode = mPullMode;
			mPullMode = 0;
			if (!release) {
				layout.onPull(0);
				if (layout.getState() != ILoadingLayout.State.NO_MORE_DATA) {
					layout.setState(ILoadingLayout.State.RESET);
				}
			} else if (mode == 1) {
				startPullDownRefreshing();
			} else {
				// startLoading applies its own busy and no-more-data checks, so this call may
				// start nothing.
				startLoading();
			}
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * 头部和底部的提示
	 */
	static class LoadingLayout extends LinearLayout implements ILoadingLayout {

		private final boolean mHeader;
		/**
		 * 60dp converted to pixels. It is both the height held while refreshing and the
		 * friction-adjusted drag that counts as scale 1.
		 */
		private final int mContentSize;
		/**
		 * NONE lasts only until the constructor calls setState(RESET).
		 */
		private State mState = State.NONE;
		private ProgressBar mProgressBar;
		private TextView mHintView;
		private TextView mTimeView;

		LoadingLayout(Context context, boolean header) {
			super(context);
			mHeader = header;
			mContentSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
					getResources().getDisplayMetrics());
			setGravity(Gravity.CENTER);
			mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
			addView(mProgressBar);
			LinearLayout texts = new LinearLayout(context);
			texts.setOrientation(VERTICAL);
			texts.setGravity(Gravity.CENTER_HORIZONTAL);
			texts.setPadding(20, 0, 0, 0);
			mHintView = new TextView(context);
			mHintView.setTextColor(Color.GRAY);
			texts.addView(mHintView);
			mTimeView = new TextView(context);
			mTimeView.setTextColor(Color.GRAY);
			mTimeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			// Stays hidden until setLastUpdatedLabel is called, and is always hidden for the
			// footer.
			mTimeView.setVisibility(GONE);
			texts.addView(mTimeView);
			addView(texts);
			setState(State.RESET);
		}

		void setLastUpdatedLabel(CharSequence label) {
			mTimeView.setText("最后更新: " + label);
			mTimeView.setVisibility(mHeader ? VISIBLE : GONE);
		}

		@Override
		public void onPull(float scale) {
			ViewGroup.LayoutParams lp = getLayoutParams();
			// During the constructor's setState(RESET) the layout has not been added yet, so lp is
			// null and the resize is skipped.
			if (lp != null) {
				// Height is capped at twice the content size. With 120px content, scale 1.25 gives
				// 150px, and scale 3 stops at 240px.
				lp.height = (int) (Math.min(scale, 2.0f) * mContentSize);
				setLayoutParams(lp);
			}
		}

		@Override
		public State getState() {
			return mState;
		}

		@Override
		public int getContentSize() {
			return mContentSize;
		}

		@Override
		public void setState(State state) {
			mState = state;
			// The spinner is visible only in REFRESHING.
			mProgressBar.setVisibility(state == State.REFRESHING ? VISIBLE : GONE);
			switch (state) {
			case PULL_TO_REFRESH:
				mHintView.setText(mHeader ? "下拉可以刷新" : "上拉可以加载更多");
				break;
			case RELEASE_TO_REFRESH:
				mHintView.setText(mHeader ? "松开后刷新" : "松开后加载更多");
				break;
			case REFRESHING:
				mHintView.setText("正在加载...");
				// Refreshing holds the layout at exactly its content size, whereas NO_MORE_DATA
				// and the default branch collapse it to 0.
				onPull(1);
				break;
			case NO_MORE_DATA:
				mHintView.setText("没有更多数据了");
				onPull(0);
				break;
			// Handles RESET, NONE and any state not listed above.
			default:
				mHintView.setText(mHeader ? "下拉可以刷新" : "上拉可以加载更多");
				onPull(0);
				break;
			}
		}
	}
}
