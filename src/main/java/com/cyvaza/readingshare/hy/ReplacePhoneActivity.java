/*
 * Lets a logged-in user move their account to a new mobile number: they enter the number, ask for
 * a verification SMS, then submit the code and their password. Both network calls go through the
 * shared Volley queue under a tag, show the shared Tools progress dialog, and report back by
 * posting a Message to checkHandler, which dismisses the dialog and shows the result on the main
 * thread. A 60-second TimeCount locks the get-code button after each request. After a successful
 * change the new number is saved to the "ReadingShare" preferences, SConfig.HYIsStart is set and
 * the activity closes. onDestroy cancels both tagged requests and drops queued messages.
 */
package com.cyvaza.readingshare.hy;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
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
import com.cyvaza.readingshare.MyApplication;
import com.cyvaza.readingshare.MySingleton;
import com.cyvaza.readingshare.R;
import com.cyvaza.readingshare.tools.SConfig;
import com.cyvaza.readingshare.tools.Tools;
import com.cyvaza.readingshare.tools.dialog.HasSubscribeFailDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ReplacePhoneActivity extends Activity implements View.OnClickListener{
	
	private View back ;
	private TextView title;
	private EditText  replace_phone;
	private TextView replace_getCode;
	private EditText replace_code_edit;
	private EditText replace_password;
	/**
	 * Filled from the "data" field of a successful sendVerifyCode reply and sent back as the
	 * "smsCode" parameter of changeMobile; it stays empty if no code request has succeeded.
	 */
	private String smsCode = "";//验证码只由短信发到手机，接口的data里没有它
	
	private TextView replace_summit;
	
	/**
	 * Built once in initView with a 60000 ms span and 1000 ms ticks, so the get-code button stays
	 * locked for about a minute after each tap.
	 */
	private TimeCount time;
	
	/**
	 * Set in onDestroy; only the JSON-error branch of getCode reads it, and that branch skips the
	 * progress dialog once the screen is gone.
	 */
	private boolean isDestroy = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_replacephone);
		
		initTitle();
		initView();
	}
	private void initTitle() {
		back = findViewById(R.id.title_back);
		back.setOnClickListener(this);
		back.setVisibility(View.VISIBLE);
		title = (TextView) findViewById(R.id.title_title);
		title.setText("更换绑定");
		title.setVisibility(View.VISIBLE);
	}
	
	private void initView(){
		replace_phone = (EditText) findViewById(R.id.replace_phone);
		replace_getCode = (TextView) findViewById(R.id.replace_getCode);
		replace_getCode.setOnClickListener(this);
		replace_code_edit =(EditText) findViewById(R.id.replace_code_edit);
		time = new TimeCount(60000, 1000);
		replace_password = (EditText) findViewById(R.id.replace_password);
		replace_summit = (TextView) findViewById(R.id.replace_summit);
		replace_summit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.replace_getCode:
			// Empty input stops here with a toast and puts focus on the number field so the user
			// can type straight away.
			if ((replace_phone.getText().toString().trim()==null||replace_phone.getText().toString().trim().length()==0||"".equals(replace_phone.getText().toString().trim()))) {
				Toast.makeText(ReplacePhoneActivity.this, "手机号不能为空，请重新输入",	Toast.LENGTH_SHORT).show();
				replace_phone.setFocusable(true);
				replace_phone.setFocusableInTouchMode(true);
				replace_phone.requestFocus();
				replace_phone.requestFocusFromTouch();
				// This break leaves the whole switch, so neither the timer nor the request starts.
				break;
			}else if(replace_phone.getText().toString().trim() != null && replace_phone.getText().toString().trim() != ""
					&& replace_phone.getText().toString().trim().length() > 0
					&& !Tools.isMobileNO(replace_phone.getText().toString().trim())) {
				Toast.makeText(this,
						"手机号格式不正确，请重新输入", Toast.LENGTH_SHORT).show();
				break; 
			}
			// The countdown starts before the request is sent, so the button stays locked even if
			// the request fails; it becomes clickable again only when TimeCount.onFinish runs.
			time.start();
			replace_getCode.setBackgroundResource(R.drawable.button_hui);
			getCode();
			break;
			
        // Checks run in a fixed order: network, empty number, empty code, empty password, number
        // format, password length. The first failure shows its message and stops, so changeMobile
        // is reached only when all of them pass.
        case R.id.replace_summit:
        	if (!Tools.isConnectingToInternet(this.getApplicationContext())) {
        		// With no connection a HasSubscribeFailDialog carrying "ConnectingError" is shown
        		// instead of a toast.
        		showProgress(true, "ConnectingError");
				break;
			}
        	if ((replace_phone.getText().toString().trim()==null||replace_phone.getText().toString().trim().length()==0||"".equals(replace_phone.getText().toString().trim()))) {
				Toast.makeText(ReplacePhoneActivity.this, "手机号不能为空，请重新输入",	Toast.LENGTH_SHORT).show();
				replace_phone.setFocusable(true);
				replace_phone.setFocusableInTouchMode(true);
				replace_phone.requestFocus();
				replace_phone.requestFocusFromTouch();
				break;
			}
        	if ((replace_code_edit.getText().toString().trim()==null||replace_code_edit.getText().toString().trim().length()==0||"".equals(replace_code_edit.getText().toString().trim()))) {
				Toast.makeText(ReplacePhoneActivity.this, "验证码不能为空",	Toast.LENGTH_SHORT).show();
				replace_code_edit.setFocusable(true);
				replace_code_edit.setFocusableInTouchMode(true);
				replace_code_edit.requestFocus();
				replace_code_edit.requestFocusFromTouch();
				break;
			}
        	if ((replace_password.getText().toString().trim()==null||replace_password.getText().toString().trim().length()==0||"".equals(replace_password.getText().toString().trim()))) {
				Toast.makeText(ReplacePhoneActivity.this, "密码不能为空", Toast.LENGTH_SHORT).show();
				replace_password.setFocusable(true);
				replace_password.setFocusableInTouchMode(true);
				replace_password.requestFocus();
				replace_password.requestFocusFromTouch();
				break;
			}
        	if(replace_phone.getText().toString().trim() != null && replace_phone.getText().toString().trim() != ""
					&& replace_phone.getText().toString().trim().length() > 0
					&& !Tools.isMobileNO(replace_phone.getText().toString().trim())) {
				Toast.makeText(this,
						"手机号格式不正确，请重新输入", Toast.LENGTH_SHORT).show();
				break; 
			}
        	// Only the length of the trimmed text is checked here, not its characters; for example
        	// "abc12" (5 characters) or any 21-character entry is rejected.
        	if ((replace_password.getText().toString().trim().length() < 6|| replace_password.getText().toString().trim().length() > 20)) {
				Toast.makeText(ReplacePhoneActivity.this, "密码需由6-20位数字或者字母组成!",Toast.LENGTH_SHORT).show();
				break;
			}
        	changeMobile();
			break;
			
		case R.id.title_back:
			finish();
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * Posts the trimmed number and a fixed tempId of "2" to sendVerifyCode. Code "200" stores
	 * "data" in smsCode and posts what=200; any other code posts what=-200 with "data" as the text
	 * to show. A JSON error or a network error only dismisses the progress dialog and tells the
	 * user nothing.
	 */
	private void getCode() {
		Tools.showProgress(this,R.string.dialog_msg, true);
		
		String url = getResources().getString(R.string.url)+"sendVerifyCode";
	    StringRequest sr = new StringRequest( Request.Method.POST, url,
	            new Response.Listener<String>() {
	                @Override
	                public void onResponse(String response) {
	                    try {
	                    	JSONObject obj = new JSONObject(response.toString());
	                    	
	                    	Message msg = new Message();
	                    	if (obj.getString("code").equals("200")) {
	                    		smsCode = obj.getString("data");
	                    		msg.what = 200;
	                    		msg.obj = "发送验证码成功";
								checkHandler.sendMessage(msg);
	                    		
	                    	}else {
	                    		msg.what = -200;
	                    		msg.obj = obj.getString("data");
								checkHandler.sendMessage(msg);
							}  
	                    } catch (JSONException e) {
	                        e.printStackTrace();
	                        if (!isDestroy) {
	                        	if (Tools.progressDialog.isShowing()) {
	                        		Tools.progressDialog.dismiss();
	                        	}
	                        }
	                    }
	                }
	            },
	            new Response.ErrorListener() {
	                @Override
	                public void onErrorResponse(VolleyError volleyError) {
	                	if (Tools.progressDialog.isShowing()) {
	                		Tools.progressDialog.dismiss();
	                	}
	                }
	            }){
	        @Override
	        protected Map<String, String> getParams() throws AuthFailureError {
	            Map<String, String> params = new HashMap<String, String>();
	            params.put("mobile", replace_phone.getText().toString().trim());
	            params.put("tempId", "2");
	            return params;
	        }};
	        // The tag lets onDestroy cancel this request.
	        sr.setTag("sendVerifyCode");
	        MySingleton.getInstance(getApplicationContext()).addToRequestQueue(sr);
	}
	
	/**
	 * Sends MyApplication.UserId, the new number, the typed code, the password, tempId "2" and the
	 * stored smsCode. Code "200" posts what=200 with the success text; "201" and every other code
	 * post what=-200 with the server's "message". Unlike getCode, a JSON error here also shows a
	 * failure toast.
	 */
	private void changeMobile() {
		Tools.showProgress(this,R.string.dialog_msg, true);
		
		String url = getResources().getString(R.string.url)+"changeMobile";
	    StringRequest sr = new StringRequest( Request.Method.POST, url,
	            new Response.Listener<String>() {
	                @Override
	                public void onResponse(String s) {
	                    try {
	                    	JSONObject obj = new JSONObject(s.toString());
	                    	Message msg = new Message();
	                    	if (obj.getString("code").equals("200")) {
	                    		msg.what = 200;
	                    		// checkHandler compares against this exact text to take the
	                    		// save-and-finish path, so the two strings must stay identical.
	                    		msg.obj = "注册成功";
								checkHandler.sendMessage(msg);
	                    	}else if(obj.getString("code").equals("201")){
	                    		msg.what = -200;
	                    		msg.obj = obj.getString("message");
								checkHandler.sendMessage(msg);
	                    	} else{
	                    		msg.what = -200;
	                    		msg.obj = obj.getString("message");
								checkHandler.sendMessage(msg);
							}  
	                    } catch (JSONException e) {
	                       e.printStackTrace();
	                       if (Tools.progressDialog.isShowing()) {
	                    	   Tools.progressDialog.dismiss();
	                       }
	                       Toast.makeText(ReplacePhoneActivity.this, "更换绑定失败，请稍后再试!",Toast.LENGTH_SHORT).show();
	                       
	                    } 
	                }
	            },
	            new Response.ErrorListener() {
	                @Override
	                public void onErrorResponse(VolleyError volleyError) {
	                	if (Tools.progressDialog.isShowing()) {
	                		Tools.progressDialog.dismiss();
	                	}
	                }
	            }){
	        @Override
	        protected Map<String, String> getParams() throws AuthFailureError {
	            Map<String, String> params = new HashMap<String, String>();
	            params.put("userId", MyApplication.UserId);
	            params.put("newMobile", replace_phone.getText().toString().trim());
	            params.put("verifyCode", replace_code_edit.getText().toString().trim());
	            params.put("password", replace_password.getText().toString().trim());
	            params.put("tempId", "2");
	            params.put("smsCode", smsCode);
	            return params;
	        }};
	        sr.setTag("changeMobile");
	        MySingleton.getInstance(getApplicationContext()).addToRequestQueue(sr);
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		isDestroy = true;
		MySingleton.getInstance(getApplicationContext()).getRequestQueue()
				.cancelAll("changeMobile");
		MySingleton.getInstance(getApplicationContext()).getRequestQueue()
		.cancelAll("sendVerifyCode");
		checkHandler.removeCallbacksAndMessages(null);
		checkHandler.removeCallbacks(null);
	}
	
	/**
	 * 处理网络请求的结果
	 */
	private Handler checkHandler = new Handler(new Handler.Callback() {
		@Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case -200:
                	if (Tools.progressDialog.isShowing()) {
                		Tools.progressDialog.dismiss();
                	}
                	Toast.makeText(getApplicationContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    break;
                case 200:
                	if (msg.obj.equals("发送验证码成功")) {
                		if (Tools.progressDialog.isShowing()) {
                    		Tools.progressDialog.dismiss();
                    	}
					}
                	if (msg.obj.equals("注册成功")) {
						if (Tools.progressDialog.isShowing()) {
							Tools.progressDialog.dismiss();
						}
						// The new number is stored under "phone" in the same "ReadingShare"
						// preferences that showProgress reads screen size from; commit() writes
						// synchronously before finish().
						SharedPreferences sp = getSharedPreferences(
								"ReadingShare", MODE_PRIVATE);
						SharedPreferences.Editor et = sp.edit();
						et.putString("phone", replace_phone.getText().toString().trim());
						et.commit();
						SConfig.HYIsStart = "FragmentHy";
						finish();
					}
                    break;
               
            }
            return false;
        }
    });
	
	
	/**
	 * Counts down in one-second steps. onTick shows the whole seconds left by integer division, so
	 * 59400 ms left displays 59, and it keeps the button unclickable. onFinish restores the text
	 * and clickability and undoes the button_hui background set in onClick.
	 */
	class TimeCount extends CountDownTimer {

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			replace_getCode.setClickable(false);
			replace_getCode.setText(millisUntilFinished / 1000 + "秒后重新获取");
		}

		@Override
		public void onFinish() {
			replace_getCode.setText("重新获取");
			replace_getCode.setBackgroundResource(R.drawable.button_code);
			replace_getCode.setClickable(true);
		}
	}
	
	/* 提示对话框 */
	private HasSubscribeFailDialog mHasSubscribeFailDialog;

	/**
	 * 提示框
	 * 
	 * @param message
	 */
	private void showProgress(boolean flag, String message) {
		// Any earlier dialog is cancelled first, so repeated taps without a network leave only one
		// dialog on screen.
		if (mHasSubscribeFailDialog != null) {
			mHasSubscribeFailDialog.cancel();
		}
		HasSubscribeFailDialog.DialogFailClickListener mDialogFailClickListener = new HasSubscribeFailDialog.DialogFailClickListener() {

			// Only the dialog's own button is handled, and it dismisses whichever dialog the field
			// holds at that moment.
			public void onClick(View view) {
				switch (view.getId()) {
				case R.id.subscribe_fail_btn:
					mHasSubscribeFailDialog.dismiss();
					break;
				}
			}
		};
		mHasSubscribeFailDialog = new HasSubscribeFailDialog(this,
				mDialogFailClickListener, message);
		mHasSubscribeFailDialog.show();

		WindowManager m = getWindowManager();
		m.getDefaultDisplay();
		android.view.WindowManager.LayoutParams p = mHasSubscribeFailDialog
				.getWindow().getAttributes(); // 获取对话框当前的参数值
		SharedPreferences sp = getSharedPreferences("ReadingShare",
				MODE_PRIVATE);
		// Width is the stored screen width and height is half the stored screen height, so 1080 ×
		// 1920 gives 1080 × 960; both fall back to 0 when the keys were never saved.
		p.width = sp.getInt("screen_width", 0);
		p.height = sp.getInt("screen_height", 0) / 2;
		mHasSubscribeFailDialog.getWindow().setAttributes(p); // 设置生效
		// The decor view gets 30 px of padding on each side and 50 px at the bottom.
		mHasSubscribeFailDialog.getWindow().getDecorView()
				.setPadding(30, 0, 30, 50);
	}

}
