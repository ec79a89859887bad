/*
 * Checks the login screen. Invalid input is stopped on the client with one toast per case, and
 * nothing is started or saved. A wrong password shows the server's message and leaves the screen
 * open. A right password stores the member's fields in the preferences.
 */
package com.cyvaza.readingshare.login;

import static com.cyvaza.readingshare.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.SharedPreferences;

import com.cyvaza.readingshare.R;

/** The login screen: its checks, a refused password, and a login that keeps the member in the prefs. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Before
	public void setUp() {
		startServer();
	}

	@Test
	public void checksStopBeforeTheServer() {
		LoginActivity login = launchApp(LoginActivity.class);
		// Each case is phone, password and expected toast: an empty phone, a space-only password,
		// a 10-digit phone, and passwords of 5 and 21 characters, just outside the 6 to 20 range.
		String[][] cases = { { "", PASSWORD, "手机号不能为空!" }, { PHONE, " ", "密码不能为空!" },
				{ "1380013800", PASSWORD, "手机号格式不正确，请重新输入" }, { PHONE, "12345", "密码需由6-20位数字或者字母组成!" },
				{ PHONE, "123456789012345678901", "密码需由6-20位数字或者字母组成!" } };
		for (String[] c : cases) {
			type(login, R.id.login_phone, c[0]);
			type(login, R.id.login_password, c[1]);
			click(login, R.id.text_login);
			// The toast is read right after the click, so each check must answer before any server
			// round trip.
			assertEquals(c[2], toast());
		}
		settle();
		// After settle, no started activity and an empty isLogin show that no case reached the
		// server's login.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertEquals("", prefs().getString("isLogin", ""));
	}

	@Test
	public void wrongPasswordShowsTheServersMessage() {
		LoginActivity login = launchApp(LoginActivity.class);
		type(login, R.id.login_phone, PHONE);
		type(login, R.id.login_password, "1234567");
		click(login, R.id.text_login);
		waitUntil("the refusal", () -> "密码错误，请重新输入".equals(toast()));
		assertFalse(login.isFinishing());
		assertEquals("", prefs().getString("isLogin", ""));
	}

	@Test
	public void rightPasswordKeepsTheMemberAndOpensTheMainScreen() {
		// The values below are the seeded member's record as the app keeps it in the prefs, with
		// every field stored as a string.
		loginFromStart();
		SharedPreferences p = prefs();
		assertEquals("true", p.getString("isLogin", ""));
		assertEquals(USER_ID, p.getString("userId", ""));
		assertEquals(PHONE, p.getString("phone", ""));
		assertEquals("书虫小王", p.getString("nickName", ""));
		assertEquals("3", p.getString("levelType", ""));
		assertEquals("128.50", p.getString("fxb", ""));
		assertEquals("356.00", p.getString("umulationFxb", ""));
		assertEquals("http://localhost:18080/readingshare/qrCode/10001.png", p.getString("qrCode", ""));
		assertEquals("http://localhost:18080/readingshare/barCode/10001.png", p.getString("barCode", ""));
	}
}
