/*
 * Screen for writing a private message to one member, whose avatar, nickname, level and id arrive
 * as intent extras. onCreate loads the "ReadingShare" preferences, which supply the sender id, and
 * then builds the title bar and the recipient header. Tapping the right-hand title text checks the
 * trimmed text and posts it to the sendMsg endpoint through the shared Volley queue. The response
 * listener turns the reply code into a Message for checkHandler, which closes the shared progress
 * dialog, shows a toast and closes the screen on success. A TextWatcher keeps a length counter and
 * cuts input past 200 characters, and onStop cancels the tagged request and drops queued handler
 * messages.
 */
package com.cyvaza.readingshare.other;

import android.app.Activity;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.cyvaza.readingshare.MySingleton;
import com.cyvaza.readingshare.R;
import com.cyvaza.readingshare.tools.Tools;
import com.cyvaza.readingshare.tools.image.CircularImage;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PrivateChatActivity extends Activity implements View.OnClickListener{
	private View back;
	private TextView title, title_fs;
	private CircularImage privatechaty_item_img;
	private TextView privatechaty_nickname;
	private ImageView privatechaty_star;
	private EditText privatechaty_context;
	private TextView privatechaty_text;

	/**
	 * getParams reads the sender's "userId" from here, and sends an empty string when the key is
	 * absent.
	 */
	private SharedPreferences preferences;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_privatechat);
		preferences = getSharedPreferences("ReadingShare", MODE_PRIVATE);
		initTitle();
		initView();
	}
	private void initView()
	{
		privatechaty_item_img = (CircularImage) findViewById(R.id.privatechaty_item_img);
		Uri imgUri = Uri.parse(getIntent().getStringExtra("avatar"));
		if (imgUri.getHost() == null)
		{
			privatechaty_item_img.setBackgroundResource(R.drawable.hy_mr_picture);
		}else
		{
			// The default picture is shown both while the image loads and if loading fails.
			ImageLoader.ImageListener listener = ImageLoader
					.getImageListener(
							privatechaty_item_img,
							R.drawable.hy_mr_picture,
							R.drawable.hy_mr_picture);
			MySingleton.getInstance(getApplicationContext()).getImageLoader()
					.get(getIntent().getStringExtra("avatar"),
							listener);
		}
		privatechaty_nickname = (TextView) findViewById(R.id.privatechaty_nickname);
		privatechaty_nickname.setText(getIntent().getStringExtra("nickName"));
		privatechaty_star = (ImageView) findViewById(R.id.privatechaty_star);
		// "0" hides the star and "1" to "5" choose the matching star drawable. Any other value
		// leaves the star as the layout defines it.
		if (getIntent().getStringExtra("levelType").equals("0"))
		{
			privatechaty_star.setVisibility(View.INVISIBLE);
		}else if (getIntent().getStringExtra("levelType").equals("1"))
		{
			privatechaty_star.setBackgroundResource(R.drawable.star_one);
		}else if (getIntent().getStringExtra("levelType").equals("2"))
		{
			privatechaty_star.setBackgroundResource(R.drawable.star_two);
		}else if (getIntent().getStringExtra("levelType").equals("3"))
		{
			privatechaty_star.setBackgroundResource(R.drawable.star_three);
		}else if (getIntent().getStringExtra("levelType").equals("4"))
		{
			privatechaty_star.setBackgroundResource(R.drawable.star_four);
		}else if (getIntent().getStringExtra("levelType").equals("5"))
		{
			privatechaty_star.setBackgroundResource(R.drawable.star_five);
		}
		privatechaty_context = (EditText) findViewById(R.id.privatechaty_context);
		// The counter and the 200-character cap both come from EditChangeListener.
		privatechaty_context.addTextChangedListener(new EditChangeListener());
		privatechaty_text = (TextView) findViewById(R.id.privatechaty_text);
	}
	private void initTitle()
	{
		back = findViewById(R.id.title_back);
		// The back view and the send text both go to onClick, which tells them apart by view id.
		back.setOnClickListener(this);
		back.setVisibility(View.VISIBLE);
		
		title = (TextView) findViewById(R.id.title_title);
		title.setText("私信");
		title.setVisibility(View.VISIBLE);

		title_fs = (TextView) findViewById(R.id.title_right_text);
		title_fs.setVisibility(View.VISIBLE);
		title_fs.setText("发送");
		title_fs.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.title_right_text:
			// Text that is blank, only whitespace or the literal word "null" gets a toast, and no
			// request is sent.
			if (privatechaty_context.getText().toString().trim().equals("") || privatechaty_context.getText().toString().trim().equals("null")
					|| privatechaty_context.getText().toString().trim().equals(null))
			{
				Toast.makeText(this, "内容不能为空！", Toast.LENGTH_SHORT).show();
			}else
			{
				SummitInfo();
			}
			
			break;
		default:
			break;
		}

	}
	/**
	 * Shows the progress dialog before queueing. Every outcome dismisses it: success and server
	 * failure through checkHandler, a malformed reply in the catch, a network error in the error
	 * listener, and onStop when it cancels the send.
	 */
	private void SummitInfo() {
		Tools.showProgress(this, R.string.dialog_msg, true);
		// The endpoint is the base URL resource followed by "sendMsg".
		String url = getResources().getString(R.string.url) + "sendMsg";

		StringRequest request = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject obj = new JSONObject(response.toString());
							Message msg = new Message();
							// The code is compared as a string: "200" becomes what 200, and any
							// other value becomes -200.
							if (obj.getString("code").equals("200")) {
								msg.what = 200;
								msg.obj = "发送成功";
								checkHandler.sendMessage(msg);
							} else {
								msg.what = -200;
								msg.obj = "发送失败";
								checkHandler.sendMessage(msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							if (Tools.progressDialog.isShowing()) {
								Tools.progressDialog.dismiss();
							}
							Toast.makeText(PrivateChatActivity.this, "发送失败，请稍后再试...",
									Toast.LENGTH_SHORT).show();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						// A network error only closes the dialog, so the typed text stays for
						// another try.
						if (Tools.progressDialog.isShowing()) {
							Tools.progressDialog.dismiss();
						}
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// msgType is always "1", toId comes from the "memberId" extra, and msg is the
				// trimmed text.
				Map<String, String> params = new HashMap<String, String>();
				params.put("fromId", preferences.getString("userId", ""));
				params.put("toId", getIntent().getStringExtra("memberId"));
				params.put("msgType", "1");
				params.put("msg", privatechaty_context.getText().toString().trim());
				return params;
			}
		};

		// The tag lets onStop cancel this send with cancelAll("sendMsg").
		request.setTag("sendMsg");
		MySingleton.getInstance(getApplicationContext())
				.addToRequestQueue(request);
	}
	private Handler checkHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 200:
				if (Tools.progressDialog.isShowing()) {
					Tools.progressDialog.dismiss();
				}
				Toast.makeText(PrivateChatActivity.this, "发送成功",
						Toast.LENGTH_SHORT).show();
				// Only a successful send closes the screen; a failure keeps it open so the user
				// can resend.
				finish();
				break;
			case -200:
				if (Tools.progressDialog.isShowing()) {
					Tools.progressDialog.dismiss();
				}
				Toast.makeText(PrivateChatActivity.this, "发送失败，请稍后再试...",
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
			return false;
		}
	});
	class EditChangeListener implements TextWatcher {

		private CharSequence temp;//监听前的文本  
		private int editStart;//光标开始位置  
		private int editEnd;//光标结束位置  
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			// Keeps the text seen before the edit; afterTextChanged checks its length.
			temp = s;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// The counter shows the current length out of the 200 that afterTextChanged allows.
			privatechaty_text.setText(s.length()+"/200");
		}
		@Override
		public void afterTextChanged(Editable s) {
			// The cursor positions are read after the edit has been applied.
			editStart = privatechaty_context.getSelectionStart();
			editEnd = privatechaty_context.getSelectionEnd();
			if (temp.length() > 200) {
				Toast.makeText(PrivateChatActivity.this,"你输入的字数已经超过了限制！", Toast.LENGTH_LONG).show();
				// Removes the character just before the cursor. For example, typing a 201st
				// character at the end puts the cursor at 201, so the range 200 to 201 is deleted
				// and 200 characters remain.
				s.delete(editStart-1, editEnd);

				int tempSelection = editStart;
				// Setting the text fires this watcher again, which refreshes the counter.
				privatechaty_context.setText(s);
				privatechaty_context.setSelection(tempSelection);
			}

		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();
		checkHandler.removeCallbacks(null);// 立即停止Handler
		// Dropping queued messages means a result that arrives just before the stop is never
		// handled after it.
		checkHandler.removeCallbacksAndMessages(null);
		// A cancelled Volley request calls neither of its listeners, so no toast or finish
		// follows.
		MySingleton.getInstance(getApplicationContext()).getRequestQueue()
		.cancelAll("sendMsg");
		// With the send cancelled nothing else closes its progress dialog.
		if (Tools.progressDialog.isShowing()) {
			Tools.progressDialog.dismiss();
		}
	}

}
