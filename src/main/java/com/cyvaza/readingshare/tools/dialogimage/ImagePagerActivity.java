/*
 * Full-screen viewer that pages through the URL array passed in the extras and shows
 * "current/total" below. onCreate reads the URLs and the start index and clamps the index into
 * range. The adapter creates one ImageView per page and loads it through the shared Volley
 * ImageLoader. The page listener keeps the indicator text in step with the pager.
 */
package com.cyvaza.readingshare.tools.dialogimage;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.cyvaza.readingshare.MySingleton;
import com.cyvaza.readingshare.R;

/**
 * 查看大图：extras image_urls (String[]) 和 image_index (int)，左右滑动，底部显示 "当前/总数"
 */
public class ImagePagerActivity extends Activity {
	public static final String EXTRA_IMAGE_URLS = "image_urls";
	public static final String EXTRA_IMAGE_INDEX = "image_index";

	private ViewPager mPager;
	private TextView indicator;
	private String[] urls;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_image_pager);

		urls = getIntent().getStringArrayExtra(EXTRA_IMAGE_URLS);
		if (urls == null) {
			// A missing array becomes empty, so the pager shows no pages and the indicator reads
			// "0/0".
			urls = new String[0];
		}
		int pagerPosition = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);
		// 有的调用方对只有一张图也传 1，这里把下标限制在范围内
		if (pagerPosition > urls.length - 1) {
			// Example: one URL with index 1 becomes 0. With no URLs the result is -1, which the
			// next check raises to 0.
			pagerPosition = urls.length - 1;
		}
		if (pagerPosition < 0) {
			pagerPosition = 0;
		}

		mPager = (ViewPager) findViewById(R.id.image_pager);
		indicator = (TextView) findViewById(R.id.image_pager_indicator);
		mPager.setAdapter(new ImagePagerAdapter());
		mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				setIndicator(position);
			}
		});
		mPager.setCurrentItem(pagerPosition);
		// The indicator is set directly for the starting page rather than relying on the listener
		// to report it.
		setIndicator(pagerPosition);
	}

	private void setIndicator(int position) {
		// Converts the 0-based position to 1-based, so position 0 of 5 reads "1/5".
		indicator.setText((urls.length == 0 ? 0 : position + 1) + "/" + urls.length);
	}

	private class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return urls.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(ImagePagerActivity.this);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			String url = urls[position];
			// 没有主机名的地址不加载，显示错误图片
			if (url != null && Uri.parse(url).getHost() != null) {
				// A URL without a host never reaches the loader. The error drawable serves as both
				// placeholder and failure image, so it also shows while loading.
				ImageLoader.ImageListener listener = ImageLoader.getImageListener(
						imageView, R.drawable.icon_error, R.drawable.icon_error);
				MySingleton.getInstance(getApplicationContext()).getImageLoader()
						.get(url, listener);
			} else {
				imageView.setImageResource(R.drawable.icon_error);
			}
			// The ImageView itself is the page key, which isViewFromObject matches by identity.
			container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Pages the pager discards are removed, so only the ViewPager's retained pages stay
			// attached.
			container.removeView((View) object);
		}
	}
}
