/*
 * Runs the splash screen that starts the app: it fits the logo to the screen width, caches screen
 * size and device identifiers, starts location updates, then steps through a chain of Handler
 * messages. Message -1 records the network state and posts 0, which fetches the server's version.
 * A newer version shows an update prompt; if the user accepts, a worker thread streams the APK to
 * external storage and posts progress to mHandler. Every other outcome (same or older version,
 * refusal, cancel, or a request or parse failure) posts 2 to handler after a delay. Message 2
 * reads the saved login flag, opens IndexFragment or LoginActivity, and finishes.
 */
package com.cyvaza.readingshare;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.cyvaza.readingshare.login.LoginActivity;
import com.cyvaza.readingshare.tools.SConfig;
import com.cyvaza.readingshare.tools.Tools;
import com.cyvaza.readingshare.tools.dialog.IsDeleteDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONObject;

public class MainActivity extends Activity {
	private LocationClient mLocationClient;
	/**
	 * Both fields point at the same "ReadingShare" preferences file: initdata writes screen size
	 * through sharedPreferences, while isLogin and showDeleteDialog read through preferences.
	 */
	private SharedPreferences sharedPreferences, preferences;
	// 百度地图 定位相关
	private LocationClientOption.LocationMode tempMode = LocationClientOption.LocationMode.Hight_Accuracy;
	private String tempcoor = "bd09ll";
	/**
	 * Codes posted to mVersionHandler: CODE_SUCCESS when the server's code is "200",
	 * CODE_FAILURE_200 for "-200", and CODE_FAILURE for any other code.
	 */
	public static final int CODE_SUCCESS = 0;
	public static final int CODE_FAILURE = 400;
	public static final int CODE_FAILURE_200 = -200;
	private IsDeleteDialog deleteDialog;

	/**
	 * Drives the startup sequence and is only created in onCreate. Its case 2 has the same value
	 * as DOWNLOAD_FINISH, so every sendEmptyMessageDelayed(DOWNLOAD_FINISH, ...) on this handler
	 * means "leave the splash screen".
	 */
	private Handler handler = null;

	/* 下载中 */
	private static final int DOWNLOAD = 1;
	/* 下载结束 */
	private static final int DOWNLOAD_FINISH = 2;
	/* HashMap存放解析出来的数据 */
	HashMap<String, String> mHashMap;
	/* 下载保存路径 */
	private String mSavePath;
	/* 记录进度条数量 */
	private int progress;
	/* 是否取消更新 */
	private boolean cancelUpdate = false;
	/* 下载更新对话框 */
	private TextView updatemanager_btn;
	private ProgressBar mProgress;
	private Dialog mDownloadDialog;
	private TextView update_precent;
	/**
	 * Runs on the main thread and takes progress and finish messages from downloadApkThread.
	 * progress is read from the shared field when the message is handled, so the bar can show a
	 * newer value than the one current when the message was posted.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD:
				/* 更新进度条 */
				mProgress.setProgress(progress);
				update_precent.setText("已完成" + progress + "%");
				break;
			case DOWNLOAD_FINISH:
				/* 安装文件 */
				installApk();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Order matters here: mLocationClient must come from MyApplication before initLocation and
	 * start, and sharedPreferences must be assigned before initdata writes to it. The first
	 * startup message is posted only after handler exists, delayed by 100 ms.
	 */
	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// 图片自适应
		scaleImage(this, findViewById(R.id.index_logo), R.drawable.loading);

		// 声明LocationClient类
		mLocationClient = ((MyApplication) getApplication()).mLocationClient;
		if (Tools.isConnectingToInternet(getApplicationContext())) {
			initLocation();
		} else {
			Toast.makeText(getApplicationContext(), "网络不可用", Toast.LENGTH_SHORT).show();
		}
		// start() is called even when offline, and then runs without the options that initLocation
		// would have set.
		mLocationClient.start();
		
		//获取手机屏宽高等信息
		sharedPreferences = getSharedPreferences("ReadingShare", Context.MODE_PRIVATE);
		initdata();
		
