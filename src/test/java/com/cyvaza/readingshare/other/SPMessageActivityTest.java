/*
 * Tests the book review screen, reached from a row of the 书库 tab's 已读 list for the book with ISBN
 * BNGD. open walks through the tabs to that row's 书评 button. rows waits for an exact number of
 * reviews and lays the list out. The tests cover listing with replies, posting a review, keeping a
 * draft on back, paging by ten through a simulated drag, and a refused first load.
 */
package com.cyvaza.readingshare.other;

import static com.cyvaza.readingshare.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.cyvaza.pullrefresh.ui.PullToRefreshListView;
import com.cyvaza.readingshare.IndexFragment;
import com.cyvaza.readingshare.R;
import com.cyvaza.readingshare.server.Data;

@RunWith(RobolectricTestRunner.class)
public class SPMessageActivityTest {

	/**
	 * ISBN of 百年孤独, the book open() picks; the comment lookups below filter on it.
	 */
	private static final String BNGD = "9787544253994";

	@Before
	public void setUp() {
		startServer();
	}

	/** 书库 → 已读 → 书评 on a row: the book's reviews with their replies; 发布 posts one, which then shows there and under 书库 → 书评. */
	@Test
	public void reviewsListAndPublish() {
		IndexFragment index = loginFromStart();
		SPMessageActivity reviews = open(index);
		ListView list = rows(reviews, 1);
		String shown = texts(list.getChildAt(0));
		assertTrue(shown, shown.contains("马孔多的雨下了四年十一个月零两天") && shown.contains("爱读书的小李 : 这本书我在书香网点认购了一本，欢迎来借。"));
		// The text is typed with spaces around it. The later check uses contains, which passes
		// whether or not the spaces are kept.
		type(reviews, R.id.sp_message_context, "  第二遍读，终于理清了七代人的名字。 ");
		click(reviews, R.id.title_right_text);
		waitUntil("the review sent", reviews::isFinishing);
		// The book already has one review by this member in the fixture, so a successful post
		// makes 2.
		assertEquals(2, Data.findAll("comments", "isbn", BNGD, "memberId", USER_ID).size());

		// Reopening must show 2 reviews, with the new one as the first row.
		assertTrue(texts(rows(open(index), 2).getChildAt(0)).contains("第二遍读，终于理清了七代人的名字。"));
		click(index, R.id.book_comment_btn);
		waitUntil("书库 → 书评", () -> texts(index.findViewById(R.id.book_listview)).contains("第二遍读，终于理清了七代人的名字。"));
	}

	/** An empty text is not sent; an unsent text is kept as the book's draft when going back. */
	@Test
	public void emptyTextRefusedAndDraftKept() {
		IndexFragment index = loginFromStart();
		SPMessageActivity reviews = open(index);
		type(reviews, R.id.sp_message_context, "   ");
		click(reviews, R.id.title_right_text);
		assertEquals("请输入内容", toast());
		type(reviews, R.id.sp_message_context, "读到第三章，");
		click(reviews, R.id.title_back);
		assertTrue(reviews.isFinishing());
		// Back posts nothing: the book still has only its one fixture review, yet reopening fills
		// the input with the typed draft.
		assertEquals(1, Data.findAll("comments", "isbn", BNGD).size());
		assertEquals("读到第三章，", text(open(index).getWindow().getDecorView(), R.id.sp_message_context));
	}

	/** Reviews come by pages of 10: pulling up at the end loads the next page. */
	@Test
	public void reviewsComeByPagesOfTen() throws Exception {
		// Ten more reviews, commentIds 310 to 319, join the fixture's one for 11 in all. The first
		// page shows 10 and the second page the remaining 1.
		for (int i = 10; i < 20; i++)
			Data.insert("comments", new JSONObject().put("commentId", "3" + i).put("memberId", "10002").put("isbn", BNGD)
					.put("comment", "第" + i + "条书评").put("commentTime", Data.today(-30) + " 10:" + i + ":00"));
		SPMessageActivity reviews = open(loginFromStart());
		ListView list = rows(reviews, 10);
		// Row 9, the last one loaded, is moved to the bottom of the list. settle between steps
		// lets layout run, so getHeight returns measured sizes.
		list.setSelection(9);
		settle();
		list.setSelectionFromTop(9, list.getHeight() - list.getChildAt(0).getHeight());
		settle();
		PullToRefreshListView pull = (PullToRefreshListView) reviews.findViewById(R.id.spmessage_listview);
		long t = SystemClock.uptimeMillis();
		int y = pull.getHeight() - 10; // a finger drags the end of the list up and lets go
		// A down, two upward moves of 30 and 400 pixels and an up, all at x 100 with one
		// timestamp, go to the pull view itself, so its own touch handling decides to load the
		// next page.
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, y }, { MotionEvent.ACTION_MOVE, y - 30 },
				{ MotionEvent.ACTION_MOVE, y - 400 }, { MotionEvent.ACTION_UP, y - 400 } })
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 100, e[1], 0));
		// 11 rows means the 10 of the first page plus the single row of page 2.
		waitUntil("the second page", () -> list.getAdapter().getCount() == 11);
		shadowOf(list).populateItems();
		assertTrue(texts(list.getChildAt(list.getChildCount() - 1)).contains("第10条书评"));
	}

	/** The server refuses the reviews (the member's account removed): the first load's 正在加载... ends all the same. */
	@Test
	public void refusedReviewsEndTheRefresh() {
		IndexFragment index = loginFromStart();
		// The member is removed before the screen opens, so even the first load is refused.
		// rows(reviews, 0) waits for an empty adapter, and the header must no longer read 正在加载....
		Data.delete("members", "userId", USER_ID);
		SPMessageActivity reviews = open(index);
		rows(reviews, 0);
		assertNull(withText(reviews.findViewById(R.id.spmessage_listview), "正在加载..."));
	}

	/** 书库 → 已读 → 书评 on 百年孤独's row (the first of 未分类). */
	private static SPMessageActivity open(IndexFragment index) {
		click(index, R.id.radio2);
		waitUntil("书库", () -> index.findViewById(R.id.book_listview) != null);
		click(index, R.id.book_readed_btn);
		final ListView books = ((PullToRefreshListView) index.findViewById(R.id.book_listview)).getRefreshableView();
		// A one-element array lets the polling lambda hand the row it found back out.
		final View[] row = new View[1];
		waitUntil("已读", () -> {
			// populateItems runs on every poll because the list's children change as data arrives.
			// The row is taken only once it is 百年孤独 and its 书评 button is shown.
			shadowOf(books).populateItems();
			row[0] = books.getChildAt(0);
			return row[0] != null && texts(row[0]).contains("百年孤独") && row[0].findViewById(R.id.bookfragment_shuping).isShown();
		});
		row[0].findViewById(R.id.bookfragment_shuping).performClick();
		return next(SPMessageActivity.class);
	}

	private static ListView rows(SPMessageActivity reviews, final int count) {
		final ListView list = ((PullToRefreshListView) reviews.findViewById(R.id.spmessage_listview)).getRefreshableView();
		// The count must match exactly, not at least, so a stale or extra page fails the wait.
		waitUntil(count + " reviews", () -> list.getAdapter() != null && list.getAdapter().getCount() == count);
		shadowOf(list).populateItems();
		return list;
	}
}
