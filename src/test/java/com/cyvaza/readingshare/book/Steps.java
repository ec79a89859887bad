/*
 * Shared steps for the book detail tests. rows waits for a pull-to-refresh list and its first
 * rows. clickRow taps the visible row whose texts contain a string. fromStore chains these from
 * the index screen through WdDetailActivity to a loaded BookDetailActivity. dialog waits for a
 * dialog newer than a given one. nextAfterStop holds the lock on Data.class while the new screen
 * starts and the old one is stopped.
 */
package com.cyvaza.readingshare.book;

import static com.cyvaza.readingshare.AppTestSupport.click;
import static com.cyvaza.readingshare.AppTestSupport.next;
import static com.cyvaza.readingshare.AppTestSupport.texts;
import static com.cyvaza.readingshare.AppTestSupport.waitUntil;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.view.View;
import android.widget.ListView;

import com.cyvaza.pullrefresh.ui.PullToRefreshListView;
import com.cyvaza.readingshare.IndexFragment;
import com.cyvaza.readingshare.R;
import com.cyvaza.readingshare.server.Data;
import com.cyvaza.readingshare.wd.WdDetailActivity;

/** Steps of the book detail tests: lists by their rows' texts, and the next screen in the order a device keeps. */
final class Steps {

	/** The rows of a pull-to-refresh list, once loaded. */
	static ListView rows(Activity screen, int id) {
		// The list view can appear only after the screen has inflated it, so its presence is
		// awaited before the cast below.
		waitUntil("the list", () -> screen.findViewById(id) != null);
		// PullToRefreshListView wraps the real ListView, and the rows live in that inner view.
		final ListView list = ((PullToRefreshListView) screen.findViewById(id)).getRefreshableView();
		// The rows count only after the server's reply has set an adapter. An empty reply makes
		// this wait time out.
		waitUntil("its rows", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		return list;
	}

	/** Taps the row that shows the text. */
	static void clickRow(ListView list, String text) {
		// Creates the row views, which Robolectric would not lay out otherwise. Only rows that
		// become children can match.
		shadowOf(list).populateItems();
		for (int i = 0; i < list.getChildCount(); i++)
			if (texts(list.getChildAt(i)).contains(text)) {
				// Child indexes count from the first visible row. For example, if the first
				// visible position is 3 and the match is child 1, the position is 4.
				int position = list.getFirstVisiblePosition() + i;
				list.performItemClick(list.getChildAt(i), position, list.getItemIdAtPosition(position));
				return;
			}
		// Reached when no child shows the text, including when the list has not been populated.
		fail("no row with " + text);
	}

	/** 网点 → the store → the book: its detail, loaded. */
	static BookDetailActivity fromStore(IndexFragment index, String store, String book) {
		click(index, R.id.radio3);
		clickRow(rows(index, R.id.wd_listview), store);
		WdDetailActivity wd = next(WdDetailActivity.class);
		final ListView books = (ListView) wd.findViewById(R.id.linearLayoutMenu_list);
		// The store's book list is a plain ListView and not a pull-to-refresh list, so the wait is
		// written here instead of using rows.
		waitUntil("the store's books", () -> books.getAdapter() != null && books.getAdapter().getCount() > 0);
		clickRow(books, book);
		final BookDetailActivity detail = next(BookDetailActivity.class);
		// The detail counts as loaded once its top progress bar is gone.
		waitUntil("the book", () -> detail.findViewById(R.id.bookdetail_progressBar_top).getVisibility() == View.GONE);
		return detail;
	}

	/** The dialog the screen opens next, of its class. */
	@SuppressWarnings("unchecked")
	static <T extends Dialog> T dialog(final Class<T> type, final Dialog before) {
		// The dialog passed as before is skipped, even when it is of the same class. With null,
		// any dialog of the type matches.
		waitUntil("a " + type.getSimpleName(), () -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog() != before);
		return (T) ShadowDialog.getLatestDialog();
	}

	/**
	 * The screen the app starts next, shown as on a device: the screen it came from is stopped before the server's
	 * replies to the new one arrive (the server waits until then).
	 */
	static <T extends Activity> T nextAfterStop(Class<T> expected, Activity from) {
		// Per the method's comment, the server's replies wait on Data.class. Holding that lock
		// therefore keeps them back until from has been stopped, which is the order a device
		// keeps.
		synchronized (Data.class) {
			T shown = next(expected);
			new Instrumentation().callActivityOnStop(from);
			return shown;
		}
	}
}
