/*
 * Tests changing the member's phone number, reached from the profile's change button. replacePhone
 * walks from the main screen to the profile, waits for it to load, and opens the replace screen.
 * askCode requests a code for a number and reads it back from the server's record. summit fills
 * all three fields and submits. One test binds a new number and logs in with it, one proves the
 * screen does not hold the code, and one runs the server's refusals in turn on the same screen.
 */
package com.cyvaza.readingshare.hy;

import static com.cyvaza.readingshare.AppTestSupport.click;
import static com.cyvaza.readingshare.AppTestSupport.next;
import static com.cyvaza.readingshare.AppTestSupport.text;
import static com.cyvaza.readingshare.AppTestSupport.toast;
import static com.cyvaza.readingshare.AppTestSupport.type;
import static com.cyvaza.readingshare.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.content.Context;

import com.cyvaza.readingshare.AppTestSupport;
import com.cyvaza.readingshare.IndexFragment;
import com.cyvaza.readingshare.R;
import com.cyvaza.readingshare.login.LoginActivity;
import com.cyvaza.readingshare.server.Accounts;
import com.cyvaza.readingshare.server.Data;
import com.cyvaza.readingshare.tools.Tools;

@RunWith(RobolectricTestRunner.class)
public class ReplacePhoneActivityTest {

	/**
	 * A number not yet bound to any member, unlike the second number used in the refusals.
	 */
	private static final String NEW_PHONE = "13900139000";

	@Before
	public void setUp() {
		AppTestSupport.startServer();
	}

	/** From the profile's 更换: the code sent to the new number and the password bind it, and the new number logs in. */
	@Test
	public void changePhone() {
		ReplacePhoneActivity a = replacePhone();
		String code = askCode(a, NEW_PHONE);
		summit(a, NEW_PHONE, code, AppTestSupport.PASSWORD);
		waitUntil("the change", a::isFinishing);
		// The new number must appear both in the ReadingShare preferences and in the server's
		// member record.
		assertEquals(NEW_PHONE, a.getSharedPreferences("ReadingShare", Context.MODE_PRIVATE).getString("phone", ""));
		assertEquals(NEW_PHONE, Data.member("10001").optString("mobile"));
		// A fresh login screen shows that the server now accepts the new number with the unchanged
		// password.
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.login_phone, NEW_PHONE);
		type(login, R.id.login_password, AppTestSupport.PASSWORD);
		click(login, R.id.text_login);
		next(IndexFragment.class);
	}

	/** The code reaches the new phone only: the reply to 获取验证码 leaves the screen no code to send back. */
	@Test
	public void theCodeComesOnlyBySms() {
		ReplacePhoneActivity a = replacePhone();
		// smsCode is read by reflection; if the reply had carried the code, the field would equal
		// the one recorded for the SMS.
		assertNotEquals(askCode(a, NEW_PHONE), ReflectionHelpers.getField(a, "smsCode"));
	}

	/** Refusals ("201"): the server's message shows and the progress dialog closes; the number stays. */
	@Test
	public void refusalsShowTheirMessage() {
		ReplacePhoneActivity a = replacePhone();
		String code = askCode(a, NEW_PHONE);
		// Each case is phone, code, password and expected toast: a wrong password, a number
		// already bound to another member, and a wrong code. The wrong code is picked to differ
		// from the real one: 111111 if the real code is 000000, otherwise 000000.
		String[][] cases = { { NEW_PHONE, code, "999999", "密码错误，请重新输入" }, { "13800138002", code, "123456", "该手机号已被绑定" },
				{ NEW_PHONE, "000000".equals(code) ? "111111" : "000000", "123456", "验证码错误，请重新输入" } };
		for (final String[] c : cases) {
			summit(a, c[0], c[1], c[2]);
			waitUntil(c[3], () -> c[3].equals(toast()));
			// Each refusal must dismiss the progress dialog; otherwise the next summit's check
			// that the dialog shows would pass on a stale one.
			assertFalse(Tools.progressDialog.isShowing());
		}
		assertFalse(a.isFinishing());
		// None of the refusals changed the stored mobile number.
		assertEquals(AppTestSupport.PHONE, Data.member("10001").optString("mobile"));
	}

	private static ReplacePhoneActivity replacePhone() {
		IndexFragment index = Centre.open();
		click(index, R.id.hy_detail_lin);
		final HuiYuanDetailActivity profile = next(HuiYuanDetailActivity.class);
		// Waiting for the name ensures the profile's data has arrived before the change button is
		// pressed.
		waitUntil("the profile", () -> text(profile.getWindow().getDecorView(), R.id.detail_name_text).length() > 0);
		click(profile, R.id.detail_phone_btn);
		return next(ReplacePhoneActivity.class);
	}

	private static String askCode(ReplacePhoneActivity a, final String phone) {
		type(a, R.id.replace_phone, phone);
		click(a, R.id.replace_getCode);
		// The wait needs both the server's record of the code and the dialog gone, so the reply
		// has been handled before the countdown text is read.
		waitUntil("the code", () -> Accounts.lastCode(phone, "2") != null && !Tools.progressDialog.isShowing());
		assertTrue(text(a.getWindow().getDecorView(), R.id.replace_getCode).endsWith("秒后重新获取"));
		return Accounts.lastCode(phone, "2");
	}

	private static void summit(ReplacePhoneActivity a, String phone, String code, String password) {
		type(a, R.id.replace_phone, phone);
		type(a, R.id.replace_code_edit, code);
		type(a, R.id.replace_password, password);
		click(a, R.id.replace_summit);
		// The dialog must show as soon as the click is handled, before any reply arrives.
		assertTrue(Tools.progressDialog.isShowing());
	}
}
