/*
 * Exercises a store's page, reached by tapping a followed store on the 网点 tab, with Robolectric
 * and the test server's Data tables. It covers the picture banner and its viewer, the newest-books
 * pager, category tabs with paging on scroll, follow and unfollow, and calling and messaging the
 * store. It also covers marking a book 想读 and subscribing to or donating a book. Row 0 of the
 * followed list is store 201 and row 1 is store 202, as the settlement extras show. Tests change
 * server data through Data, either before opening the page or mid-test to make the server refuse,
 * and read results back from Data.
 */
package com.cyvaza.readingshare.wd;

import static com.cyvaza.readingshare.AppTestSupport.text;
import static com.cyvaza.readingshare.AppTestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cyvaza.readingshare.AppTestSupport;
import com.cyvaza.readingshare.R;
import com.cyvaza.readingshare.book.BookDetailActivity;
import com.cyvaza.readingshare.book.SettlementActivity;
import com.cyvaza.readingshare.other.MessageDetailsActivity;
import com.cyvaza.readingshare.server.Data;
import com.cyvaza.readingshare.tools.dialog.CannotDoanteDialog;
import com.cyvaza.readingshare.tools.dialog.HasSubscribeDialog;
import com.cyvaza.readingshare.tools.Tools;
import com.cyvaza.readingshare.tools.dialogimage.ImagePagerActivity;
import com.cyvaza.readingshare.viewpager.CycleViewPager;

@RunWith(RobolectricTestRunner.class)
public class WdDetailActivityTest {

	/**
	 * Prefix of store 201's picture addresses on the local test server; the viewer must receive
	 * them in this order.
	 */
	private static final String PICS = "http://localhost:18080/readingshare/images/store_201_";

	@Before
	public void setUp() {
		WdTests.freshProcess();
	}

	/**
	 * Logs in, opens the 网点 tab and taps the followed store at that row, returning once the page's
	 * books are shown.
	 */
	private static WdDetailActivity open(int row) {
		return WdTests.openStore(WdTests.openTab(), row);
	}

	private static ListView books(WdDetailActivity page) {
		return (ListView) page.findViewById(R.id.linearLayoutMenu_list);
	}

	/**
	 * The label of the i-th category tab; its parent view is the one that takes the tap.
	 */
	private static TextView tab(WdDetailActivity page, int i) {
		return (TextView) ((ViewGroup) page.findViewById(R.id.linearLayoutMenu)).getChildAt(i)
				.findViewById(R.id.linearlayoutmenu_text);
	}

