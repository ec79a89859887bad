/*
 * Displays a QR code image and a barcode image whose URLs arrive as the "qrCode" and "barCode"
 * intent extras, fetching each through the shared Volley ImageLoader. Each missing extra stays an
 * empty string, which has no host, so that image is not requested. The title bar's back button
 * closes the screen.
 */
package com.cyvaza.readingshare.hy;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.cyvaza.readingshare.MySingleton;
import com.cyvaza.readingshare.R;

public class QRCodeActivity extends Activity implements View.OnClickListener {
	private View back;
	private TextView title;

	private ImageView qrcode_qrcode;
	private ImageView qrcode_barcode;
	private String qrCode_url = "";
	private String barCode_url = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qrcode);
		if (getIntent().hasExtra("qrCode")) {
			qrCode_url = getIntent().getStringExtra("qrCode");
		}
		if (getIntent().hasExtra("barCode")) {
			barCode_url = getIntent().getStringExtra("barCode");
		}
		initTitle();
		initView();
	}

	private void initView() {
		qrcode_qrcode = (ImageView) findViewById(R.id.qrcode_qrcode);
		// Taps on either image fall through to the default branch of onClick, so they do nothing.
		qrcode_qrcode.setOnClickListener(this);
		qrcode_barcode = (ImageView) findViewById(R.id.qrcode_barcode);
		qrcode_barcode.setOnClickListener(this);
		// Only URLs with a host are loaded. A relative path, bare text or a missing extra leaves
		// the layout's image in place.
		if (Uri.parse(qrCode_url).getHost() != null) {
			// icon_error is given both as the default and as the error image, so it is shown while
			// the image loads and again if loading fails.
			ImageLoader.ImageListener listener = ImageLoader.getImageListener(
					qrcode_qrcode, R.drawable.icon_error, R.drawable.icon_error);
			MySingleton.getInstance(getApplicationContext()).getImageLoader()
					.get(qrCode_url, listener);
		}
		if (Uri.parse(barCode_url).getHost() != null) {
			ImageLoader.ImageListener listener = ImageLoader.getImageListener(
					qrcode_barcode, R.drawable.icon_error,
					R.drawable.icon_error);
			MySingleton.getInstance(getApplicationContext()).getImageLoader()
					.get(barCode_url, listener);
		}
	}

	private void initTitle() {
		back = findViewById(R.id.title_back);
		back.setOnClickListener(this);
		back.setVisibility(View.VISIBLE);
		title = (TextView) findViewById(R.id.title_title);
		title.setText("二维码/条形码");
		title.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;

		default:

			break;
		}
	}

}
