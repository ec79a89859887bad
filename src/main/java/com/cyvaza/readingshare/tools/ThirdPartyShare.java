package com.cyvaza.readingshare.tools;

import android.app.Activity;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;

import java.util.HashMap;

/**
 * Wrappers over ShareSDK. All three methods share one listener that ignores every result, so
 * callers get no success, error or cancel signal.
 */
public class ThirdPartyShare {
	static PlatformActionListener paListener = new PlatformActionListener() {
		public void onComplete(Platform platform, int action,
				HashMap<String, Object> res) {

		}

		public void onError(Platform platform, int action, Throwable t) {

		}

		public void onCancel(Platform platform, int action) {

		}
	};

	/**
	 * 微信分享
	 * 
	 * @param name
	 * @param title
	 *            分享标题
	 * @param text
	 *            分享文本
	 * @param imageUrl
	 *            图片地址
	 * @param url
	 *            分享链接
	 * @param mActivity
	 */
	public static void showWeixinShare(String name, String title, String text,
			String imageUrl, String url, Activity mActivity) {
		// The toast shows before the platform is looked up, so it appears even if sharing then
		// fails.
		Toast.makeText(mActivity, "正在打开微信,请稍后...", Toast.LENGTH_SHORT).show();

		Platform weixin = ShareSDK.getPlatform(name);
		final QQ.ShareParams sp = new QQ.ShareParams();

		// 网页分享类型
		sp.setShareType(4);
		sp.setTitle(title);
		sp.setText(text);
		sp.setImageUrl(imageUrl);
		//链接地址
		sp.setUrl(url);
		weixin.setPlatformActionListener(paListener);
		weixin.share(sp);

	}

	/**
	 * QQ分享
	 * 
	 * @param name
	 * @param title
	 *            分享标题
	 * @param text
	 *            分享文本
	 * @param imageUrl
	 *            图片地址
	 * @param url
	 *            分享链接
	 * @param mActivity
	 */
	public static void showQQShare(String name, String title,
			String text, String imageUrl,String url, Activity mActivity) {
		
		Toast.makeText(mActivity, "正在打开QQ,请稍后...", Toast.LENGTH_SHORT).show();

		final QQ.ShareParams sp = new QQ.ShareParams();
		sp.setTitle(title);
		sp.setTitleUrl(url);
		sp.setText(text);
		sp.setImageUrl(imageUrl);

		// name picks the platform, so this method serves any platform that accepts these QQ-style
		// params.
		Platform platform = ShareSDK.getPlatform(name);
		platform.setPlatformActionListener(paListener);
		platform.share(sp);
	}

	/**
	 * 新浪微博分享
	 * 
	 * @param title
	 *            分享标题
	 * @param text
	 *            分享文本
	 * @param imageUrl
	 *            图片地址
	 * @param url
	 *            分享链接
	 * @param mActivity
	 */
	public static void showSinaShare(String title, String text,
			String imageUrl, String url, Activity mActivity) {
		Toast.makeText(mActivity, "正在打开新浪微博,请稍后...", Toast.LENGTH_SHORT).show();

		// The stored account is removed before every share, so the user must authorise again each
		// time.
		Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
		// 清除授权信息，如同授权管理中的取消授权
		weibo.removeAccount(true);
		// 授权时清除Cookie
		ShareSDK.removeCookieOnAuthorize(true); 
		final QQ.ShareParams sp = new QQ.ShareParams();
		// No separate title or link field is set here, so all three are joined by newlines: title
		// "A", text "B", url "C" give "A\nB\nC".
		sp.setText(title + "\n" + text + "\n" + url);
		sp.setImageUrl(imageUrl);
		weibo.setPlatformActionListener(paListener);
		weibo.share(sp);
	}
}
