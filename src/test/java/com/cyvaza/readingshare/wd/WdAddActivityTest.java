/*
 * Drives the store-adding screen reached from the 网点 tab, using Robolectric against the test
 * server. It covers nearby stores listed by distance with their follow state, following a store,
 * keyword search by the button or the keyboard, opening a store's page, offline behaviour and the
 * feedback link in the note. Each test starts from WdTests.freshProcess. openAdd then logs in,
 * opens the tab, taps its add button and holds until three stores are listed, so every test begins
 * on a full list. Follows are checked both on screen and in the server's Data tables.
 */
package com.cyvaza.readingshare.wd;

import static com.cyvaza.readingshare.AppTestSupport.text;
import static com.cyvaza.readingshare.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvaza.readingshare.AppTestSupport;
import com.cyvaza.readingshare.IndexFragment;
import com.cyvaza.readingshare.R;
import com.cyvaza.readingshare.hy.OpinionActivity;
import com.cyvaza.readingshare.server.Data;

@RunWith(RobolectricTestRunner.class)
public class WdAddActivityTest {

	/**
	 * The tab screen openAdd came from; nearbyStoresAndFollowing hands the add screen's result
	 * back to it.
	 */
	private IndexFragment index;

	@Before
	public void setUp() {
		// Clears the location and reload flag that WdTests keeps in static fields, so a test
		// cannot inherit the previous test's location.
		WdTests.freshProcess();
	}

	/**
	 * Returns the add screen only once its list holds three rows, so callers can read rows
	 * straight away. It also sets index for a later WdTests.back.
	 */
	private WdAddActivity openAdd() {
		index = WdTests.openTab();
		AppTestSupport.click(index, R.id.title_right_add);
		WdAddActivity add = AppTestSupport.next(WdAddActivity.class);
		final ListView list = found(add);
		waitUntil("the stores", () -> WdTests.rows(list) == 3);
		return add;
	}

	private static ListView found(WdAddActivity add) {
		return (ListView) add.findViewById(R.id.add_listview);
	}

	/** The stores near the device, nearest first; 添加 follows one, which then stays followed and is listed on the tab. */
	@Test
	public void nearbyStoresAndFollowing() {
		// Set before openAdd so the screen finds a last known location and shows distances.
		// searchAndOpenAStore skips this and so expects no distance.
		WdTests.deviceAt(39.990, 116.330);
		WdAddActivity add = openAdd();
		final ListView list = found(add);
		// Nearest first: 722m, then 1.34km, then 2.01km. Under a kilometre the distance is in
		// whole metres; above it, in km with two decimals. Only the first store is not yet
		// followed by member 10001.
		String[][] expected = { { "五道口读书驿站", "722m", "添加" }, { "书香网点（中关村店）", "1.34km", "已关注" },
				{ "阳光公益书屋", "2.01km", "已关注" } };
		for (int i = 0; i < 3; i++) {
			View row = WdTests.row(list, i);
			assertEquals(expected[i][0], text(row, R.id.wd_add_shopname));
			assertEquals(expected[i][1], text(row, R.id.wd_distance));
			assertEquals(expected[i][2], text(row, R.id.wd_add_textview));
		}
		// The gy text is expected visible on the third store's row; no other row is checked for
		// it.
		assertEquals(View.VISIBLE, WdTests.row(list, 2).findViewById(R.id.wd_add_gy_text).getVisibility());

		WdTests.row(list, 0).findViewById(R.id.wd_add_textview).performClick();
		// After the tap the row reads 已添加 and is disabled, so it cannot be followed twice. The
		// follows row for member 10001 and store 203 shows the follow reached the server.
		waitUntil("the follow", () -> text(WdTests.row(list, 0), R.id.wd_add_textview).equals("已添加"));
		assertFalse(WdTests.row(list, 0).findViewById(R.id.wd_add_textview).isEnabled());
		assertNotNull(Data.find("follows", "userId", "10001", "storeId", "203"));
		// Drawn again (scrolled away and back), the row still shows the store followed.
		TextView redrawn = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.wd_add_textview);
		// A fresh view from the adapter reads 已关注 rather than 已添加. This shows the adapter's own
		// data was updated, not just the tapped view.
		assertEquals("已关注", redrawn.getText().toString());
		assertFalse(redrawn.isEnabled());

