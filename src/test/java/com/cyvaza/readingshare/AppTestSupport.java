/*
 * Shared helpers for the Robolectric tests, which call startServer first to get a seeded
 * replacement server. startApp, launchApp and next follow the app from the splash by taking
 * started intents off the application's queue, one at a time. Once next has read an intent, later
 * calls no longer see it. waitUntil and settle drive the paused main looper, which is where Volley
 * replies are delivered. The view helpers read texts and find views or dialogs in the tree.
 */
package com.cyvaza.readingshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.cyvaza.readingshare.server.Data;
import com.cyvaza.readingshare.server.ReplacementServer;

/** Test helper: the replacement server, the paused main looper, and following the app from screen to screen. */
public final class AppTestSupport {

	/** Seed member 10001 (friends, reviews, marks, shares, messages, loans). */
	public static final String PHONE = "13800138001", PASSWORD = "123456", USER_ID = "10001";

	private AppTestSupport() {
	}

	/**
	 * Starts the replacement server once per JVM and puts its state back to the seed. The test hooks (Data.reset,
	 * Accounts.setVersionNo, lastCode) reach only this JVM's server, so the port must not be held by another process.
	 */
	public static void startServer() {
		// The readingshare.server.running property is how the test learns that this JVM's server
		// is up. When it is missing, the test fails and names the port.
		ReplacementServer.start();
		if (System.getProperty("readingshare.server.running") == null)
			fail("port " + ReplacementServer.PORT + " is held by another process");
		// The reset runs on every call, after the check, so tables a previous test edited are back
		// to the seed for this one.
		Data.reset();
	}

	/** Runs the main looper, advancing its clock in small steps, until the condition holds (the Volley replies come in on it). */
	public static void waitUntil(String what, BooleanSupplier condition) {
		// The 20 s deadline is wall-clock time, not looper time.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			// Each pass moves the looper clock by 50 ms and runs what is then due. A reply posted
			// 300 ms ahead is reached on the sixth pass.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			// The condition is checked only after an idle, so even one that already holds costs
			// one 50 ms step.
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				fail("timed out waiting for " + what);
			try {
				// A short real sleep gives the server and Volley's network threads time to answer
				// before the next pass.
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Idles the main looper for a while of its clock and real time, for replies that should change nothing. */
	public static void settle() {
		// Twenty passes move the looper clock by 1 s and take at least 200 ms of real time. Unlike
		// waitUntil, this has no condition and never fails.
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Waits for the next screen the app starts, checks its class and brings it up as Android would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Class<T> expected) {
		// A one-slot array lets the lambda hand out the intent it took. getNextStartedActivity
		// removes that intent from the queue.
		final Intent[] started = new Intent[1];
		waitUntil("a started " + expected.getSimpleName(), () -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		// Only the component's class name is on the intent, so names are compared rather than
		// classes.
		assertEquals(expected.getName(), started[0].getComponent().getClassName());
		// setup runs the lifecycle through resume with the started intent, so the new screen gets
		// the extras the app put on it.
		return (T) Robolectric.buildActivity(expected, started[0]).setup().get();
	}

	/** The app's start in a new process (the app's statics back to their first values): the splash. */
	public static MainActivity startApp() {
		// isLogin is a static that keeps its value across tests in one JVM, so it is cleared here
		// by hand.
		MyApplication.isLogin = false;
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** The app's start: the splash, then the screen it opens. */
	public static <T extends Activity> T launchApp(Class<T> expected) {
		startApp();
		return next(expected);
	}

	/** The app's preferences ("ReadingShare"), where the login keeps its state. */
	public static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("ReadingShare", Context.MODE_PRIVATE);
	}

	/** From the start, logs the seed member in through the login screen and returns the main screen. */
	public static IndexFragment loginFromStart() {
		Activity login = launchApp(com.cyvaza.readingshare.login.LoginActivity.class);
		type(login, R.id.login_phone, PHONE);
		type(login, R.id.login_password, PASSWORD);
		// The login button's reply comes back on the looper; next waits for the main screen it
		// starts.
		click(login, R.id.text_login);
		return next(IndexFragment.class);
	}

	public static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	public static void click(Activity activity, int id) {
		View v = activity.findViewById(id);
		// A missing id fails with its resource entry name, not with a NullPointerException.
		if (v == null)
			fail("no view " + activity.getResources().getResourceEntryName(id));
		v.performClick();
	}

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The latest shown dialog of the class, or null (a reply of an earlier screen may have shown another one since). */
	public static <T extends Dialog> T dialog(Class<T> type) {
		// The list is searched from the newest end, so the most recently shown matching dialog
		// wins.
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--)
			if (type.isInstance(shown.get(i)))
				return type.cast(shown.get(i));
		return null;
	}

	/** The first shown view in the tree reading exactly this text, null when there is none. */
	public static View withText(View v, String text) {
		// Only VISIBLE views count, so a hidden or gone parent hides its whole subtree from the
		// search.
		if (v.getVisibility() != View.VISIBLE)
			return null;
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text))
			return v;
		// The search goes depth-first in child order, so the first match is the one earliest in
		// the tree.
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = withText(((ViewGroup) v).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	/** Every text shown in the tree, one per line. */
	public static String texts(View v) {
		StringBuilder out = new StringBuilder();
		collect(v, out);
		return out.toString();
	}

	private static void collect(View v, StringBuilder out) {
		// Uses the same visibility rule as withText.
		if (v.getVisibility() != View.VISIBLE)
			return;
		// Empty texts are skipped so the output has no blank lines. A text that holds a line break
		// itself spans several lines.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			out.append(((TextView) v).getText()).append('\n');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), out);
	}
}
