// Stand-in for ShareSDK (sharing to social platforms): hands out the platforms by name and keeps
// what was shared last (lastPlatformName, lastShareParams) for tests to read.
package cn.sharesdk.framework;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class ShareSDK {
	public static volatile String lastPlatformName;
	public static volatile Platform.ShareParams lastShareParams;

	private static final HashMap<String, Platform> platforms = new HashMap<String, Platform>();

	/**
	 * Only logs here, as removeCookieOnAuthorize below does too, whereas ShareSDK itself
	 * initializes from the app's configuration at this call.
	 */
	public static void initSDK(Context context) {
		Log.d("ShareSDK", "init " + context.getPackageName());
	}

	public static synchronized Platform getPlatform(String name) {
		if (platforms.isEmpty()) {
			for (Platform p : new Platform[] { new QQ(), new QZone(), new SinaWeibo(), new Wechat(), new WechatMoments() }) {
				platforms.put(p.getName(), p);
			}
		}
		return platforms.get(name);
	}

	public static void removeCookieOnAuthorize(boolean remove) {
		Log.d("ShareSDK", "removeCookieOnAuthorize " + remove);
	}
}