		preferences = getSharedPreferences("ReadingShare", Context.MODE_PRIVATE);
		
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// Only a working connection is recorded; when offline a toast is shown and the
				// version check still runs.
				case -1:
					//判断网络连接
					if(Tools.isConnectingToInternet(MainActivity.this)){
						MyApplication.setNetConnected(true);
					}else {
						Tools.toast(MainActivity.this, "网络不可用!");
					};
					handler.sendEmptyMessage(0);
					break;
				case 0:
					VersionCode();
					break;
				case 1:
					Tools.toast(MainActivity.this, "连接服务器失败!");
					handler.sendEmptyMessageDelayed(3, 1000);
					break;
				// Reached through DOWNLOAD_FINISH (the same value) from every update outcome.
				// finish() removes the splash screen after the next screen is started, so Back
				// does not return to it.
				case 2:
					//判断用户是否已经登录
					isLogin();
					//判断跳转 true:首页(IndexFragment);false:登录页面(LoginActivity)
					if(MyApplication.isLogin){
						Tools.startActivity(MainActivity.this, IndexFragment.class);
					}else{
						Tools.startActivity(MainActivity.this, LoginActivity.class);
					}
					finish();
					break;
				case 4:
					Tools.toast(MainActivity.this, "获取更新信息失败!");
					break;
				default:
					break;
				}
			}
		};
		handler.sendEmptyMessageDelayed(-1, 100);
	}

	/**
	 * Fills the static SConfig fields through getWindowInfo and saves only screen width and
	 * height, which showDeleteDialog later reads to size the update prompt. The WebView is created
	 * only so its user-agent string can be read. commit() writes synchronously.
	 */
	private void initdata() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
	    TelephonyManager tm = (TelephonyManager) this .getSystemService(TELEPHONY_SERVICE); 
	    WebView webview = new WebView(this); 

	    getWindowInfo(dm, tm, webview);
	    
	    //数据写入preferences
	    SharedPreferences.Editor editor = sharedPreferences.edit();
	    editor.putInt("screen_width", dm.widthPixels);
	    editor.putInt("screen_height", dm.heightPixels);
	    editor.commit();
	}
	
	/**
	 * SConfig.ua becomes the user agent followed by IMEI, SIM serial and IMSI, joined with "||".
	 * These TelephonyManager getters need the phone-state permission and can return null, which
	 * concatenation turns into the text "null". The aspect ratio is height over width: 1920/1080 ≈
	 * 1.78. The notification height assumes 25 scaled pixels, so 25 × 3.0 gives 75.
	 */
	@SuppressLint("NewApi")
	public static void getWindowInfo(DisplayMetrics dm, TelephonyManager tm, WebView webview){
		// imei、imsi、手机号等
		webview.layout(0, 0, 0, 0);
	    WebSettings settings = webview.getSettings();
	    SConfig.ua=settings.getUserAgentString();
	    SConfig.Simimei=tm.getSimSerialNumber();
	    SConfig.imsi=tm.getSubscriberId();
	    SConfig.imei=tm.getDeviceId();
	    SConfig.Phone=tm.getLine1Number();
	    SConfig.ua=SConfig.ua+"||"+SConfig.imei+"||"+SConfig.Simimei+"||"+SConfig.imsi;
	    
	    SConfig.screen_width    = dm.widthPixels;
	    SConfig.screen_height   = dm.heightPixels;
	    SConfig.screen_densityDpi = dm.densityDpi;
	    SConfig.screen_scaledDensity = dm.scaledDensity;
	    SConfig.screen_aspectRatio = ((double)dm.heightPixels)/dm.widthPixels;
	    SConfig.screen_notification_height=(int)(25.0*SConfig.screen_scaledDensity);//notification height

	    // Build.VERSION.SDK is a string, so it is parsed into the integer API level.
	    SConfig.sdkVersion=Integer.valueOf(android.os.Build.VERSION.SDK);
	}


	// 重写返回键功能 当用户在点击返回按钮时，杀死程序
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back on this screen ends the whole process rather than finishing the activity, so
		// pending startup messages never open the next screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			android.os.Process.killProcess(android.os.Process.myPid());

			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// 重写onResume方法，在用户进入此程序时，恢复推送
	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(getApplicationContext());
	}

	// 重写onPause方法，在用户跳出此程序时，暂停推送
	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(getApplicationContext());
	}

	// 判断用户是否已登录
	private void isLogin() {
		// A missing key returns "", which matches neither branch, so MyApplication.isLogin keeps
		// its current value (false at process start).
		if (preferences.getString("isLogin", "").equals("true")) {
			MyApplication.isLogin = true;
		} else if (preferences.getString("isLogin", "").equals("false")) {
			MyApplication.isLogin = false;
		}
	}

	// 设置相关参数
	private void initLocation() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(tempMode);// 设置定位模式
		option.setCoorType(tempcoor);// 返回的定位结果是百度经纬度
		int span = 1000;
		try {
			span = Integer.valueOf("30000");
		} catch (Exception e) {
		}
		option.setScanSpan(span);// 设置发起定位请求的间隔时间为30000ms
		mLocationClient.setLocOption(option);
	}

	// 请求版本号
	protected void VersionCode() {
		// Resets cancelUpdate so that an earlier cancel cannot stop a new download loop. The GET
		// goes to the base URL string plus "Version", and the JSON "code" field picks the
		// mVersionHandler message. A parse exception or a network error skips the update check by
		// posting DOWNLOAD_FINISH to handler after 1 s.
		cancelUpdate = false;
		String url = getResources().getString(R.string.url) + "Version";
		StringRequest stringRequest = new StringRequest(
				Request.Method.GET, url, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject jsonobject = new JSONObject(
									response);
							Message msg = new Message();
							if (jsonobject.getString("code").equals("200")) {
								JSONObject obj = jsonobject
										.getJSONObject("data");
								// mHashMap is filled only for code "200"; isUpdate,
								// downloadApkThread and apkFileName all read it afterwards.
								mHashMap = new HashMap<String, String>();
								String version = obj
										.getString("versionNo");
								String name = obj.getString("name");
								String url = obj.getString("url");

								mHashMap.put("version", version);
								mHashMap.put("name", name);
								mHashMap.put("url", url);

								msg.what = CODE_SUCCESS;
								msg.obj = jsonobject
										.getString("message");
								mVersionHandler
										.sendEmptyMessage(CODE_SUCCESS);
							} else if (jsonobject.getString("code").equals("-200")) {
								msg.what = CODE_FAILURE_200;
								msg.obj = jsonobject
										.getString("message");
								mVersionHandler.sendMessage(msg);
							}else{
								msg.what = CODE_FAILURE;
								msg.obj = jsonobject
										.getString("message");
								mVersionHandler.sendMessage(msg);
							}
						} catch (Exception e) {
							e.printStackTrace();
							// Any JSON problem, such as a body that is not JSON or a missing
							// field, also leads on to the next screen.
							handler.sendEmptyMessageDelayed(DOWNLOAD_FINISH, 1000);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						handler.sendEmptyMessageDelayed(DOWNLOAD_FINISH, 1000);
					}
				});
		// The tag lets this request be found or cancelled by name in the Volley queue.
		stringRequest.setTag("Version");
		MySingleton.getInstance(this.getApplicationContext()).addToRequestQueue(stringRequest);
	}

	// 处理异步
	private Handler mVersionHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Success goes on to the version comparison; both failure codes leave the splash
			// screen after 1 s.
			switch (msg.what) {
			case CODE_SUCCESS:
				isUpdate();
				break;
			case CODE_FAILURE:
				handler.sendEmptyMessageDelayed(DOWNLOAD_FINISH, 1000);
				break;
			case CODE_FAILURE_200:
				handler.sendEmptyMessageDelayed(DOWNLOAD_FINISH, 1000);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 判断是否需要更新版本
	 */
	public void isUpdate() {
		// 获取当前软件版本
		int versionCode = getVersionCode(this);
		// If mHashMap was never filled, nothing is posted from here. Example: server version 12
		// against installed 11 shows the prompt, while 11 or lower moves on after 1 s. A version
		// string that is not numeric throws NumberFormatException here.
		if (mHashMap != null) {
			// 获取服务器上的版本号
			int serviceCode = Integer.valueOf(mHashMap.get("version"));
			// 版本判断
			if (serviceCode > versionCode) {
				showDeleteDialog();
			} else {
				handler.sendEmptyMessageDelayed(DOWNLOAD_FINISH, 1000);
			}
		}
	}

	/**
	 * 弹出对话框通知用户更新程序
	 */
	private void showDeleteDialog() {
		// Cancels any earlier prompt so only one is shown. The listener dismisses the dialog
		// through the deleteDialog field, so that field must already hold the new dialog when the
		// user answers.
		if (deleteDialog != null)
			deleteDialog.cancel();
		IsDeleteDialog.OnDeleteDialogListener deleteDialogListener = new IsDeleteDialog.OnDeleteDialogListener() {
			@Override
			public void getIsDelete(Boolean isDelete) {
				// Accepting opens the download dialog; refusing leaves the splash screen after 2
				// s.
				if (isDelete) {
					deleteDialog.dismiss();
					showDownloadDialog();
				} else {
					deleteDialog.dismiss();
					handler.sendEmptyMessageDelayed(DOWNLOAD_FINISH, 2000);
				}
			}
		};
		String titleName = "版本更新";
		deleteDialog = new IsDeleteDialog(MainActivity.this,
				deleteDialogListener, titleName, "updateManager");
		deleteDialog.setCanceledOnTouchOutside(false);
		deleteDialog.show();

		WindowManager windowManager = getWindowManager();
		windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = deleteDialog.getWindow()
				.getAttributes();
		// The prompt is full screen width and one third of screen height, using the values
		// initdata saved. For example, 1080 × 1920 gives a 1080 × 640 window. Both default to 0 if
		// the values were never saved.
		lp.width = preferences.getInt("screen_width", 0);
		lp.height = preferences.getInt("screen_height", 0) / 3;
		deleteDialog.getWindow().setAttributes(lp);
		deleteDialog.getWindow().getDecorView().setPadding(30, 0, 30, 0);
	}

	/**
	 * 获取软件版本号 保存在变量中
	 */
	public int getVersionCode(Context context) {
		// Returns 0 if the package is not found, so any server version above 0 then counts as
		// newer.
		int versionCode = 0;
		try {
			// 获取软件版本号 对应的AndroidManifest.xml的android:versionCode
			versionCode = context.getPackageManager().getPackageInfo(
					"com.cyvaza.readingshare", 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	/**
	 * 显示软件下载对话框
	 */
	private void showDownloadDialog() {
		// The progress views are stored in fields before downloadApk starts, because mHandler
		// writes to mProgress and update_precent.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = LayoutInflater.from(this).inflate(
				R.layout.updatemanager_dialog, null);

		mProgress = (ProgressBar) view.findViewById(R.id.update_progress);
		update_precent = (TextView) view.findViewById(R.id.update_precent);
		update_precent.setText("已完成0%");
		updatemanager_btn = (TextView) view
				.findViewById(R.id.updatemanager_btn);
		builder.setView(view);

		// 取消更新
		updatemanager_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancelling sets cancelUpdate, which the download loop checks after each written
				// chunk, and leaves the splash screen after 2 s.
				mDownloadDialog.dismiss();
				// 设置取消状态
				cancelUpdate = true;
				handler.sendEmptyMessageDelayed(DOWNLOAD_FINISH, 2000);
			}
		});

		mDownloadDialog = builder.create();
		mDownloadDialog.setCanceledOnTouchOutside(false);
		mDownloadDialog.show();
		// 下载文件
		downloadApk();
	}

	/**
	 * 下载apk文件
	 */
	private void downloadApk() {
		// 启动新线程下载软件
		new downloadApkThread().start();
	}

	/**
	 * 下载文件的线程
	 */
	private class downloadApkThread extends Thread {
		@Override
		public void run() {
			// Streams the url in mHashMap into mSavePath/apkFileName() in 1024-byte chunks. If
			// external storage is not mounted, nothing is downloaded and no message is posted.
			try {
				// 判断SD卡是否存在，并且是否具有读写权限
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					// 获得存储卡的路径
					String sdpath = Environment.getExternalStorageDirectory()
							+ "/";
					mSavePath = sdpath + "ReadingShare/updateAPK";
					URL url = new URL(mHashMap.get("url"));
					// 创建链接
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					conn.connect();
					// 获取文件大小
					int length = conn.getContentLength();
					// 创建输入流
					InputStream is = conn.getInputStream();

					File file = new File(mSavePath);
					// 判断文件目录是否存在
					if (!file.exists()) {
						file.mkdirs();
					}
					File apkFile = new File(mSavePath, apkFileName());
					FileOutputStream fos = new FileOutputStream(apkFile);
					int count = 0;
					// 缓存
					byte[] buf = new byte[1024];
					// 写入到文件中
					do {
						int numread = is.read(buf);
						if (numread > 0) {
							count += numread;
						}
						// 计算进度条的当前位置
						progress = (int) (((float) count / length) * 100);
						// 更新进度条
						mHandler.sendEmptyMessage(DOWNLOAD);

						// read returns -1 at end of stream. DOWNLOAD_FINISH then goes to mHandler,
						// not handler, so it triggers installApk instead of leaving the screen.
						if (numread <= 0) {
							// 下载完成
							mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
							break;
						}
						// 写入文件
						fos.write(buf, 0, numread);
					} while (!cancelUpdate);// 点击取消就停止下载.
					fos.close();
					is.close();
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
				handler.sendEmptyMessageDelayed(DOWNLOAD_FINISH, 1000);
			} catch (IOException e) {
				e.printStackTrace();
				handler.sendEmptyMessageDelayed(DOWNLOAD_FINISH, 1000);
			}
			// 取消下载对话框显示
			mDownloadDialog.dismiss();
		}
	};

	/**
	 * 取服务器返回文件名的最后一段，保证文件保存在下载目录中
	 */
	private String apkFileName() {
		// String.valueOf turns a missing name into "null". installApk rebuilds the same path, so
		// the download and the install must both use this method.
		return new File(String.valueOf(mHashMap.get("name"))).getName();
	}

	/**
	 * 安装APK文件
	 */
	private void installApk() {
		// Returns without doing anything if the file is absent, for example after a cancelled
		// download.
		File apkfile = new File(mSavePath, apkFileName());
		if (!apkfile.exists()) {
			return;
		}
		// 通过Intent安装APK文件
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
				"application/vnd.android.package-archive");
		startActivity(i);
		android.os.Process.killProcess(android.os.Process.myPid());
		startApk(this);
	}
	
	@SuppressLint("NewApi")
	private void startApk(Context mcontent) {
		  // getLaunchIntentForPackage returns null when the package has no launcher activity,
		  // hence the check.
		  Intent mIntent = mcontent.getPackageManager().getLaunchIntentForPackage("com.cyvaza.readingshare");  
		  if(mIntent != null)  
		  {  
		  mcontent.startActivity(mIntent);  
		  }  
	}

	/**
	 * Scales the drawable to the screen width, keeping its aspect ratio. Once the view is laid
	 * out, it crops equal bands from the top and bottom to the view's height and sets the result
	 * as the background. Example: a 720×1280 image on a 1080-wide screen becomes 1080×1920, and
	 * for a view 1800 high, 60 rows are cut from each end.
	 */
	@SuppressLint("NewApi")
	private void scaleImage(final Activity activity,final View view, int drawableResId) {
		final Point outSize = new Point();
		Display display = activity.getWindow().getWindowManager().getDefaultDisplay();
		display.getSize(outSize);
		
		Bitmap resourceBitmap = BitmapFactory.decodeResource(activity.getResources(), drawableResId);
		if (resourceBitmap == null) {
			return;
		}
		int bitmapScaledHeight = Math.round(resourceBitmap.getHeight() * outSize.x * 1.0f / resourceBitmap.getWidth());
		final Bitmap scaledBitmap = Bitmap.createScaledBitmap(resourceBitmap, outSize.x, bitmapScaledHeight, false);
		ViewTreeObserver vto = view.getViewTreeObserver(); 
		// The crop waits for a layout pass because getMeasuredHeight is 0 before the view is
		// measured.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressLint("NewApi")
            @Override  
            public void onGlobalLayout() {  
            	int viewHeight = view.getMeasuredHeight();
            	int clipLineHeight = (scaledBitmap.getHeight() - viewHeight) / 2;
        		Bitmap finallyBitmap = Bitmap.createBitmap(scaledBitmap, 0, clipLineHeight, scaledBitmap.getWidth(), scaledBitmap.getHeight() - clipLineHeight * 2);
        		view.setBackground(new BitmapDrawable(activity.getResources(), finallyBitmap));
              } 
        }); 
	}
}
