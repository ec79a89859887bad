/*
 * Sets up the whole process and holds its shared state. On start it installs the crash handler,
 * starts JPush and ShareSDK, loads two asset fonts, restores the saved user id, and creates the
 * location client. That client's listener keeps the static lat and lng current. MainActivity reads
 * mLocationClient from here, configures it and starts it.
 */
package com.cyvaza.readingshare;

import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.os.Vibrator;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.ShareSDK;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.GeofenceClient;
import com.baidu.location.LocationClient;
import com.cyvaza.readingshare.bean.LoginInfo;

public class MyApplication extends Application {

	public static Typeface tf = null;
	public static Typeface bt = null;
	public static AssetManager mgr = null;

	// 百度地图 定位相关
	public LocationClient mLocationClient;
	public GeofenceClient mGeofenceClient;
	public MyLocationListener mMyLocationListener;
	public Vibrator mVibrator;
	private SharedPreferences preferences;
	private static boolean isNetConnected = false;
	/**
	 * Both stay 0 until the first location callback arrives.
	 */
	public static double lng = 0;
	public static double lat = 0;

	/**
	 * Set by MainActivity from the saved "isLogin" preference.
	 */
	public static boolean isLogin = false;
	public static String UserId = "";
	public static String settlementType = "";	
	
	public LoginInfo loginInfo;
	public LoginInfo getLoginInfo() {
		return loginInfo;
	}
	public void setLoginInfo(LoginInfo loginInfo) {
		this.loginInfo = loginInfo;
	}
	public static boolean isNetConnected() {
		return isNetConnected;
	}
	public static void setNetConnected(boolean isNetConnected) {
		MyApplication.isNetConnected = isNetConnected;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// 未捕获异常处理
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());
		// 极光推送
		JPushInterface.init(this);

		// Typeface字体
		mgr = getAssets();
		tf = Typeface.createFromAsset(mgr, "fonts/fzzdxjt.ttf");
		bt = Typeface.createFromAsset(mgr, "fonts/fzht_GBK.TTF");
		//初始化ShareSDK
		ShareSDK.initSDK(getApplicationContext());
		// 读取保存的UserId
		preferences = getSharedPreferences("ReadingShare", Context.MODE_PRIVATE);
		// An empty string when no user id has been saved.
		UserId = preferences.getString("userId", "");

		// mDemoApp is assigned during onCreate, so getInstance returns null before the application
		// object has been created.
		mDemoApp = this;
		/**
		 * 百度地图的定位
		 */
		// 必须在主线程初始化，声明LocationClient类
		mLocationClient = new LocationClient(getApplicationContext());
		mMyLocationListener = new MyLocationListener();
		mLocationClient.registerLocationListener(mMyLocationListener);

		// 必须在主线程初始化，声明GeofenceClient类
		mGeofenceClient = new GeofenceClient(getApplicationContext());
		mVibrator = (Vibrator) getApplicationContext().getSystemService(
				Service.VIBRATOR_SERVICE);

	}

	public static MyApplication mDemoApp;

	public static synchronized MyApplication getInstance() {
		return mDemoApp;
	}

	/**
	 * 实现定位回调监听(百度地图的定位)
	 */
	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Each callback overwrites both coordinates, so they hold the latest fix; how often
			// callbacks come is set by MainActivity's initLocation.
			lng = location.getLongitude();
			lat = location.getLatitude();
		}

	}

}
