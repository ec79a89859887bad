/*
 * Lets the user write a comment or a reply of up to 200 characters and post it. onCreate loads the
 * "ReadingShare" preferences and wires the title bar and the text box, and the text watcher keeps
 * the counter current while typing. Tapping the right title button checks connectivity and
 * content. SummitInfo then shows a progress dialog and posts the text, and Volley's listener turns
 * the JSON code into a message for checkHandler, which dismisses the dialog and either finishes
 * the screen or shows a retry toast. onStop cancels the tagged request and drops queued messages.
 */
package com.cyvaza.readingshare.gz;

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
import com.cyvaza.readingshare.tools.SConfig;
import com.cyvaza.readingshare.tools.Tools;
import com.cyvaza.readingshare.tools.dialog.HasSubscribeFailDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 评论
 */
public class CommentActivity extends Activity implements View.OnClickListener {

	// 标题
	private View back;
	private TextView title, title_fs;
	
	/**
	 * Opened in onCreate; showProgress reads the saved "screen_width" and "screen_height" from it
	 * to size the failure dialog.
	 */
	private SharedPreferences preferences;
	//loading提示框
	private HasSubscribeFailDialog mHasSubscribeFailDialog;
	
	
	private EditText privatechaty_context;//评论
	private TextView privatechaty_text;//字数
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment);
		preferences = getSharedPreferences("ReadingShare", Context.MODE_PRIVATE);
		initTitle();
		initView();
	}
	
	//初始化，获取控件
	private void initView(){
		privatechaty_context = (EditText) findViewById(R.id.privatechaty_context);
		privatechaty_text = (TextView) findViewById(R.id.privatechaty_text);
		privatechaty_context.addTextChangedListener(new EditChangeListener());
	}

	// 初始化标题
	private void initTitle() {
		back = findViewById(R.id.title_back);
		back.setOnClickListener(this);
		back.setVisibility(View.VISIBLE);
		title = (TextView) findViewById(R.id.title_title);
		title.setText("评论");
		title.setVisibility(View.VISIBLE);
		title_fs = (TextView) findViewById(R.id.title_right_text);
		title_fs.setVisibility(View.VISIBLE);
		title_fs.setText("发布");
		title_fs.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.title_right_text://完成
			// Without a connection no request is sent; the failure dialog of type
			// "ConnectingError" is shown instead.
			if(Tools.isConnectingToInternet(CommentActivity.this)){
				// Text that trims to nothing, or to the literal word "null", is rejected with a
				// toast and nothing is posted.
				if(!privatechaty_context.getText().toString().trim().equals("")&&
						!privatechaty_context.getText().toString().trim().equals("null")&&
						!privatechaty_context.getText().toString().trim().equals(null)){
					SummitInfo();
				}else{
					Toast.makeText(CommentActivity.this, "内容不能为空！", Toast.LENGTH_SHORT).show();
				}
			}else{
				showProgress(true,"ConnectingError");
			}
			
			break;
		default:
			break;
		}
	}
	
	//处理请求结果
	private Handler checkHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 200:
				// Only a message whose payload is "评论成功" closes the screen; SummitInfo pairs that
				// payload with code 200.
				if(msg.obj.equals("评论成功")){
					if(Tools.progressDialog.isShowing()){
						Tools.progressDialog.dismiss();
					}
					// Static SConfig fields are set before finish, so they already hold these
					// values when this screen closes.
					SConfig.isCommentUpdate = false;
					SConfig.GZIsStart = "FragmentGZ";
					SConfig.BookIsStart = "FragmentBook";
					finish();
				}
				break;
			case -200:
				if(Tools.progressDialog.isShowing()){
					Tools.progressDialog.dismiss();
				}
				Toast.makeText(CommentActivity.this, "评论失败，请重新发送！", Toast.LENGTH_SHORT).show();
				break;
			}
			// Returning false lets the Handler also run its own handleMessage, which does nothing
			// here.
			return false;
		}
		});
	
	private void SummitInfo(){
		// Each result path below checks Tools.progressDialog and dismisses it if it is showing.
		Tools.showProgress(CommentActivity.this, R.string.dialog_msg, true);
		
			String checkUrl = getResources().getString(R.string.url) + "commentReply";
			StringRequest stringRequest = new StringRequest(Request.Method.POST, checkUrl,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                        	JSONObject _json;
                			try {
									_json = new JSONObject(response.toString());
									Message msg = new Message();
									// The reply must be JSON with a string "code". "200" maps to
									// message 200 and any other value to -200. A missing "code"
									// key throws JSONException and lands in the catch.
									if(_json.getString("code").equals("200")){
									msg.what =  200;
									msg.obj = "评论成功";
									checkHandler.sendMessage(msg);
								}else{
									msg.what =  -200;
									msg.obj = "评论失败";
									checkHandler.sendMessage(msg);
								}
			
    					} catch (JSONException e) {
								e.printStackTrace();
								if(Tools.progressDialog.isShowing()){
									Tools.progressDialog.dismiss();
								}
								Toast.makeText(CommentActivity.this, "系统网络繁忙", Toast.LENGTH_SHORT).show();;
							}
                        } 
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                        	if(Tools.progressDialog.isShowing()){
								Tools.progressDialog.dismiss();
							}
							Toast.makeText(CommentActivity.this, "系统网络繁忙", Toast.LENGTH_SHORT).show();;
                        }
                    }) {
                @Override
                protected Map<String, String> getParams()
                        throws AuthFailureError {
                    HashMap<String, String> params = new HashMap<String, String>();
                    // Volley calls getParams when it builds the form body, so the text and the
                    // intent extras are read at send time, not when the request is queued.
                    params.put("userId",getIntent().getStringExtra("userId"));
                    params.put("commentId",getIntent().getStringExtra("commentId"));
                    // A "commentReplyId" extra makes operType "3" and adds it as replyId; without
                    // it operType is "2" and no replyId is sent.
                    if(getIntent().hasExtra("commentReplyId")){
                    	params.put("operType","3");
                    	params.put("replyId",getIntent().getStringExtra("commentReplyId"));
                    }else{
                    	params.put("operType","2");
                    }
                    params.put("comment",privatechaty_context.getText().toString().trim());
                 	return params;
                }
            };
            // The tag lets onStop cancel this request with cancelAll.
            stringRequest.setTag("commentReply");
            MySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		}
	@Override
	protected void onStop() {
		super.onStop();
		// Cancelling in onStop means that leaving the screen while the post is in flight drops its
		// result, so no toast or finish runs for a hidden activity.
		MySingleton.getInstance(getApplicationContext()).getRequestQueue().cancelAll("commentReply");
		checkHandler.removeCallbacks(null);
	 	// A null token removes every pending message and callback, including results the listener
	 	// already queued.
	 	checkHandler.removeCallbacksAndMessages(null);
	}
	//意外情况
	private void showProgress(boolean show,String failType) {
		// Any earlier failure dialog is cancelled first so only one is open at a time.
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
		mHasSubscribeFailDialog = new HasSubscribeFailDialog(CommentActivity.this, mDialogFailClickListener,failType);
		mHasSubscribeFailDialog.show();
		WindowManager windowManager = CommentActivity.this.getWindowManager();
		windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = mHasSubscribeFailDialog.getWindow().getAttributes();
		// Width is the stored screen width and height is half the stored height; e.g. 1080 and
		// 1920 give a 1080 by 960 dialog. Unset keys fall back to 0.
		lp.width = preferences.getInt("screen_width", 0); // 设置宽度
		lp.height = preferences.getInt("screen_height", 0)/2; // 设置高度
		mHasSubscribeFailDialog.getWindow().setAttributes(lp);
		mHasSubscribeFailDialog.getWindow().getDecorView().setPadding(30, 0, 30, 50);
	}
	
	
	/**
	 * Updates the counter on every edit and trims input once its length passes 200, the maximum
	 * the counter shows.
	 */
	class EditChangeListener implements TextWatcher {
		private CharSequence temp;// 监听前的文本
		private int editStart;// 光标开始位置
		private int editEnd;// 光标结束位置
		@Override
		public void beforeTextChanged(CharSequence s,int start, int count, int after) {
			temp = s;
		}
		@Override
		public void onTextChanged(CharSequence s,int start, int before, int count) {
			// Shows the live length against the limit, e.g. 37 characters read "37/200".
			privatechaty_text.setText(s.length()+"/200");
		}
		@Override
		public void afterTextChanged(Editable s) {
			editStart = privatechaty_context.getSelectionStart();
			editEnd = privatechaty_context.getSelectionEnd();
			// Over the limit, the text from one before the cursor start to the cursor end is
			// deleted; typing a 201st character at cursor 201 gives delete(200, 201), back to 200
			// characters.
			if (temp.length() > 200) {
				Toast.makeText(CommentActivity.this,"你输入的字数已经超过了限制！",Toast.LENGTH_LONG).show();
				s.delete(editStart - 1, editEnd);
				int tempSelection = editStart;
				privatechaty_context.setText(s);
				privatechaty_context.setSelection(tempSelection);
			}
		}
    }
}
