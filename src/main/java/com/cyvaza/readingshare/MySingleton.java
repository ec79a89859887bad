/*
 * Holds one Volley RequestQueue and ImageLoader per application Context, created lazily by
 * getInstance. The ImageLoader sends its requests through the same queue and keeps bitmaps in a
 * BitmapCache.
 */
package com.cyvaza.readingshare;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.cyvaza.readingshare.tools.image.BitmapCache;

/**
 * 整个进程共用的Volley请求队列和图片加载器
 */
public class MySingleton {

	private static MySingleton mInstance;
	private Context mCtx;
	private RequestQueue mRequestQueue;
	private ImageLoader mImageLoader;

	private MySingleton(Context context) {
		mCtx = context;
		mRequestQueue = Volley.newRequestQueue(mCtx);
		mImageLoader = new ImageLoader(mRequestQueue, new BitmapCache());
	}

	/**
	 * Synchronized so that two concurrent first calls cannot build two queues.
	 */
	public static synchronized MySingleton getInstance(Context context) {
		Context appContext = context.getApplicationContext();
		// 同一进程里Application不变；换了Application（如测试中）时换一个队列
		if (mInstance == null || mInstance.mCtx != appContext) {
			if (mInstance != null) {
				mInstance.mRequestQueue.stop();
			}
			mInstance = new MySingleton(appContext);
		}
		return mInstance;
	}

	public RequestQueue getRequestQueue() {
		return mRequestQueue;
	}

	public <T> void addToRequestQueue(Request<T> req) {
		mRequestQueue.add(req);
	}

	public ImageLoader getImageLoader() {
		return mImageLoader;
	}
}
