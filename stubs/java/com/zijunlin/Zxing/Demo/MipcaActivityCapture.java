// Stand-in for the zxing demo's camera QR/bar code scanner: no camera here, a text field stands in
// for it (type the code, press 确定). Views are built in code with the fixed ids below. With extra
// GetActivity "AddFriendActivity" the code opens gz.AddFriendListActivity as extra RESULT; otherwise
// it is returned with RESULT_OK as extra RESULT.
package com.zijunlin.Zxing.Demo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class MipcaActivityCapture extends Activity {
	public static final int ID_SCAN_TEXT = 0x7e000001;
	public static final int ID_CONFIRM = 0x7e000002;

	private EditText scanText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		scanText = new EditText(this);
		scanText.setId(ID_SCAN_TEXT);
		scanText.setHint("请输入二维码或条形码内容");
		layout.addView(scanText);
		Button confirm = new Button(this);
		confirm.setId(ID_CONFIRM);
		confirm.setText("确定");
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleDecode(scanText.getText().toString().trim());
			}
		});
		layout.addView(confirm);
		setContentView(layout);
	}

	private void handleDecode(String result) {
		if (result.length() == 0) {
			return;
		}
		if ("AddFriendActivity".equals(getIntent().getStringExtra("GetActivity"))) {
			Intent intent = new Intent();
			intent.setClassName(this, "com.cyvaza.readingshare.gz.AddFriendListActivity");
			intent.putExtra("RESULT", result);
			startActivity(intent);
		} else {
			Intent intent = new Intent();
			intent.putExtra("RESULT", result);
			setResult(RESULT_OK, intent);
		}
		finish();
	}
}
