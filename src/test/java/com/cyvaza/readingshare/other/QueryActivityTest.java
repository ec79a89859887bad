/*
 * Tests the search screen opened from the 关注 title bar: a keyword typed into query_edit is sent to
 * the server and the matches fill query_listview. The search helper types a keyword, presses the
 * button and waits until the list has any rows. The tests then open a book's detail, check the
 * empty, no-match and scanner paths, and check a search that is refused once the member's account
 * is removed.
 */
package com.cyvaza.readingshare.other;

import static com.cyvaza.readingshare.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.cyvaza.readingshare.R;
import com.cyvaza.readingshare.book.BookDetailActivity;
import com.cyvaza.readingshare.server.Data;
import com.zijunlin.Zxing.Demo.MipcaActivityCapture;

@RunWith(RobolectricTestRunner.class)
public class QueryActivityTest {

	@Before
	public void setUp() {
		startServer();
	}

	/** 关注 → 搜索: an author's books are listed; a row opens the book's detail. */
	@Test
	public void searchListsBooksAndOpensDetail() {
		click(loginFromStart(), R.id.title_query);
		QueryActivity query = next(QueryActivity.class);
		ListView list = search(query, "村上");
		assertEquals(1, list.getAdapter().getCount());
		// populateItems lays the list out so getChildAt(0) is a real child. texts joins a row's
		// texts with line breaks, which is why the expected string contains \n.
		shadowOf(list).populateItems();
		String row = texts(list.getChildAt(0));
		assertTrue(row, row.contains("挪威的森林\n作者:[日] 村上春树\n上海译文出版社\n642"));
		list.performItemClick(list.getChildAt(0), 0, 0);
		final BookDetailActivity detail = next(BookDetailActivity.class);
		// The detail's top progress bar turning GONE marks its book as loaded, and only then is
		// the ISBN checked.
		waitUntil("the book", () -> detail.findViewById(R.id.bookdetail_progressBar_top).getVisibility() == View.GONE);
		assertEquals("ISBN号:9787532731077", text(detail.getWindow().getDecorView(), R.id.bookdetail_book_isbn));
		// the detail's comments come in within this test, not in the next one's start
		settle();
	}

	/** An empty keyword is refused; no match empties the list with 搜索无结果; the scanner's code (an isbn) is searched. */
	@Test
	public void emptyNoMatchAndScannedKeywords() {
		click(loginFromStart(), R.id.title_query);
		QueryActivity query = next(QueryActivity.class);
		type(query, R.id.query_edit, "  ");
		click(query, R.id.query_btn);
		// A keyword of spaces only is refused with a toast and sends no request.
		assertEquals("书名或作者不能为空!", toast());
		ListView list = search(query, "钱锺书");
		assertEquals(1, list.getAdapter().getCount());
		// Old toasts are cleared so the wait for 搜索无结果 cannot match an earlier one.
		ShadowToast.reset();
		type(query, R.id.query_edit, "没有这本书");
		click(query, R.id.query_btn);
		waitUntil("no result", () -> "搜索无结果".equals(toast()));
		// A search with no match empties the list and does not keep the previous result.
		assertEquals(0, list.getAdapter().getCount());

		click(query, R.id.query_qrcode_btn);
		// The scan button starts MipcaActivityCapture for a result. The test builds that activity
		// from the same intent and types the code into its text field instead of scanning.
		ShadowActivity.IntentForResult scan = shadowOf(query).getNextStartedActivityForResult();
		assertEquals(MipcaActivityCapture.class.getName(), scan.intent.getComponent().getClassName());
		Activity scanner = Robolectric.buildActivity(MipcaActivityCapture.class, scan.intent).setup().get();
		type(scanner, MipcaActivityCapture.ID_SCAN_TEXT, "9787544270878");
		click(scanner, MipcaActivityCapture.ID_CONFIRM);
		assertTrue(scanner.isFinishing());
		// The scanner's result code and intent are handed back to the query screen by hand with
		// receiveResult, and the returned ISBN is then searched like a typed keyword.
		shadowOf(query).receiveResult(scan.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
		waitUntil("the scanned book", () -> list.getAdapter().getCount() == 1);
		shadowOf(list).populateItems();
		assertTrue(texts(list.getChildAt(0)).contains("解忧杂货店"));
	}

	/** A search the server refuses (the member's account removed) after one that listed books: the list empties and says so. */
	@Test
	public void refusedSearchEmptiesTheList() {
		click(loginFromStart(), R.id.title_query);
		QueryActivity query = next(QueryActivity.class);
		ListView list = search(query, "村上");
		// The member is removed after one successful search, so the next search is refused and the
		// list that had rows must drop to 0.
		Data.delete("members", "userId", USER_ID);
		type(query, R.id.query_edit, "钱锺书");
		click(query, R.id.query_btn);
		waitUntil("the refusal", () -> "数据查询失败".equals(toast()));
		assertEquals(0, list.getCount());
	}

	private static ListView search(QueryActivity query, String keyword) {
		final ListView list = (ListView) query.findViewById(R.id.query_listview);
		type(query, R.id.query_edit, keyword);
		click(query, R.id.query_btn);
		// count > 0 also holds for an earlier result still on screen, so this helper is only used
		// for a first search or one after an empty list.
		waitUntil("the results", () -> list.getAdapter().getCount() > 0);
		return list;
	}
}
