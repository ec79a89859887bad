/*
 * Drives the app's start as one Robolectric test under native graphics. The replacement server is
 * started, the splash is followed to the login screen, and every visible text of that window is
 * printed. The window is then drawn into an ARGB bitmap of its laid-out size and saved as a PNG
 * under target.
 */
package com.cyvaza.readingshare;

import static com.cyvaza.readingshare.AppTestSupport.launchApp;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.cyvaza.readingshare.login.LoginActivity;

/**
 * The app's start (README: mvn -q test -Dtest=AppStart): the replacement server starts, MainActivity opens and a new
 * user lands on the login screen, whose texts are printed and whose picture is saved as target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		AppTestSupport.startServer();
		Activity screen = launchApp(LoginActivity.class);
		View decor = screen.getWindow().getDecorView();
		System.out.println("== " + screen.getClass().getSimpleName() + " ==");
		System.out.print(AppTestSupport.texts(decor));
		// The bitmap takes the decor view's size after setup has laid it out. The class's NATIVE
		// graphics mode is what lets draw put real pixels into it.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File png = new File("target/start.png");
		FileOutputStream out = new FileOutputStream(png);
		// The quality argument has no effect on PNG, which is lossless.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screenshot: " + png.getAbsolutePath());
	}
}
