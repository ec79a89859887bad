/*
 * Helpers shared by the message tests and imported statically alongside AppTestSupport. loginAs
 * clears the app's preferences and logs in through LoginActivity. loaded waits for a list's
 * adapter to reach a row count, and row builds one row view straight from the adapter.
 */
package com.cyvaza.readingshare.other;

import static com.cyvaza.readingshare.AppTestSupport.click;
import static com.cyvaza.readingshare.AppTestSupport.launchApp;
import static com.cyvaza.readingshare.AppTestSupport.next;
import static com.cyvaza.readingshare.AppTestSupport.type;
import static com.cyvaza.readingshare.AppTestSupport.waitUntil;

import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.cyvaza.pullrefresh.ui.PullToRefreshListView;
import com.cyvaza.readingshare.IndexFragment;
import com.cyvaza.readingshare.R;
import com.cyvaza.readingshare.login.LoginActivity;

/** Helpers of the message tests: a fresh start as another member, list rows, views by their text. */
final class MessageScreens {

	private MessageScreens() {
	}

	/** A fresh start (the prefs cleared, as after a new install) and a login as the member given. */
	static IndexFragment loginAs(String phone, String password) {
		// commit, unlike apply, writes before it returns, so the cleared preferences are in place
		// when launchApp starts the login screen.
		RuntimeEnvironment.getApplication().getSharedPreferences("ReadingShare", Context.MODE_PRIVATE).edit().clear().commit();
		Activity login = launchApp(LoginActivity.class);
		type(login, R.id.login_phone, phone);
		type(login, R.id.login_password, password);
		click(login, R.id.text_login);
		return next(IndexFragment.class);
	}

	/** The ListView of a PullToRefreshListView, once the screen has set its adapter with at least min rows. */
	static ListView loaded(View root, int id, final int min) {
		View v = root.findViewById(id);
		// A PullToRefreshListView wraps its ListView, so that inner list is taken out; any other
		// view under id is cast to ListView directly and throws ClassCastException if it is not
		// one.
		final ListView list = v instanceof PullToRefreshListView ? ((PullToRefreshListView) v).getRefreshableView() : (ListView) v;
		// The wait is labelled with the id's resource entry name, so a timeout names the list it
		// was waiting for. min is a lower bound, not an exact count.
		waitUntil("rows of " + root.getResources().getResourceEntryName(id),
				() -> list.getAdapter() != null && list.getAdapter().getCount() >= min);
		return list;
	}

	static View row(ListView list, int position) {
		// With no view to recycle, the adapter builds a row of its own for position. This works
		// whether or not the ListView has laid that row out.
		return list.getAdapter().getView(position, null, list);
	}
}
