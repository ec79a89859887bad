/*
 * Edits the remark shown for one friend and hands it back to the caller. onCreate reads friendId
 * and the current remark from the intent extras and fills the text box with that remark. The
 * confirm button posts the trimmed remark; on success checkHandler returns it with result code
 * 1001 and finishes. Leaving by the title back button or the back key also returns 1001, but with
 * the remark unchanged, so each of these exits gives the caller a "nickName" extra.
 */
package com.cyvaza.readingshare.gz;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cyvaza.readingshare.IndexFragment;
import com.cyvaza.readingshare.MySingleton;
import com.cyvaza.readingshare.R;
import com.cyvaza.readingshare.tools.dialog.HasSubscribeFailDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 好友备注
 */
public class NickNameActivity extends Activity implements View.OnClickListener {

	// 标题
	private View back;
	private TextView title, title_fs;
	private View close_lin;//清空按钮
	private EditText nickname;//备注
	
	/**
	 * Opened in onCreate; it supplies the "userId" sent with the remark (empty if unset) and the
	 * screen size used by showProgress.
	 */
	private SharedPreferences preferences;
	
	//loading提示框
	private HasSubscribeFailDialog mHasSubscribeFailDialog;
	private String friendId;
	private String remark;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		preferences = getSharedPreferences("ReadingShare", Context.MODE_PRIVATE);
		setContentView(R.layout.activity_nickname);
		friendId = getIntent().getStringExtra("friendId");
		// Kept unchanged so the back paths can return the remark as it was on entry, even after
		// the box was edited or cleared.
		remark = getIntent().getStringExtra("nickName");
		initTitle();
		initView();
	}
	
	//初始化，获取控件
	private void initView(){
		close_lin = findViewById(R.id.close_lin);
		close_lin.setOnClickListener(this);
		nickname = (EditText) findViewById(R.id.nickname);
		nickname.setText(remark);
	}

	// 初始化标题
	private void initTitle() {
		back = findViewById(R.id.title_back);
		back.setOnClickListener(this);
		back.setVisibility(View.VISIBLE);
		title = (TextView) findViewById(R.id.title_title);
		title.setText("备注");
		title.setVisibility(View.VISIBLE);
		title_fs = (TextView) findViewById(R.id.title_right_text);
		title_fs.setVisibility(View.VISIBLE);
		title_fs.setText("确定");
		title_fs.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close_lin:
			// Only clears the box; nothing is sent until confirm.
			nickname.setText("");
			break;
		case R.id.title_back:
			Intent intent = new Intent();
			intent.setClass(NickNameActivity.this, IndexFragment.class);
			intent.putExtra("nickName", remark);
			// Returns the entry remark, not the edited text, under result code 1001.
			setResult(1001, intent);
			finish();
			break;
		case R.id.title_right_text:
			// The check uses the trimmed text, the remark that is sent, so input of only spaces
			// counts as empty.
			if(nickname.getText().toString().trim().equals("")||nickname.getText().toString().length()==0){
				// Blank input opens the failure dialog of type "NotHasNickName" instead of
				// posting.
				showProgress(true,"NotHasNickName");
			}else{
				setRemarkInfo();
			}
			
			break;
		default:
			break;
		}
	}
	//备注
	private void setRemarkInfo(){
		// Posts the remark tagged "friendRemark". Only code "200" closes the screen; a -200
		// result, a parse error or a network error leaves it open with a toast.
		String url = getResources().getString(R.string.url) + "friendRemark";
		StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						JSONObject _json;
						try {
							_json = new JSONObject(response.toString());
						
						
						Message msg = new Message();
						if(_json.getString("code").equals("200")){
							msg.what =  200;
							msg.obj = "备注成功";
							checkHandler.sendMessage(msg);
						}else{
							msg.what =  -200;
							msg.obj = "备注失败";
							checkHandler.sendMessage(msg);
						}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(NickNameActivity.this, "系统网络繁忙", Toast.LENGTH_SHORT).show();
						}
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(NickNameActivity.this, "系统网络繁忙", Toast.LENGTH_SHORT).show();
			}
		}) {
			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
				HashMap<String, String> params = new HashMap<String, String>();
				// Read in getParams when Volley builds the body, so the remark sent is the trimmed
				// text at send time.
				params.put("userId", preferences.getString("userId", ""));
				params.put("friendId", friendId);
				params.put("remark", nickname.getText().toString().trim());
				return params;
			}
		};
		// The tag lets onDestroy cancel the request if the screen closes before the reply.
		stringRequest.setTag("friendRemark");
		MySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
	}
	
	//处理请求结果
	private Handler checkHandler = new Handler(new Handler.Callback() {
		// Runs on the looper of the thread that created the activity, so setResult and finish are
		// called on the UI thread.
		public boolean handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case -200:
				Toast.makeText(NickNameActivity.this, "备注失败，请重新提交！", Toast.LENGTH_SHORT).show();
				break;
			case 200:
				// The returned remark is read from the box again and trimmed, matching what
				// getParams sent unless it was edited meanwhile.
				if(msg.obj.equals("备注成功")){
					Intent intent = new Intent();
					intent.setClass(NickNameActivity.this, IndexFragment.class);
					intent.putExtra("nickName", nickname.getText().toString().trim());
					setResult(1001, intent);
					finish();	
				}
			// Case 200 has no break and falls into default, which only breaks, so the outcome is
			// the same.
			default:
				break;
			}
			return false;
		};
		});

	 
		
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the back key and returns the entry remark, the same result as the title back
		// button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.setClass(NickNameActivity.this, IndexFragment.class);
			intent.putExtra("nickName", remark);
			setResult(1001, intent);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
			// Clears queued results and cancels the tagged request, so no result is handled after
			// the activity is destroyed.
			checkHandler.removeCallbacks(null);
			checkHandler.removeCallbacksAndMessages(null);
			MySingleton.getInstance(getApplicationContext()).getRequestQueue().cancelAll("friendRemark");
	}
	//意外请况
	private void showProgress(boolean show,String failType) {
		if(mHasSubscribeFailDialog != null){
			mHasSubscribeFailDialog.cancel();
		}
		HasSubscribeFailDialog.DialogFailClickListener mDialogFailClickListener = new HasSubscribeFailDialog.DialogFailClickListener(){
			@Override
			public void onClick(View view) {
				switch(view.getId()){
				case R.id.subscribe_fail_btn:
					mHasSubscribeFailDialog.dismiss();
					break;
				}
			}
		};
		mHasSubscribeFailDialog = new HasSubscribeFailDialog(NickNameActivity.this, mDialogFailClickListener,failType);
		mHasSubscribeFailDialog.show();
		WindowManager windowManager = NickNameActivity.this.getWindowManager();
		windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = mHasSubscribeFailDialog.getWindow().getAttributes();
		lp.width = preferences.getInt("screen_width", 0); // 设置宽度
		// The dialog spans the saved screen width and half the saved height; both default to 0
		// when not stored.
		lp.height = preferences.getInt("screen_height", 0)/2; // 设置高度
		mHasSubscribeFailDialog.getWindow().setAttributes(lp);
		mHasSubscribeFailDialog.getWindow().getDecorView().setPadding(30, 0, 30, 50);
	}
}
