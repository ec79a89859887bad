/*
 * Shared helpers for the 关注 tab's Robolectric tests: they log in through the real login screen,
 * pick up each screen the app starts, and read list rows and dialogs as plain text. Screens flow
 * through started, which waits for the next started intent, takes it and checks its target class.
 * open then builds and sets up that activity from the same intent. Lists are PullToRefreshListView
 * wrappers, so list unwraps the inner ListView, and rows and row make Robolectric lay out children
 * before reading them. Every wait goes through waitUntil, so callers poll instead of assuming a
 * background answer has arrived.
 */
package com.cyvaza.readingshare.gz;

import static com.cyvaza.readingshare.AppTestSupport.click;
import static com.cyvaza.readingshare.AppTestSupport.launchApp;
import static com.cyvaza.readingshare.AppTestSupport.type;
import static com.cyvaza.readingshare.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.cyvaza.pullrefresh.ui.PullToRefreshListView;
import com.cyvaza.readingshare.AppTestSupport;
import com.cyvaza.readingshare.IndexFragment;
import com.cyvaza.readingshare.R;
import com.cyvaza.readingshare.login.LoginActivity;

/** Helpers of the 关注 tab's tests: members logged in from the start, screens kept as controllers, lists and texts. */
final class GZTests {

	private GZTests() {
	}

	/** From the start, logs a seed member in; the main screen as a controller, to stop and restart it as Android does. */
	static ActivityController<IndexFragment> login(String phone, String password) {
		Activity login = launchApp(LoginActivity.class);
		type(login, R.id.login_phone, phone);
		type(login, R.id.login_password, password);
		click(login, R.id.text_login);
		// The main screen is not launched directly but built from the intent the login started, so
		// it gets the extras the app passed.
		return open(IndexFragment.class);
	}

	/** The 关注 tab's view, with its feed loaded. */
	static View gz(IndexFragment index) {
		// The fragment is found by its tag "GZ"; getView stays null until the fragment has created
		// its view, so this needs a main screen that is already set up.
		View gz = index.getSupportFragmentManager().findFragmentByTag("GZ").getView();
		final ListView list = list(gz, R.id.gz_listview);
		// The feed loads asynchronously; an adapter that exists but holds no rows keeps the wait
		// going, so an empty feed never satisfies it.
		waitUntil("the feed", () -> list.getAdapter() != null && !list.getAdapter().isEmpty());
		return gz;
	}

	/** The next screen the app starts, checked and brought up as a controller. */
	static <T extends Activity> ActivityController<T> open(Class<T> expected) {
		// setup drives the activity through create, start, post-create, resume and visible, so
		// callers get a screen that is fully up.
		return Robolectric.buildActivity(expected, started(expected)).setup();
	}

	/** The intent of the next screen the app starts, for screens only checked to open with their extras. */
	static Intent started(Class<? extends Activity> expected) {
		// A one-element array lets the lambda keep the intent it took, since a lambda cannot
		// assign a local variable.
		final Intent[] started = new Intent[1];
		waitUntil("a started " + expected.getSimpleName(),
				() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		// getNextStartedActivity removes the intent it returns, so each call uses up one start; a
		// different screen fails here with both class names.
		assertEquals(expected.getName(), started[0].getComponent().getClassName());
		return started[0];
	}

	/**
	 * Unwraps the pull-to-refresh wrapper to the plain ListView whose adapter and rows the tests
	 * read.
	 */
	static ListView list(View root, int id) {
		return ((PullToRefreshListView) root.findViewById(id)).getRefreshableView();
	}

	/** The list's texts, row by row, once its rows have been laid out. */
	static String rows(ListView list) {
		// populateItems makes Robolectric lay out the adapter's rows as children; without it
		// getChildCount can be zero.
		shadowOf(list).populateItems();
		StringBuilder out = new StringBuilder();
		// Only laid-out children are read, and each row's newlines become spaces, so one row is
		// exactly one line of the result.
		for (int i = 0; i < list.getChildCount(); i++)
			out.append(AppTestSupport.texts(list.getChildAt(i)).replace('\n', ' ')).append('\n');
		return out.toString();
	}

	/** Waits until the list's rows read lines (one per row, each row's texts joined by spaces, starting with them). */
	static void waitRows(final ListView list, final String... lines) {
		waitUntil(String.join(" | ", lines), () -> {
			// Checking the count first keeps the index loop in range and rejects lists with extra
			// rows; for example, lines {"a", "b"} against three rows keeps waiting.
			if (list.getAdapter() == null || list.getAdapter().getCount() != lines.length)
				return false;
			String[] got = rows(list).split("\n");
			for (int i = 0; i < lines.length; i++)
				if (!got[i].startsWith(lines[i]))
					return false;
			return true;
		});
	}

	static View row(ListView list, int position) {
		shadowOf(list).populateItems();
		// getChildAt counts only laid-out children, so the adapter position is shifted by the
		// first visible position: position 3 with first visible 2 reads child 1.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** Whether the latest dialog shows and reads text. */
	static boolean dialogReads(String text) {
		Dialog d = ShadowDialog.getLatestDialog();
		// The dialog must still be showing, so a dismissed dialog reads false even when it is the
		// latest.
		return d != null && d.isShowing() && AppTestSupport.texts(d.getWindow().getDecorView()).contains(text);
	}

	static View root(Activity activity) {
		return activity.getWindow().getDecorView();
	}

	/** The latest dialog's view that reads text (an action sheet's item, a dialog's message). */
	static View inDialog(String text) {
		return withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
	}

	static View withText(View root, String text) {
		View v = AppTestSupport.withText(root, text);
		// Fails the test and names the text, instead of returning null for a later click to fail
		// on.
		if (v == null)
			fail("no view reads " + text);
		return v;
	}
}
