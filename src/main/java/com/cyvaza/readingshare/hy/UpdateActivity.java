/*
 * Shows the installed version and asks the server whether a newer one exists. On creation it reads
 * the version name and code from an UpdateManager, then sends a GET to the "Version" endpoint and
 * compares the returned versionNo with the installed code to choose the status text. The update
 * button hands off to UpdateManager.checkUpdate, and the back control finishes the activity.
 */
package com.cyvaza.readingshare.hy;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cyvaza.readingshare.MySingleton;
import com.cyvaza.readingshare.R;
import com.cyvaza.readingshare.tools.Tools;
import com.cyvaza.readingshare.tools.UpdateManager;

import org.json.JSONObject;

public class UpdateActivity extends Activity implements View.OnClickListener {

	private View back ;
	private TextView title;
	private UpdateManager manager; 
	private TextView update_btn;
	private TextView version_text;
	private TextView update_text;
	/**
	 * Starts at 1 and is replaced in initView by the installed version code before any server
	 * reply is compared against it.
	 */
	private int versionCode = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update);
		// initTitle must run first because it creates manager, which initView uses straight away.
		initTitle();
		initView();
	}

	private void initView() {
		version_text = (TextView) findViewById(R.id.version_text);
		version_text.setText("V"+manager.getVersionName(UpdateActivity.this));
		versionCode = manager.getVersionCode(UpdateActivity.this);
		update_text = (TextView) findViewById(R.id.update_text);
		update_btn = (TextView) findViewById(R.id.update_btn);
		update_btn.setOnClickListener(this);
		getIsVersion();
	}

	/**
	 * A new version is reported only when the code is "200" and data.versionNo is greater than the
	 * installed code, for example server 5 against installed 4. Equal or lower numbers, a non-200
	 * code, unparsable JSON and network errors all show a latest-version message, and every path
	 * dismisses the shared progress dialog.
	 */
	private void getIsVersion() {
		Tools.showProgress(this, R.string.dialog_msg, true);
		String url = getResources().getString(R.string.url)+ "Version";
		StringRequest sr = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String s) {
						JSONObject jsonobject;
						try {
							jsonobject = new JSONObject(s);
							if (jsonobject.getString("code").equals("200")) {
								JSONObject data = jsonobject.getJSONObject("data");
								int version = data.getInt("versionNo");
								if (version > versionCode) {
									update_text.setText("有新版本可以更新!");
								}else {
									update_text.setText("目前是最新版本!");
								}
								if (Tools.progressDialog.isShowing()) {
									Tools.progressDialog.dismiss();
								}
							} else {
								update_text.setText("目前是最新版本!");
								if (Tools.progressDialog.isShowing()) {
									Tools.progressDialog.dismiss();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							if (Tools.progressDialog.isShowing()) {
								Tools.progressDialog.dismiss();
							}
							update_text.setText("目前最新版本!");
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						if (Tools.progressDialog.isShowing()) {
							Tools.progressDialog.dismiss();
						}
						update_text.setText("目前最新版本!");
					}
				});
		sr.setTag("Version");
		MySingleton.getInstance(getApplicationContext()).addToRequestQueue(sr);

	}

	private void initTitle() {
		manager = new UpdateManager(this);
		back = findViewById(R.id.title_back);
		back.setOnClickListener(this);
		back.setVisibility(View.VISIBLE);
		title = (TextView) findViewById(R.id.title_title);
		title.setText("检查更新");
		title.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.update_btn:
			// This runs whatever the check above reported, because the status text does not gate
			// the update flow.
			manager.checkUpdate();
			break;
		case R.id.title_back:
			finish();
			break;

		default:
			break;
		}
		
	}
}