		// Returning hands the add screen's result to the tab, which must reload its followed list:
		// two stores before plus the new one make three rows.
		WdTests.back(add, index);
		waitUntil("the followed list reloaded", () -> WdTests.rows(WdTests.storeList(index)) == 3);
	}

	/**
	 * A keyword (search button or the keyboard's search key) finds stores by name or address; a row opens the page with
	 * its follow state (a store with one picture: the banner stands still).
	 */
	@Test
	public void searchAndOpenAStore() {
		final WdAddActivity add = openAdd();
		// The keyword is padded with spaces, yet exactly one match, 阳光公益书屋, is expected.
		AppTestSupport.type(add, R.id.add_edit, " 书屋 ");
		AppTestSupport.click(add, R.id.add_btn);
		waitUntil("the search", () -> WdTests.rows(found(add)) == 1);
		assertEquals("阳光公益书屋", text(WdTests.row(found(add), 0), R.id.wd_add_shopname));
		// Without a location the distance is not shown.
		assertEquals(View.GONE, WdTests.row(found(add), 0).findViewById(R.id.wd_distance).getVisibility());

		// 成府路 is not in the name of the store it finds, 五道口读书驿站, so this search matches by
		// address.
		AppTestSupport.type(add, R.id.add_edit, "成府路");
		// The field has the focus the user typed into (Robolectric keeps an activity's focus itself).
		shadowOf(add).setCurrentFocus(add.findViewById(R.id.add_edit));
		((TextView) add.findViewById(R.id.add_edit)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// The keyboard's IME_ACTION_SEARCH runs the same search as the button. The wait is on the
		// first row's name rather than the count, since the count was already 1 from the previous
		// search.
		waitUntil("the keyboard search", () -> text(WdTests.row(found(add), 0), R.id.wd_add_shopname).equals("五道口读书驿站"));
		assertEquals(1, WdTests.rows(found(add)));

		// The store found is 203, not followed by 10001. Its page therefore shows +关注, and it
		// receives a payPercent extra of 90.
		shadowOf(found(add)).performItemClick(0);
		WdDetailActivity page = AppTestSupport.next(WdDetailActivity.class);
		assertEquals("+关注", WdTests.text(page, R.id.wd_detail_attention));
		assertEquals("90", page.getIntent().getStringExtra("payPercent"));
		// Its one picture neither cycles nor opens the viewer.
		ViewPager pictures = WdTests.banner(page);
		assertEquals(1, pictures.getAdapter().getCount());
		pictures.getChildAt(0).performClick();
		// No activity started: the single-picture banner ignored the tap instead of opening the
		// viewer.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/** Offline, 添加 only tells so and the search shows the no-network dialog; nothing is sent. */
	@Test
	public void offline() {
		// The location puts the unfollowed store 203 in the first row, with its button reading 添加.
		WdTests.deviceAt(39.990, 116.330);
		WdAddActivity add = openAdd();
		ListView list = found(add);
		assertEquals("添加", text(WdTests.row(list, 0), R.id.wd_add_textview));
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the app see no connection; the list already loaded stays as
		// it is.
		shadowOf(cm).setActiveNetworkInfo(null);
		WdTests.row(list, 0).findViewById(R.id.wd_add_textview).performClick();
		// Checked without waiting, so the toast must appear during the tap itself.
		assertEquals("网络错误,请连接网络后再试!", AppTestSupport.toast());
		AppTestSupport.click(add, R.id.add_btn);
		assertEquals("当前网络不可用，请稍后再试！", text(WdTests.dialog(), R.id.dialog_titleName));
		// Settles pending work first, so a follow sent late would still show up in Data.
		AppTestSupport.settle();
		assertNull(Data.find("follows", "userId", "10001", "storeId", "203"));
		assertEquals(3, WdTests.rows(list));
	}

	/** The 意见反馈 words of the note under the list open the feedback screen for the member. */
	@Test
	public void feedbackLink() {
		WdAddActivity add = openAdd();
		TextView note = (TextView) add.findViewById(R.id.text_yjfk);
		Spanned s = (Spanned) note.getText();
		// Clickable, from this package, must be on the note at least once, and the first such span
		// must cover exactly the words 意见反馈.
		Clickable[] link = s.getSpans(0, s.length(), Clickable.class);
		assertEquals("意见反馈", s.subSequence(s.getSpanStart(link[0]), s.getSpanEnd(link[0])).toString());
		// Calls the span's onClick as a tap on those characters would. The feedback screen must
		// receive member 10001's id.
		link[0].onClick(note);
		Intent opinion = WdTests.started(OpinionActivity.class);
		assertEquals("10001", opinion.getStringExtra("userId"));
	}
}
