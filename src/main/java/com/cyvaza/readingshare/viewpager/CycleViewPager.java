/*
 * Fragment carousel built in code: a ViewPager with a row of indicator dots along the bottom.
 * onCreateView must run before setData, which uses the pager and indicator layout, and setCycle
 * must be set before setData. With cycling on, views are [last, 1..n, first]; landing on either
 * padding page makes the listener map currentPosition to the matching real page, and the idle
 * scroll state jumps there without animation. Auto-advance posts a WHEEL message every time
 * milliseconds that moves to currentPosition + 1.
 */
package com.cyvaza.readingshare.viewpager;

import android.app.Fragment;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cyvaza.readingshare.bean.ADInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 网点轮播图。循环时 views 为 最后一张、全部、第一张 (n+2 个)，首尾两个只用于衔接，
 * 停下时跳回对应的真实页；不循环时只显示中间的真实页。轮播由 CycleViewPagerHandler 定时翻页。
 */
public class CycleViewPager extends Fragment {

	private static final int WHEEL = 100; // 自动翻页
	private List<ImageView> imageViews = new ArrayList<ImageView>();
	private List<ADInfo> infos = new ArrayList<ADInfo>();
	/**
	 * One dot per ADInfo, rebuilt on every setData call.
	 */
	private ImageView[] indicators;
	private ViewPager viewPager;
	private LinearLayout indicatorLayout;
	private ImageCycleViewListener mImageCycleViewListener;
	/**
	 * Created in onCreateView; until then setWheel only records the flag.
	 */
	private CycleViewPagerHandler handler;
	private int time = 5000; // 默认轮播时间
	private int currentPosition = 0; // 当前页在 imageViews 中的位置
	private boolean isScrolling = false; // 用户正在拖动
	private boolean isCycle = false;
	private boolean isWheel = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		FrameLayout layout = new FrameLayout(getActivity());
		viewPager = new ViewPager(getActivity());
		layout.addView(viewPager, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		indicatorLayout = new LinearLayout(getActivity());
		indicatorLayout.setOrientation(LinearLayout.HORIZONTAL);
		indicatorLayout.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		int padding = dp(8);
		indicatorLayout.setPadding(padding, padding, padding, padding);
		layout.addView(indicatorLayout, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM));

