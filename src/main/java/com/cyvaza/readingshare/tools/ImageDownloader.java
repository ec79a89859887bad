/*
 * Loads an image on one of three shared worker threads and reports it on the UI thread through
 * OnImageDownload. The worker first asks Tools.checkURL whether the address answers with HTTP 200.
 * Only then does loadBitmap look for the SD-card cache file and, if it is absent or unreadable,
 * download and save the image. The callback always fires: the bitmap is null on any failure, and
 * the view is null when the ImageView's tag no longer equals the url, so callers must set the tag
 * to the url first.
 */
package com.cyvaza.readingshare.tools;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 在后台下载图片并缓存到SD卡的指定目录，下载完成后在UI线程回调
 */
public class ImageDownloader {

	/**
	 * Static, so all instances share at most three concurrent downloads; further requests wait in
	 * the pool's queue.
	 */
	private static final ExecutorService mExecutor = Executors.newFixedThreadPool(3);

	/**
	 * @param cacheSubDir SD卡下的缓存目录，如"/ReadingShare/shop"
	 */
	public void imageDownload(final String url, final ImageView imageView,
			final String cacheSubDir, final Activity activity,
			final OnImageDownload download) {
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				// The 200 check runs before the cache is read, so an address that does not answer
				// yields null even when a cached file exists.
				if (Tools.checkURL(url)) {
					bitmap = loadBitmap(url, cacheSubDir);
				}
				final Bitmap result = bitmap;
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// View已被复用于其他地址时回传null
						download.onDownloadSucc(result, url,
								url.equals(imageView.getTag()) ? imageView : null);
					}
				});
			}
		});
	}

	private Bitmap loadBitmap(String url, String cacheSubDir) {
		File file = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			File dir = new File(Environment.getExternalStorageDirectory() + cacheSubDir);
			dir.mkdirs();
			// The cache file is named by the url's hashCode in hex plus .png. With external
			// storage unmounted, file stays null and the image is fetched without caching.
			file = new File(dir, Integer.toHexString(url.hashCode()) + ".png");
			if (file.exists()) {
				// A cached file that fails to decode falls through to a fresh download, which
				// overwrites it.
				Bitmap cached = BitmapFactory.decodeFile(file.getPath());
				if (cached != null) {
					return cached;
				}
			}
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(10000);
			InputStream is = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			is.close();
			if (bitmap != null && file != null) {
				FileOutputStream fos = new FileOutputStream(file);
				// The image is saved as PNG whatever its source format, and the quality argument
				// has no effect for PNG.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.close();
			}
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
