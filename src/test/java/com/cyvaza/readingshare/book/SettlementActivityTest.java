/*
 * Drives checkout and the payment result under Robolectric, with the test server started before
 * each test. fill seeds two cart rows for member 10001 through DatabaseAdapter. Each test then
 * reaches SettlementActivity, either from the cart screen or from a 书库 row's store picker. pay
 * taps 支付, reads the message of the dialog that WXPayEntryActivity shows, and closes it. rows
 * counts the member's cart rows in the same local database, so every payment is checked against
 * stored rows as well as against the screen. WXAPIFactory.payNextOnce must be called before the
 * pay step that should succeed, since a pay step without it ends in 已取消支付.
 */
package com.cyvaza.readingshare.book;

import static com.cyvaza.readingshare.AppTestSupport.text;
import static com.cyvaza.readingshare.AppTestSupport.texts;
import static com.cyvaza.readingshare.AppTestSupport.waitUntil;
import static com.cyvaza.readingshare.book.BookTab.dialog;
import static com.cyvaza.readingshare.book.BookTab.inDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.widget.ListView;

import com.cyvaza.readingshare.AppTestSupport;
import com.cyvaza.readingshare.R;
import com.cyvaza.readingshare.db.DatabaseAdapter;
import com.cyvaza.readingshare.other.ShoppingActivity;
import com.cyvaza.readingshare.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/** Checkout (SettlementActivity) and the pay result (WXPayEntryActivity), from the 书库 tab as 10001. */
@RunWith(RobolectricTestRunner.class)
public class SettlementActivityTest {

	@Before
	public void setUp() {
		AppTestSupport.startServer();
	}

	/**
	 * 购物车 → 认购 → 支付. WeChat answers unpaid: 已取消支付, the cart keeps its rows. Paid (the test's own call):
	 * 支付成功, the 认购 rows are gone, the 认捐 row stays, and the cart screen is closed.
	 */
	@Test
	public void payFromCart() {
		BookTab t = fill();
		t.click(R.id.title_gwc);
		ShoppingActivity cart = AppTestSupport.next(ShoppingActivity.class);
		// Waits until the total has text, the sign that the cart rows have loaded, before tapping
		// the checkout button.
		waitUntil("the cart's total", () -> text(cart.getWindow().getDecorView(), R.id.shopping_text_price).length() > 0);
		AppTestSupport.click(cart, R.id.shopping_text_btn);
		SettlementActivity s = AppTestSupport.next(SettlementActivity.class);
		// Only the 认购 row reaches checkout, at 20.00 × 2 = 40.00. The 认捐 row that fill also wrote
		// is not listed.
		assertEquals("结算\n活着\n书香网点（中关村店）\n￥20.00 × 2\n合计:￥40.00\n", shown(s));
		assertEquals("已取消支付!", pay(s));
		// A cancelled payment leaves both seeded rows in the cart.
		assertEquals(2, rows(t));
		// The cart stays open, so the same button can start a second checkout below.
		assertFalse(cart.isFinishing());

		AppTestSupport.click(cart, R.id.shopping_text_btn);
		// Only the payment that follows succeeds, so this call has to come between opening the new
		// settlement and tapping 支付.
		WXAPIFactory.payNextOnce();
		assertEquals("支付成功！", pay(AppTestSupport.next(SettlementActivity.class)));
		// The count goes from 2 to 1: the paid 认购 row is removed and the 认捐 row stays.
		assertEquals(1, rows(t));
		assertTrue(cart.isFinishing());
	}

	/** 去结算 on a 书库 row: the direct form shows unit price × number; paid, it empties the 认购 rows of the cart too. */
	@Test
	public void payDirect() {
		BookTab t = fill();
		t.clickInRow(0, R.id.bookfragment_hasSubscribe);
		waitUntil("the store picker", () -> inDialog(R.id.go_subscribe) != null);
		// One tap raises the number to 2, as the expected line ￥39.50 × 2 shows.
		inDialog(R.id.storeName_number_jiah_img).performClick();
		inDialog(R.id.go_subscribe).performClick();
		SettlementActivity s = AppTestSupport.next(SettlementActivity.class);
		// The direct form lists the book by its ISBN rather than by title and store, with 39.50 ×
		// 2 = 79.00.
		assertEquals("结算\nISBN:9787544270878\n认购\n￥39.50 × 2\n合计:￥79.00\n", shown(s));
		WXAPIFactory.payNextOnce();
		assertEquals("支付成功！", pay(s));
		// The book bought here is not in the cart, yet the cart's 认购 row is removed too, leaving
		// only the 认捐 row.
		assertEquals(1, rows(t));
	}

	/** The 书库 tab, with a 认购 and a 认捐 row in the cart as 加入购物车 writes them. */
	private static BookTab fill() {
		BookTab t = new BookTab();
		// The main screen behind the tab serves as the Context, so the test writes to the same
		// database the app reads.
		DatabaseAdapter db = new DatabaseAdapter(t.main.get());
		db.updateGWCInfo("10001", "1", "201", "书香网点（中关村店）", "", "活着", "9787506365437", "余华", "作家出版社", "20.00", "2", "10", "-1", "0");
		db.updateGWCInfo("10001", "2", "202", "阳光公益书屋", "", "百年孤独", "9787544253994", "加西亚·马尔克斯", "南海出版公司", "39.50", "1", "0", "-1", "50");
		// Each helper opens and closes its own adapter, so no connection stays open across screen
		// actions.
		db.close();
		return t;
	}

	private static int rows(BookTab t) {
		DatabaseAdapter db = new DatabaseAdapter(t.main.get());
		int n = db.queryGWCNumbers("10001");
		db.close();
		return n;
	}

	private static String shown(Activity s) {
		// Robolectric does not lay out lists by itself, so the row views are created here before
		// their texts are read.
		shadowOf((ListView) s.findViewById(R.id.settlement_listview)).populateItems();
		// Drops the labels of the 返回 and 支付 buttons, so the expected text covers only the title,
		// the rows and the total.
		return texts(s.getWindow().getDecorView()).replace("返回\n", "").replace("支付\n", "");
	}

	/** 支付, then the result screen WeChat opens: its dialog's text; its button closes it. */
	private static String pay(SettlementActivity s) {
		AppTestSupport.click(s, R.id.settlement_pay);
		// The settlement screen closes as soon as 支付 is tapped, before any result arrives.
		assertTrue(s.isFinishing());
		WXPayEntryActivity r = AppTestSupport.next(WXPayEntryActivity.class);
		// Trims the title and removes full-width spaces, so the message compares as plain text.
		String shown = text(dialog().getWindow().getDecorView(), R.id.dialog_titleName).trim().replace("　", "");
		dialog().findViewById(R.id.subscribe_fail_btn).performClick();
		// The result screen must finish once its dialog button is tapped.
		assertTrue(r.isFinishing());
		return shown;
	}
}
