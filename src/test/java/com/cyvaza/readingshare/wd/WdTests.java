package com.cyvaza.readingshare.wd;

import static com.cyvaza.readingshare.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;

import com.cyvaza.pullrefresh.ui.PullToRefreshListView;
import com.cyvaza.readingshare.AppTestSupport;
import com.cyvaza.readingshare.IndexFragment;
import com.cyvaza.readingshare.MyApplication;
import com.cyvaza.readingshare.R;
import com.cyvaza.readingshare.tools.SConfig;

/** The 网点 tests' way through the app: the device's location, the tab, a store's row, a screen's result. */
final class WdTests {

	private WdTests() {
	}

	/** A fresh process: no location known yet and no reload pending. */
	static void freshProcess() {
		AppTestSupport.startServer();
		MyApplication.lat = 0;
		MyApplication.lng = 0;
		SConfig.WDIsStart = "";
	}

	/** The device's last known GPS location, as the phone has it before the app starts. */
	static void deviceAt(double lat, double lng) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.simulateLocation(l);
	}

	/** From the start, logged in as 10001, the 网点 tab with its followed stores listed. */
	static IndexFragment openTab() {
		final IndexFragment index = AppTestSupport.loginFromStart();
		AppTestSupport.click(index, R.id.radio3);
		waitUntil("the 网点 tab", () -> index.findViewById(R.id.wd_listview) != null);
		waitUntil("the followed stores", () -> rows(storeList(index)) > 0);
		return index;
	}

	static ListView storeList(Activity index) {
		return ((PullToRefreshListView) index.findViewById(R.id.wd_listview)).getRefreshableView();
	}

	static int rows(ListView list) {
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
	}

	/** The list's row on screen (laid out first). */
	static View row(ListView list, int position) {
		shadowOf(list).populateItems();
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** Taps a followed store's row and brings up its page with its books loaded. */
	static WdDetailActivity openStore(IndexFragment index, int position) {
		shadowOf(storeList(index)).performItemClick(position);
		final WdDetailActivity page = AppTestSupport.next(WdDetailActivity.class);
		waitUntil("the store's books", () -> page.findViewById(R.id.cs_lin).getVisibility() == View.VISIBLE);
		return page;
	}

	/** Taps the screen's 返回 and hands the result it set to the screen that started it, as Android does. */
	static void back(Activity screen, Activity caller) {
		AppTestSupport.click(screen, R.id.title_back);
		assertEquals(true, screen.isFinishing());
		shadowOf(caller).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(),
				shadowOf(screen).getResultIntent());
	}

	static String text(Activity screen, int id) {
		return AppTestSupport.text(screen.getWindow().getDecorView(), id);
	}

	/** The next screen the app started, without bringing it up. */
	static Intent started(Class<? extends Activity> expected) {
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(expected.getName(), i.getComponent().getClassName());
		return i;
	}
}
