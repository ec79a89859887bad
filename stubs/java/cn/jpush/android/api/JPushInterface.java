// Stand-in for the JPush Android SDK (push messages): no push service runs here; it keeps the alias
// the app sets and reports it set (code 0) on the main thread.
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class JPushInterface {
	private static final String TAG = "JPush";
	private static String alias;

	public static void init(Context context) {
		Log.d(TAG, "init " + context.getPackageName());
	}

	public static void onResume(Context context) {
		Log.d(TAG, "onResume");
	}

	public static void onPause(Context context) {
		Log.d(TAG, "onPause");
	}

	public static void setAlias(Context context, final String alias, final TagAliasCallback callback) {
		JPushInterface.alias = alias;
		Log.d(TAG, "alias set: " + alias);
		// Always reports code 0 without contacting a server, unlike JPush, which can report
		// failure codes.
		if (callback != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					callback.gotResult(0, alias, null);
				}
			});
		}
	}

	/** The alias last set (an empty alias clears it). */
	public static String getAlias() {
		return alias;
	}
}
