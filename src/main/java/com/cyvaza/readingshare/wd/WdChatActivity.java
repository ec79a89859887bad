/*
 * Lets a signed-in user write a private message of up to 200 characters to a store's admin and
 * post it to the server. onCreate reads the store details from the launching intent and the user
 * id from preferences, then fills the header views and starts loading the store picture. The title
 * bar's right button checks the text and calls SummitInfo, which sends a Volley POST. Its reply is
 * turned into a 200 or -200 message for checkHandler, which closes the progress dialog and either
 * finishes the screen or shows a failure toast.
 */
package com.cyvaza.readingshare.wd;

import android.app.Activity;
import android.content.Context;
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WdChatActivity extends Activity implements View.OnClickListener {

	private TextView title, title_right_text;
	private View back;
	private ImageView wdchat_item_img;
	private TextView wdchat_storename;
	private EditText wdchat_context;
	private TextView wdchat_address;
	private TextView wdchat_text;
	private SharedPreferences preferences;

	/**
	 * Filled only by getIntentInfo, so onCreate must call it before initView reads picUrl,
	 * storeName and address.
	 */
	private String picUrl, storeId, adminId, storeName, storeType, address,
			userId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wdchat);
		preferences = getSharedPreferences("ReadingShare", Context.MODE_PRIVATE);
		getIntentInfo();
		initTitle();
		initView();
	}

	private void getIntentInfo() {
		picUrl = getIntent().getStringExtra("picUrl");
		storeId = getIntent().getStringExtra("storeId");
		adminId = getIntent().getStringExtra("adminId");
		storeName = getIntent().getStringExtra("storeName");
		storeType = getIntent().getStringExtra("storeType");
		address = getIntent().getStringExtra("address");

		// Falls back to an empty string when no user is stored, and that value is still sent as
		// fromId.
		userId = preferences.getString("userId", ""); // 用户id
	}

	private void initTitle() {
		back = findViewById(R.id.title_back);
		back.setOnClickListener(this);
		back.setVisibility(View.VISIBLE);
		title = (TextView) findViewById(R.id.title_title);
		title.setText("私信");
		title.setVisibility(View.VISIBLE);

		title_right_text = (TextView) findViewById(R.id.title_right_text);
		title_right_text.setVisibility(View.VISIBLE);
		title_right_text.setText("发送");
		title_right_text.setOnClickListener(this);
	}

	private void initView() {
		wdchat_item_img = (ImageView) findViewById(R.id.wdchat_item_img);
		// A URL with no host, such as a bare path, shows the bundled book image; otherwise the
		// shared ImageLoader fetches it, using the same placeholder while loading and on error.
		Uri iconUri = Uri.parse(this.picUrl);
		if (iconUri.getHost() == null) {
			wdchat_item_img
					.setBackgroundResource(R.drawable.book_img);
		} else {
			ImageLoader.ImageListener listener = ImageLoader.getImageListener(
					wdchat_item_img, R.drawable.gf_picture,
					R.drawable.gf_picture);
			MySingleton.getInstance(getApplicationContext()).getImageLoader()
					.get(this.picUrl, listener);
		}

		wdchat_storename = (TextView) findViewById(R.id.wdchat_storename);
		wdchat_storename.setText(storeName);

		wdchat_address = (TextView) findViewById(R.id.wdchat_address);
		wdchat_address.setText(address);

		wdchat_context = (EditText) findViewById(R.id.wdchat_context);
		wdchat_context.addTextChangedListener(new EditChangeListener());

		wdchat_text = (TextView) findViewById(R.id.wdchat_text);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.title_right_text:
			// Text that is blank after trimming, or is the literal word "null", is refused with a
			// toast and nothing is sent.
			if (wdchat_context.getText().toString().trim().equals("")
					|| wdchat_context.getText().toString().trim()
							.equals("null")
					|| wdchat_context.getText().toString().trim()
							.equals(null)) {
				Toast.makeText(WdChatActivity.this, "内容不能为空！",
						Toast.LENGTH_SHORT).show();
			} else {
				SummitInfo();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Built as a field, so it is bound to the main thread's looper; its 200 case finishes the
	 * activity and its -200 case leaves it open for another try.
	 */
	private Handler checkHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 200:
				if (Tools.progressDialog.isShowing()) {
					Tools.progressDialog.dismiss();
				}
				Toast.makeText(WdChatActivity.this, "发送成功", Toast.LENGTH_SHORT)
						.show();
				finish();
				break;
			case -200:
				Toast.makeText(WdChatActivity.this, "发送失败，请稍后再试...",
						Toast.LENGTH_SHORT).show();
				if (Tools.progressDialog.isShowing()) {
					Tools.progressDialog.dismiss();
				}
				break;
			default:
				break;
			}
			return false;
		}
	});

	private void SummitInfo() {
		// The shared progress dialog opened here is closed on every reply path: in the handler, in
		// the JSON catch block and in the error listener.
		Tools.showProgress(this, R.string.dialog_msg, true);
		String url = getResources().getString(R.string.url) + "sendMsg";
		StringRequest req = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject jObject = new JSONObject(
									response.toString());
							Message msg = new Message();
							// The code is compared as a string, so only "200" counts as success; a
							// reply such as {"code":"500"} becomes message -200.
							if (jObject.getString("code").equals("200")) { // 成功
								msg.what = 200;
								msg.obj = "发送成功";
								checkHandler.sendMessage(msg);
							} else {
								// 失败
								msg.what = -200;
								msg.obj = "发送失败";
								checkHandler.sendMessage(msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							if (Tools.progressDialog.isShowing()) {
								Tools.progressDialog.dismiss();
							}
							Toast.makeText(WdChatActivity.this,
									"发送失败，请稍后再试...", Toast.LENGTH_SHORT)
									.show();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (Tools.progressDialog.isShowing()) {
							Tools.progressDialog.dismiss();
						}
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<>();
				params.put("fromId", userId); // 发信id: the member
				params.put("toId", adminId); // 收信id: the store's admin
				params.put("msgType", "2"); // 消息类型
				params.put("msg", wdchat_context.getText().toString().trim()); // 消息主体
				return params;
			}
		};
		// The tag lets onDestroy cancel this request if the user leaves first.
		req.setTag("sendMsg");
		MySingleton.getInstance(getApplicationContext()).addToRequestQueue(req);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling the request and clearing queued messages keeps a late reply from showing
		// toasts or calling finish on a destroyed activity.
		MySingleton.getInstance(getApplicationContext()).getRequestQueue()
				.cancelAll("sendMsg");
		checkHandler.removeCallbacks(null);
		checkHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * Keeps the "n/200" counter current. Trims input once the text before an edit exceeded 200
	 * characters.
	 */
	class EditChangeListener implements TextWatcher {

		private CharSequence temp;
		private int editStart;
		private int editEnd;

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			// Keeps a reference to the text as it stands before the edit, which afterTextChanged
			// compares against the limit.
			temp = s;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// 设置当前字数
			wdchat_text.setText(s.length() + "/200");
		}

		@Override
		public void afterTextChanged(Editable s) {
			editStart = wdchat_context.getSelectionStart();
			editEnd = wdchat_context.getSelectionEnd();
			if (temp.length() > 200) {
				Toast.makeText(WdChatActivity.this, "你输入的字数已经超过了限制！",
						Toast.LENGTH_LONG).show();
				// Removes the character before the cursor plus any selection; typing a character
				// at position 201 with no selection deletes range 200 to 201, the character just
				// typed.
				s.delete(editStart - 1, editEnd);
				int tempSelection = editStart;
				// setText moves the cursor, so the position saved before the edit is applied again
				// afterwards.
				wdchat_context.setText(s);
				wdchat_context.setSelection(tempSelection);
			}
		}
	}
}
