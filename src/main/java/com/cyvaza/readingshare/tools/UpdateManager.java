/*
 * Checks the server for a newer version code, asks the user whether to update, then downloads the
 * package on a background thread and opens the system installer. checkUpdate fills mHashMap with
 * version, name and url from the response. A version higher than the installed one leads to
 * showNoticeDialog and then showDownloadDialog, which starts downloadApkThread. The worker thread
 * shares progress, mSavePath and cancelUpdate with the UI thread and reports back only through
 * mHandler messages. installApk relies on the thread having set mSavePath and written the file
 * named by apkFileName().
 */
package com.cyvaza.readingshare.tools;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cyvaza.readingshare.MySingleton;
import com.cyvaza.readingshare.R;
import com.cyvaza.readingshare.tools.dialog.IsDeleteDialog;
import com.cyvaza.readingshare.tools.dialog.UpdateManagerDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 检查更新：请求Version，有新版本时询问，下载apk到 SD卡/ReadingShare/updateAPK 并安装
 */
public class UpdateManager {

	/* 下载中 */
	private static final int DOWNLOAD = 1;
	/* 下载结束 */
	private static final int DOWNLOAD_FINISH = 2;
	/* 下载失败 */
	private static final int DOWNLOAD_FAIL = 3;

	/**
	 * Kept for the whole check, prompt, download and install flow; the same context shows the
	 * dialogs and toasts and starts the installer activity.
	 */
	private Context mContext;
	/**
	 * Read only for the stored screen_width and screen_height that size the notice dialog; missing
	 * keys yield 0.
	 */
	private SharedPreferences preferences;
	/* 服务器返回的版本信息 */
	private HashMap<String, String> mHashMap;
	/* 下载保存路径 */
	private String mSavePath;
	/* 记录进度条数量 */
	private int progress;
	/* 是否取消更新 */
	private boolean cancelUpdate = false;
	private IsDeleteDialog deleteDialog;
	private UpdateManagerDialog mDownloadDialog;
	private ProgressBar mProgress;
	private TextView update_precent;