	/** The banner cycles the store's pictures; the newest books, paged by ‹ ›; the categories by pages; a book opens its detail. */
	@Test
	public void bannerStockAndCategories() {
		final WdDetailActivity page = open(0);
		// Opening hours are shown after a 营业时间: prefix as HH:mm-HH:mm.
		assertEquals("营业时间:09:00-21:00", WdTests.text(page, R.id.wd_detail_working));

		ViewPager pictures = WdTests.banner(page);
		// The banner pager holds 4 pages, although the viewer below receives only two picture
		// addresses.
		assertEquals(4, pictures.getAdapter().getCount());
		// Advancing the main looper's clock by 5000 ms runs the banner's timed cycling, after
		// which item 2 is expected to be current.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
		assertEquals(2, pictures.getCurrentItem());
		// The viewer opens at image_index 1, which ImagePagerActivity shows as 2/2, so its
		// indicator counts from one.
		pictures.getChildAt(0).performClick();
		Intent viewer = WdTests.started(ImagePagerActivity.class);
		assertArrayEquals(new String[] { PICS + "1.png", PICS + "2.png" }, viewer.getStringArrayExtra("image_urls"));
		assertEquals(1, viewer.getIntExtra("image_index", -1));
		// Built from the intent the page started, to check the viewer reads image_urls and
		// image_index as sent.
		Activity big = Robolectric.buildActivity(ImagePagerActivity.class, viewer).setup().get();
		assertEquals("2/2", WdTests.text(big, R.id.image_pager_indicator));

		ViewPager stock = (ViewPager) page.findViewById(R.id.myViewFlipper);
		// Five newest books in the stock pager, with Java编程思想（第4版） first.
		assertEquals(5, stock.getAdapter().getCount());
		assertEquals("Java编程思想（第4版）", text(stock.getChildAt(0), R.id.myviewfipper_bookname));
		// Robolectric draws no frames: each wait steps the pager's scroll as a frame's draw would, till it settles.
		final View left = page.findViewById(R.id.left_move);
		AppTestSupport.click(page, R.id.right_move);
		// The left arrow becomes visible only once the pager has left page 0. Back on page 0 it
		// turns INVISIBLE, not GONE, which keeps its space in the layout.
		waitUntil("the next stock page", () -> { stock.computeScroll(); return stock.getCurrentItem() == 1 && left.getVisibility() == View.VISIBLE; });
		AppTestSupport.click(page, R.id.left_move);
		waitUntil("the first stock page", () -> { stock.computeScroll(); return stock.getCurrentItem() == 0 && left.getVisibility() == View.INVISIBLE; });

		// The selected category tab's text uses reading_zhuse and the others reading_zt_fuzhu; the
		// colours must swap when another tab is tapped.
		int zhuse = page.getResources().getColor(R.color.reading_zhuse);
		int fuzhu = page.getResources().getColor(R.color.reading_zt_fuzhu);
		assertEquals("文学小说", tab(page, 0).getText().toString());
		assertEquals(zhuse, tab(page, 0).getCurrentTextColor());
		assertEquals(fuzhu, tab(page, 1).getCurrentTextColor());
		// The first category, 文学小说, opens selected with four books on its first page.
		assertEquals(4, books(page).getAdapter().getCount());

		((View) tab(page, 1).getParent()).performClick();
		// Tapping the second tab, 科技编程, replaces the list with its single book.
		waitUntil("科技编程's first page", () -> books(page).getAdapter().getCount() == 1);
		assertEquals(fuzhu, tab(page, 0).getCurrentTextColor());
		assertEquals(zhuse, tab(page, 1).getCurrentTextColor());

		// Scrolled to the bottom: the next page is asked for; there is none.
		ScrollView scroll = (ScrollView) page.findViewById(R.id.wd_detail_scroll);
		// Scrolls so the content's bottom meets the view's bottom: content height minus view
		// height, e.g. 3000 - 1800 = 1200.
		scroll.scrollTo(0, scroll.getChildAt(0).getMeasuredHeight() - scroll.getHeight());
		long now = SystemClock.uptimeMillis();
		// A MOVE touch follows the scroll; the test relies on this touch to start the next-page
		// request.
		scroll.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, 10, 0));
		// 科技编程 has no second page, so the footer reads 数据已加载完 and the list keeps its one book.
		waitUntil("the end of the list", () -> WdTests.text(page, R.id.scrolleview_load_footer_textview).equals("数据已加载完"));
		assertEquals(1, books(page).getAdapter().getCount());

		// The book's detail gets its ISBN, store 201, store type 1, payPercent 80 and canDaonteNum
		// 0, all as string extras.
		shadowOf(books(page)).performItemClick(0);
		Intent detail = WdTests.started(BookDetailActivity.class);
		assertEquals("9787111213826", detail.getStringExtra("Isbn"));
		assertEquals("201", detail.getStringExtra("storeId"));
		assertEquals("1", detail.getStringExtra("storeType"));
		assertEquals("80", detail.getStringExtra("payPercent"));
		assertEquals("0", detail.getStringExtra("canDaonteNum"));
	}

	/** 关注/取消关注 toggle the follow; the phone asks first, then dials; 私信 opens the talk with the store's member. */
	@Test
	public void followCallAndMessage() {
		final WdDetailActivity page = open(0);
		// Store 201 starts followed (取消关注), so the first tap unfollows and removes the follows
		// row, and the second tap restores both.
		AppTestSupport.click(page, R.id.wd_detail_attention);
		waitUntil("the unfollow", () -> WdTests.text(page, R.id.wd_detail_attention).equals("+关注"));
		assertNull(Data.find("follows", "userId", "10001", "storeId", "201"));
		AppTestSupport.click(page, R.id.wd_detail_attention);
		waitUntil("the follow", () -> WdTests.text(page, R.id.wd_detail_attention).equals("取消关注"));
		assertNotNull(Data.find("follows", "userId", "10001", "storeId", "201"));

		AppTestSupport.click(page, R.id.wd_detail_phone);
		// The phone button first shows a confirm dialog with the number. Only delete_yes starts
		// the ACTION_CALL intent, with a tel: URI.
		assertEquals("拨打电话:010-62561234", text(WdTests.dialog(), R.id.content));
		WdTests.dialog().findViewById(R.id.delete_yes).performClick();
		Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:010-62561234", call.getDataString());

		// 私信 opens the talk from 10001 to member 10003, the store's member, with the store's name
		// as nickName and msgType 1.
		AppTestSupport.click(page, R.id.wd_detail_sl);
		Intent talk = WdTests.started(MessageDetailsActivity.class);
		assertEquals("10003", talk.getStringExtra("otherParty"));
		assertEquals("10001", talk.getStringExtra("userId"));
		assertEquals("书香网点（中关村店）", talk.getStringExtra("nickName"));
		assertEquals("1", talk.getStringExtra("msgType"));
	}

	/** A store without pictures opens with no banner; a follow the server refuses (the store has closed) closes the dialog and says why. */
	@Test
	public void noPicturesAndARefusedUnfollow() throws Exception {
		// Emptied before opening, so the page loads store 201 without pictures.
		Data.store("201").put("pictures", new JSONArray());
		final WdDetailActivity page = open(0);
		// Settles rather than calling WdTests.banner, which would wait for an adapter that never
		// comes; a null adapter means no banner.
		AppTestSupport.settle();
		ViewPager pictures = (ViewPager) ((ViewGroup) ((CycleViewPager) page.getFragmentManager()
				.findFragmentById(R.id.fragment_cycle_viewpager_content)).getView()).getChildAt(0);
		assertNull(pictures.getAdapter());

		// With the store deleted, the server refuses the unfollow. The page must then drop the
		// progress dialog and keep 取消关注.
		Data.delete("stores", "storeId", "201");
		AppTestSupport.click(page, R.id.wd_detail_attention);
		waitUntil("the refusal", () -> "网点不存在".equals(AppTestSupport.toast()));
		assertFalse(Tools.progressDialog.isShowing());
		assertEquals("取消关注", WdTests.text(page, R.id.wd_detail_attention));
	}

	/** A stock page view taken over from a read book (its 想读 hidden) shows the 想读 of the unmarked book it now holds. */
	@Test
	public void reusedStockPageShowsItsBooksButton() {
		// Removing 10001's mark on 活着 leaves that book unmarked, while Java编程思想 is read, so its 想读
		// is hidden.
		Data.delete("marks", "userId", "10001", "isbn", "9787506365437");
		final WdDetailActivity page = open(0);
		View first = stockPage(page, 0, "Java编程思想（第4版）");
		assertEquals(View.GONE, first.findViewById(R.id.myviewfipper_hasRead_btn).getVisibility());
		// Swiping through pages 1 to 3 lets the pager hand page 0's view to page 4.
		for (int i = 1; i < 4; i++)
			stockPage(page, i, null);
		View last = stockPage(page, 4, "活着");
		// The same view object now holds 活着, so its button must be shown again rather than left
		// GONE from the earlier book.
		assertEquals(first, last);
		assertEquals(View.VISIBLE, last.findViewById(R.id.myviewfipper_hasRead_btn).getVisibility());
		assertEquals("想读", text(last, R.id.myviewfipper_hasRead_btn));
	}

	/** The 私信 compose screen for a store (given the store's page's extras and its member) sends the member's words to the store's member. */
	@Test
	public void messageToTheStore() {
		WdDetailActivity page = open(0);
		// Built by hand from the store page's extras plus adminId, set to the store's memberId.
		Intent write = new Intent(page, WdChatActivity.class).putExtras(page.getIntent())
				.putExtra("adminId", page.getIntent().getStringExtra("memberId"));
		final WdChatActivity chat = Robolectric.buildActivity(WdChatActivity.class, write).setup().get();
		AppTestSupport.type(chat, R.id.wdchat_context, "请问周末营业吗？");
		AppTestSupport.click(chat, R.id.title_right_text);
		// The compose screen finishes once the send is done. The message is then found by its text
		// and must go from 10001 to 10003.
		waitUntil("the send", () -> chat.isFinishing());
		JSONObject sent = Data.find("messages", "msg", "请问周末营业吗？");
		assertEquals("10001", sent.optString("fromId"));
		assertEquals("10003", sent.optString("toId"));
	}

	/** Swipes the stock pager to the book's page and returns it (null: only swipes). */
	private static View stockPage(WdDetailActivity page, int position, String bookName) {
		// Idles the main looper once so the pager lays out pages for the new position. Children
		// are searched by book name, since a reused view need not sit at the page's index.
		ViewPager stock = (ViewPager) page.findViewById(R.id.myViewFlipper);
		stock.setCurrentItem(position);
		shadowOf(Looper.getMainLooper()).idle();
		if (bookName == null)
			return null;
		for (int i = 0; i < stock.getChildCount(); i++)
			if (text(stock.getChildAt(i), R.id.myviewfipper_bookname).equals(bookName))
				return stock.getChildAt(i);
		// No laid-out page holds the book.
		throw new AssertionError("no page of " + bookName);
	}

	/** 想读 on a stock page marks the book (its row in the category list too); 认购分享 puts it in the cart or goes to settlement. */
	@Test
	public void wantAndSubscribeOnAStockPage() {
		final WdDetailActivity page = open(0);
		// Page 2 of the stock pager is 挪威的森林, not yet marked by 10001.
		final TextView want = (TextView) stockPage(page, 2, "挪威的森林").findViewById(R.id.myviewfipper_hasRead_btn);
		assertEquals("想读", want.getText().toString());
		want.performClick();
		assertEquals("确定添加《挪威的森林》到想读列表吗?", text(WdTests.dialog(), R.id.content));
		WdTests.dialog().findViewById(R.id.delete_yes).performClick();
		// After confirming, the server holds markType 1, the button reads 已加想读, and the same
		// book's category row (row 2) reads 已加想读 as well.
		waitUntil("the mark", () -> "已加入想读列表".equals(AppTestSupport.toast()));
		assertEquals("已加想读", want.getText().toString());
		assertEquals("1", Data.find("marks", "userId", "10001", "isbn", "9787532731077").optString("markType"));
		assertEquals("已加想读", text(WdTests.row(books(page), 2), R.id.myviewfipper_hasRead_btn));

		View share = stockPage(page, 2, "挪威的森林").findViewById(R.id.myviewfipper_hasSubscribe);
		share.performClick();
		// At store 201 (type 1) the dialog offers 马上认购. add_subscribe puts the book in the cart,
		// and the cart badge then reads 1.
		waitUntil("the subscribe dialog", () -> ShadowDialog.getLatestDialog() instanceof HasSubscribeDialog);
		assertEquals("书香网点（中关村店）", text(WdTests.dialog(), R.id.storeName));
		assertEquals("马上认购", text(WdTests.dialog(), R.id.go_subscribe));
		WdTests.dialog().findViewById(R.id.add_subscribe).performClick();
		assertEquals("已添加到购物车", AppTestSupport.toast());
		assertEquals("1", WdTests.text(page, R.id.title_gwc_text));

		// The same dialog again, now taking go_subscribe. Settlement starts directly with price
		// 18.80, one copy, fxbPercent 10 and rjPayPercent 0.
		share.performClick();
		waitUntil("the subscribe dialog again", () -> ShadowDialog.getLatestDialog().isShowing());
		WdTests.dialog().findViewById(R.id.go_subscribe).performClick();
		Intent settle = WdTests.started(SettlementActivity.class);
		String[][] expected = { { "type", "直接结算" }, { "wdId", "201" }, { "isbn", "9787532731077" }, { "price", "18.80" },
				{ "number", "1" }, { "storeType", "1" }, { "fxbPercent", "10" }, { "rjPayPercent", "0" } };
		// Each extra is checked with its name as the failure message, so a failing key is named.
		for (String[] e : expected)
			assertEquals(e[0], e[1], settle.getStringExtra(e[0]));
	}

	/** A category row's 想读 (the list's own path) marks the book. */
	@Test
	public void wantInTheCategoryList() {
		final WdDetailActivity page = open(0);
		final View row = WdTests.row(books(page), 2);
		assertEquals("挪威的森林", text(row, R.id.myviewfipper_bookname));
		row.findViewById(R.id.myviewfipper_hasRead_btn).performClick();
		WdTests.dialog().findViewById(R.id.delete_yes).performClick();
		waitUntil("the mark", () -> text(WdTests.row(books(page), 2), R.id.myviewfipper_hasRead_btn).equals("已加想读"));
		assertEquals("已加入想读列表", AppTestSupport.toast());
		assertEquals("1", Data.find("marks", "userId", "10001", "isbn", "9787532731077").optString("markType"));
	}

	/** At the donation store a category row's 认捐分享 is checked by isCanDoante: allowed it goes to settlement, refused it tells why. */
	@Test
	public void donateFromTheCategoryList() {
		// Row 1 of the followed list is store 202, store type 2; its category rows read 认捐分享.
		final WdDetailActivity page = open(1);
		View row = WdTests.row(books(page), 0);
		assertEquals("活着", text(row, R.id.myviewfipper_bookname));
		assertEquals("认捐分享", text(row, R.id.myviewfipper_hasSubscribe));
		row.findViewById(R.id.myviewfipper_hasSubscribe).performClick();
		waitUntil("the donate dialog", () -> ShadowDialog.getLatestDialog() instanceof HasSubscribeDialog);
		assertEquals("马上认捐", text(WdTests.dialog(), R.id.go_subscribe));
		// Going straight to settlement at store 202 passes fxbPercent 20 and rjPayPercent 50.
		WdTests.dialog().findViewById(R.id.go_subscribe).performClick();
		Intent settle = WdTests.started(SettlementActivity.class);
		assertEquals("202", settle.getStringExtra("wdId"));
		assertEquals("2", settle.getStringExtra("storeType"));
		assertEquals("20", settle.getStringExtra("fxbPercent"));
		assertEquals("50", settle.getStringExtra("rjPayPercent"));

		// Meanwhile others have donated all the copies the store would take.
		Data.update(Data.find("stock", "storeId", "202", "isbn", "9787506365437"), "canDaonteNum", "0");
		WdTests.row(books(page), 0).findViewById(R.id.myviewfipper_hasSubscribe).performClick();
		waitUntil("the donate dialog again", () -> ShadowDialog.getLatestDialog().isShowing());
		WdTests.dialog().findViewById(R.id.add_subscribe).performClick();
		waitUntil("the refusal", () -> ShadowDialog.getLatestDialog() instanceof CannotDoanteDialog);
		assertEquals("《活着》在阳光公益书屋暂不接受认捐", text(WdTests.dialog(), R.id.cannotdoante_title));
		assertEquals(View.GONE, page.findViewById(R.id.title_gwc_text).getVisibility());
	}
}
