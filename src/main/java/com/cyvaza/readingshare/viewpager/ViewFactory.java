/*
 * Inflates a banner ImageView from a layout and starts loading a URL into it, picking the loader
 * by a mode string. With "onlyone" the shared Universal Image Loader instance displays the image.
 * With "notonlyone" a static ImageDownloader, created on first use and reused after, fetches it,
 * and a callback sets the bitmap or an error background. Any other mode returns the inflated view
 * with no load started.
 */
package com.cyvaza.readingshare.viewpager;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.cyvaza.readingshare.R;
import com.cyvaza.readingshare.tools.ImageDownloader;
import com.cyvaza.readingshare.tools.OnImageDownload;
import com.cyvaza.readingshare.tools.Tools;

public class ViewFactory {
	private static ImageDownloader mDownloader;

	public static ImageView getImageView(final Activity context,final String url,final String number) {
		ImageView imageView = (ImageView) LayoutInflater.from(context)
				.inflate(R.layout.view_banner, null);
		
		if (number.equals("onlyone")) {
			ImageLoader.getInstance().displayImage(url,
					imageView);
		} else if (number.equals("notonlyone")) {
			// The tag holds the URL while the download runs; the callback resets it to an empty
			// string in both outcomes.
			imageView.setTag(url);
			if (mDownloader == null) {
				mDownloader = new ImageDownloader();
			}
			if (mDownloader != null) {
				mDownloader.imageDownload(url, imageView,
						"/ReadingShare/shop", context, new OnImageDownload() {
							@Override
							public void onDownloadSucc(Bitmap bitmap,
									String url, ImageView imageView) {
								if (imageView != null) {
									// Only a URL that Tools.checkURL accepts gets the bitmap;
									// otherwise the error drawable is set as background.
									if (Tools.checkURL(url)) {
										imageView.setImageBitmap(bitmap);
										imageView.setTag("");
									} else {
										imageView.setBackgroundResource(R.drawable.icon_error);
										imageView.setTag("");
									}
								}
							}
						});
			} else {
				imageView.setBackgroundResource(R.drawable.icon_error);
			}
		}
		return imageView;
	}

}
