/*
 * Walks through the forgotten-password flow from the login screen, then proves the change on that
 * same screen. The old password is refused with the server's message, and the new one opens the
 * main screen.
 */
package com.cyvaza.readingshare.login;

import static com.cyvaza.readingshare.AppTestSupport.*;
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import com.cyvaza.readingshare.IndexFragment;
import com.cyvaza.readingshare.R;
import com.cyvaza.readingshare.server.Accounts;
import com.cyvaza.readingshare.tools.Tools;

/** The forgotten password, from the login screen: a code, a new password, and the login with it. */
@RunWith(RobolectricTestRunner.class)
public class ForgetPassWordTest {

	@Before
	public void setUp() {
		startServer();
	}

	@Test
	public void resetPasswordTakesTheNewOneOnly() {
		LoginActivity login = launchApp(LoginActivity.class);
		click(login, R.id.text_forgetpassword);
		ForgetPassWordActivity forget = next(ForgetPassWordActivity.class);
		type(forget, R.id.forget_phone, PHONE);
		click(forget, R.id.forget_getCode);
		// Both conditions together mean the reply has been handled before smsCode is read.
		waitUntil("the SMS code", () -> Accounts.lastCode(PHONE, "2") != null && !Tools.progressDialog.isShowing());
		// the code reaches the phone only, not the screen
		assertNotEquals(Accounts.lastCode(PHONE, "2"), ReflectionHelpers.getField(forget, "smsCode"));
		// The real code is typed in from the server's record.
		type(forget, R.id.forget_code_edit, Accounts.lastCode(PHONE, "2"));
		type(forget, R.id.forget_password, "newpass1");
		click(forget, R.id.forget_summit);
		waitUntil("the screen closes", forget::isFinishing);
		assertEquals("密码修改成功!", toast());

		// The login activity from the start is reused; it stays open underneath while the
		// forgotten-password screen runs.
		type(login, R.id.login_phone, PHONE);
		type(login, R.id.login_password, PASSWORD);
		click(login, R.id.text_login);
		waitUntil("the old password refused", () -> "密码错误，请重新输入".equals(toast()));
		type(login, R.id.login_password, "newpass1");
		click(login, R.id.text_login);
		next(IndexFragment.class);
	}
}
