/*
 * Checks the main screen's tab bar. The three arrays are parallel: index i pairs a radio id with
 * its label id and the fragment tag the screen uses for it. A logged-in member walks every tab,
 * and the test checks selection, label colour and which fragment shows. A visitor built straight
 * on the main screen is sent to login from the third and fourth tabs. A message broadcast during
 * that detour shows the dot.
 */
package com.cyvaza.readingshare;

import static com.cyvaza.readingshare.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.cyvaza.readingshare.login.LoginActivity;

/** The main screen's four tabs: 关注, 书库, 网点, 会员中心. */
@RunWith(RobolectricTestRunner.class)
public class IndexFragmentTest {

	private static final int[] TABS = { R.id.radio1, R.id.radio2, R.id.radio3, R.id.radio4 };
	private static final int[] TEXTS = { R.id.tab_gz_text, R.id.tab_book_text, R.id.tab_wd_text, R.id.tab_hy_text };
	private static final String[] FRAGMENTS = { "GZ", "BOOK", "WD", "Hy" };

	@Before
	public void setUp() {
		startServer();
	}

	@Test
	public void tabsSwitchForAMember() {
		IndexFragment index = loginFromStart();
		// The order 1, 2, 3, 0 starts away from the default first tab and ends back on it, so
		// every tab is both entered and left.
		for (int tab : new int[] { 1, 2, 3, 0 }) {
			click(index, TABS[tab]);
			// Idling commits the fragment transactions that the click posted to the main looper.
			shadowOf(Looper.getMainLooper()).idle();
			for (int i = 0; i < TABS.length; i++) {
				assertEquals(i == tab, index.findViewById(TABS[i]).isSelected());
				assertEquals(index.getResources().getColor(i == tab ? R.color.reading_zhuse : R.color.reading_zt_fuzhu),
						((TextView) index.findViewById(TEXTS[i])).getCurrentTextColor());
				Fragment f = index.getSupportFragmentManager().findFragmentByTag(FRAGMENTS[i]);
				// A fragment counts as showing only when it exists, is added and is not hidden.
				// The tag is passed as the message, so a failure names the tab.
				assertEquals(FRAGMENTS[i], i == tab, f != null && f.isAdded() && !f.isHidden());
			}
		}
	}

	/** Nothing in the app brings a visitor to the main screen (the start and every login go to the login screen first), so it is started with empty prefs. */
	@Test
	public void storesAndMemberCentreSendAVisitorToLogin() {
		IndexFragment index = Robolectric.buildActivity(IndexFragment.class).setup().get();
		for (int tab : new int[] { 2, 3 }) {
			click(index, TABS[tab]);
			// The intent is read from the activity's queue straight after the click, with no
			// looper wait, so the click itself starts login.
			Intent login = shadowOf(index).getNextStartedActivity();
			assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
			assertEquals("IndexFragment", login.getStringExtra("activity"));
			shadowOf(Looper.getMainLooper()).idle();
			// After the detour, the first tab is selected again and no fragment was made for the
			// refused tab.
			assertTrue(index.findViewById(R.id.radio1).isSelected());
			assertFalse(index.findViewById(TABS[tab]).isSelected());
			assertNull(index.getSupportFragmentManager().findFragmentByTag(FRAGMENTS[tab]));
		}
	}

	/** A visitor sent to login from 网点 or 会员中心 and back on 关注 gets the new-message dot there. */
	@Test
	public void messageDotAfterTheLoginDetour() {
		for (int tab : new int[] { 2, 3 }) {
			IndexFragment index = Robolectric.buildActivity(IndexFragment.class).setup().get();
			// Lets the screen's own start-up replies arrive before the click, so the dot checked
			// below follows the broadcast.
			settle();
			click(index, TABS[tab]);
			assertEquals(LoginActivity.class.getName(), shadowOf(index).getNextStartedActivity().getComponent().getClassName());
			// The broadcast is sent through the activity's context, and the idle after it delivers
			// it.
			index.sendBroadcast(new Intent(IndexFragment.MESSAGE_RECEIVED_ACTION));
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(View.VISIBLE, index.findViewById(R.id.title_message_text).getVisibility());
		}
	}
}