	/**
	 * Receives the worker thread's messages and runs the view updates on the thread that created
	 * this UpdateManager.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD:
				// progress is overwritten by the worker before each DOWNLOAD message, so this
				// shows the latest value even if it skips some in between.
				mProgress.setProgress(progress);
				update_precent.setText("已完成" + progress + "%");
				break;
			case DOWNLOAD_FINISH:
				// The download has already completed here, so the cancelUpdate flag that
				// dismissing sets no longer matters.
				mDownloadDialog.dismiss();
				installApk();
				break;
			case DOWNLOAD_FAIL:
				mDownloadDialog.dismiss();
				// cancelUpdate is true when the progress dialog was closed before this message, so
				// a user cancel produces no failure toast.
				if (!cancelUpdate) {
					Tools.toast(mContext, "下载失败，请稍后再试!");
				}
				break;
			default:
				break;
			}
		}
	};

	public UpdateManager(Context context) {
		this.mContext = context;
		preferences = context.getSharedPreferences("ReadingShare", Context.MODE_PRIVATE);
	}

	/**
	 * 检测软件更新
	 */
	public void checkUpdate() {
		// The base URL string is joined directly to "Version", so it must already end with the
		// separator the endpoint needs.
		String url = mContext.getResources().getString(R.string.url) + "Version";
		StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject jsonobject = new JSONObject(response);
							// Only code "200" carries version data; any other code is reported as
							// already up to date, not as an error.
							if (jsonobject.getString("code").equals("200")) {
								JSONObject obj = jsonobject.getJSONObject("data");
								mHashMap = new HashMap<String, String>();
								mHashMap.put("version", obj.getString("versionNo"));
								mHashMap.put("name", obj.getString("name"));
								mHashMap.put("url", obj.getString("url"));
								// versionNo must parse as an integer, otherwise
								// NumberFormatException lands in the catch below. Example: server
								// 12 and installed 11 shows the prompt, while 11 against 11 shows
								// the up-to-date toast.
								if (Integer.valueOf(mHashMap.get("version")) > getVersionCode(mContext)) {
									showNoticeDialog();
								} else {
									Tools.toast(mContext, "目前是最新版本!");
								}
							} else {
								Tools.toast(mContext, "目前是最新版本!");
							}
						} catch (Exception e) {
							e.printStackTrace();
							Tools.toast(mContext, "获取更新信息失败!");
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Tools.toast(mContext, "获取更新信息失败!");
					}
				});
		// The tag lets the shared request queue cancel this request by name.
		stringRequest.setTag("Version");
		MySingleton.getInstance(mContext.getApplicationContext()).addToRequestQueue(stringRequest);
	}

	/**
	 * 获取软件版本号
	 */
	public int getVersionCode(Context context) {
		try {
			// An unknown package returns 0, so any positive server version would then count as
			// newer.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * 获取软件版本名称
	 */
	public String getVersionName(Context context) {
		return Tools.getVersionName(context);
	}

	/**
	 * 询问是否更新
	 */
	private void showNoticeDialog() {
		// The prompt is dismissed first in every case; only a true answer goes on to the download
		// dialog.
		deleteDialog = new IsDeleteDialog(mContext, new IsDeleteDialog.OnDeleteDialogListener() {
			@Override
			public void getIsDelete(Boolean isDelete) {
				deleteDialog.dismiss();
				if (isDelete) {
					showDownloadDialog();
				}
			}
		}, "版本更新", "updateManager");
		// Sizing happens after show(). Width is the stored screen width and height a third of the
		// stored height, so 1080x1920 gives 1080x640.
		deleteDialog.setCanceledOnTouchOutside(false);
		deleteDialog.show();
		WindowManager.LayoutParams lp = deleteDialog.getWindow().getAttributes();
		lp.width = preferences.getInt("screen_width", 0);
		lp.height = preferences.getInt("screen_height", 0) / 3;
		deleteDialog.getWindow().setAttributes(lp);
		deleteDialog.getWindow().getDecorView().setPadding(30, 0, 30, 0);
	}

	/**
	 * 显示下载进度，关闭即取消下载
	 */
	private void showDownloadDialog() {
		// Reset so a new download is not stopped at once by a cancel left over from an earlier
		// attempt.
		cancelUpdate = false;
		mDownloadDialog = new UpdateManagerDialog(mContext, "版本更新");
		mProgress = (ProgressBar) mDownloadDialog.findViewById(R.id.update_progress);
		update_precent = (TextView) mDownloadDialog.findViewById(R.id.update_precent);
		update_precent.setText("已完成0%");
		mDownloadDialog.setCanceledOnTouchOutside(false);
		// Any dismissal, whether by the user or by the handler, sets the flag that the download
		// loop checks before each read.
		mDownloadDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				cancelUpdate = true;
			}
		});
		mDownloadDialog.show();
		// The thread reads mHashMap, so this is reached only after a successful checkUpdate.
		new downloadApkThread().start();
	}

	/**
	 * 下载文件的线程
	 */
	private class downloadApkThread extends Thread {
		@Override
		public void run() {
			// Stays false on unmounted storage, an IOException or a cancel, which all end in
			// DOWNLOAD_FAIL.
			boolean finished = false;
			try {
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					// Set on the worker thread and read later by installApk on the UI thread.
					mSavePath = Environment.getExternalStorageDirectory() + "/ReadingShare/updateAPK";
					HttpURLConnection conn = (HttpURLConnection) new URL(mHashMap.get("url"))
							.openConnection();
					conn.connect();
					// getContentLength returns -1 when the server sends no length; progress then
					// stays 0.
					int length = conn.getContentLength();
					InputStream is = conn.getInputStream();
					new File(mSavePath).mkdirs();
					FileOutputStream fos = new FileOutputStream(new File(mSavePath, apkFileName()));
					int count = 0;
					byte[] buf = new byte[1024];
					int numread;
					// The cancel flag is checked before every 1 KB read, so closing the dialog
					// stops the transfer within one chunk.
					while (!cancelUpdate && (numread = is.read(buf)) > 0) {
						fos.write(buf, 0, numread);
						count += numread;
						// Float division keeps the fraction and avoids overflowing count times
						// 100. Example: 512000 of 1024000 bytes gives 50.
						progress = length > 0 ? (int) (((float) count / length) * 100) : 0;
						mHandler.sendEmptyMessage(DOWNLOAD);
					}
					// A cancelled transfer leaves the partial file on disk and is reported as a
					// failure.
					finished = !cancelUpdate;
					fos.close();
					is.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			mHandler.sendEmptyMessage(finished ? DOWNLOAD_FINISH : DOWNLOAD_FAIL);
		}
	}

	/**
	 * 取服务器返回文件名的最后一段，保证文件保存在下载目录中
	 */
	private String apkFileName() {
		// getName keeps only the last path segment, so "../x/app.apk" becomes "app.apk" inside the
		// download folder. Both the writer and installApk use it, so their paths match.
		return new File(String.valueOf(mHashMap.get("name"))).getName();
	}

	/**
	 * 安装APK文件
	 */
	private void installApk() {
		// Rebuilt from the same folder and name the worker thread wrote to; a missing file ends
		// the call silently.
		File apkfile = new File(mSavePath, apkFileName());
		if (!apkfile.exists()) {
			return;
		}
		Intent i = new Intent(Intent.ACTION_VIEW);
		// Needed because mContext may be a non-Activity context when starting the installer.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// A file URI with the package-archive MIME type routes the intent to the system installer.
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
				"application/vnd.android.package-archive");
		mContext.startActivity(i);
	}
}
