/*
 * Tests of the coin bill screen FXBActivity, opened from the member centre for seed member 10001,
 * whose bill holds four entries on the server. Rows are read through the adapter's getView, not
 * the laid-out list, so every row counts whatever size the screen has. Date ranges are picked
 * relative to today through the real date picker, and then 查询 sends the query. The waits watch the
 * adapter's count or the progress view, because the answer comes back asynchronously.
 */
package com.cyvaza.readingshare.hy;

import static com.cyvaza.readingshare.AppTestSupport.click;
import static com.cyvaza.readingshare.AppTestSupport.settle;
import static com.cyvaza.readingshare.AppTestSupport.text;
import static com.cyvaza.readingshare.AppTestSupport.toast;
import static com.cyvaza.readingshare.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvaza.readingshare.AppTestSupport;
import com.cyvaza.readingshare.R;
import com.cyvaza.readingshare.server.Data;

@RunWith(RobolectricTestRunner.class)
public class FXBActivityTest {

	@Before
	public void setUp() {
		AppTestSupport.startServer();
	}

	/** The member's coin bill, newest first (spent coins in red); a date range narrows it. */
	@Test
	public void billAndRange() {
		FXBActivity a = Centre.open(R.id.hy_fxb_lin, FXBActivity.class);
		final ListView list = (ListView) a.findViewById(R.id.fxb_listview);
		// The four entries come from the seed data, and the first load covers all dates.
		waitUntil("the bill", () -> list.getAdapter().getCount() == 4);
		assertEquals("认捐分享《围城》 3.80|认购分享《活着》 2.00|借阅《挪威的森林》 2.00|注册赠送阅分享币 50.00|", rows(list));
		// Row 2 is a spent entry and so is red; row 0 is an earned entry and uses reading_zhuse.
		assertEquals(a.getResources().getColor(R.color.red), number(list, 2).getCurrentTextColor());
		assertEquals(a.getResources().getColor(R.color.reading_zhuse), number(list, 0).getCurrentTextColor());
		// A range from 35 to 25 days ago holds only the two newest seed entries.
		pick(a, R.id.fxb_time_start, -35);
		pick(a, R.id.fxb_time_end, -25);
		click(a, R.id.fxb_query);
		waitUntil("the range", () -> list.getAdapter().getCount() == 2);
		assertEquals("认捐分享《围城》 3.80|认购分享《活着》 2.00|", rows(list));
	}

	/** 查询 pressed again before its answer lists the range once. */
	@Test
	public void queryPressedTwice() {
		FXBActivity a = Centre.open(R.id.hy_fxb_lin, FXBActivity.class);
		final ListView list = (ListView) a.findViewById(R.id.fxb_listview);
		waitUntil("the bill", () -> list.getAdapter().getCount() == 4);
		pick(a, R.id.fxb_time_start, -35);
		pick(a, R.id.fxb_time_end, -25);
		click(a, R.id.fxb_query);
		// The second click comes before the first answer arrives, and each entry must still be
		// listed once.
		click(a, R.id.fxb_query);
		// The wait is on the progress view, not on a count, because a count of two could be
		// reached between the two answers.
		waitUntil("the range", () -> a.findViewById(R.id.fxb_progress).getVisibility() == View.GONE);
		// Lets any later answer land before the rows are read.
		settle();
		assertEquals("认捐分享《围城》 3.80|认购分享《活着》 2.00|", rows(list));
	}

	/** No coins yet, missing or reversed dates (toasts), and a range without entries each say so. */
	@Test
	public void emptyAndWrongRanges() {
		// The member's bills are deleted before the screen opens, so the first load finds nothing.
		Data.delete("bills", "userId", "10001");
		final FXBActivity a = Centre.open(R.id.hy_fxb_lin, FXBActivity.class);
		final View root = a.getWindow().getDecorView();
		waitUntil("no coins", () -> root.findViewById(R.id.fxb_no_info).getVisibility() == View.VISIBLE);
		assertEquals("亲,您还未获得分享币!快去认购图书,获取分享币吧!", text(root, R.id.fxb_no_info));
		// The checks run in order: start date empty, end date empty, end before start; each toast
		// is read right after its click.
		click(a, R.id.fxb_query);
		assertEquals("起始时间不能为空！", toast());
		pick(a, R.id.fxb_time_start, -10);
		click(a, R.id.fxb_query);
		assertEquals("截止时间不能为空！", toast());
		// An end date one day before the start is rejected as a wrong range.
		pick(a, R.id.fxb_time_end, -11);
		click(a, R.id.fxb_query);
		assertEquals("请选择正确时间段", toast());
		// A start and end on the same day are accepted, and with no bills the screen says the
		// range has no records.
		pick(a, R.id.fxb_time_end, -10);
		click(a, R.id.fxb_query);
		waitUntil("no records", () -> text(root, R.id.fxb_no_info).equals("亲,您查询的时间段没有分享币记录!"));
	}

	private static void pick(FXBActivity a, int id, int days) {
		Calendar c = Calendar.getInstance();
		// Calendar.add carries across month and year ends, so -35 days from the 10th of a month
		// lands in the month before.
		c.add(Calendar.DAY_OF_MONTH, days);
		// Calendar months run from 0, so one is added to match pickDate's 1-12.
		Centre.pickDate(a, id, c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
	}

	private static String rows(ListView list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Passing null as the recycled view makes the adapter build a fresh row for each
			// position.
			View row = list.getAdapter().getView(i, null, list);
			sb.append(text(row, R.id.fxb_bookname)).append(' ').append(text(row, R.id.fxb_numbers)).append('|');
		}
		return sb.toString();
	}

	private static TextView number(ListView list, int i) {
		// Builds a fresh row to read the amount's colour as the adapter sets it.
		return (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.fxb_numbers);
	}
}
