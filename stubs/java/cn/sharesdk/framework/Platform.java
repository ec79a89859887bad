// Stand-in for ShareSDK (sharing to social platforms): a platform whose client counts as installed;
// share() logs what it was given, keeps it in ShareSDK.lastPlatformName / lastShareParams and
// reports completion on the main thread.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;

public abstract class Platform {
	public static final int ACTION_SHARE = 9;

	private PlatformActionListener listener;

	public abstract String getName();

	/**
	 * Always true, unlike ShareSDK, which checks whether the platform's client app is installed.
	 */
	public boolean isClientValid() {
		return true;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void removeAccount(boolean removeCookie) {
		Log.d("ShareSDK", getName() + " account removed");
	}

	/**
	 * Sends nothing and always reports completion, unlike ShareSDK, which posts to the platform
	 * and may call onError or onCancel.
	 */
	public void share(ShareParams sp) {
		Log.i("ShareSDK", "share to " + getName() + ": title=" + sp.getTitle() + " text=" + sp.getText()
				+ " imageUrl=" + sp.getImageUrl() + " url=" + sp.getUrl() + " titleUrl=" + sp.getTitleUrl());
		ShareSDK.lastPlatformName = getName();
		ShareSDK.lastShareParams = sp;
		final PlatformActionListener l = listener;
		if (l != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					l.onComplete(Platform.this, ACTION_SHARE, new HashMap<String, Object>());
				}
			});
		}
	}

	public static class ShareParams {
		private int shareType;
		private String title, titleUrl, text, imageUrl, url;

		public void setShareType(int shareType) { this.shareType = shareType; }
		public void setTitle(String title) { this.title = title; }
		public void setTitleUrl(String titleUrl) { this.titleUrl = titleUrl; }
		public void setText(String text) { this.text = text; }
		public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
		public void setUrl(String url) { this.url = url; }

		public int getShareType() { return shareType; }
		public String getTitle() { return title; }
		public String getTitleUrl() { return titleUrl; }
		public String getText() { return text; }
		public String getImageUrl() { return imageUrl; }
		public String getUrl() { return url; }
	}
}
