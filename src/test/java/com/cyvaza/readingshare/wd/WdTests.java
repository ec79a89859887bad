/*
 * Shared static steps for the 网点 tests: resetting the app's static state and starting the server,
 * placing the device, logging in to the tab, and opening a store. It also reads rows, dialogs,
 * banners and started screens. Several helpers wait with AppTestSupport.waitUntil, so callers get
 * views already filled. openStore and banner build on the screens that openTab and openStore
 * return. freshProcess belongs in each test's setUp, before anything else.
 */
package com.cyvaza.readingshare.wd;

import static com.cyvaza.readingshare.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.cyvaza.pullrefresh.ui.PullToRefreshListView;
import com.cyvaza.readingshare.AppTestSupport;
import com.cyvaza.readingshare.IndexFragment;
import com.cyvaza.readingshare.MyApplication;
import com.cyvaza.readingshare.R;
import com.cyvaza.readingshare.tools.SConfig;
import com.cyvaza.readingshare.viewpager.CycleViewPager;

/** The 网点 tests' way through the app: the device's location, the tab, a store's row, a screen's result. */
final class WdTests {

	private WdTests() {
	}

	/** A fresh process: no location known yet and no reload pending. */
	static void freshProcess() {
		AppTestSupport.startServer();
		// lat and lng of 0 stand for no known location, and WDIsStart is cleared, so one test's
		// static state cannot carry into the next.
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
		// The shadow keeps this as the GPS provider's location, so it must be set before the
		// screen that reads it opens.
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.simulateLocation(l);
	}

	/** From the start, logged in as 10001, the 网点 tab with its followed stores listed. */
	static IndexFragment openTab() {
		final IndexFragment index = AppTestSupport.loginFromStart();
		AppTestSupport.click(index, R.id.radio3);
		// The tab's list view exists only once the tab's layout is in; only then can storeList
		// find it.
		waitUntil("the 网点 tab", () -> index.findViewById(R.id.wd_listview) != null);
		waitUntil("the followed stores", () -> rows(storeList(index)) > 0);
		return index;
	}

	/**
	 * The ListView inside the pull-to-refresh wrapper, which holds the adapter and the rows.
	 */
	static ListView storeList(Activity index) {
		return ((PullToRefreshListView) index.findViewById(R.id.wd_listview)).getRefreshableView();
	}

	static int rows(ListView list) {
		// Zero before an adapter is set, so waits on a count do not throw while data loads.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
	}

	/** The list's row as on screen (a row scrolled out of sight drawn as scrolling to it would). */
	static View row(ListView list, int position) {
		// A list never laid out has width 0 and no children; populateItems makes the shadow create
		// them.
		if (list.getWidth() == 0)
			shadowOf(list).populateItems();
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		// Otherwise builds a new view from the adapter, which is not attached to the list.
		return row != null ? row : list.getAdapter().getView(position, null, list);
	}

	/** Taps a followed store's row and brings up its page with its books loaded. */
	static WdDetailActivity openStore(IndexFragment index, int position) {
		shadowOf(storeList(index)).performItemClick(position);
		final WdDetailActivity page = AppTestSupport.next(WdDetailActivity.class);
		// cs_lin turns visible once the books are loaded, so callers read the book list only after
		// that.
		waitUntil("the store's books", () -> page.findViewById(R.id.cs_lin).getVisibility() == View.VISIBLE);
		return page;
	}

	/** The store page's banner (the CycleViewPager's pager) once its pictures are in. */
	static ViewPager banner(WdDetailActivity page) {
		CycleViewPager banner = (CycleViewPager) page.getFragmentManager()
				.findFragmentById(R.id.fragment_cycle_viewpager_content);
		// The ViewPager is the first child of the CycleViewPager's root view.
		final ViewPager pictures = (ViewPager) ((ViewGroup) banner.getView()).getChildAt(0);
		waitUntil("the banner", () -> pictures.getAdapter() != null);
		return pictures;
	}

	/** Taps the screen's 返回 and hands the result it set to the screen that started it, as Android does. */
	static void back(Activity screen, Activity caller) {
		AppTestSupport.click(screen, R.id.title_back);
		// Checks that title_back finished the screen. It then delivers the request intent, result
		// code and result data to the caller by hand through receiveResult.
		assertEquals(true, screen.isFinishing());
		shadowOf(caller).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(),
				shadowOf(screen).getResultIntent());
	}

	/** The dialog on top, its views. */
	static View dialog() {
		// Only the latest dialog, so with two dialogs up a test reads the newer one.
		return ShadowDialog.getLatestDialog().getWindow().getDecorView();
	}

	static String text(Activity screen, int id) {
		return AppTestSupport.text(screen.getWindow().getDecorView(), id);
	}

	/** The next screen the app starts, without bringing it up. */
	static Intent started(Class<? extends Activity> expected) {
		// A one-slot array lets the lambda keep the intent it polls. Each poll takes one started
		// activity off the shadow's queue.
		final Intent[] next = new Intent[1];
		waitUntil("a started " + expected.getSimpleName(),
				() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		Intent i = next[0];
		// Fails unless the next started screen is the expected one, so an unexpected start in
		// between fails the test.
		assertEquals(expected.getName(), i.getComponent().getClassName());
		return i;
	}
}
