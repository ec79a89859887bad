/*
 * Book search screen: the user types a title or author, or scans a code, and results from the
 * searchBook endpoint fill a list whose rows open book details by ISBN. list_query is shared by
 * the adapter, the response listener that clears and refills it, and the row click handler;
 * checkHandler then tells the adapter to redraw. The search button and the keyboard search action
 * both check the trimmed text, store the raw text in keyword and call getListViewInfo, whose
 * getParams reads keyword and userId. A scan comes back through onActivityResult with its "RESULT"
 * extra as the keyword. onStop cancels the tagged request and clears queued messages.
 */
package com.cyvaza.readingshare.other;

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
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cyvaza.readingshare.MySingleton;
import com.cyvaza.readingshare.R;
import com.cyvaza.readingshare.adapter.QueryAdapter;
import com.cyvaza.readingshare.bean.QueryListViewInfo;
import com.cyvaza.readingshare.book.BookDetailActivity;
import com.cyvaza.readingshare.tools.Tools;
import com.cyvaza.readingshare.tools.dialog.HasSubscribeFailDialog;
import com.zijunlin.Zxing.Demo.MipcaActivityCapture;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QueryActivity extends Activity implements View.OnClickListener {
	/**
	 * Request code used to pick out the scanner's answer in onActivityResult.
	 */
	private static final int SCANNIN_GREQUEST_CODE = 1;
	private View back;
	private TextView title;
	private ImageView query_btn, query_qrcode_btn;
	private EditText query_edit;
	/**
	 * Set by the button, the keyboard action and the scanner, then read by getParams when the
	 * request is sent.
	 */
	private String keyword;
	private HasSubscribeFailDialog mHasSubscribeFailDialog;
	private SharedPreferences preferences;
	private ListView mListView;
	private QueryAdapter adapter;
	private QueryListViewInfo mQueryListViewInfo;
	/**
	 * This one list instance is handed to the adapter. It is changed in place, so
	 * notifyDataSetChanged shows new rows only while the field is not reassigned.
	 */
	private List<QueryListViewInfo> list_query = new ArrayList<QueryListViewInfo>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_query);
		preferences = getSharedPreferences("ReadingShare", MODE_PRIVATE);
		initTitle();
		initView();
	}

	private void initView() {
		query_btn = (ImageView) findViewById(R.id.query_btn);
		query_btn.setOnClickListener(this);
		query_qrcode_btn = (ImageView) findViewById(R.id.query_qrcode_btn);
		query_qrcode_btn.setOnClickListener(this);
		query_edit = (EditText) findViewById(R.id.query_edit);
		query_edit.setOnEditorActionListener(editorActionListener);
		mListView = (ListView) findViewById(R.id.query_listview);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Bundle bundle = new Bundle();
				// position indexes list_query directly; the tapped row's isbn goes to
				// BookDetailActivity under the key "Isbn".
				bundle.putString("Isbn", list_query.get(position).getIsbn());
				Tools.start_activity(QueryActivity.this, BookDetailActivity.class, bundle);
			}
		});
		adapter = new QueryAdapter(QueryActivity.this, list_query);
		mListView.setAdapter(adapter);
	}
	

	private void initTitle() {
		back = findViewById(R.id.title_back);
		back.setOnClickListener(this);
		back.setVisibility(View.VISIBLE);

		title = (TextView) findViewById(R.id.title_title);
		title.setText("搜索");
		title.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.query_btn:
			// Connectivity is checked before the text, so an offline tap shows the error dialog
			// even when the box is empty.
			if (Tools.isConnectingToInternet(this)) {
				if (query_edit.getText().toString().trim().equals("") || query_edit.getText().toString().trim() == null || query_edit.getText().toString().trim().length() == 0) {
					Toast.makeText(this, "书名或作者不能为空!", Toast.LENGTH_SHORT).show();
				} else {
					// keyword keeps the untrimmed text; only the emptiness check trims it.
					keyword = query_edit.getText().toString();
					getListViewInfo();
				}
			} else {
				showProgress(true, "ConnectingError");
			}
			break;
		case R.id.query_qrcode_btn:
			Intent intent = new Intent();
			intent.setClass(QueryActivity.this, MipcaActivityCapture.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
			break;
		default:
			break;
		}
	}

	private void getListViewInfo() {
		String url = getResources().getString(R.string.url) + "searchBook";
		StringRequest request = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject obj = new JSONObject(response.toString());
							JSONArray array;
							JSONObject obj_array;
							// The list is cleared before the code is checked, so a 201 or failing
							// reply leaves it empty.
							if (list_query != null && list_query.size() > 0) {
								list_query.clear();
							}
							Message msg = new Message();
							// "200" fills the list, "201" means no matches, and any other code is
							// sent as -200.
							if (obj.getString("code").equals("200")) {
								array = obj.getJSONArray("data");
								for (int i = 0; i < array.length(); i++) {
									obj_array = array.getJSONObject(i);
									mQueryListViewInfo = new QueryListViewInfo();
									// Every key must be present, or getString throws and the catch
									// reports a failure. The donate flag is read under "HasDonate"
									// with a capital H.
									mQueryListViewInfo.setHasSubscribe(obj_array.getString("hasSubscribe"));
									mQueryListViewInfo.setAuthor(obj_array.getString("author"));
									mQueryListViewInfo.setIsbn(obj_array.getString("isbn"));
									mQueryListViewInfo.setHasRead(obj_array.getString("hasRead"));
									mQueryListViewInfo.setBookPic(obj_array.getString("bookPic"));
									mQueryListViewInfo.setPress(obj_array.getString("press"));
									mQueryListViewInfo.setReadCount(obj_array.getString("readCount"));
									mQueryListViewInfo.setBookName(obj_array.getString("bookName"));
									mQueryListViewInfo.setHasDonate(obj_array.getString("HasDonate"));
									list_query.add(mQueryListViewInfo);
								}
								msg.what = 200;
								msg.obj = "数据查询成功";
								checkHandler.sendMessage(msg);
							} else if (obj.getString("code").equals("201")) {
								msg.what = 201;
								msg.obj = "数据查询完成";
								checkHandler.sendMessage(msg);
							} else {
								msg.what = -200;
								msg.obj = "数据查询失败";
								checkHandler.sendMessage(msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							// A reply that can't be read leaves no rows and reports a failure.
							list_query.clear();
							Message msg = new Message();
							msg.what = -200;
							msg.obj = "数据查询失败";
							checkHandler.sendMessage(msg);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						// A network error only shows a toast: the list keeps its earlier rows and
						// checkHandler is not called.
						Toast.makeText(QueryActivity.this,
								"查询失败,请检查网络连接,重新再试!", Toast.LENGTH_SHORT).show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				// The user id comes from the preferences and is empty when the key is absent.
				params.put("userId", preferences.getString("userId", ""));
				params.put("keyword", keyword);
				return params;
			}
		};
		// The tag lets onStop cancel this search with cancelAll("searchBook").
		request.setTag("searchBook");
		MySingleton.getInstance(getApplicationContext()).addToRequestQueue(
				request);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case SCANNIN_GREQUEST_CODE:
			// A cancelled scan leaves the keyword and the list as they were. This path runs no
			// connectivity check before searching.
			if (resultCode == RESULT_OK) {
				keyword = data.getStringExtra("RESULT");
				getListViewInfo();
				}
			break;
		}
	}

	/**
	 * Every code refreshes the list, which the reply has cleared or refilled; 201 and -200 also
	 * say why it is empty.
	 */
	private Handler checkHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 200:
				if (msg.obj.equals("数据查询成功")) {
					adapter.notifyDataSetChanged();
				}
				break;
			case 201:
				if (msg.obj.equals("数据查询完成")) {
					adapter.notifyDataSetChanged();
				}
				Tools.toast(QueryActivity.this, "搜索无结果");
				break;
			case -200:
				// The failure toast shows the text carried in msg.obj.
				adapter.notifyDataSetChanged();
				Tools.toast(QueryActivity.this, msg.obj.toString());
				break;
			default:
				break;
			}
			return false;
		}
	});

	/**
	 * Only the search action is handled. It returns true, consuming the action, only when a search
	 * was started; otherwise it returns false.
	 */
	TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			boolean isSend = false;
			switch (actionId) {
			case EditorInfo.IME_ACTION_SEARCH:
				InputMethodManager imm = (InputMethodManager) query_edit
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);// 获取管理类
				// The keyboard is hidden before the text is checked, so it closes even when the
				// box is empty.
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);// 隐藏输入法
				if (query_edit.getText().toString().trim().equals("")
						|| query_edit.getText().toString().trim() == null
						|| query_edit.getText().toString().trim().length() == 0) {
					Toast.makeText(QueryActivity.this, "书名或作者不能为空!",
							Toast.LENGTH_SHORT).show();
				} else {
					keyword = query_edit.getText().toString();
					getListViewInfo();
					isSend = true;
				}
				break;
			default:
				isSend = false;
				break;
			}
			return isSend;
		}
	};


	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();
		MySingleton.getInstance(getApplicationContext()).getRequestQueue()
				.cancelAll("searchBook");
		// Together with the cancelled request, this keeps any result from reaching the adapter
		// after the screen stops.
		checkHandler.removeCallbacks(null);// 立即停止Handler
		checkHandler.removeCallbacksAndMessages(null);
	}

	private void showProgress(boolean show, String text) {
		// Cancels any earlier dialog first, so repeated offline taps show only one.
		if (mHasSubscribeFailDialog != null) {
			mHasSubscribeFailDialog.cancel();
		}
		HasSubscribeFailDialog.DialogFailClickListener mDialogFailClickListener = new HasSubscribeFailDialog.DialogFailClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.subscribe_fail_btn:
					// The dialog's button only closes it; no retry follows.
					mHasSubscribeFailDialog.dismiss();
					break;
				default:
					break;
				}
			}
		};
		mHasSubscribeFailDialog = new HasSubscribeFailDialog(this,
				mDialogFailClickListener, text);
		mHasSubscribeFailDialog.show();
		WindowManager m = getWindowManager();
		m.getDefaultDisplay();
		android.view.WindowManager.LayoutParams p = mHasSubscribeFailDialog
				.getWindow().getAttributes();
		// The dialog takes the full stored screen width and half the stored height: 1080 by 1920
		// gives 1080 by 960. Missing keys give 0.
		p.width = preferences.getInt("screen_width", 0);
		p.height = preferences.getInt("screen_height", 0) / 2;
		mHasSubscribeFailDialog.getWindow().setAttributes(p);
		// Pads the dialog 30 on each side and 50 at the bottom, so it does not touch the screen
		// edges.
		mHasSubscribeFailDialog.getWindow().getDecorView()
				.setPadding(30, 0, 30, 50);
	}
}
