/*
 * Collects a feedback message of up to 200 characters and POSTs it, with the member userId passed
 * in by the caller, to the server's "feedback" endpoint through the shared Volley queue. The JSON
 * reply is turned into a Message for checkHandler, which either confirms and closes the screen or
 * shows the server's text. Without a network connection it opens a failure dialog instead of
 * sending. onStop cancels the tagged request and clears the handler queue, and the isDestroy flag
 * keeps late callbacks from touching a destroyed screen.
 */
package com.cyvaza.readingshare.hy;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.cyvaza.readingshare.MySingleton;
import com.cyvaza.readingshare.R;
import com.cyvaza.readingshare.tools.Tools;
import com.cyvaza.readingshare.tools.dialog.HasSubscribeFailDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OpinionActivity extends Activity implements View.OnClickListener {
	private View back;
	private TextView title;
	
	private EditText opinion_edit;
	private TextView opinion_text;
	private TextView opinion_btn;
	
	/**
	 * Set only in onDestroy; callbacks check it before showing toasts or finishing.
	 */
	private boolean isDestroy = false;
	private HasSubscribeFailDialog mHasSubscribeFailDialog;
	/**
	 * Stays empty when the intent has no "userId" extra; that empty value is still sent as the
	 * userId parameter.
	 */
	private String huiyuan_userid="";//会员的userid
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_opinion);

		if (this.getIntent().hasExtra("userId")) {
			huiyuan_userid = this.getIntent().getStringExtra("userId");
		}
		initTitle();
		initView();
	}
	private void initView() {
		opinion_edit = (EditText) findViewById(R.id.opinion_edit);
		opinion_edit.addTextChangedListener(new EditChangeListener());
		opinion_text = (TextView) findViewById(R.id.opinion_text);
		
		opinion_btn = (TextView) findViewById(R.id.opinion_btn);
		opinion_btn.setOnClickListener(this);
	}
	private void initTitle() {
		back = findViewById(R.id.title_back);
		back.setOnClickListener(this);
		back.setVisibility(View.VISIBLE);
		title=(TextView) findViewById(R.id.title_title);
		title.setText("意见反馈");
		title.setVisibility(View.VISIBLE);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.opinion_btn:
			// Whitespace-only input counts as empty, so nothing is sent for it.
			if(opinion_edit.getText().toString().trim().equals("")){
				Tools.toast(this, "请输入内容");
			}else {
				if (Tools.isConnectingToInternet(getApplicationContext())) {
					feedback();
				}else {
					// The text is passed to the dialog as is; the dialog decides what to show for
					// it.
					showProgress(true, "ConnectingError");
				}
			}
			break;

		default:

			break;
		}
	}

	private void feedback() {
		String url = getResources().getString(R.string.url) + "feedback";
		StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					public void onResponse(String response) {
						try {
							// A body that is not JSON, or one without a "code" field, lands in the
							// catch below and shows the generic failure toast.
							JSONObject json = new JSONObject(response.toString());
							Message msg = new Message();
							if (json.getString("code").equals("200")) {
								msg.what = 200;
								msg.obj = "提交意见反馈成功";
								checkHandler.sendMessage(msg);
							} else {
								msg.what = -200;
								// On any non-200 code the server's "data" string becomes the
								// message shown to the user.
								msg.obj = json.getString("data");
								checkHandler.sendMessage(msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							if (!isDestroy) {
								if (Tools.progressDialog.isShowing()) {
									Tools.progressDialog.dismiss();
								}
								Toast.makeText(OpinionActivity.this,
										"提交意见失败，请稍后再试!", Toast.LENGTH_SHORT).show();
							}

						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError volleyError) {
						if (Tools.progressDialog.isShowing()) {
							Tools.progressDialog.dismiss();
						}
						Toast.makeText(OpinionActivity.this, "提交意见失败，请稍后再试!",
								Toast.LENGTH_SHORT).show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> mMap = new HashMap<String, String>();
				mMap.put("userId", huiyuan_userid);
				// Read when Volley builds the request body, so it takes the field's trimmed text
				// at that moment.
				mMap.put("feedback", opinion_edit.getText().toString().trim());
				return mMap;
			}

		};

		// The tag lets onStop cancel this request with cancelAll("feedback").
		stringRequest.setTag("feedback");
		MySingleton.getInstance(getApplicationContext()).addToRequestQueue(
				stringRequest);

	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		isDestroy = true;
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Dropping the request and any queued messages means a reply that arrives after the screen
		// is hidden neither toasts nor finishes.
		MySingleton.getInstance(getApplicationContext()).getRequestQueue().cancelAll("feedback");
		checkHandler.removeCallbacksAndMessages(null);
		checkHandler.removeCallbacks(null);
	}
	
	/**
	 * Keeps the counter label in step with the text and cuts the text back when it goes past 200
	 * characters.
	 */
	class EditChangeListener implements TextWatcher{

		private CharSequence temp;
		private int editStart ;
		private int editEnd ;

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			temp = s;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Runs on every edit, so the label always shows the current length, e.g. "57/200".
			opinion_text.setText(s.length() + "/200");
		}

		@Override
		public void afterTextChanged(Editable s) {
			editStart = opinion_edit.getSelectionStart();
			editEnd = opinion_edit.getSelectionEnd();
			if (temp.length() > 200) {
				Toast.makeText(OpinionActivity.this,"你输入的字数已经超过了限制！", Toast.LENGTH_LONG).show();
				// Removes from one before the cursor to the selection end; with 201 characters and
				// the cursor at 201, index 200 is deleted and 200 remain.
				s.delete(editStart-1, editEnd);
				int tempSelection = editStart;
				// setText runs this watcher again, but the text is then at the limit, so it does
				// not trim a second time.
				opinion_edit.setText(s);
				opinion_edit.setSelection(tempSelection);
			}
		}
		
	}
	private Handler checkHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 200:
				if (!isDestroy) {
					String result = (String) msg.obj;
					// Finishes only when the text matches the success string that onResponse puts
					// in the message.
					if (result.equals("提交意见反馈成功")) {
						Tools.toast(OpinionActivity.this, "意见提交成功");
						finish();
					}
				}
				break;
			case -200:
				if (!isDestroy) {
					if (Tools.progressDialog.isShowing()) {
						Tools.progressDialog.dismiss();
					}
					Tools.toast(OpinionActivity.this, msg.obj.toString());
				}
				break;
			default:
				break;
			}
			return false;
		}
	});
	/**
	 * The show flag is not read; only the text is passed on.
	 */
	private void showProgress(final boolean show, String text) {
		// Closes any earlier dialog first, so repeated taps while offline leave one dialog on
		// screen.
		if (mHasSubscribeFailDialog != null) {
			mHasSubscribeFailDialog.cancel();
		}
		HasSubscribeFailDialog.DialogFailClickListener mDialogFailClickListener = new HasSubscribeFailDialog.DialogFailClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.subscribe_fail_btn:
					mHasSubscribeFailDialog.dismiss();
					break;
					default:
						break;
				}
				
			}
		};
		mHasSubscribeFailDialog=new HasSubscribeFailDialog(OpinionActivity.this, mDialogFailClickListener, text);
		mHasSubscribeFailDialog.show();
	
	    WindowManager m = this.getWindowManager();
	    m.getDefaultDisplay();
	    android.view.WindowManager.LayoutParams p = mHasSubscribeFailDialog.getWindow().getAttributes();  //获取对话框当前的参数值
	    SharedPreferences sp = this.getSharedPreferences("ReadingShare", Context.MODE_PRIVATE); 
		// Sizes come from values saved in the "ReadingShare" preferences and default to 0 when
		// absent; a stored 1080x1920 screen gives a 1080-wide, 960-high dialog.
		p.width =sp.getInt("screen_width", 0);
		p.height = sp.getInt("screen_height", 0)/2;
	    mHasSubscribeFailDialog.getWindow().setAttributes(p);     //设置生效
	    mHasSubscribeFailDialog.getWindow().getDecorView().setPadding(30, 0,30, 50);
	}
}
