/*
 * Gathers static helpers used across the app: one shared progress dialog, toasts and activity
 * starts, network and format checks, and yyyy-MM-dd date conversion. checkURL and checkedUrls link
 * worker threads to the main thread: a worker makes the HTTP request and records the answer, and a
 * main-thread call only reads that record. The date helpers build a new SimpleDateFormat on every
 * call, so no formatter is shared between threads.
 */
package com.cyvaza.readingshare.tools;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.widget.Toast;

import com.cyvaza.pullrefresh.ui.PullToRefreshListView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 公共工具类
 */
public class Tools {

	/**
	 * 全局加载框。showProgress之前也可调用isShowing()/dismiss()，所以它从不为null。
	 */
	public static final ProgressHolder progressDialog = new ProgressHolder();

	// 日期统一格式：借书记录的应还日期与服务器返回的日期字符串直接比较
	private static final String DATE_FORMAT = "yyyy-MM-dd";

	// 工作线程里检查过的地址：主线程不能联网，回调里的checkURL取这里的结果
	private static final Map<String, Boolean> checkedUrls = new HashMap<String, Boolean>();

	/**
	 * Holds at most one dialog; showProgress replaces it, and dismiss does nothing when no dialog
	 * is showing.
	 */
	public static class ProgressHolder {
		private ProgressDialog dialog;

		public boolean isShowing() {
			return dialog != null && dialog.isShowing();
		}

		public void dismiss() {
			if (isShowing()) {
				dialog.dismiss();
			}
		}
	}

	/**
	 * 显示加载框
	 */
	public static void showProgress(Context context, int strRes, boolean cancelable) {
		// Any earlier dialog is dismissed first so only the latest is on screen; its reference is
		// then overwritten.
		progressDialog.dismiss();
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(context.getString(strRes));
		dialog.setCancelable(cancelable);
		// cancelable governs only the back key; touches outside the dialog never cancel it.
		dialog.setCanceledOnTouchOutside(false);
		progressDialog.dialog = dialog;
		dialog.show();
	}

	public static void toast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 带参数跳转，bundle作为intent的extras
	 */
	public static void start_activity(Context context, Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(context, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		// A non-Activity context, such as the application context, needs FLAG_ACTIVITY_NEW_TASK to
		// start an activity.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	public static void startActivity(Context context, Class<?> cls) {
		start_activity(context, cls, null);
	}

	/**
	 * 判断网络是否可用
	 */
	public static boolean isConnectingToInternet(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing service and no active network both report false.
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 下拉刷新头部的上次更新时间
	 */
	public static void setLastUpdateTime(PullToRefreshListView view) {
		view.setLastUpdatedLabel(new SimpleDateFormat("MM-dd HH:mm").format(new Date()));
	}

	/**
	 * 11位大陆手机号
	 */
	public static boolean isMobileNO(String mobiles) {
		// Example: "13812345678" matches; "12812345678" fails on the second digit, a 10-digit
		// string fails the length, and null returns false.
		return mobiles != null && Pattern.matches("^1[3-9]\\d{9}$", mobiles);
	}

	public static boolean isEmailAddr(String email) {
		// Needs word characters, dots, plus signs or hyphens before the @, then at least two
		// dot-separated labels, so a host without a dot fails; null returns false.
		return email != null
				&& Pattern.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$", email);
	}

	/**
	 * 地址是否有应答（HTTP 200）。在主线程调用时返回工作线程中检查过的结果。
	 */
	public static boolean checkURL(String url) {
		if (url == null) {
			return false;
		}
		// Off the main thread the request is made and its answer recorded. On the main thread only
		// the record is read, and a url never checked on a worker returns false.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			boolean ok = false;
			HttpURLConnection conn = null;
			try {
				conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(5000);
				conn.setReadTimeout(5000);
				// Only exactly 200 counts; redirects, other codes and any exception record false.
				ok = conn.getResponseCode() == HttpURLConnection.HTTP_OK;
			} catch (Exception e) {
				ok = false;
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
			// The write and the read both lock the map, because several worker threads, such as
			// the ImageDownloader pool, write to it while the main thread reads.
			synchronized (checkedUrls) {
				checkedUrls.put(url, ok);
			}
		}
		synchronized (checkedUrls) {
			Boolean ok = checkedUrls.get(url);
			return ok != null && ok;
		}
	}

	/**
	 * 只保留汉字
	 */
	public static String stringChinaFilter(String str) {
		// Drops every character outside U+4E00 to U+9FA5, e.g. digits, Latin letters and
		// punctuation; a null str throws NullPointerException.
		return str.replaceAll("[^\u4E00-\u9FA5]", "");
	}

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// Returns an empty name if the package lookup fails.
			return "";
		}
	}

	/**
	 * 当前日期 yyyy-MM-dd
	 */
	public static String getCurrentTime1() {
		return new SimpleDateFormat(DATE_FORMAT).format(new Date());
	}

	public static Date ConverToDate(String strDate) throws ParseException {
		return new SimpleDateFormat(DATE_FORMAT).parse(strDate);
	}

	public static String ConverToString(Date date) {
		return new SimpleDateFormat(DATE_FORMAT).format(date);
	}

	/**
	 * 应还日期不早于当前日期（还未逾期）时返回true
	 */
	public static boolean compareToCurrentTime(String strDate, Date currentTime) {
		try {
			// The due date parses to midnight. With currentTime from new Date(), a due date of
			// today already counts as overdue, while ConverToDate(getCurrentTime1()) compares
			// whole days.
			return !ConverToDate(strDate).before(currentTime);
		} catch (ParseException e) {
			e.printStackTrace();
			// An unparseable date is treated as not overdue.
			return true;
		}
	}
}
