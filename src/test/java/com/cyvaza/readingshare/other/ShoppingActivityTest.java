/*
 * Tests the cart screen. Rows are written straight into the local cart database with
 * DatabaseAdapter, then the cart is opened from the 购物车 button. open logs in, stores the rows and
 * keeps main, cart and list in fields that the other helpers read. row lays the list out and
 * returns one child, column joins one field of every adapter row with commas, and stored reads
 * back the member's stored rows. The tests cover purchase totals and checkout extras, donation
 * pricing against a store's limit, editing and deleting, and a raised database version.
 */
package com.cyvaza.readingshare.other;

import static com.cyvaza.readingshare.AppTestSupport.click;
import static com.cyvaza.readingshare.AppTestSupport.text;
import static com.cyvaza.readingshare.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import java.util.List;

import com.cyvaza.pullrefresh.ui.PullToRefreshListView;
import com.cyvaza.readingshare.AppTestSupport;
import com.cyvaza.readingshare.IndexFragment;
import com.cyvaza.readingshare.R;
import com.cyvaza.readingshare.bean.GwcListInfoBean;
import com.cyvaza.readingshare.book.BookDetailActivity;
import com.cyvaza.readingshare.book.SettlementActivity;
import com.cyvaza.readingshare.db.DatabaseAdapter;
import com.cyvaza.readingshare.db.DatabaseConfig;

/** The cart (ShoppingActivity): logged in from the start as 10001, rows put in the local cart, 购物车 on the title bar. */
@RunWith(RobolectricTestRunner.class)
public class ShoppingActivityTest {
	/**
	 * open reads each array as r[0] to r[9]. In the donation test, r[8] caps the + button (-1
	 * leaves it uncapped) and r[9] is the percent applied to donation totals.
	 */
	private static final String[] HUOZHE = { "1", "201", "书香网点（中关村店）", "活着", "9787506365437", "20.00", "1", "10", "-1", "0" };
	private static final String[] WEICHENG = { "1", "203", "五道口读书驿站", "围城", "9787020024759", "19.00", "2", "8", "-1", "0" };
	private IndexFragment main;
	private ShoppingActivity cart;
	private ListView list;

	@Before
	public void setUp() {
		AppTestSupport.startServer();
	}

	/** 认购 rows; + and − move the count and the total; a row opens the book; 认购 opens checkout with the cart form. */
	@Test
	public void cart() {
		open(HUOZHE, WEICHENG);
		assertEquals("活着,围城", names());
		assertEquals("58.0", shown(R.id.shopping_text_price));
		// Totals are price times count summed: 20×1 + 19×2 = 58.0. After + on row 0 and − twice on
		// row 1, where the second − stops at 1, it is 40 + 19 = 59.0.
		tap(0, R.id.gwc_listview_jiah_img);
		tap(1, R.id.gwc_listview_jianh_img);
		tap(1, R.id.gwc_listview_jianh_img);
		assertEquals("2,1", column(R.id.gwc_listview_number));
		assertEquals("59.0", shown(R.id.shopping_text_price));
		// The stored count of row 0 is "2", which shows each tap is written through to the
		// database.
		assertEquals("2", stored().get(0).getNumbers());

		// Row 1 opens the book's detail with its ISBN, store type and store id as extras.
		list.performItemClick(row(1), 1, 1);
		Bundle d = AppTestSupport.next(BookDetailActivity.class).getIntent().getExtras();
		assertEquals("9787020024759|1|203", d.getString("Isbn") + "|" + d.getString("storeType") + "|" + d.getString("storeId"));

		click(cart, R.id.shopping_text_btn);
		Bundle e = AppTestSupport.next(SettlementActivity.class).getIntent().getExtras();
		// Checkout gets type 购物车, the member's id, store type "1", the shown total as price, and
		// both rows in list.
		assertEquals("购物车|10001|1|59.0", e.getString("type") + "|" + e.getString("userID") + "|" + e.getString("storeType") + "|" + e.getString("price"));
		assertEquals(2, ((List<?>) e.getSerializable("list")).size());
	}

	/**
	 * 认捐: the total and the price handed on apply rjPayPercent (50) at every tap, + stops at canDaonteNum, and over
	 * the donation store's limit isCanDoante's message shows instead of checkout.
	 */
	@Test
	public void donation() {
		open(new String[] { "2", "202", "阳光公益书屋", "百年孤独", "9787544253994", "39.50", "1", "0", "-1", "50" },
				new String[] { "2", "202", "阳光公益书屋", "围城", "9787020024759", "19.00", "4", "0", "5", "50" });
		// Both rows have store type 2, so the purchase list shows none until shopping_rj_btn
		// switches to the donation list.
		assertEquals(0, list.getAdapter().getCount());
		click(cart, R.id.shopping_rj_btn);
		assertEquals("认捐", shown(R.id.shopping_text_btn));
		// (39.50×1 + 19×4) × 50% = 57.75. One + on row 1 gives count 5: (39.50 + 95) × 50% =
		// 67.25. That reaches row 1's cap of 5, so its + is disabled.
		assertEquals("57.75", shown(R.id.shopping_text_price));
		tap(1, R.id.gwc_listview_jiah_img);
		assertEquals("67.25", shown(R.id.shopping_text_price));
		assertFalse(row(1).findViewById(R.id.gwc_listview_jiah_img).isEnabled());
		for (int i = 0; i < 8; i++)
			tap(0, R.id.gwc_listview_jiah_img);
		// Eight taps bring row 0 to 9: (355.50 + 95) × 50% = 225.25.
		assertEquals("225.25", shown(R.id.shopping_text_price));

		click(cart, R.id.shopping_text_btn);
		// The refusal dialog is waited for rather than asserted at once. It names the book, the
		// store and the limit of 8.
		waitUntil("the refusal", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.cannotdoante_title) != null);
		Dialog refusal = ShadowDialog.getLatestDialog();
		assertEquals("《百年孤独》在阳光公益书屋最多可认捐8本，请减少认捐数量", text(refusal.getWindow().getDecorView(), R.id.cannotdoante_title));
		refusal.findViewById(R.id.cannotdoante_btn).performClick();

