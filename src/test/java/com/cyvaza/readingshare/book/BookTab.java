/*
 * Test fixture for the 书库 tab. The constructor logs 10001 in through the login screen and builds
 * the main screen from the started intent with a controller the tests keep. It then opens the
 * second tab and waits for FragmentBook's want-to-read list to have rows. The fields hold that
 * controller, the fragment, its root view and the inner ListView. The helpers read rows as laid
 * out, names through the adapter, chip strips by child order, and the latest Robolectric dialog.
 */
package com.cyvaza.readingshare.book;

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
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvaza.pullrefresh.ui.PullToRefreshListView;
import com.cyvaza.readingshare.AppTestSupport;
import com.cyvaza.readingshare.IndexFragment;
import com.cyvaza.readingshare.R;
import com.cyvaza.readingshare.login.LoginActivity;

/**
 * The 书库 tab as the user reaches it: logged in from the start as 10001, tab clicked, the want-to-read list loaded.
 * The main screen's controller is kept so that a test can take it through a stop and a restart.
 */
class BookTab {
	final ActivityController<IndexFragment> main;
	final FragmentBook fragment;
	final View root;
	final ListView list;

	BookTab() {
		Activity login = AppTestSupport.launchApp(LoginActivity.class);
		AppTestSupport.type(login, R.id.login_phone, AppTestSupport.PHONE);
		AppTestSupport.type(login, R.id.login_password, AppTestSupport.PASSWORD);
		AppTestSupport.click(login, R.id.text_login);
		// Unlike AppTestSupport.next, this keeps the intent, so the main screen can be built with
		// a controller the test holds.
		Intent started = startedIntent();
		assertEquals(IndexFragment.class.getName(), started.getComponent().getClassName());
		main = Robolectric.buildActivity(IndexFragment.class, started).setup();
		AppTestSupport.click(main.get(), R.id.radio2);
		// The fragment is added by a transaction on the looper, so it is looked up only once the
		// BOOK tag exists.
		waitUntil("the book tab", () -> main.get().getSupportFragmentManager().findFragmentByTag("BOOK") != null);
		fragment = (FragmentBook) main.get().getSupportFragmentManager().findFragmentByTag("BOOK");
		root = fragment.getView();
		// PullToRefreshListView wraps the list; getRefreshableView gives the inner ListView that
		// holds the adapter.
		list = ((PullToRefreshListView) root.findViewById(R.id.book_listview)).getRefreshableView();
		// The adapter is set when the first reply comes in; a count above 0 means at least one
		// book has loaded.
		waitUntil("the want-to-read list", () -> list.getAdapter() != null && list.getCount() > 0);
	}

	static Intent startedIntent() {
		final Intent[] started = new Intent[1];
		waitUntil("a started screen", () -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return started[0];
	}

	void click(int id) {
		root.findViewById(id).performClick();
	}

	/** The list's row at position as laid out on screen. */
	View row(int position) {
		// populateItems lays the adapter's rows out as children. Children are counted from the
		// first visible position, so position 12 with position 10 first visible is child 2.
		shadowOf(list).populateItems();
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	void clickInRow(int position, int id) {
		row(position).findViewById(id).performClick();
	}

	void longPress(int position) {
		// The long-click listener is called directly, with position given as both position and id.
		list.getOnItemLongClickListener().onItemLongClick(list, row(position), position, position);
	}

	/** The book names (or review book names) the list shows, in order. */
	String names() {
		StringBuilder out = new StringBuilder();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			// A fresh view is built for each adapter item, so rows outside the laid-out children
			// are counted too.
			View v = list.getAdapter().getView(i, null, list);
			TextView name = (TextView) v.findViewById(R.id.bookfragment_bookname);
			// Review rows have no bookfragment_bookname, so their gz_first_item_bookname is used
			// instead.
			if (name == null)
				name = (TextView) v.findViewById(R.id.gz_first_item_bookname);
			out.append(out.length() == 0 ? "" : ",").append(name.getText());
		}
		return out.toString();
	}

	void waitForNames(String... names) {
		final String want = String.join(",", names);
		// The joined list must match exactly, so extra or reordered rows keep it waiting.
		waitUntil("the list " + want, () -> names().equals(want));
	}

	/** The chip texts of a strip (book_linearLayoutMenu or book_share_class), trimmed of their padding. */
	String chips(int stripId) {
		ViewGroup strip = (ViewGroup) root.findViewById(stripId);
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < strip.getChildCount(); i++)
			out.append(i == 0 ? "" : ",").append(((TextView) strip.getChildAt(i).findViewById(R.id.linearlayoutmenu_text)).getText().toString().replace("　", ""));
		return out.toString();
	}

	View chip(int stripId, int index) {
		// The clickable part of a chip is its linearlayoutmenu_relative child.
		return ((ViewGroup) root.findViewById(stripId)).getChildAt(index).findViewById(R.id.linearlayoutmenu_relative);
	}

	static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** The view of the latest dialog with this id, null while there is none. */
	static View inDialog(int id) {
		Dialog d = dialog();
		// A latest dialog that is no longer showing counts as none, so waiting for a new dialog
		// skips one already closed.
		return d == null || !d.isShowing() ? null : d.findViewById(id);
	}

	/** Clicks the view of the latest dialog showing exactly this text (the action sheet's items have no ids). */
	static void clickText(String text) {
		// Searches the latest dialog's whole decor view and takes the first visible match in tree
		// order.
		View found = AppTestSupport.withText(dialog().getWindow().getDecorView(), text);
		if (found == null)
			fail("no view showing " + text);
		found.performClick();
	}
}
