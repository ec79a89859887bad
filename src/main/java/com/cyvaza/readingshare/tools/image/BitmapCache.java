/*
 * LRU memory cache for Volley images keyed by request URL, limited to one eighth of the maximum
 * heap and measured in kilobytes.
 */
package com.cyvaza.readingshare.tools.image;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader.ImageCache;

/**
 * Volley图片内存缓存，占可用内存的1/8
 */
public class BitmapCache implements ImageCache {

	private LruCache<String, Bitmap> mCache;

	public BitmapCache() {
		int maxSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
		mCache = new LruCache<String, Bitmap>(maxSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Sizes are in KB to match the limit. Example: a 256 MB heap gives 32768 KB, and a
				// 1000x1000 ARGB_8888 bitmap counts as 3906.
				return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
			}
		};
	}

	@Override
	public Bitmap getBitmap(String url) {
		return mCache.get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		mCache.put(url, bitmap);
	}
}
