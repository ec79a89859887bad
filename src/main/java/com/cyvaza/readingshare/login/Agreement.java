/*
 * Shows a web page in a WebView under a title bar, with the page address and title taken from the
 * launching intent's "titleName" and "titleUrl" extras. onCreate reads the extras before initTitle
 * uses them. initTitle sets the WebViewClient before loadUrl runs, so the progress dialog that
 * loadUrl opens is closed by onPageFinished. The back view closes the activity.
 */
package com.cyvaza.readingshare.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.cyvaza.readingshare.R;

public class Agreement extends Activity implements View.OnClickListener{
	
	private View back;
	private TextView title;
	/**
	 * Created by loadUrl and closed in onPageFinished; it stays null until the first load starts.
	 */
	private ProgressDialog dialog = null;
	private String titleName = "";//标题
	private String titleUrl = "";//链接
	private WebView resultView;  

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agreement);
		
		setIntentInfo();
		initTitle();
	}

	 /**
	  * 获取上一个界面传过来的信息
	  */
	private void setIntentInfo() { 
		
		titleName = getIntent().getStringExtra("titleName");
		titleUrl = getIntent().getStringExtra("titleUrl");
		
	}
	
	 /**
     * 标题内容填充
     */
    private void initTitle() {
        back = findViewById(R.id.title_back);
        back.setOnClickListener(this);
        back.setVisibility(View.VISIBLE);
        title = (TextView) findViewById(R.id.title_title);
        title.setText(titleName);
        title.setVisibility(View.VISIBLE);

        resultView= (WebView) findViewById(R.id.webview);
		resultView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		resultView.getSettings().setJavaScriptEnabled(true);
		
		// A wide viewport with overview mode fits the page to the screen width at first, and the
		// zoom settings let the user enlarge it.
		resultView.getSettings().setUseWideViewPort(true);
		resultView.getSettings().setLoadWithOverviewMode(true);
		resultView.getSettings().setSupportZoom(true);
		resultView.getSettings().setBuiltInZoomControls(true);

		if (resultView != null) {

			resultView.setWebViewClient(new WebViewClient(){

				@Override
				public void onPageFinished(WebView view, String url) {
					dialog.dismiss();
				}
			});			
			
			loadUrl(titleUrl);
		}
    }


    private void loadUrl(String url){
		if (resultView != null ) {
			resultView.loadUrl(url);
			// Shown right after the load starts and before the reload; the client's onPageFinished
			// dismisses it.
			dialog =  ProgressDialog.show(this, null, "页面加载中，请稍后..");
			resultView.reload();	
		}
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
