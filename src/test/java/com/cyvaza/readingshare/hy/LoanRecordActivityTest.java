/*
 * Drives the loan-record screen against the test server and checks what it renders from the seeded
 * member's loans. Each test starts the server, opens the screen through Centre.open, and then
 * waits on the list adapter, because the loans arrive after the screen opens. counters joins the
 * four counter texts into one string so that a single assertion covers them all. loans blocks
 * until the adapter holds exactly the expected number of rows. The first test also walks through
 * the rules dialog and both row actions, and the second empties the member's loans before the
 * screen opens.
 */
package com.cyvaza.readingshare.hy;

import static com.cyvaza.readingshare.AppTestSupport.click;
import static com.cyvaza.readingshare.AppTestSupport.next;
import static com.cyvaza.readingshare.AppTestSupport.text;
import static com.cyvaza.readingshare.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvaza.pullrefresh.ui.PullToRefreshListView;
import com.cyvaza.readingshare.AppTestSupport;
import com.cyvaza.readingshare.R;
import com.cyvaza.readingshare.book.BookDetailActivity;
import com.cyvaza.readingshare.other.SPMessageActivity;
import com.cyvaza.readingshare.server.Data;

@RunWith(RobolectricTestRunner.class)
public class LoanRecordActivityTest {

	@Before
	public void setUp() {
		AppTestSupport.startServer();
	}

	/**
	 * The counters are read from the window's decor view and joined in screen order with no
	 * separators, so each expected string is labels and numbers run together.
	 */
	private static String counters(Activity a) {
		View root = a.getWindow().getDecorView();
		return text(root, R.id.lanrecord_numbers) + text(root, R.id.lanrecord_numbers_lj) + text(root, R.id.lanrecord_days)
				+ text(root, R.id.lanrecord_days_lj);
	}

	private static ListView loans(Activity a, final int count) {
		// The adapter belongs to the refreshable inner list, not to the pull-to-refresh wrapper,
		// so the wrapper is unwrapped first.
		final ListView list = ((PullToRefreshListView) a.findViewById(R.id.lanrecord_listview)).getRefreshableView();
		// Waiting for an exact count, not just a non-null adapter, stops a test from reading rows
		// before the server reply is bound. With a count of 0 it returns as soon as an empty
		// adapter is set.
		waitUntil("the loans", () -> list.getAdapter() != null && list.getAdapter().getCount() == count);
		return list;
	}

	/** The counters and the books out now (overdue in red); the rules dialog; a row opens the book, 书评 its reviews. */
	@Test
	public void loansRulesAndRows() throws Exception {
		LoanRecordActivity a = Centre.open(R.id.hy_loanrecord_lin, LoanRecordActivity.class);
		ListView list = loans(a, 2);
		assertEquals("当前借阅2/5本累计借阅3本借阅期限45天累计借阅90天", counters(a));
		// Rows are built straight from the adapter with no convert view, so they exist without
		// laying out the list. Row 0 is due in 25 days and row 1 was due 10 days ago.
		View due = list.getAdapter().getView(0, null, list), overdue = list.getAdapter().getView(1, null, list);
		assertEquals("《活着》应还日期:" + Data.today(25), text(due, R.id.lanrecord_listview_bookname)
				+ text(due, R.id.lanrecord_listview_latestReturnDate));
		assertEquals("《围城》应还日期:" + Data.today(-10), text(overdue, R.id.lanrecord_listview_bookname)
				+ text(overdue, R.id.lanrecord_listview_latestReturnDate));
		// The row that is still due keeps the secondary text colour, and the overdue row's date
		// turns red.
		assertEquals(a.getResources().getColor(R.color.reading_zt_fuzhu),
				((TextView) due.findViewById(R.id.lanrecord_listview_latestReturnDate)).getCurrentTextColor());
		assertEquals(a.getResources().getColor(R.color.red),
				((TextView) overdue.findViewById(R.id.lanrecord_listview_latestReturnDate)).getCurrentTextColor());

		click(a, R.id.lanrecord_bz_view);
		Dialog rules = ShadowDialog.getLatestDialog();
		assertEquals("借阅守则", text(rules.getWindow().getDecorView(), R.id.loanrecord_dialog_titleName));
		assertEquals("file:///android_asset/loanrecord.html",
				shadowOf((WebView) rules.findViewById(R.id.loanrecord_dialog_title)).getLastLoadedUrl());
		// Opening the asset and closing it proves that loanrecord.html is packaged; a missing file
		// throws and fails the test.
		a.getAssets().open("loanrecord.html").close();
		rules.findViewById(R.id.loanrecord_dialog_dimiss).performClick();

		// The click reaches the list's item listener with row 0, which opens the book detail
		// screen keyed by that book's ISBN.
		list.performItemClick(due, 0, 0);
		assertEquals("9787506365437", next(BookDetailActivity.class).getIntent().getStringExtra("Isbn"));
		overdue.findViewById(R.id.lanrecord_shuping).performClick();
		SPMessageActivity reviews = next(SPMessageActivity.class);
		assertEquals("9787020024759 围城", reviews.getIntent().getStringExtra("isbn") + " "
				+ reviews.getIntent().getStringExtra("bookName"));
	}

	/** A member with no loans gets zero counters and the no-record text. */
	@Test
	public void noLoans() {
		// With this member's loan rows removed, the totals fall to zero, while the limit of 5 and
		// the 45-day term stay in the counters.
		Data.delete("loans", "userId", "10001");
		LoanRecordActivity a = Centre.open(R.id.hy_loanrecord_lin, LoanRecordActivity.class);
		loans(a, 0);
		assertEquals("当前借阅0/5本累计借阅0本借阅期限45天累计借阅0天", counters(a));
		assertEquals(View.VISIBLE, a.findViewById(R.id.lanrecord_no_record).getVisibility());
	}
}
