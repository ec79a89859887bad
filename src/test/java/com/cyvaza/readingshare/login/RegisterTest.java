/*
 * Tests registration, reached from the login screen's title button. openRegister opens the screen,
 * and sendCode requests a code and reads it from the server's record. The tests cover the code
 * button's countdown, the code not being held by the screen, the agreement link, the client
 * checks, a registration that lands on the profile, and the server's refusals.
 */
package com.cyvaza.readingshare.login;

import static com.cyvaza.readingshare.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import android.os.Looper;
import android.webkit.WebView;

import com.cyvaza.readingshare.IndexFragment;
import com.cyvaza.readingshare.R;
import com.cyvaza.readingshare.hy.HuiYuanDetailActivity;
import com.cyvaza.readingshare.server.Accounts;
import com.cyvaza.readingshare.tools.Tools;

/** Registration from the login screen: the SMS code, the agreement, the checks, a new member, and refusals. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

	/**
	 * A number not registered in the seeded data, so the server accepts it.
	 */
	private static final String NEW_PHONE = "13900139000";

	@Before
	public void setUp() {
		startServer();
	}

	private static RegisterActivity openRegister() {
		click(launchApp(LoginActivity.class), R.id.title_right_text);
		return next(RegisterActivity.class);
	}

	/** Asks for a code and reads it from the phone's SMS inbox (the server's record of it). */
	private static String sendCode(RegisterActivity register, String phone) {
		type(register, R.id.register_phone, phone);
		click(register, R.id.register_getCode);
		// The wait needs both the recorded code and the dialog gone, so the reply has been handled
		// before the code is used.
		waitUntil("the SMS code", () -> Accounts.lastCode(phone, "1") != null && !Tools.progressDialog.isShowing());
		return Accounts.lastCode(phone, "1");
	}

	@Test
	public void getCodeSendsTheSmsAndCountsDown() {
		RegisterActivity register = openRegister();
		assertTrue(sendCode(register, NEW_PHONE).matches("\\d{6}"));
		assertTrue(text(register.getWindow().getDecorView(), R.id.register_getCode).endsWith("秒后重新获取"));
		// The button stays unclickable during the countdown.
		assertFalse(register.findViewById(R.id.register_getCode).isClickable());
		// Advancing the main looper by 60 seconds runs the countdown to its end without real
		// waiting, after which the button reads 重新获取 and is clickable again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertEquals("重新获取", text(register.getWindow().getDecorView(), R.id.register_getCode));
		assertTrue(register.findViewById(R.id.register_getCode).isClickable());
	}

	/** The code reaches the phone only: the reply to 获取验证码 leaves the screen no code to send back. */
	@Test
	public void theCodeComesOnlyBySms() {
		RegisterActivity register = openRegister();
		String code = sendCode(register, NEW_PHONE);
		assertNotEquals(code, ReflectionHelpers.getField(register, "smsCode"));
	}

	@Test
	public void agreementLinkOpensTheProtocol() {
		click(openRegister(), R.id.register);
		Agreement agreement = next(Agreement.class);
		assertEquals("用户注册协议", text(agreement.getWindow().getDecorView(), R.id.title_title));
		assertEquals(agreement.getString(R.string.url_protocol),
				shadowOf((WebView) agreement.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void submitChecksStopBeforeTheServer() {
		RegisterActivity register = openRegister();
		// Each case is phone, code, password and toast, in the order the checks fire: empty phone,
		// empty code, empty password, a 10-digit phone and a 5-character password. The code 123456
		// is never verified, because every case stops on the client.
		String[][] cases = { { "", "123456", "abcdef", "手机号不能为空，请重新输入" }, { NEW_PHONE, "", "abcdef", "验证码不能为空" },
				{ NEW_PHONE, "123456", "", "密码不能为空" }, { "1390013900", "123456", "abcdef", "手机号格式不正确，请重新输入" },
				{ NEW_PHONE, "123456", "abcde", "密码需由6-20位数字或者字母组成!" } };
		for (String[] c : cases) {
			type(register, R.id.register_phone, c[0]);
			type(register, R.id.register_code_edit, c[1]);
			type(register, R.id.register_password, c[2]);
			click(register, R.id.register_summit);
			assertEquals(c[3], toast());
		}
		// With all fields valid, the agreement box is the only remaining check; clicking it
		// unticks the box, so it starts ticked.
		type(register, R.id.register_password, "abcdef");
		click(register, R.id.agree_box);
		click(register, R.id.register_summit);
		assertEquals("请确认同意“阅分享平台协议”", toast());
		settle();
		// No activity was started, so no submission got past the client.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void registerKeepsTheNewMemberAndSkipOpensTheMainScreen() {
		RegisterActivity register = openRegister();
		type(register, R.id.register_code_edit, sendCode(register, NEW_PHONE));
		type(register, R.id.register_password, "abcdef");
		click(register, R.id.register_summit);
		HuiYuanDetailActivity detail = next(HuiYuanDetailActivity.class);
		// The new member's id is read from the prefs, so the test does not depend on the id the
		// server assigns.
		String userId = prefs().getString("userId", "");
		// The profile is told it was opened by registration, and its title button reads 跳过 and
		// leads to the main screen.
		assertEquals("RegisterActivity", detail.getIntent().getStringExtra("activity"));
		assertEquals(userId, detail.getIntent().getStringExtra("userIdRegist"));
		assertEquals("true", prefs().getString("isLogin", ""));
		assertEquals(NEW_PHONE, prefs().getString("phone", ""));
		assertEquals(NEW_PHONE, text(detail.getWindow().getDecorView(), R.id.detail_phone_text));
		assertEquals("跳过", text(detail.getWindow().getDecorView(), R.id.title_right_text));
		click(detail, R.id.title_right_text);
		next(IndexFragment.class);
	}

	@Test
	public void wrongCodeOrRegisteredPhoneIsRefusedWithTheServersMessage() {
		RegisterActivity register = openRegister();
		String code = sendCode(register, NEW_PHONE);
		// A code sure to differ from the real one: 111111 if the real code is 000000, otherwise
		// 000000.
		type(register, R.id.register_code_edit, code.equals("000000") ? "111111" : "000000");
		type(register, R.id.register_password, "abcdef");
		click(register, R.id.register_summit);
		waitUntil("the wrong code's message", () -> "验证码错误，请重新输入".equals(toast()));
		// The same screen is reused with the seeded member's phone and the real code, so this
		// refusal is about the number, not the code.
		type(register, R.id.register_phone, PHONE);
		type(register, R.id.register_code_edit, code);
		click(register, R.id.register_summit);
		waitUntil("the registered phone's message", () -> "该手机号已注册，请直接登录".equals(toast()));
		// Neither refusal started a screen or marked the member as logged in.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertEquals("", prefs().getString("isLogin", ""));
	}
}
