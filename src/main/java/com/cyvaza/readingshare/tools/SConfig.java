/*
 * Holds mutable static fields that any part of the app can read and write: package name, device
 * identifiers, screen metrics, the current user and several string flags. Only activityList,
 * isCommentUpdate and the flag strings get values here, so every other field stays null or zero
 * until other code assigns it.
 */
package com.cyvaza.readingshare.tools;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * app设置配置信息类
 */
public class SConfig {
	public static final String backage = "com.cyvaza.readingshare";// app的package包地址
	public static String imei;
	public static String imsi;
	public static String Simimei;
	public static String ua;
	public static String storeType;
	/**
	 * Static list that keeps Activity references for as long as the process lives, unless entries
	 * are removed.
	 */
	public static List<Activity> activityList = new ArrayList<Activity>();
	public static boolean isCommentUpdate = true;
	public static int sdkVersion;
	public static String Phone;
	public static String userId;
	public static double screen_aspectRatio;
	public static double screen_scaledDensity;
	public static int screen_densityDpi;
	public static int screen_width;
	public static int screen_height;
	public static int screen_notification_height;// 通知栏的高度
	/**
	 * These flags start as empty strings rather than null, so equals checks on them do not throw
	 * before they are first set.
	 */
	public static String GZIsStart = "";// 关注好友页面是否提示更新
	public static String BookIsStart = "";// 书库页面提示是否有新跟新和新分享的书籍
	public static String HYIsStart = "";// 会友页面动态是否有更新
	public static String WDIsStart = "";// 我的页面是否有徽章领取需要更新
	public static String hasNewShareBookInfo = "";// 是否有新分享的书籍
}
