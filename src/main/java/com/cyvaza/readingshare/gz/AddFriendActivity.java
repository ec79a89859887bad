/*
 * Screen for finding other readers, with a search box, a QR-scan button and a phone-contacts
 * button. A search starts AddFriendListActivity with the trimmed text under "queryInfo", either
 * from the search button, which first checks network access, or from the keyboard's search action;
 * empty text shows a toast instead. Without a connection, showProgress replaces any earlier error
 * dialog with a new HasSubscribeFailDialog sized from screen dimensions kept in the "ReadingShare"
 * preferences.
 */
package com.cyvaza.readingshare.gz;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvaza.readingshare.R;
import com.cyvaza.readingshare.tools.Tools;
import com.cyvaza.readingshare.tools.dialog.HasSubscribeFailDialog;
import com.zijunlin.Zxing.Demo.MipcaActivityCapture;

/**
 * 添加书友主Activity
 */
public class AddFriendActivity extends Activity implements View.OnClickListener  {

	private TextView title;
	private View back;
	
	// 书名、作者名
	private View addfirend_query;
	private EditText addfirend_query_edit;

	// 扫描、手机联系人
	private View addfirend_qr_btn;
	private View addfriend_phone_btn;

	// SharedPreferences工具类
	private SharedPreferences preferences;
	private HasSubscribeFailDialog mHasSubscribeFailDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addfriend);

		// Source of screen_width and screen_height for sizing the error dialog; missing keys read
		// as 0.
		preferences = getSharedPreferences("ReadingShare", MODE_PRIVATE);

		initTitle();

		initView();

	}

	private void initView() {

		addfirend_query = findViewById(R.id.addfirend_query);
		addfirend_query.setOnClickListener(this);

		addfirend_query_edit = (EditText) findViewById(R.id.addfirend_query_edit);
		// 软键盘回车响应
		addfirend_query_edit.setOnEditorActionListener(editorActionListener);

		addfirend_qr_btn = findViewById(R.id.addfirend_qr_btn);
		addfirend_qr_btn.setOnClickListener(this);

		addfriend_phone_btn = findViewById(R.id.addfriend_phone_btn);
		addfriend_phone_btn.setOnClickListener(this);
	}

	private void initTitle() {
		back = findViewById(R.id.title_back);
		back.setOnClickListener(this);
		back.setVisibility(View.VISIBLE);

		title = (TextView) findViewById(R.id.title_title);
		title.setText("添加书友");
		title.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back://返回按钮
			finish();
			break;
		case R.id.addfirend_query:
			// 先联网
			if ( Tools.isConnectingToInternet(this)){
				// Only the trimmed text is checked and sent, so input of only spaces counts as
				// empty and leading or trailing spaces never reach the list screen.
				if (addfirend_query_edit.getText().toString().trim().equals("")
						|| addfirend_query_edit.getText().toString().trim()
								.equals("")
						|| addfirend_query_edit.getText().toString().trim()
								.length() == 0) {
					Toast.makeText(this, "搜索条件不能为空！", Toast.LENGTH_SHORT)
							.show();
					break;
				} else {
					Bundle bundle = new Bundle();
					bundle.putString("queryInfo", addfirend_query_edit.getText().toString().trim());
					Tools.start_activity(this,AddFriendListActivity.class,bundle);
				}
			}else {
				// The network check applies only to this button; the keyboard search path starts
				// the list screen without it.
				showProgress(true,"ConnectingError");
			}		
			break;
		case R.id.addfirend_qr_btn:
			Intent intent = new Intent();
			intent.setClass(this, MipcaActivityCapture.class);
			// If a capture screen is already in the task, CLEAR_TOP closes the activities above it
			// rather than stacking another copy; GetActivity passes this activity's name to the
			// scanner.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("GetActivity", "AddFriendActivity");
			startActivity(intent);
			break;
		case R.id.addfriend_phone_btn:
			Tools.startActivity(this, MailListActivity.class);
			break;

		default:
			break;
		}
	}

	/**
	 * Reacts only to IME_ACTION_SEARCH, and returns true only when a search was launched, so other
	 * actions and empty input are left to the default editor handling.
	 */
	TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			boolean handled = false;
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {

				// 软键盘隐藏
				((InputMethodManager) addfirend_query_edit.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE))
						.hideSoftInputFromWindow(
								getCurrentFocus().getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);

				if (addfirend_query_edit.getText().toString().trim()
						.equals("")
						|| addfirend_query_edit.getText().toString().trim() == null
						|| addfirend_query_edit.getText().toString().trim()
								.length() == 0) {
					Toast.makeText(AddFriendActivity.this, "书名或作者不能为空!",
							Toast.LENGTH_SHORT).show();
				} else {
					Bundle bundle = new Bundle();
					bundle.putString(
							"queryInfo",
							addfirend_query_edit.getText().toString().trim());
					Tools.start_activity(AddFriendActivity.this,
							AddFriendListActivity.class, bundle);
					handled = true;
				}

			}
			return handled;
		}

	};
	/**
	 * 显示错误提示对话框
	 * 
	 * @param show
	 *            未使用
	 * @param errorType
	 *            错误类型
	 */
	private void showProgress(boolean show, String errorType){
		// Cancelling the previous dialog before building a new one keeps at most one error dialog
		// open across repeated calls.
		if (null != mHasSubscribeFailDialog) {
			mHasSubscribeFailDialog.cancel();
		}
		HasSubscribeFailDialog.DialogFailClickListener mDialogFailClickListener = new HasSubscribeFailDialog.DialogFailClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.subscribe_fail_btn:
					mHasSubscribeFailDialog.dismiss();
					break;
				}
			}
		};
		// The field is assigned before show(), so the button listener's dismiss() reaches this
		// newest dialog.
		mHasSubscribeFailDialog = new HasSubscribeFailDialog(this,
				mDialogFailClickListener, errorType);
		mHasSubscribeFailDialog.show();
		// 设置Dialog的大小，对话框比较小时
		WindowManager m = getWindowManager();
		m.getDefaultDisplay();
		WindowManager.LayoutParams p = mHasSubscribeFailDialog.getWindow().getAttributes(); // 获取对话框当前的参数值
		// Size is applied after show(): full stored width and half stored height, e.g. 1080 by
		// 1920 gives a 1080 by 960 dialog; without stored values both are 0.
		p.width =  preferences.getInt(
				"screen_width",  0); // 宽度设置为屏幕宽度
		p.height = preferences
				.getInt("screen_height", 0) / 2;
		mHasSubscribeFailDialog.getWindow().setAttributes(p);
		// Pads the dialog's content by 30 pixels left and right and 50 at the bottom.
		mHasSubscribeFailDialog.getWindow().getDecorView()
				.setPadding(30, 0, 30, 50);
	}
}
