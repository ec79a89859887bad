/*
 * Tests of the member centre tab inside the main screen. When the tab is shown, its header is
 * refreshed from the server, and each of its entries starts its screen with the expected extras.
 * Its logout dialog either keeps the session or ends it. Session state is read from the
 * ReadingShare shared preferences, whose isLogin value is the string "true" or "false".
 */
package com.cyvaza.readingshare.hy;

import static com.cyvaza.readingshare.AppTestSupport.click;
import static com.cyvaza.readingshare.AppTestSupport.text;
import static com.cyvaza.readingshare.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.cyvaza.readingshare.AppTestSupport;
import com.cyvaza.readingshare.IndexFragment;
import com.cyvaza.readingshare.R;
import com.cyvaza.readingshare.login.LoginActivity;
import com.cyvaza.readingshare.server.Data;

@RunWith(RobolectricTestRunner.class)
public class FragmentHYTest {

	@Before
	public void setUp() {
		AppTestSupport.startServer();
	}

	/** The header comes from getUserById (the server's coins changed after the login), and each entry opens its screen. */
	@Test
	public void headerAndEntries() {
		IndexFragment index = AppTestSupport.loginFromStart();
		// The values are changed after login, so a header showing 99.50 proves the tab asked the
		// server again instead of reusing the login data.
		Data.update(Data.member("10001"), "fxb", "99.50", "nickName", "新昵称");
		click(index, R.id.radio4);
		final View root = index.getWindow().getDecorView();
		waitUntil("the refreshed header", () -> text(root, R.id.hy_fxb).contains("99.50"));
		assertEquals("新昵称", text(root, R.id.hy_nickname));
		assertEquals("13800138001", text(root, R.id.hy_phone));
		assertEquals(View.VISIBLE, root.findViewById(R.id.hy_level_img).getVisibility());
		int[] ids = { R.id.hy_detail_lin, R.id.hy_fxb_lin, R.id.hy_loanrecord_lin, R.id.hy_qrcode_lin, R.id.hy_opinion_lin,
				R.id.hy_about_lin, R.id.hy_update_lin };
		// Read together with ids: clicking entry i must start screens[i].
		Class<?>[] screens = { HuiYuanDetailActivity.class, FXBActivity.class, LoanRecordActivity.class, QRCodeActivity.class,
				OpinionActivity.class, AboutActivity.class, UpdateActivity.class };
		for (int i = 0; i < ids.length; i++) {
			click(index, ids[i]);
			// Read right after each click, so each entry's intent is taken before the next click.
			Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertEquals(screens[i].getName(), started.getComponent().getClassName());
			// Index 3 is the QR code entry, which passes image URLs instead of a user id; indexes
			// 5 and 6 have no extras checked.
			if (i == 3) {
				assertEquals(Data.url("qrCode/10001.png"), started.getStringExtra("qrCode"));
				assertEquals(Data.url("barCode/10001.png"), started.getStringExtra("barCode"));
			} else if (i < 5) {
				assertEquals("10001", started.getStringExtra("userId"));
				// The activity extra is absent when these screens are opened from the centre.
				assertNull(started.getStringExtra("activity"));
			}
		}
	}

	/** 退出登录: cancelling keeps the member in; confirming logs out to the login screen, and the next start opens it too. */
	@Test
	public void exit() {
		IndexFragment index = Centre.open();
		click(index, R.id.hy_exit_btn);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("确定退出当前账号吗?", text(dialog.getWindow().getDecorView(), R.id.content));
		dialog.findViewById(R.id.delete_cancle).performClick();
		AppTestSupport.settle();
		// Cancelling starts no screen and leaves isLogin as "true".
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertEquals("true", index.getSharedPreferences("ReadingShare", Context.MODE_PRIVATE).getString("isLogin", ""));
		click(index, R.id.hy_exit_btn);
		ShadowDialog.getLatestDialog().findViewById(R.id.delete_yes).performClick();
		// Confirming starts the login screen, finishes the main screen and stores isLogin as
		// "false".
		AppTestSupport.next(LoginActivity.class);
		assertEquals(true, index.isFinishing());
		assertEquals("false", index.getSharedPreferences("ReadingShare", Context.MODE_PRIVATE).getString("isLogin", ""));
		// Launching again expects the login screen to come up first, now that the stored session
		// has ended.
		AppTestSupport.launchApp(LoginActivity.class);
	}
}
