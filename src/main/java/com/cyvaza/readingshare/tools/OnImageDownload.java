package com.cyvaza.readingshare.tools;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Callback for a finished image download. It passes back the url and target view so the caller can
 * tell which request finished.
 */
public interface OnImageDownload {
	/**
	 * 下载完成回调
	 * @param bitmap
	 * @param url
	 * @param imageView
	 */
	public void onDownloadSucc(Bitmap bitmap,String url,ImageView imageView);

}
