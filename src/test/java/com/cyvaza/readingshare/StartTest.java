/*
 * Tests the splash's outcomes from a seeded server. A new user goes to the login screen, and a
 * user who logged in earlier goes to the main screen. When Accounts.setVersionNo(2) raises the
 * server's version, the splash shows the update dialog instead. From that dialog the update is
 * postponed, or the APK is downloaded to external storage and the package installer opened, or a
 * failed download goes on to login. updateDialog waits for the IsDeleteDialog that the splash
 * shows for the update.
 */
package com.cyvaza.readingshare;

import static com.cyvaza.readingshare.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.ProgressBar;

import com.cyvaza.readingshare.login.LoginActivity;
import com.cyvaza.readingshare.server.Accounts;
import com.cyvaza.readingshare.server.Data;
import com.cyvaza.readingshare.tools.dialog.IsDeleteDialog;

/** The splash: the version check, then the login screen or the main screen, or the update. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() {
		startServer();
	}

	@Test
	public void newUserGoesToLogin() {
		launchApp(LoginActivity.class);
	}

	@Test
	public void loggedInUserGoesToMainScreen() {
		// The first launch logs in and leaves its state in the prefs. The second start finds that
		// state and opens the main screen.
		loginFromStart();
		launchApp(IndexFragment.class);
	}

	@Test
	public void updateLaterGoesOn() {
		// A server version of 2 is what makes the splash offer the update in these tests.
		Accounts.setVersionNo(2);
		startApp();
		Dialog dialog = updateDialog();
		assertEquals("版本更新", text(dialog.getWindow().getDecorView(), R.id.title));
		assertEquals("稍后更新", text(dialog.getWindow().getDecorView(), R.id.delete_cancle));
		dialog.findViewById(R.id.delete_cancle).performClick();
		next(LoginActivity.class);
	}

	@Test
	public void updateDownloadsTheApkAndOpensTheInstaller() {
		// Storage is shadowed as mounted so the app has somewhere to write the APK.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Accounts.setVersionNo(2);
		startApp();
		updateDialog().findViewById(R.id.delete_yes).performClick();
		Dialog download = dialog(AlertDialog.class);
		assertNotNull(download.findViewById(R.id.update_progress));
		// peek leaves the intent on the queue for the drain below.
		waitUntil("the installer", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		// killProcess does not end Robolectric's JVM, so startApk's new start follows the installer in the same message
		Intent install = null;
		// Every started intent is taken off the queue, and only the last ACTION_VIEW one is kept.
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;)
			if (Intent.ACTION_VIEW.equals(i.getAction()))
				install = i;
		assertNotNull(install);
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		assertEquals(new File(Environment.getExternalStorageDirectory(), "ReadingShare/updateAPK/ReadingShare.apk"), apk);
		// The size must equal that of the file the replacement server serves, so a cut-short
		// download fails here.
		assertEquals(new File("stubs/server/com/cyvaza/readingshare/server/www/updateAPK/ReadingShare.apk").length(), apk.length());
		// At the end, the bar reads 100 and the label 已完成100%.
		assertEquals(100, ((ProgressBar) download.findViewById(R.id.update_progress)).getProgress());
		assertEquals("已完成100%", text(download.getWindow().getDecorView(), R.id.update_precent));
	}

	/** An update whose file is not on the server goes on to the login screen. */
	@Test
	public void failedDownloadGoesOn() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The seed's first version row now points at a file the server does not have, so the
		// download request fails.
		Data.table("version").get(0).put("url", Data.url("updateAPK/missing.apk"));
		Accounts.setVersionNo(2);
		startApp();
		updateDialog().findViewById(R.id.delete_yes).performClick();
		next(LoginActivity.class);
	}

	private static Dialog updateDialog() {
		// The lambda only reports whether the dialog exists, so it is looked up once more to
		// return it.
		waitUntil("the update dialog", () -> dialog(IsDeleteDialog.class) != null);
		return dialog(IsDeleteDialog.class);
	}
}
