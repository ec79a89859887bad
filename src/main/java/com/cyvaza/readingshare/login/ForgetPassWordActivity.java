/*
 * Resets a forgotten password by phone using two server calls. Tapping the code button checks the
 * phone, starts a 60-second countdown that locks the button, and posts to sendVerifyCode; the
 * response's data goes into smsCode. Tapping submit checks the phone, code and password, then
 * posts them together with smsCode to resetPassword. Both Volley responses become Messages for
 * checkHandler, which closes the shared Tools.progressDialog, shows toasts and closes the screen
 * after a successful reset. isDestroy and the request tags let onDestroy keep late results away
 * from the UI.
 */
package com.cyvaza.readingshare.login;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cyvaza.readingshare.MySingleton;
import com.cyvaza.readingshare.R;
import com.cyvaza.readingshare.tools.Tools;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码界面
 */
public class ForgetPassWordActivity extends Activity implements View.OnClickListener {
	
	/**
	 * Counts down 60000 ms in 1000 ms ticks; it is started once for each valid code request.
	 */
	private TimeCount time;
	private View back;
	private TextView title, forget_getCode, forget_summit;
	private EditText forget_phone, forget_code_edit, forget_password;
	/**
	 * Set in onDestroy; checkHandler and the JSON catch blocks test it before they touch the
	 * dialog or show toasts.
	 */
	private boolean isDestroy = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgetpassword);
		initTitle();
		initView();
	}
	
	/**
	 * 标题内容填充
	 */
	private void initTitle() {
		back = findViewById(R.id.title_back);
		back.setOnClickListener(this);
		back.setVisibility(View.VISIBLE);
		title = (TextView) findViewById(R.id.title_title);
		title.setText("忘记密码");
		title.setVisibility(View.VISIBLE);
	
	}
	
	/**
	 * 控件类型转换
	 */
	private void initView() {
		forget_phone = (EditText) findViewById(R.id.forget_phone);
		
		forget_getCode = (TextView) findViewById(R.id.forget_getCode);
		forget_getCode.setOnClickListener(this);
		
		forget_code_edit = (EditText) findViewById(R.id.forget_code_edit);
		
		time = new TimeCount(60000, 1000);
		
		forget_password = (EditText) findViewById(R.id.forget_password);
		
		forget_summit = (TextView) findViewById(R.id.forget_summit);
		forget_summit.setOnClickListener(this);

		
	}
	/**
	 * 监听事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.forget_getCode:
			// An empty trimmed phone stops the request with a toast and moves focus to the phone
			// field.
			if (forget_phone.getText().toString().trim() == null
			|| forget_phone.getText().toString().trim().length() == 0
			|| "".equals(forget_phone.getText().toString().trim())) {
				Toast.makeText(ForgetPassWordActivity.this, "手机号不能为空，请重新输入", Toast.LENGTH_SHORT).show();
	
				forget_phone.setFocusable(true);
				forget_phone.setFocusableInTouchMode(true);
				forget_phone.requestFocus();
				forget_phone.requestFocusFromTouch();
				return;
			}
			
			// A non-empty phone that Tools.isMobileNO rejects also stops here, but focus does not
			// move.
			if (forget_phone.getText().toString().trim() != null
			&& forget_phone.getText().toString().trim() != ""
			&& forget_phone.getText().toString().trim().length() > 0	
			&& !Tools.isMobileNO(forget_phone.getText().toString().trim())) {
				Toast.makeText(ForgetPassWordActivity.this, "手机号格式不正确，请重新输入", Toast.LENGTH_SHORT).show();
			
				return;
			}
			// The countdown starts before the request is sent, so the button stays locked for the
			// full minute whatever the server answers.
			time.start();
			
			forget_getCode.setBackgroundResource(R.drawable.button_hui);
			
			getFtCode();
			
			break;
			
		case R.id.forget_summit:
			// The checks run in a fixed order: phone empty, code empty, password empty, phone
			// format, then password length. The first one that fails shows its toast and returns.
			if (forget_phone.getText().toString().trim() == null
			|| forget_phone.getText().toString().trim().length() == 0
			|| "".equals(forget_phone.getText().toString().trim())) {
				Toast.makeText(ForgetPassWordActivity.this, "手机号不能为空，请重新输入", Toast.LENGTH_SHORT).show();
	
				forget_phone.setFocusable(true);
				forget_phone.setFocusableInTouchMode(true);
				forget_phone.requestFocus();
				forget_phone.requestFocusFromTouch();
				return;
			}
			
			if (forget_code_edit.getText().toString().trim() == null
			|| forget_code_edit.getText().toString().trim().length() == 0
			|| "".equals(forget_code_edit.getText().toString().trim())) {
				Toast.makeText(ForgetPassWordActivity.this, "验证码不能为空", Toast.LENGTH_SHORT).show();
	
				forget_code_edit.setFocusable(true);
				forget_code_edit.setFocusableInTouchMode(true);
				forget_code_edit.requestFocus();
				forget_code_edit.requestFocusFromTouch();
				return;
			}
			
			if (forget_password.getText().toString().trim() == null
			|| forget_password.getText().toString().trim().length() == 0
			|| "".equals(forget_password.getText().toString().trim())) {
				Toast.makeText(ForgetPassWordActivity.this, "密码不能为空", Toast.LENGTH_SHORT).show();
	
				forget_password.setFocusable(true);
				forget_password.setFocusableInTouchMode(true);
				forget_password.requestFocus();
				forget_password.requestFocusFromTouch();
				return;
			}
			
			if (forget_phone.getText().toString().trim() != null
			&& forget_phone.getText().toString().trim() != ""
			&& forget_phone.getText().toString().trim().length() > 0
			&& !Tools.isMobileNO(forget_phone.getText().toString().trim())) {
				Toast.makeText(ForgetPassWordActivity.this, "手机号格式不正确，请重新输入", Toast.LENGTH_SHORT).show();
			
				return;
			}
			
			// Only the trimmed length is checked, 6 to 20 inclusive: a 5-character password is
			// refused and a 6-character one passes.
			if (forget_password.getText().toString().trim().length() < 6
			|| forget_password.getText().toString().trim().length() > 20) {
				Toast.makeText(ForgetPassWordActivity.this, "密码需由6-20位数字或者字母组成!", Toast.LENGTH_SHORT).show();
				return;
			}
			getFtSubmit();
			break;
			
		case R.id.title_back:
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 验证码接口返回的数据，修改密码时一并提交（验证码只由短信发到手机，data里没有它）
	 */
	private String smsCode ="";

	/**
	 * 修改密码接口
	 */
	private void getFtSubmit() {
		// The shared progress dialog opened here is closed by checkHandler, by the JSON catch
		// block or by the error listener.
		Tools.showProgress(ForgetPassWordActivity.this,R.string.dialog_msg,true);

		String url = getResources().getString(R.string.url)+"resetPassword";
		StringRequest request = new StringRequest(StringRequest.Method.POST, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String t) {
						try {
							JSONObject obj = new JSONObject(t.toString());
							Message msg = new Message();
							// 请求成功情况下进行监测控制 ：传字符串使用.equals; 传数值使用 ==
							if (obj.getString("code").equals("200")) {
								msg.what = 200;
								msg.obj = "密码修改成功";
								checkHandler.sendMessage(msg);
								
							} else {

								msg.what = -200;
								msg.obj = obj.getString("message");
								checkHandler.sendMessage(msg);
								
							}

						} catch (JSONException e) {

							e.printStackTrace();
							// Malformed JSON posts no Message, so the dialog has to be closed here
							// directly.
							if (isDestroy==false && Tools.progressDialog.isShowing()) {
								Tools.progressDialog.dismiss();
							}

						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError volleyError) {
						if (Tools.progressDialog.isShowing()) {
							Tools.progressDialog.dismiss();
						}
					}
				}) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {

				HashMap<String, String> map = new HashMap<String, String>();

				// Sends the trimmed field values and the smsCode saved by the last successful code
				// request as form parameters.
				map.put("verifyCode",
						forget_code_edit.getText().toString().trim());
				map.put("mobile", forget_phone.getText().toString().trim());
				map.put("password", forget_password.getText().toString().trim());
				map.put("smsCode", smsCode);
				return map;
			}

		};
		
		// The tag lets onDestroy cancel this request with cancelAll.
		request.setTag("resetPassword");
		MySingleton.getInstance(getApplicationContext()).addToRequestQueue(
				request);
		
	}
	
	/**
	 * 密码修改的验证码接口
	 */
	private void getFtCode() {
		Tools.showProgress(ForgetPassWordActivity.this,R.string.dialog_msg,true);

		String url = getResources().getString(R.string.url)+"sendVerifyCode";
		StringRequest request = new StringRequest(StringRequest.Method.POST, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String t) {
						try {
							JSONObject obj = new JSONObject(t.toString());
							Message msg = new Message();
							// 请求成功情况下进行监测控制 ：传字符串使用.equals; 传数值使用 ==
							if (obj.getString("code").equals("200")) {
								// Each successful code request replaces smsCode, so a later reset
								// sends the value from the most recent one.
								smsCode = obj.getString("data");
								msg.what = 200;
								msg.obj = "发送验证码成功";
								checkHandler.sendMessage(msg);
								
							} else {

								msg.what = -200;
								msg.obj = obj.getString("message");
								checkHandler.sendMessage(msg);
								
							}

						} catch (JSONException e) {

							e.printStackTrace();
							if (isDestroy==false && Tools.progressDialog.isShowing()) {
								Tools.progressDialog.dismiss();
							}

						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError volleyError) {
						if (Tools.progressDialog.isShowing()) {
							Tools.progressDialog.dismiss();
						}
					}
				}) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {

				HashMap<String, String> map = new HashMap<String, String>();

				map.put("mobile", forget_phone.getText().toString().trim());
				map.put("tempId", "2");

				return map;
			}

		};
		
		request.setTag("sendVerifyCode");
		MySingleton.getInstance(getApplicationContext()).addToRequestQueue(
				request);
	}
	
	/**
	 * 重载计时器倒数计时方法
	 */
	class TimeCount extends CountDownTimer {
		/**
		 * Drives the code button's label and clickability during the cooldown after a code
		 * request.
		 */
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}
		
		@Override
		public void onFinish() {// 计时完毕时触发
			// Restores the button's background and makes it clickable again when the countdown
			// ends.
			forget_getCode.setText("重新获取");
			forget_getCode.setBackgroundResource(R.drawable.button_code);
			forget_getCode.setClickable(true);
		}
		
		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			forget_getCode.setClickable(false);
			// Integer division rounds the remaining time down: 59400 ms shows as 59 seconds.
			forget_getCode.setText(millisUntilFinished / 1000 + "秒后重新获取");
			
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		/**
		 *		取消未完成的接口请求
		 */
		isDestroy = true;
		
		// isDestroy has already been set; cancelling both tags drops pending requests so their
		// listeners are not called.
		MySingleton.getInstance(getApplicationContext()).getRequestQueue().cancelAll("resetPassword");
		MySingleton.getInstance(getApplicationContext()).getRequestQueue().cancelAll("sendVerifyCode");
		
		// A null token removes every queued Message, so a response posted just before destruction
		// is never handled.
		checkHandler.removeCallbacksAndMessages(null);
        checkHandler.removeCallbacks(null);
        
		
	}
	
	/**
	 * Created on the main thread along with the activity, so handleMessage runs there. A what of
	 * 200 carries a fixed success text, and -200 carries the server's failure message.
	 */
	private  Handler checkHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			
			// A failure always closes the dialog first; for a success, each case below closes it
			// itself.
			if (isDestroy==false && msg.what!=200 && Tools.progressDialog.isShowing()) {
				Tools.progressDialog.dismiss();
			}
			
			switch (msg.what) {
			
			case 200:
				if (isDestroy==false) {

					// The two successes are told apart only by the text in msg.obj, so these
					// strings must match the ones the listeners set.
					if (msg.obj.equals("发送验证码成功")
							&& Tools.progressDialog.isShowing()) {
						
						Tools.progressDialog.dismiss();
						
					}
					
					if (msg.obj.equals("密码修改成功")) {
						
						Toast.makeText(getApplicationContext(), "密码修改成功!",
								Toast.LENGTH_SHORT).show();
						
						// finish runs only inside this check, so the screen closes only if the
						// dialog was still showing at this point.
						if (Tools.progressDialog.isShowing()) {
							Tools.progressDialog.dismiss();
							finish();

						}
					}
					
				}

				break;
				
			case -200:
				if (isDestroy==false) {

					Toast.makeText(getApplicationContext(), msg.obj.toString(),
							Toast.LENGTH_SHORT).show();
					
				}
				break;
			default:
				break;
			}
			
			
			// Returning false lets the Handler also run its own handleMessage, which does nothing
			// here.
			return false;
		}
	});
}
