/*
 * Configures the Universal Image Loader singleton and offers two gallery helpers. One turns a
 * picked Uri into a file path; the other decodes a file scaled to fit a square of the given size.
 */
package com.cyvaza.readingshare.tools.camde;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

/**
 * 图片加载器初始化、相册路径和缩放
 */
public class ImageUtil {

	/**
	 * Must run once before ImageLoader.getInstance() is used. LIFO loads the most recently
	 * requested images first; names in the disk cache are MD5 hashes.
	 */
	public static void initImageLoader(Context context) {
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context.getApplicationContext())
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).build();
		ImageLoader.getInstance().init(config);
	}

	/**
	 * 相册返回的Uri对应的文件路径
	 */
	public static String getAlbumImagePath(Activity activity, Uri uri) {
		// File URIs already hold the path. Other URIs are looked up through the DATA column, and
		// the result is null when there is no cursor or no row.
		if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = activity.getContentResolver().query(uri, projection, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
			cursor.close();
		}
		return path;
	}

	/**
	 * 读取图片并缩放到size以内（保持比例），失败返回null
	 */
	public static Bitmap getResizedBitmap(String path, int size) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// Non-positive dimensions mean the file could not be decoded, so null is returned before
		// any pixels are allocated.
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		int inSampleSize = 1;
		// Sampling uses the larger side. Example: 4000x3000 with size 300 gives a sample size of 8
		// and decodes 500x375.
		while (Math.max(options.outWidth, options.outHeight) / (inSampleSize * 2) >= size) {
			inSampleSize *= 2;
		}
		options.inSampleSize = inSampleSize;
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			return null;
		}
		// An exact final scale continues that example: 300/500 = 0.6 gives 300x225. A scale of 1
		// or more returns the decoded bitmap unchanged.
		float scale = (float) size / Math.max(bitmap.getWidth(), bitmap.getHeight());
		if (scale >= 1) {
			return bitmap;
		}
		return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
				Math.round(bitmap.getHeight() * scale), true);
	}
}
