/*
 * Provides a login screen: the phone and password inputs are checked locally, then posted to the
 * server's login endpoint through the shared Volley queue. The response listener parses the JSON
 * into a LoginInfo and hands the outcome to checkHandler as a message. On success the user's
 * fields are saved to the "ReadingShare" preferences, MyApplication.UserId is set and
 * IndexFragment is started before this screen finishes. Server-reported failures are toasted,
 * while network or JSON errors close the progress dialog and show a HasSubscribeFailDialog.
 * onDestroy sets isDestroy, clears pending handler messages and cancels requests tagged "login",
 * so late callbacks leave the closed screen alone.
 */
package com.cyvaza.readingshare.login;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.cyvaza.readingshare.MyApplication;
import com.cyvaza.readingshare.MySingleton;
import com.cyvaza.readingshare.R;
import com.cyvaza.readingshare.bean.LoginInfo;
import com.cyvaza.readingshare.tools.SConfig;
import com.cyvaza.readingshare.tools.Tools;
import com.cyvaza.readingshare.tools.dialog.HasSubscribeFailDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity implements View.OnClickListener {
	
	private EditText login_phone,login_password;
	private HasSubscribeFailDialog mHasSubscribeFailDialog;
	private View forgetPassword;
	private View register;
	private View login_login;
	private TextView title;
	/**
	 * Filled by the response listener just before the success message is sent, then read by
	 * checkHandler, so it is only non-null once a code "200" reply has been parsed.
	 */
	private LoginInfo loginInfo;
	/**
	 * Set only in onDestroy; callbacks that arrive after that skip UI work such as toasts, dialog
	 * dismissal and navigation.
	 */
	private boolean isDestroy = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		// Registers this screen in the shared activity list kept by SConfig.
		SConfig.activityList.add(this);
		
		initTitle();
		initView();

	}

	
	private void initTitle() {
		title=(TextView)findViewById(R.id.title_title);
		title.setText("登录");
		title.setVisibility(View.VISIBLE);
		
		register=findViewById(R.id.title_right_text);
		register.setOnClickListener(this);
		register.setVisibility(View.VISIBLE);
		
	}

	private void initView() {
		login_phone=(EditText)findViewById(R.id.login_phone);
		// Puts the cursor after any text already in the phone field.
		login_phone.setSelection(login_phone.getText().toString().length());

		login_password=(EditText)findViewById(R.id.login_password);
		
		forgetPassword=findViewById(R.id.text_forgetpassword);
		forgetPassword.setOnClickListener(this);
		
		login_login=findViewById(R.id.text_login);
		login_login.setOnClickListener(this);
	}



	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.text_forgetpassword:
			Tools.startActivity(LoginActivity.this, ForgetPassWordActivity.class);
			break;
		case R.id.text_login:
			getLogin();
			break;
		case R.id.title_right_text:
			Tools.startActivity(LoginActivity.this, RegisterActivity.class);
			break;

		default:
			break;
		}
	}

	/**
	 * Runs the checks in order and stops at the first failure, so only one toast shows; each check
	 * uses the trimmed text. For example, a valid phone with password " abc12 " trims to length 5,
	 * fails the 6 to 20 range and never reaches QueryLogin.
	 */
	private void getLogin() {
		if(login_phone.getText().toString().trim()==null||login_phone.getText().toString().trim().length()==0||"".equals(login_phone.getText().toString().trim()))
		{
			Toast.makeText(this, "手机号不能为空!", Toast.LENGTH_SHORT).show();
			// Forces focus onto the empty field, including in touch mode, so the user can type
			// into it straight away.
			login_phone.setFocusable(true);
			login_phone.setFocusableInTouchMode(true);
			login_phone.requestFocus();  
			login_phone.requestFocusFromTouch();
			
		}else if (login_password.getText().toString().trim()==null || login_password.getText().toString().trim().length()==0 || "".equals(login_password.getText().toString().trim())) {
			Toast.makeText(this, "密码不能为空!", Toast.LENGTH_SHORT).show();
			login_password.setFocusable(true);
			login_password.setFocusableInTouchMode(true);
			login_password.requestFocus();  
			login_password.requestFocusFromTouch();
			
		}else if (login_phone.getText().toString().trim()!=null && login_phone.getText().toString().trim()!="" && login_phone.getText().toString().trim().length()>0 && !Tools.isMobileNO(login_phone.getText().toString().trim())) {
				Toast.makeText(this, "手机号格式不正确，请重新输入", Toast.LENGTH_SHORT).show();
		}else if (login_password.getText().toString().trim().length()<6 || login_password.getText().toString().trim().length()>20) {
			Toast.makeText(this, "密码需由6-20位数字或者字母组成!", Toast.LENGTH_SHORT).show();
		}else {    				
			QueryLogin();
		}

	}
	
	/**
	 * Built in a field initializer on the main thread, so messages from the Volley listener are
	 * handled there and may touch views.
	 */
	private Handler checkHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
	        if (!isDestroy) {
				// The progress dialog stays open for the success code, since that path starts the
				// next screen and finishes this one.
				if (msg.what != 200 && Tools.progressDialog.isShowing()) {
					Tools.progressDialog.dismiss();
				}
			}
			switch (msg.what) {
			case 200:
				if (!isDestroy) {
					// The listener sends code 200 only with this text, so this check passes for
					// every success message it sends.
					if (msg.obj.equals("登陆成功")) {
						SharedPreferences prefs = LoginActivity.this.getSharedPreferences("ReadingShare", Context.MODE_PRIVATE);
						MyApplication.UserId = loginInfo.getUserId();
						
						SharedPreferences.Editor editor = prefs.edit();
						editor.putString("isLogin", "true");
						editor.putString("userId", loginInfo.getUserId());
						editor.putString("phone", loginInfo.getMobile());
						editor.putString("nickName", loginInfo.getNickName());
						editor.putString("levelType", loginInfo.getLevelType());
						editor.putString("fxb", loginInfo.getFxb());
						editor.putString("umulationFxb", loginInfo.getUmulationFxb());
						editor.putString("msgNumber", loginInfo.getMsgNumber());
						editor.putString("qrCode", loginInfo.getQrCode());
						editor.putString("barCode", loginInfo.getBarCode());
						
						// commit writes synchronously, so the saved login fields are on disk
						// before IndexFragment starts and may read them.
						editor.commit();
						Tools.startActivity(LoginActivity.this, IndexFragment.class);
						LoginActivity.this.finish();
					}
				}
				break;
			case -200:
				if(!isDestroy){
					// msg.obj holds the server's "message" value for any reply whose code is not
					// "200".
					Toast.makeText(getApplicationContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
				}
				break;
			}
			return false;
		}
	});
	
	/**
	 * Shows the progress dialog first; checkHandler or the error paths close it. The URL is the
	 * base string resource with "login" appended.
	 */
	private void QueryLogin()
	{
    	Tools.showProgress(LoginActivity.this,R.string.dialog_msg, true);
    	final String login_url = this.getResources().getString(R.string.url)+"login";
    	StringRequest stringRequest = new StringRequest(Request.Method.POST, login_url, new Response.Listener<String>() {
			
			@Override
			public void onResponse(final String response) {
				try {
					JSONObject jb = new JSONObject(response.toString());
					Message msg = new Message();
					// Any missing key in data makes getString throw, so the login is then handled
					// as a parse failure: the progress dialog closes and the failure dialog shows.
					if (jb.getString("code").equals("200")) {
						JSONObject data = jb.getJSONObject("data");
						loginInfo = new LoginInfo();
						loginInfo.setUserId(data.getString("userId"));
						loginInfo.setUserName(data.getString("userName"));
						loginInfo.setNickName(data.getString("nickName"));
						loginInfo.setMobile(data.getString("mobile"));
						loginInfo.setLevelType(data.getString("levelType"));
						loginInfo.setFxb(data.getString("fxb"));
						loginInfo.setUmulationFxb(data.getString("umulationFxb"));
						loginInfo.setMsgNumber(data.getString("msgNumber"));
						loginInfo.setQrCode(data.getString("qrCode"));
						loginInfo.setBarCode(data.getString("barCode"));
						msg.what = 200;
						msg.obj = "登陆成功";
						checkHandler.sendMessage(msg);
					}else {
						msg.what = -200;
						msg.obj = jb.getString("message");
						checkHandler.sendMessage(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					if (!isDestroy) {
						if(Tools.progressDialog.isShowing()){
							Tools.progressDialog.dismiss();
						}
						showProgress(true, "volleyError");
					}
				}
			}
		}, new Response.ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				// Unlike the JSON error path, this one does not check isDestroy before dismissing
				// and showing the failure dialog.
				if (Tools.progressDialog.isShowing()) {
					Tools.progressDialog.dismiss();
				}
				showProgress(true, "volleyError");
			}
		}){

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				HashMap<String, String> hashMap = new HashMap<String, String>();
				hashMap.put("mobile", login_phone.getText().toString().trim());
				hashMap.put("password", login_password.getText().toString().trim());
				return hashMap;
			}
        	
        };
        // The tag lets onDestroy cancel this request if the screen closes while it is in flight.
        stringRequest.setTag("login");
        MySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		isDestroy = true;
		// Passing null removes every pending message and callback, so a queued result cannot run
		// after destruction.
		checkHandler.removeCallbacksAndMessages(null);
		checkHandler.removeCallbacks(null);
		MySingleton.getInstance(getApplicationContext()).getRequestQueue().cancelAll("login");
	}
	
	/**
	 * The msg text is handed to the dialog, and its button only dismisses it.
	 */
	private void showProgress(boolean show,String msg) {
		
		HasSubscribeFailDialog.DialogFailClickListener mDialogFailClickListener = new HasSubscribeFailDialog.DialogFailClickListener() {
			
			@Override
			public void onClick(final View view) {
				switch (view.getId()) {
				case R.id.subscribe_fail_btn:
					mHasSubscribeFailDialog.dismiss();
					break;

				default:
					break;
				}
				
			}
		};
		
		// Cancels any earlier failure dialog so repeated errors never stack several dialogs.
		if(mHasSubscribeFailDialog != null) {
			mHasSubscribeFailDialog.cancel();
        }
		mHasSubscribeFailDialog = new HasSubscribeFailDialog(this, mDialogFailClickListener, msg);
		mHasSubscribeFailDialog.show();
    	
        WindowManager m = getWindowManager();
		m.getDefaultDisplay();
		android.view.WindowManager.LayoutParams p = mHasSubscribeFailDialog.getWindow().getAttributes();  //获取对话框当前的参数值

		SharedPreferences prefs = this.getSharedPreferences("ReadingShare", Context.MODE_PRIVATE);
		// Falls back to 0 when the screen sizes were never saved to preferences. With
		// screen_height 1920 the dialog gets height 960.
		p.width = prefs.getInt("screen_width", 0);    //宽度设置为屏幕宽度
		p.height = prefs.getInt("screen_height", 0) / 2;    //高度设置为屏幕高度的一半
		
		mHasSubscribeFailDialog.getWindow().setAttributes(p);     //设置生效
		// Insets the dialog content by 30 pixels on the left and right and 50 at the bottom.
		mHasSubscribeFailDialog.getWindow().getDecorView().setPadding(30, 0, 30, 50);
    }
}
