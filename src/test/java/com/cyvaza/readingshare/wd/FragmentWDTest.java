/*
 * Tests the followed-stores tab through the WdTests helpers, starting each test with freshProcess.
 * It checks the rows of the two followed stores, and opening a store's page and unfollowing it
 * there. It also checks the reload on return, the add-store screen, a pull-down after logout, and
 * a follow on the add screen that reloads the list when the main screen starts again.
 */
package com.cyvaza.readingshare.wd;

import static com.cyvaza.readingshare.AppTestSupport.text;
import static com.cyvaza.readingshare.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import org.robolectric.shadows.ShadowInstrumentation;

import android.app.Instrumentation;
import android.view.View;
import android.widget.ListView;

import com.cyvaza.pullrefresh.ui.PullToRefreshListView;
import com.cyvaza.readingshare.AppTestSupport;
import com.cyvaza.readingshare.IndexFragment;
import com.cyvaza.readingshare.R;
import com.cyvaza.readingshare.login.LoginActivity;
import com.cyvaza.readingshare.server.Data;

@RunWith(RobolectricTestRunner.class)
public class FragmentWDTest {

	@Before
	public void setUp() {
		WdTests.freshProcess();
	}

	/** The followed stores; a row opens the store's page; coming back from it reloads the list. */
	@Test
	public void followedStoresOpenTheirPageAndReloadOnReturn() {
		IndexFragment index = WdTests.openTab();
		final ListView list = WdTests.storeList(index);
		assertEquals(2, WdTests.rows(list));
		View first = WdTests.row(list, 0), second = WdTests.row(list, 1);
		assertEquals("书香网点（中关村店）", text(first, R.id.wd_listview_shopname));
		assertEquals("北京市海淀区中关村大街27号", text(first, R.id.wd_listview_address));
		// The wd_listview_gy_text label is GONE for the first store and VISIBLE for 阳光公益书屋, so it
		// is set per store.
		assertEquals(View.GONE, first.findViewById(R.id.wd_listview_gy_text).getVisibility());
		assertEquals("阳光公益书屋", text(second, R.id.wd_listview_shopname));
		assertEquals(View.VISIBLE, second.findViewById(R.id.wd_listview_gy_text).getVisibility());

		WdDetailActivity page = WdTests.openStore(index, 0);
		// The store page's extras come from row 0: storeId 201, memberId 10003 and payPercent 80.
		assertEquals("201", page.getIntent().getStringExtra("storeId"));
		assertEquals("10003", page.getIntent().getStringExtra("memberId"));
		assertEquals("80", page.getIntent().getStringExtra("payPercent"));
		assertEquals("取消关注", WdTests.text(page, R.id.wd_detail_attention));
		AppTestSupport.click(page, R.id.wd_detail_attention);
		// The button text turns to +关注 once the unfollow is done. Going back must then reload the
		// list down to the one store still followed.
		waitUntil("the unfollow", () -> WdTests.text(page, R.id.wd_detail_attention).equals("+关注"));
		WdTests.back(page, index);
		waitUntil("the reload", () -> WdTests.rows(list) == 1);
		assertEquals("阳光公益书屋", text(WdTests.row(list, 0), R.id.wd_listview_shopname));

		AppTestSupport.click(index, R.id.title_right_add);
		assertEquals("添加网点", WdTests.text(AppTestSupport.next(WdAddActivity.class), R.id.title_title));
	}

	/** Logged out meanwhile, a pull-down opens the login screen and ends the refresh (so another pull-down can start). */
	@Test
	public void pullDownLoggedOutOpensLoginAndEndsTheRefresh() {
		IndexFragment index = WdTests.openTab();
		// isLogin is stored as the string "false" while the tab stays open, so the next pull-down
		// finds the member logged out.
		AppTestSupport.prefs().edit().putString("isLogin", "false").commit();
		PullToRefreshListView pull = (PullToRefreshListView) index.findViewById(R.id.wd_listview);
		// doPullRefreshing starts a refresh the way a pull would. Once LoginActivity starts, the
		// header must no longer show 正在加载.
		pull.doPullRefreshing(true, 0);
		WdTests.started(LoginActivity.class);
		assertFalse(AppTestSupport.texts(pull).contains("正在加载"));
	}

	/** A follow made on a screen that gives no result (system back) reloads the list when the main screen starts again. */
	@Test
	public void followWithoutResultReloadsOnStart() {
		// The device position is set before the tab opens, and the add screen is then expected to
		// list 3 stores.
		WdTests.deviceAt(39.990, 116.330);
		IndexFragment index = WdTests.openTab();
		final ListView list = WdTests.storeList(index);
		AppTestSupport.click(index, R.id.title_right_add);
		WdAddActivity add = AppTestSupport.next(WdAddActivity.class);
		Instrumentation android = ShadowInstrumentation.getInstrumentation();
		// The main screen is paused and stopped by hand while the add screen is in front. It is
		// started and resumed after back, so its start path runs, which is the one the test
		// checks.
		android.callActivityOnPause(index);
		android.callActivityOnStop(index);
		final ListView found = (ListView) add.findViewById(R.id.add_listview);
		waitUntil("the stores", () -> WdTests.rows(found) == 3);
		WdTests.row(found, 0).findViewById(R.id.wd_add_textview).performClick();
		// The follow of store 203 must show up in the server data. settle then runs pending work
		// before the back press, which returns no result.
		waitUntil("the follow", () -> Data.find("follows", "userId", "10001", "storeId", "203") != null);
		AppTestSupport.settle();
		add.onBackPressed();
		android.callActivityOnStart(index);
		android.callActivityOnResume(index);
		// The list grows to 3, the two followed stores plus 203, through the restart alone.
		waitUntil("the reload", () -> WdTests.rows(list) == 3);
	}
}
