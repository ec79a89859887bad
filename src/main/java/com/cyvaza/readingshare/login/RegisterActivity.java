/*
 * Registers a new user by phone number: the screen checks the phone, SMS code, password and
 * agreement box, then posts Volley requests first for an SMS code and then for the registration
 * itself. Each Volley reply is turned into a Message with a status in what and a text in obj.
 * checkHandler then decides on the main thread whether to close the shared progress dialog, show a
 * toast, or save the session and move on. The smsCode value from sendVerifyCode is kept and posted
 * back with regist. onDestroy sets isDestroy, cancels both tagged requests and clears the handler
 * so late replies leave the closed screen alone.
 */
package com.cyvaza.readingshare.login;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cyvaza.readingshare.MyApplication;
import com.cyvaza.readingshare.MySingleton;
import com.cyvaza.readingshare.R;
import com.cyvaza.readingshare.bean.LoginInfo;
import com.cyvaza.readingshare.hy.HuiYuanDetailActivity;
import com.cyvaza.readingshare.tools.Tools;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends Activity implements View.OnClickListener{
	
	private View back;
	private TextView title;
	
	private EditText register_phone;//手机号
	private TextView register_getCode;//获取验证码
	private EditText register_code_edit;//验证码
	private TimeCount time;
	private EditText register_password;//登录密码
	private TextView agree_box;//是否同意协议
	/**
	 * Starts false to match initView, which shows the box as checked; onClick flips it and swaps
	 * the drawable together, so the flag and the picture stay in step.
	 */
	private boolean isUnchecked=false;//为true时表示协议未勾选
	private TextView register;//用户协议
	private TextView register_summit;//注册按钮
	/**
	 * Filled from the data field of a successful sendVerifyCode reply and posted back unchanged as
	 * the smsCode parameter of regist; until a code has been fetched, the initial value is sent.
	 */
	private String smsCode="";//验证码只由短信发到手机，接口的data里没有它
	private LoginInfo loginInfo;
	/**
	 * Set in onDestroy and read by the Volley callbacks and checkHandler, so replies that arrive
	 * after the screen closes skip dialog and UI work.
	 */
	private boolean isDestroy=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		initTitle();
		initView();
	}

	/**
	 * 初始化头部
	 */
	private void initTitle() {
		back=findViewById(R.id.title_back);
		back.setOnClickListener(this);
		back.setVisibility(View.VISIBLE);
		title=(TextView) findViewById(R.id.title_title);
		title.setText("注册");
		title.setVisibility(View.VISIBLE);
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		register_phone=(EditText) findViewById(R.id.register_phone);
		register_getCode=(TextView) findViewById(R.id.register_getCode);
		register_getCode.setOnClickListener(this);
		register_code_edit=(EditText) findViewById(R.id.register_code_edit);
		// Sixty seconds with one-second ticks; the timer only runs once the phone has passed
		// validation in onClick.
		time = new TimeCount(60000, 1000);
		register_password=(EditText) findViewById(R.id.register_password);
		agree_box=(TextView) findViewById(R.id.agree_box);
		// The agreement starts accepted, matching isUnchecked being false.
		agree_box.setSelected(true);
		agree_box.setBackgroundResource(R.drawable.checkbox_pressed);
		agree_box.setOnClickListener(this);
		register=(TextView) findViewById(R.id.register);
		register.setOnClickListener(this);
		register_summit=(TextView) findViewById(R.id.register_summit);
		register_summit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.agree_box:
			// Each tap toggles between the normal and pressed drawables and flips isUnchecked,
			// which the submit branch checks last.
			if(!isUnchecked){
				agree_box.setBackgroundResource(R.drawable.checkbox_normal);
				isUnchecked=true;
			}else if(isUnchecked){
				agree_box.setBackgroundResource(R.drawable.checkbox_pressed);
				isUnchecked=false;
			}
			break;
		case R.id.register:
			// Opens the Agreement screen with a title and the protocol URL taken from resources.
			Bundle bundle = new Bundle();  
	        bundle.putString("titleName", "用户注册协议");
	        bundle.putString("titleUrl", getResources().getString(R.string.url_protocol));
	        Tools.start_activity(this, Agreement.class, bundle);
			break;
		case R.id.register_getCode:
			// An empty trimmed phone number shows a toast and moves focus to the phone field, and
			// no request is sent.
			if(register_phone.getText().toString().trim()==null||register_phone.getText().toString().trim().length()==0
			||"".equals(register_phone.getText().toString().trim())){
				Toast.makeText(RegisterActivity.this, "手机号不能为空，请重新输入", Toast.LENGTH_SHORT).show();
				register_phone.setFocusable(true);
				register_phone.setFocusableInTouchMode(true);
				register_phone.requestFocus();
				register_phone.requestFocusFromTouch();
			}else if(register_phone.getText().toString().trim()!=null&&register_phone.getText().toString().trim()!=""
					&&register_phone.getText().toString().trim().length()>0){
				// A number that fails Tools.isMobileNO gets only a toast; a valid one locks the
				// code button, starts the countdown and requests the SMS code.
				if(!Tools.isMobileNO(register_phone.getText().toString().trim())){
					Toast.makeText(RegisterActivity.this, "手机号格式不正确，请重新输入", Toast.LENGTH_SHORT).show();
				}else{
					// The countdown starts before the request is queued, so the button stays
					// locked for the full minute even if sending the code fails.
					time.start();
					register_getCode.setBackgroundResource(R.drawable.button_hui);
					getRegistCode();
				}
			}
			break;
		case R.id.register_summit:
			// Checks run in a fixed order and stop at the first failure: empty phone, empty code,
			// empty password, phone format, password length, then the agreement box; only when all
			// pass is regist posted.
			if(register_phone.getText().toString().trim()==null||register_phone.getText().toString().trim().length()==0
			||"".equals(register_phone.getText().toString().trim())){
				Toast.makeText(RegisterActivity.this, "手机号不能为空，请重新输入", Toast.LENGTH_SHORT).show();
				register_phone.setFocusable(true);
				register_phone.setFocusableInTouchMode(true);
				register_phone.requestFocus();
				register_phone.requestFocusFromTouch();
			}else if(register_code_edit.getText().toString().trim()==null||register_code_edit.getText().toString().trim().length()==0
					||"".equals(register_code_edit.getText().toString().trim())){
				Toast.makeText(RegisterActivity.this, "验证码不能为空", Toast.LENGTH_SHORT).show();
				register_code_edit.setFocusable(true);
				register_code_edit.setFocusableInTouchMode(true);
				register_code_edit.requestFocus();
				register_code_edit.requestFocusFromTouch();
			}else if(register_password.getText().toString().trim()==null||register_password.getText().toString().trim().length()==0
					||"".equals(register_password.getText().toString().trim())){
				Toast.makeText(RegisterActivity.this, "密码不能为空", Toast.LENGTH_SHORT).show();
				register_password.setFocusable(true);
				register_password.setFocusableInTouchMode(true);
				register_password.requestFocus();
				register_password.requestFocusFromTouch();
			}else if(register_phone.getText().toString().trim()!=null&&register_phone.getText().toString().trim()!=""
					&&register_phone.getText().toString().trim().length()>0){
				if(!Tools.isMobileNO(register_phone.getText().toString().trim())){
					Toast.makeText(RegisterActivity.this, "手机号格式不正确，请重新输入", Toast.LENGTH_SHORT).show();
				}else if(register_password.getText().toString().trim().length()<6||register_password.getText().toString().trim().length()>20){
					Toast.makeText(RegisterActivity.this, "密码需由6-20位数字或者字母组成!", Toast.LENGTH_SHORT).show();
				}else if(isUnchecked){
					Toast.makeText(RegisterActivity.this, "请确认同意“阅分享平台协议”", Toast.LENGTH_SHORT).show();
				}else{
					getRegistSubmit();
				}
			}
			break;
		default:
			break;
		}
	}
	/**
	 * 注册提交
	 */
	private void getRegistSubmit() {
		// Shows the shared progress dialog; it is closed again by checkHandler, the JSON error
		// path or the Volley error listener.
		Tools.showProgress(this, R.string.dialog_msg, true);
		String URL=getResources().getString(R.string.url);
		URL+="regist";
		StringRequest stringRequest=new StringRequest(Request.Method.POST,URL,new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				try {
					// code "200" copies the data object into loginInfo and posts what 200 with the
					// success text; "201" and any other code post the server's message as 201 or
					// -200, which checkHandler shows as a toast.
					JSONObject object=new JSONObject(response.toString());
					Message msg=new Message();
					if(object.getString("code").equals("200")){
						JSONObject jsobject=object.getJSONObject("data");
						loginInfo=new LoginInfo();
						loginInfo.setUserId(jsobject.getString("userId"));
						loginInfo.setUserName(jsobject.getString("userName"));
						loginInfo.setNickName(jsobject.getString("nickName"));
						loginInfo.setMobile(jsobject.getString("mobile"));
						loginInfo.setLevelType(jsobject.getString("levelType"));
						loginInfo.setFxb(jsobject.getString("fxb"));
						loginInfo.setUmulationFxb(jsobject.getString("umulationFxb"));
						loginInfo.setMsgNumber(jsobject.getString("msgNumber"));
						loginInfo.setQrCode(jsobject.getString("qrCode"));
						loginInfo.setBarCode(jsobject.getString("barCode"));
						msg.what=200;
						msg.obj="注册成功";
						checkHandler.sendMessage(msg);
					}else if(object.getString("code").equals("201")){
						msg.what=201;
						msg.obj=object.getString("message");
						checkHandler.sendMessage(msg);
					}else{
						msg.what=-200;
						msg.obj=object.getString("message");
						checkHandler.sendMessage(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					
					if(!isDestroy){
						if(Tools.progressDialog.isShowing()){
							Tools.progressDialog.dismiss();
						}
					}
				}
			}
		},new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// Network and HTTP errors close the dialog without checking isDestroy and show no
				// message.
				if(Tools.progressDialog.isShowing()){
					Tools.progressDialog.dismiss();
				}
			}
		}){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String ,String> map=new HashMap<String, String>();
				map.put("verifyCode",register_code_edit.getText().toString().trim());
				map.put("mobile",register_phone.getText().toString().trim());
				map.put("password",register_password.getText().toString().trim());
				map.put("smsCode",smsCode);
				return map;
			}
		};
		// The tag lets onDestroy cancel this request by name.
		stringRequest.setTag("regist");
		MySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
	}
	/**
	 * 获取验证码
	 */
	private void getRegistCode() {
		Tools.showProgress(this, R.string.dialog_msg, true);
		String URL=getResources().getString(R.string.url);
		URL+="sendVerifyCode";
		StringRequest stringRequest=new StringRequest(Request.Method.POST,URL,new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				try {
					JSONObject object=new JSONObject(response.toString());
					Message msg=new Message();
					if(object.getString("code").equals("200")){
						// The data string of a successful reply is stored for the later regist
						// request.
						smsCode=object.getString("data");
						msg.what=200;
						msg.obj="发送验证码成功";
						checkHandler.sendMessage(msg);
					}else{
						msg.what=-200;
						msg.obj=object.getString("message");
						checkHandler.sendMessage(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					
					if(!isDestroy){
						if(Tools.progressDialog.isShowing()){
							Tools.progressDialog.dismiss();
						}
					}
				}
			}
		},new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				if(Tools.progressDialog.isShowing()){
					Tools.progressDialog.dismiss();
				}
			}
		}){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String ,String> map=new HashMap<String, String>();
				map.put("mobile",register_phone.getText().toString().trim());
				// tempId is always sent as "1".
				map.put("tempId","1");
				return map;
			}
		};
		stringRequest.setTag("sendVerifyCode");
		MySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
	}
	/**
	 * 移除请求
	 */
	@Override
    public void onDestroy() {
        super.onDestroy();
        // The flag is set before the cancels so any callback still running sees the screen as
        // gone.
        isDestroy=true;
        MySingleton.getInstance(getApplicationContext()).getRequestQueue().cancelAll("regist");
        MySingleton.getInstance(getApplicationContext()).getRequestQueue().cancelAll("sendVerifyCode");
        // A null token clears every pending message and callback queued on checkHandler.
        checkHandler.removeCallbacksAndMessages(null);
        checkHandler.removeCallbacks(null);
    }
	/**
	 * 获取验证码计时器
	 */
	class TimeCount extends CountDownTimer {

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		/**
		 * Restores the button text, drawable and clickability when the minute ends.
		 */
		public void onFinish() {// 计时完毕时触发
			register_getCode.setText("重新获取");
			register_getCode.setBackgroundResource(R.drawable.button_code);
			register_getCode.setClickable(true);
		}

		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Clickability is turned off on every tick; the text shows whole seconds left, so a
			// tick with 59400 ms remaining displays 59.
			register_getCode.setClickable(false);
			register_getCode.setText(millisUntilFinished / 1000 + "秒后重新获取");
		}
	}
	/**
	 * Built with the thread that creates the activity, so the Volley replies are handled in a
	 * later pass of that thread's message queue.
	 */
	private Handler checkHandler=new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			if(!isDestroy){
				// Every status but 200 closes the dialog here; the two 200 cases close it
				// themselves below.
				if(msg.what!=200){
					if(Tools.progressDialog.isShowing()){
						Tools.progressDialog.dismiss();
					}
				}
			}
			
			switch (msg.what) {
			case 200:
				if(!isDestroy){
					// Both successful replies use what 200, so the obj text tells a sent code
					// apart from a completed registration.
					if(msg.obj.equals("发送验证码成功")){
						if(Tools.progressDialog.isShowing()){
							Tools.progressDialog.dismiss();
						}
					}
					if(isDestroy==false){
						if(msg.obj.equals("注册成功")){
							if(Tools.progressDialog.isShowing()){
								Tools.progressDialog.dismiss();
							}
							// On registration the session is saved to the ReadingShare preferences
							// with isLogin "true", MyApplication.UserId is set, and
							// HuiYuanDetailActivity is opened with this screen's name, the phone
							// and the user id before this screen finishes.
							SharedPreferences preferences=getSharedPreferences("ReadingShare", MODE_PRIVATE);
							MyApplication.UserId=loginInfo.getUserId();
							SharedPreferences.Editor editor=preferences.edit();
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
							editor.commit();
							Bundle bundle=new Bundle();
							bundle.putString("activity", "RegisterActivity");
							bundle.putString("phoneNum", loginInfo.getMobile());
							bundle.putString("userIdRegist", loginInfo.getUserId());
							Tools.start_activity(RegisterActivity.this, HuiYuanDetailActivity.class,
									bundle);
							finish();
						}
					}
				}
				break;
			case 201:
			case -200:
				if(!isDestroy){
					Toast.makeText(getApplicationContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
				}
				break;
			}
			// Returning false tells Handler the message was not fully consumed, so
			// Handler.handleMessage is also called.
			return false;
		}
	});
}
