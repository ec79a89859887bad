/*
 * Checks the member code screen. Opened from the centre, it loads both code images from the server
 * and shows them at their fixed sizes. Started bare, with no extras, it still opens with its
 * title.
 */
package com.cyvaza.readingshare.hy;

import static com.cyvaza.readingshare.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.cyvaza.readingshare.AppTestSupport;
import com.cyvaza.readingshare.R;

@RunWith(RobolectricTestRunner.class)
public class QRCodeActivityTest {

	@Before
	public void setUp() {
		AppTestSupport.startServer();
	}

	/** 我的二维码 shows the member's QR code (240x240) and bar code (360x120) that the server makes from the card number. */
	@Test
	public void qrCard() {
		QRCodeActivity a = Centre.open(R.id.hy_qrcode_lin, QRCodeActivity.class);
		final ImageView qr = (ImageView) a.findViewById(R.id.qrcode_qrcode), bar = (ImageView) a.findViewById(R.id.qrcode_barcode);
		// The layout's images are present first and the server's bitmaps replace them later, so
		// the wait polls until both drawables are bitmaps of the expected sizes. A drawable that
		// is not a bitmap gives "" and keeps the wait going.
		waitUntil("both codes", () -> size(qr.getDrawable()).equals("240x240") && size(bar.getDrawable()).equals("360x120"));
		assertEquals("二维码/条形码", AppTestSupport.text(a.getWindow().getDecorView(), R.id.title_title));
	}

	/** Started without the codes' extras, the screen opens with the layout's images. */
	@Test
	public void withoutCodes() {
		// buildActivity with no intent extras covers the path where no code URLs are passed in.
		QRCodeActivity a = Robolectric.buildActivity(QRCodeActivity.class).setup().get();
		assertEquals("二维码/条形码", AppTestSupport.text(a.getWindow().getDecorView(), R.id.title_title));
	}

	/**
	 * Reduces a drawable to "WxH" of its bitmap, or to "" when it is not a BitmapDrawable or holds
	 * no bitmap, so the wait can compare plain strings.
	 */
	private static String size(Drawable d) {
		Bitmap b = d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
		return b == null ? "" : b.getWidth() + "x" + b.getHeight();
	}
}