		// One − brings row 0 to 8, within the limit, and checkout gets (316 + 95) × 50% = 205.5.
		tap(0, R.id.gwc_listview_jianh_img);
		click(cart, R.id.shopping_text_btn);
		Bundle e = AppTestSupport.next(SettlementActivity.class).getIntent().getExtras();
		assertEquals("2|205.5", e.getString("storeType") + "|" + e.getString("price"));
	}

	/** 编辑 shows the checkboxes; 删除 removes the checked rows (here and in the local cart); 全选 takes the rest; an empty cart refuses both. */
	@Test
	public void editAndDelete() {
		open(HUOZHE, WEICHENG);
		click(cart, R.id.title_right_text);
		assertEquals("取消", shown(R.id.title_right_text));
		CheckBox box = (CheckBox) row(0).findViewById(R.id.gwc_listview_item_checkbox);
		assertEquals(View.VISIBLE, box.getVisibility());
		box.performClick();
		click(cart, R.id.shopping_check_detele);
		assertEquals("围城", names());
		// With 活着 deleted, the total is 19×2 = 38.0, and only one row is left in the local cart.
		assertEquals("38.0", shown(R.id.shopping_text_price));
		assertEquals(1, stored().size());

		click(cart, R.id.title_right_text);
		// 全选 checks the one remaining row, and deleting it leaves no names and nothing stored.
		click(cart, R.id.shopping_check_all);
		assertTrue(((CheckBox) row(0).findViewById(R.id.gwc_listview_item_checkbox)).isChecked());
		click(cart, R.id.shopping_check_detele);
		assertEquals("", names());
		assertEquals(0, stored().size());

		// With the cart empty, both checkout and 编辑 answer with a dialog instead of acting.
		click(cart, R.id.shopping_text_btn);
		assertEquals("没有可结算的认购书籍，请添加之后再认购", dialogText());
		click(cart, R.id.title_right_text);
		assertEquals("亲，添加书籍到购物车才能操作哦！", dialogText());
	}

	/** A later version of the app raises the cart's database version: the cart opens again, emptied by the upgrade. */
	@Test
	public void databaseUpgrade() {
		open(HUOZHE);
		click(cart, R.id.title_back);
		// DB_VERSION is a static field, so the finally block puts it back to 3 even when an
		// assertion fails.
		DatabaseConfig.DB_VERSION = 4;
		try {
			click(main, R.id.title_gwc);
			cart = AppTestSupport.next(ShoppingActivity.class);
			list = ((PullToRefreshListView) cart.findViewById(R.id.gwc_listview)).getRefreshableView();
			waitUntil("the cart", () -> list.getAdapter() != null);
			assertEquals("", names());
			assertEquals(0, stored().size());
		} finally {
			DatabaseConfig.DB_VERSION = 3;
		}
	}

	/** Rows as 加入购物车 writes them (DatabaseAdapter.updateGWCInfo), then 购物车 on the 关注 title bar. */
	private void open(String[]... rows) {
		main = AppTestSupport.loginFromStart();
		// The rows go in through the app's own updateGWCInfo, with "" for one field and a fixed
		// author and publisher. The adapter is closed before the cart screen opens its own.
		DatabaseAdapter db = new DatabaseAdapter(main);
		for (String[] r : rows)
			db.updateGWCInfo(AppTestSupport.USER_ID, r[0], r[1], r[2], "", r[3], r[4], "作者", "出版社", r[5], r[6], r[7], r[8], r[9]);
		db.close();
		click(main, R.id.title_gwc);
		cart = AppTestSupport.next(ShoppingActivity.class);
		list = ((PullToRefreshListView) cart.findViewById(R.id.gwc_listview)).getRefreshableView();
		waitUntil("the cart", () -> list.getAdapter() != null);
	}

	private List<GwcListInfoBean> stored() {
		DatabaseAdapter db = new DatabaseAdapter(cart);
		List<GwcListInfoBean> rows = db.QueryGwcInfo(AppTestSupport.USER_ID, "1");
		db.close();
		return rows;
	}

	private String shown(int id) {
		return text(cart.getWindow().getDecorView(), id);
	}

	private View row(int position) {
		shadowOf(list).populateItems();
		// getChildAt counts only laid-out children, so the first visible position is subtracted
		// from the adapter position.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private void tap(int position, int id) {
		row(position).findViewById(id).performClick();
	}

	private String names() {
		return column(R.id.gwc_listview_bookname);
	}

	private String column(int id) {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			out.append(i == 0 ? "" : ",").append(text(list.getAdapter().getView(i, null, list), id));
		return out.toString();
	}

	private static String dialogText() {
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		return text(d.getWindow().getDecorView(), R.id.dialog_titleName);
	}
}
