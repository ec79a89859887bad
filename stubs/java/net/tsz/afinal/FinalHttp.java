// Replacement for afinal's FinalHttp (no registry serves afinal): post() sends a real
// multipart/form-data POST over HttpURLConnection on a worker thread, retrying on I/O errors, and
// answers the callback on the main thread.
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class FinalHttp {
	private int retryCount = 5;
	private int timeout = 10 * 1000;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public void configRequestExecutionRetryCount(int count) {
		retryCount = count;
	}

	public void configTimeout(int timeout) {
		this.timeout = timeout;
	}

	public void post(final String url, final AjaxParams params, final AjaxCallBack<String> callBack) {
		callBack.onStart();
		new Thread() {
			@Override
			public void run() {
				IOException error = null;
				for (int i = 0; i <= retryCount; i++) {
					try {
						HttpURLConnection conn = send(url, params);
						int code = conn.getResponseCode();
						final String body = read(code < 400 ? conn.getInputStream() : conn.getErrorStream(), conn.getContentType());
						conn.disconnect();
						if (code < 300) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									callBack.onSuccess(body);
								}
							});
						} else {
							fail(callBack, new IOException("HTTP " + code + ": " + body), code, body);
						}
						return;
					} catch (IOException e) {
						error = e;
					}
				}
				fail(callBack, error, 0, error.toString());
			}
		}.start();
	}

	private void fail(final AjaxCallBack<String> callBack, final Throwable t, final int errorNo, final String strMsg) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onFailure(t, errorNo, strMsg);
			}
		});
	}

	private HttpURLConnection send(String url, AjaxParams params) throws IOException {
		String boundary = "----afinal" + System.nanoTime();
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(timeout);
		conn.setReadTimeout(timeout);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		// Every request goes out as multipart/form-data here, even with no files, unlike afinal,
		// which URL-encodes the params when none of them is a file.
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		OutputStream out = conn.getOutputStream();
		try {
			for (Map.Entry<String, String> e : params.urlParams.entrySet()) {
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
						+ "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n" + e.getValue() + "\r\n").getBytes("UTF-8"));
			}
			for (Map.Entry<String, File> e : params.fileParams.entrySet()) {
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"; filename=\""
						+ e.getValue().getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
				InputStream in = new FileInputStream(e.getValue());
				try {
					byte[] buf = new byte[8192];
					for (int n; (n = in.read(buf)) > 0;) {
						out.write(buf, 0, n);
					}
				} finally {
					in.close();
				}
				out.write("\r\n".getBytes("UTF-8"));
			}
			out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
		} finally {
			out.close();
		}
		return conn;
	}

	private static String read(InputStream in, String contentType) throws IOException {
		if (in == null) {
			return "";
		}
		String charset = "UTF-8";
		if (contentType != null && contentType.toLowerCase().contains("charset=")) {
			charset = contentType.substring(contentType.toLowerCase().indexOf("charset=") + 8).split(";")[0].trim();
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				bytes.write(buf, 0, n);
			}
		} finally {
			in.close();
		}
		return new String(bytes.toByteArray(), charset);
	}
}