		// Each tick reschedules the next one while isWheel is true, which drives the periodic
		// auto-advance.
		handler = new CycleViewPagerHandler(getActivity()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == WHEEL) {
					// A tick does nothing while the user drags or when there is only one page, but
					// the next tick is still scheduled.
					if (isWheel && !isScrolling && imageViews.size() > 1) {
						viewPager.setCurrentItem(currentPosition + 1, true);
					}
					// Clearing pending ticks first keeps at most one WHEEL message queued, even
					// when setWheel has also scheduled one.
					removeMessages(WHEEL);
					if (isWheel) {
						sendEmptyMessageDelayed(WHEEL, time);
					}
				}
			}
		};

		viewPager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				// Example with 3 pictures: 5 views, max 4. Landing on 0 sets position 3 and dot 2;
				// landing on 4 sets position 1 and dot 0.
				int max = imageViews.size() - 1;
				currentPosition = arg0;
				if (isCycle) {
					if (arg0 == 0) {
						currentPosition = max - 1;
					} else if (arg0 == max) {
						currentPosition = 1;
					}
					setIndicator(currentPosition - 1);
				} else {
					setIndicator(currentPosition);
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
				// Pausing through isScrolling stops auto-advance from fighting the user's drag.
				if (arg0 == ViewPager.SCROLL_STATE_DRAGGING) {
					isScrolling = true;
					return;
				}
				if (arg0 == ViewPager.SCROLL_STATE_IDLE) {
					// 停在首尾衔接页时跳到对应的真实页
					if (viewPager.getCurrentItem() != currentPosition) {
						// After settling on a padding page, the item differs from the mapped
						// currentPosition, so the pager jumps to the real page without animation.
						viewPager.setCurrentItem(currentPosition, false);
					}
					if (isScrolling) {
						isScrolling = false;
						// 用户翻页后重新计时
						if (isWheel) {
							// After a manual swipe the timer restarts, giving a full interval
							// before the next auto-advance.
							handler.removeMessages(WHEEL);
							handler.sendEmptyMessageDelayed(WHEEL, time);
						}
					}
				}
			}
		});
		return layout;
	}

	/**
	 * @param views 循环时为 最后一张、全部、第一张
	 * @param list 轮播图信息，点击时回传
	 * @param listener 点击回调
	 */
	public void setData(List<ImageView> views, List<ADInfo> list,
			ImageCycleViewListener listener) {
		mImageCycleViewListener = listener;
		infos = list;
		imageViews.clear();
		// Without cycling, a list shaped for cycling (n + 2 views) drops its two padding pages; 3
		// pictures with 5 views keep views 1 to 3.
		if (!isCycle && views.size() == list.size() + 2) {
			imageViews.addAll(views.subList(1, views.size() - 1));
		} else {
			imageViews.addAll(views);
		}

		indicatorLayout.removeAllViews();
		int count = list.size();
		// The dot count comes from the info list, not from the view list, which may include
		// padding pages.
		indicators = new ImageView[count];
		for (int i = 0; i < count; i++) {
			indicators[i] = new ImageView(getActivity());
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(8), dp(8));
			lp.leftMargin = dp(3);
			lp.rightMargin = dp(3);
			indicatorLayout.addView(indicators[i], lp);
		}
		indicatorLayout.setVisibility(count > 1 ? View.VISIBLE : View.GONE);

		viewPager.setAdapter(new ViewPagerAdapter());
		// Cycling starts on the first real page at index 1; the fallback to 0 covers a list too
		// short for that, such as no views at all.
		currentPosition = isCycle ? 1 : 0;
		if (currentPosition >= imageViews.size()) {
			currentPosition = 0;
		}
		viewPager.setCurrentItem(currentPosition);
		// In cycle mode this converts to a 0-based dot index; a position that fell back to 0 gives
		// -1, which highlights no dot.
		setIndicator(isCycle ? currentPosition - 1 : currentPosition);
		// Restarts the timer with the current flag, so new data begins a fresh interval.
		setWheel(isWheel);
	}

	private void setIndicator(int selectedPosition) {
		if (indicators == null) {
			return;
		}
		for (int i = 0; i < indicators.length; i++) {
			// Each call creates a new oval drawable for every dot, white for the selected one and
			// gray for the rest.
			GradientDrawable dot = new GradientDrawable();
			dot.setShape(GradientDrawable.OVAL);
			dot.setColor(i == selectedPosition ? Color.WHITE : Color.GRAY);
			indicators[i].setImageDrawable(dot);
		}
	}

	/** 指示点居中显示 */
	public void setIndicatorCenter() {
		indicatorLayout.setGravity(Gravity.CENTER);
	}

	/** 是否循环，须在 setData 之前设置 */
	public void setCycle(boolean isCycle) {
		this.isCycle = isCycle;
	}

	public boolean isCycle() {
		return isCycle;
	}

	/** 是否自动轮播，轮播时也须循环 */
	public void setWheel(boolean isWheel) {
		this.isWheel = isWheel;
		// When called before onCreateView only the flag is stored; setData later calls this again
		// to schedule the first tick.
		if (handler == null) {
			return;
		}
		handler.removeMessages(WHEEL);
		if (isWheel) {
			handler.sendEmptyMessageDelayed(WHEEL, time);
		}
	}

	/** 轮播间隔(毫秒) */
	public void setTime(int time) {
		// The new interval applies from the next time a tick is scheduled.
		this.time = time;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (handler != null) {
			// Drops all pending ticks so none runs after the fragment is destroyed.
			handler.removeCallbacksAndMessages(null);
		}
	}

	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getResources().getDisplayMetrics());
	}

	private class ViewPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imageViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			// The ImageViews passed to setData are themselves added and removed here, so each must
			// be a distinct view.
			ImageView v = imageViews.get(position);
			if (mImageCycleViewListener != null) {
				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The info index comes from currentPosition at click time, not from the
						// page's own position; with cycling, page 2 maps to infos[1].
						int index = isCycle ? currentPosition - 1 : currentPosition;
						mImageCycleViewListener.onImageClick(infos.get(index),
								currentPosition, v);
					}
				});
			}
			container.addView(v);
			return v;
		}
	}

	/**
	 * 轮播图点击回调；position 为页在 views 中的位置(循环时真实图片从 1 开始)
	 */
	public static interface ImageCycleViewListener {
		public void onImageClick(ADInfo info, int position, View imageView);
	}
}
