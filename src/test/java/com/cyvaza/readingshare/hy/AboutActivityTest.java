/*
 * Checks the 关于我们 screen reached from the member centre: its version label, and that each of its
 * two rows opens an Agreement screen with the right title and URL. The URLs come from string
 * resources. Each one is also fetched directly to confirm the test server answers it with an HTML
 * page.
 */
package com.cyvaza.readingshare.hy;

import static com.cyvaza.readingshare.AppTestSupport.click;
import static com.cyvaza.readingshare.AppTestSupport.next;
import static com.cyvaza.readingshare.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.view.View;
import android.webkit.WebView;

import com.cyvaza.readingshare.AppTestSupport;
import com.cyvaza.readingshare.R;
import com.cyvaza.readingshare.login.Agreement;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

	@Before
	public void setUp() {
		AppTestSupport.startServer();
	}

	/** 关于我们 shows the version and opens the service terms and the membership page, which the server serves. */
	@Test
	public void versionAndPages() throws Exception {
		AboutActivity a = Centre.open(R.id.hy_about_lin, AboutActivity.class);
		assertEquals("V1.0", text(a.getWindow().getDecorView(), R.id.about_packagename));
		// The three arrays are read together: row i opens the page with title i and URL i.
		int[] rows = { R.id.about_view_jiesao, R.id.about_view_hyz };
		String[] titles = { "会员服务条款", "阅分享会员制" };
		String[] urls = { a.getString(R.string.url_serviceTerms), a.getString(R.string.url_vip) };
		for (int i = 0; i < rows.length; i++) {
			click(a, rows[i]);
			Agreement page = next(Agreement.class);
			View root = page.getWindow().getDecorView();
			assertEquals(titles[i], text(root, R.id.title_title));
			// The WebView shadow records the last URL loaded, so nothing is actually rendered and
			// the direct fetch below checks the content.
			assertEquals(urls[i], shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
			InputStream in = new URL(urls[i]).openStream();
			// With the \A delimiter, next returns the whole stream as one token.
			Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A");
			assertEquals(true, s.next().contains("<html"));
			in.close();
		}
	}
}
