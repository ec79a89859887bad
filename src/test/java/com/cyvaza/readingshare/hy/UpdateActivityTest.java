/*
 * Tests the update screen's version check. With the server's version raised and external storage
 * mounted, the screen reports a newer version. The update button then asks for confirmation, and
 * confirming downloads the apk and hands it to the installer. With the default version, the screen
 * and the button both report that the app is current.
 */
package com.cyvaza.readingshare.hy;

import static com.cyvaza.readingshare.AppTestSupport.click;
import static com.cyvaza.readingshare.AppTestSupport.next;
import static com.cyvaza.readingshare.AppTestSupport.text;
import static com.cyvaza.readingshare.AppTestSupport.toast;
import static com.cyvaza.readingshare.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.net.URL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import com.cyvaza.readingshare.AppTestSupport;
import com.cyvaza.readingshare.IndexFragment;
import com.cyvaza.readingshare.R;
import com.cyvaza.readingshare.server.Accounts;

@RunWith(RobolectricTestRunner.class)
public class UpdateActivityTest {

	@Before
	public void setUp() {
		AppTestSupport.startServer();
	}

	/** With a newer version on the server (and an SD card): 更新 asks, downloads the apk and hands it to the installer. */
	@Test
	public void newerVersionDownloads() throws Exception {
		// External storage is set as mounted before the screen opens, giving the download
		// somewhere to write the apk.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		IndexFragment index = Centre.open();
		// Raising the server's version to 2 before the update screen runs its check makes the
		// check find a version newer than the app's V1.0.
		Accounts.setVersionNo(2);
		click(index, R.id.hy_update_lin);
		UpdateActivity a = next(UpdateActivity.class);
		final View root = a.getWindow().getDecorView();
		waitUntil("the version check", () -> text(root, R.id.update_text).length() > 0);
		assertEquals("V1.0 有新版本可以更新!", text(root, R.id.version_text) + " " + text(root, R.id.update_text));
		click(a, R.id.update_btn);
		// The confirm dialog appears only after the click is handled, so the latest dialog is
		// polled until it holds the yes button.
		waitUntil("the update dialog", () -> ShadowDialog.getLatestDialog().findViewById(R.id.delete_yes) != null);
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("检测到有新版本，立即更新吗?", text(ask.getWindow().getDecorView(), R.id.content));
		ask.findViewById(R.id.delete_yes).performClick();
		final Intent[] install = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so the array keeps the one taken
		// inside the lambda for the assertions below.
		waitUntil("the installer", () -> (install[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW + " application/vnd.android.package-archive", install[0].getAction() + " " + install[0].getType());
		File apk = new File(install[0].getData().getPath());
		// The file's length must equal the Content-Length the server reports for the apk URL, so a
		// partial download fails.
		assertEquals(new URL(a.getString(R.string.url) + "updateAPK/ReadingShare.apk").openConnection().getContentLength(), apk.length());
	}

	/** Without one, the screen and 更新 both say it is the latest. */
	@Test
	public void latestVersion() {
		UpdateActivity a = Centre.open(R.id.hy_update_lin, UpdateActivity.class);
		final View root = a.getWindow().getDecorView();
		waitUntil("the version check", () -> text(root, R.id.update_text).length() > 0);
		// The label is filled in after the check completes, so it is waited for before being
		// compared.
		assertEquals("目前是最新版本!", text(root, R.id.update_text));
		click(a, R.id.update_btn);
		waitUntil("the answer", () -> "目前是最新版本!".equals(toast()));
	}
}
