package com.cyvaza.readingshare.book;

import static com.cyvaza.readingshare.AppTestSupport.next;
import static com.cyvaza.readingshare.AppTestSupport.texts;
import static com.cyvaza.readingshare.AppTestSupport.waitUntil;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.widget.ListView;

import com.cyvaza.pullrefresh.ui.PullToRefreshListView;
import com.cyvaza.readingshare.server.Data;

/** Steps of the book detail tests: lists by their rows' texts, and the next screen in the order a device keeps. */
final class Steps {

	/** The rows of a pull-to-refresh list, once loaded. */
	static ListView rows(Activity screen, int id) {
		waitUntil("the list", () -> screen.findViewById(id) != null);
		final ListView list = ((PullToRefreshListView) screen.findViewById(id)).getRefreshableView();
		waitUntil("its rows", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		return list;
	}

	/** Taps the row that shows the text. */
	static void clickRow(ListView list, String text) {
		shadowOf(list).populateItems();
		for (int i = 0; i < list.getChildCount(); i++)
			if (texts(list.getChildAt(i)).contains(text)) {
				int position = list.getFirstVisiblePosition() + i;
				list.performItemClick(list.getChildAt(i), position, list.getItemIdAtPosition(position));
				return;
			}
		fail("no row with " + text);
	}

	/**
	 * The screen the app starts next, shown as on a device: the screen it came from is stopped before the server's
	 * replies to the new one arrive (the server waits until then).
	 */
	static <T extends Activity> T nextAfterStop(Class<T> expected, Activity from) {
		synchronized (Data.class) {
			T shown = next(expected);
			new Instrumentation().callActivityOnStop(from);
			return shown;
		}
	}
}
