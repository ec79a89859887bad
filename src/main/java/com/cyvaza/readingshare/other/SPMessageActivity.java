/*
 * Shows one book's details taken from the launching Intent, pages through that book's reviews from
 * the server, and lets the user post a new review. Both network calls are Volley POST requests
 * whose listeners parse the JSON and report to checkHandler as a what code plus a status string.
 * The handler then rebuilds or refreshes the list adapter and resets the pull-to-refresh widget.
 * The refresh listener, the review request and the handler share pageIndex, mIsStart, hasMoreData
 * and list_sp. The unsent review text is kept in SharedPreferences under a key built from the
 * isbn; it is saved when the user leaves through either back path and cleared once a post
 * succeeds.
 */
package com.cyvaza.readingshare.other;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.android.volley.toolbox.StringRequest;
import com.cyvaza.pullrefresh.ui.PullToRefreshBase;
import com.cyvaza.pullrefresh.ui.PullToRefreshBase.OnRefreshListener;
import com.cyvaza.pullrefresh.ui.PullToRefreshListView;
import com.cyvaza.readingshare.MySingleton;
import com.cyvaza.readingshare.R;
import com.cyvaza.readingshare.adapter.SPMessageAdapter;
import com.cyvaza.readingshare.bean.SPMessageBean;
import com.cyvaza.readingshare.bean.SPMessageBeanTwo;
import com.cyvaza.readingshare.tools.Tools;
import com.cyvaza.readingshare.tools.dialog.HasSubscribeFailDialog;
import com.cyvaza.readingshare.tools.dialog.HasSubscribeFailDialog.DialogFailClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 书评页面
 * 
 */
public class SPMessageActivity extends Activity implements OnClickListener {
	// 书籍图片
	private ImageView sp_message_item_img;
	// 书籍名字
	private TextView sp_message_bookname;
	// 书籍作者
	private TextView sp_message_auth;
	// 书籍出版商
	private TextView sp_message_press;
	// 书籍评论
	private EditText sp_message_context;
	// 书籍人气
	private TextView sp_message_readCount;

	// 书籍评论
	private ListView mListView;
	private SPMessageAdapter mSPMessageAdapter;
	/**
	 * True when the current load came from a pull-down. The handler then builds a new adapter;
	 * false marks a pull-up, whose rows are appended to the existing list.
	 */
	private boolean mIsStart = true;
	private boolean hasMoreData = true;
	/**
	 * One-based page number sent with each review request. A pull-down resets it to 1, and only
	 * the handler's success branch increments it; the response parser clears list_sp when it is 1.
	 */
	private int pageIndex = 1;
	private PullToRefreshListView mPullListView;
	/**
	 * The adapter is built over this same list instance, so rows appended here appear after
	 * notifyDataSetChanged without building a new adapter.
	 */
	private List<SPMessageBean> list_sp = new ArrayList<SPMessageBean>();
	/**
	 * Scratch reference used while parsing; every review entry is given a fresh object before it
	 * is added to list_sp.
	 */
	private SPMessageBean mSPMessageBean;

	// 发布
	private TextView title_fb;
	private View back;
	private TextView title;
	private HasSubscribeFailDialog mHasSubscribeFailDialog;
	/**
	 * Both preference fields open the same "ReadingShare" file. This one is read for the saved
	 * review text and the stored screen size.
	 */
	private SharedPreferences preferences;
	/**
	 * Used to write and clear the saved review text.
	 */
	private SharedPreferences sharedPreferences;
	/**
	 * Saved review text for this book, read in onCreate and placed into the editor by initView.
	 */
	private String spmessage_content;
	/**
	 * 加载返回信息的处理
	 */
	private Handler checkHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 200:

				// A successful post dismisses the shared progress dialog, writes an empty saved
				// review for this isbn so the editor opens empty next time, and closes the screen.
				if (msg.obj.equals("发送成功")) {
					if (Tools.progressDialog.isShowing()) {
						Tools.progressDialog.dismiss();
					}
					Editor editor = sharedPreferences.edit();
					editor.putString("spmessage_content_" + getIntent().getStringExtra("isbn"), "");
					editor.commit();
					finish();
				}
				// 书评加载成功
				if (msg.obj.equals("好友评论列表数据成功")) {
					// Moves to the next page only after success; e.g. after page 1 loads,
					// pageIndex is 2, so the next pull-up asks for page 2.
					pageIndex++;

					// A pull-down builds a new adapter over list_sp. A pull-up has already
					// appended to the same list, so notifying the existing adapter is enough,
					// unless no load has built one yet.
					if (mIsStart || mSPMessageAdapter == null) {
						mSPMessageAdapter = new SPMessageAdapter(
								SPMessageActivity.this, list_sp, mListener);
						mListView.setAdapter(mSPMessageAdapter);
					} else {
						mSPMessageAdapter.notifyDataSetChanged();
					}

					hasMoreData = true;
					mPullListView.onPullDownRefreshComplete();
					mPullListView.onPullUpRefreshComplete();
					mPullListView.setHasMoreData(hasMoreData);
					Tools.setLastUpdateTime(mPullListView);
					// Pull-up loading is turned back on after each successful page.
					mPullListView.setPullLoadEnabled(true);
				}
				break;
			case -200:
				// 书评加载失败
				if (msg.obj.equals("好友评论列表数据失败")) {
					if (mIsStart || mSPMessageAdapter == null) {
						mSPMessageAdapter = new SPMessageAdapter(
								SPMessageActivity.this, list_sp, mListener);
						mListView.setAdapter(mSPMessageAdapter);
					} else {
						mSPMessageAdapter.notifyDataSetChanged();
					}
					mPullListView.onPullDownRefreshComplete();
					mPullListView.onPullUpRefreshComplete();
				}
				if (msg.obj.equals("发送失败")) {
					if (Tools.progressDialog.isShowing()) {
						Tools.progressDialog.dismiss();
					}
					Toast.makeText(SPMessageActivity.this, "书评提交失败,请稍后再试!",
							Toast.LENGTH_SHORT).show();
				}
				break;
			// 加载完成
			case 201:
				// Code 201 means the server has no more reviews. The refresh widget is reset and
				// pull-up loading is turned off, so only a pull-down can load again.
				if (msg.obj.toString().equals("好友评论列表数据加载完成")) {
					if (mIsStart || mSPMessageAdapter == null) {
						mSPMessageAdapter = new SPMessageAdapter(
								SPMessageActivity.this, list_sp, mListener);
						mListView.setAdapter(mSPMessageAdapter);
					} else {
						mSPMessageAdapter.notifyDataSetChanged();
					}
				}
				mPullListView.onPullDownRefreshComplete();
				mPullListView.onPullUpRefreshComplete();
				mPullListView.setHasMoreData(hasMoreData);
				Tools.setLastUpdateTime(mPullListView);
				mPullListView.setPullLoadEnabled(false);
				break;
			}
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_spmessage);
		// Preferences must be read before initView runs, because initView puts the saved review
		// text into the editor.
		sharedPreferences = getSharedPreferences("ReadingShare", Context.MODE_PRIVATE);
		preferences = getSharedPreferences("ReadingShare", Context.MODE_PRIVATE);
		// For an isbn of "123" the key is "spmessage_content_123"; an empty string is returned
		// when nothing has been saved.
		spmessage_content = preferences.getString("spmessage_content_" + getIntent().getStringExtra("isbn"), "");
		initTitle();
		initView();
	}

	@SuppressLint("NewApi")
	private void initView() {
		// 书籍图片
		sp_message_item_img = (ImageView) findViewById(R.id.sp_message_item_img);
		Uri uri = Uri.parse(getIntent().getStringExtra("bookPic"));
		// A picture string with no host, such as an empty or relative value, gets the placeholder;
		// otherwise the image is requested through the shared Volley ImageLoader.
		if (uri.getHost() == null) {
			sp_message_item_img.setBackgroundResource(R.drawable.book_img);
		} else {
			// Uses book_img both as the default image and as the image shown on error.
			ImageListener listener = ImageLoader.getImageListener(
					sp_message_item_img, R.drawable.book_img,
					R.drawable.book_img);

			MySingleton.getInstance(getApplicationContext()).getImageLoader()
					.get(getIntent().getStringExtra("bookPic"), listener);
		}
		// 书籍名字
		sp_message_bookname = (TextView) findViewById(R.id.sp_message_bookname);
		sp_message_bookname.setText(getIntent().getStringExtra("bookName"));
		// 作者信息
		sp_message_auth = (TextView) findViewById(R.id.sp_message_auth);
		sp_message_auth.setText("作者:" + getIntent().getStringExtra("author"));
		// 出版社
		sp_message_press = (TextView) findViewById(R.id.sp_message_press);
		sp_message_press.setText(getIntent().getStringExtra("press"));
		// 人气
		sp_message_readCount = (TextView) findViewById(R.id.sp_message_readCount);
		sp_message_readCount.setText(getIntent().getStringExtra("readCount"));
		// 评论
		sp_message_context = (EditText) findViewById(R.id.sp_message_context);
		sp_message_context.setText(spmessage_content);

		mPullListView = new PullToRefreshListView(this);
		mPullListView = (PullToRefreshListView) findViewById(R.id.spmessage_listview);
		// Pull-up loading stays off until a pull-down starts or a page loads successfully.
		mPullListView.setPullLoadEnabled(false);
		mPullListView.setScrollLoadEnabled(false);
		mPullListView.setPullRefreshEnabled(true);
		// The adapter is set on this inner ListView, not on the wrapper.
		mListView = mPullListView.getRefreshableView();
		mListView.setDivider(null);
		mPullListView
				.setOnRefreshListener(new OnRefreshListener<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Each pull direction sets mIsStart before loading, and the response
						// handler reads that flag later.
						mIsStart = true;
						getBookReview();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						mIsStart = false;
						getBookReview();
					}
				});
		Tools.setLastUpdateTime(mPullListView);
		// onCreate starts no load directly; the first page depends on this programmatic refresh.
		mPullListView.doPullRefreshing(true, 500);
	}

	/**
	 * 评论加载
	 */
	protected void getBookReview() {
		hasMoreData = true;
		// A pull-down enables pull-up, restarts at page 1 and requests it. A pull-up requests the
		// current pageIndex, which already points at the next unread page.
		if (mIsStart) {
			mPullListView.setPullLoadEnabled(true);
			pageIndex = 1;
			getBookReviewInfo();
		} else {
			if (!hasMoreData) {
				checkHandler.sendEmptyMessage(101);
			} else {

				getBookReviewInfo();
			}
		}
	}

	/**
	 * 获取评论列表数据
	 */
	private void getBookReviewInfo() {
		// Endpoint is the base address from R.string.url with "bookReview" appended.
		String url = getResources().getString(R.string.url) + "bookReview";
		StringRequest mStringRequest = new StringRequest(Request.Method.POST,
				url, new Response.Listener<String>() {
					@Override
					public void onResponse(String bookInfo) {

						try {
							JSONObject json_all = new JSONObject(bookInfo
									.toString());
							Message msg = new Message();
							// The list is cleared when page 1 arrives, not when it is requested,
							// so old rows stay visible until the new first page replaces them.
							if (pageIndex == 1 && list_sp != null) {
								list_sp.clear();
							}
							// The code field is compared as a string: "200" carries data, "201"
							// marks the end of the list, and any other value is reported as a
							// failure.
							if (json_all.getString("code").equals("200")) {
								JSONArray json_first = json_all
										.getJSONArray("data");

								for (int i = 0; i < json_first.length(); i++) {
									List<SPMessageBeanTwo> list_gz_second;
									JSONObject json_first_item = json_first
											.getJSONObject(i);
									// Empty objects in the data array are skipped.
									if (json_first_item.length() > 0) {
										mSPMessageBean = new SPMessageBean();
										mSPMessageBean.setCreateTime(json_first_item
												.getString("createTime"));
										mSPMessageBean.setIsbn(json_first_item
												.getString("isbn"));
										mSPMessageBean.setComment(json_first_item
												.getString("comment"));
										mSPMessageBean.setId(json_first_item
												.getString("id"));
										mSPMessageBean.setMemberId(json_first_item
												.getString("memberId"));
										// Every parsed review starts collapsed; updateSingleRow
										// switches the flag when the user toggles the full text.
										mSPMessageBean.setIsCkqw("1");// 1是收起,2是展开
										// getJSONArray throws when listLevel2 is missing. The
										// whole response then goes to the catch and is reported as
										// a failed load, while reviews already added stay in
										// list_sp.
										JSONArray json_second = json_first_item
												.getJSONArray("listLevel2");
										list_gz_second = new ArrayList<SPMessageBeanTwo>();
										for (int j = 0; j < json_second.length(); j++) {
											SPMessageBeanTwo mSPMessageBeanTwo = new SPMessageBeanTwo();
											JSONObject json_second_item = json_second
													.getJSONObject(j);
											mSPMessageBeanTwo
													.setCommentReplyId(json_second_item
															.getString("commentReplyId"));
											mSPMessageBeanTwo
													.setMemberId(json_second_item
															.getString("memberId"));
											mSPMessageBeanTwo
													.setAvatar(json_second_item
															.getString("avatar"));
											// An empty nickname is replaced with the anonymous
											// label.
											if (!json_second_item.getString(
													"nickName").equals("")) {
												mSPMessageBeanTwo
														.setNickName(json_second_item
																.getString("nickName"));
											} else {
												mSPMessageBeanTwo
														.setNickName("匿名");
											}

											mSPMessageBeanTwo
													.setComment(json_second_item
															.getString("comment"));
											mSPMessageBeanTwo
													.setReplyTime(json_second_item
															.getString("replyTime"));
											mSPMessageBeanTwo
													.setReviewedMemberId(json_second_item
															.getString("reviewedMemberId"));
											mSPMessageBeanTwo
													.setReviewedNickName(json_second_item
															.getString("reviewedNickName"));
											if (!json_second_item.getString(
													"reviewedNickName").equals(
													"")) {
												mSPMessageBeanTwo
														.setReviewedNickName(json_second_item
																.getString("reviewedNickName"));
											} else {
												mSPMessageBeanTwo
														.setReviewedNickName("匿名");
											}

											mSPMessageBeanTwo
													.setCommentType(json_second_item
															.getString("commentType"));
											mSPMessageBeanTwo
													.setLevelType(json_second_item
															.getString("levelType"));
											// An empty fxb value is stored as "0.0".
											if (json_second_item.getString(
													"fxb").equals("")) {
												mSPMessageBeanTwo.setFxb("0.0");
											} else {
												mSPMessageBeanTwo
														.setFxb(json_second_item
																.getString("fxb"));
											}
											mSPMessageBeanTwo
													.setCardNo(json_second_item
															.getString("cardNo"));
											mSPMessageBeanTwo
													.setReviewedCardNo(json_second_item
															.getString("reviewedCardNo"));
											list_gz_second
													.add(mSPMessageBeanTwo);

										}
										mSPMessageBean
												.setmSPMessageBeanTwo(list_gz_second);
										list_sp.add(mSPMessageBean);
									}
								}
								msg.what = 200;
								msg.obj = "好友评论列表数据成功";
								checkHandler.sendMessage(msg);
							} else if (json_all.getString("code").equals("201")) {
								msg.what = 201;
								msg.obj = "好友评论列表数据加载完成";
								checkHandler.sendMessage(msg);
							} else {
								msg.what = -200;
								msg.obj = "好友评论列表数据失败";
								checkHandler.sendMessage(msg);

							}
						} catch (JSONException e) {
							e.printStackTrace();
							// A page that can't be read is handled as a failed load.
							Message msg = new Message();
							msg.what = -200;
							msg.obj = "好友评论列表数据失败";
							checkHandler.sendMessage(msg);
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A network error only resets the refresh widget. pageIndex and list_sp
						// are left unchanged, so the next pull-up asks for the same page again.
						mPullListView.onPullDownRefreshComplete();
						mPullListView.onPullUpRefreshComplete();
						mPullListView.setHasMoreData(true);
						Tools.setLastUpdateTime(mPullListView);
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("userId", getIntent().getStringExtra("userId"));
				params.put("isbn", getIntent().getStringExtra("isbn"));
				params.put("pageIndex", String.valueOf(pageIndex));
				params.put("pageNumber", "10");
				return params;
			}

		};
		// The tag lets onDestroy cancel this request if it is still pending.
		mStringRequest.setTag("bookReview");
		MySingleton.getInstance(this.getApplicationContext())
				.addToRequestQueue(mStringRequest);
	}

	// 标题
	private void initTitle() {
		back = findViewById(R.id.title_back);
		back.setOnClickListener(this);
		back.setVisibility(View.VISIBLE);
		title = (TextView) findViewById(R.id.title_title);
		title.setText("书评");
		title.setVisibility(View.VISIBLE);
		title_fb = (TextView) findViewById(R.id.title_right_text);
		title_fb.setText("发布");
		title_fb.setVisibility(View.VISIBLE);
		title_fb.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels both tagged request types and removes queued handler messages, so no late
		// response updates views after the activity is destroyed.
		MySingleton.getInstance(this.getApplicationContext()).getRequestQueue()
				.cancelAll("comment");
		MySingleton.getInstance(this.getApplicationContext()).getRequestQueue()
				.cancelAll("bookReview");
		checkHandler.removeCallbacks(null);
		checkHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.title_back:
			// Saves the editor text untrimmed as the saved review for this isbn before closing.
			Editor editor = sharedPreferences.edit();
			editor.putString("spmessage_content_" + getIntent().getStringExtra("isbn"), sp_message_context.getText()
					.toString());
			editor.commit();
			finish();
			break;
		case R.id.title_right_text:
			// With a connection, text that is empty after trimming only shows a toast, and
			// anything else is posted. Without a connection, the failure dialog is shown with the
			// "ConnectingError" type.
			if (Tools.isConnectingToInternet(SPMessageActivity.this)) {
				if (sp_message_context.getText().toString().trim().equals("")
						|| sp_message_context.getText().toString().trim()
								.length() == 0) {
					Toast.makeText(SPMessageActivity.this, "请输入内容",
							Toast.LENGTH_SHORT).show();
				} else {
					UpdateAddcomment();
				}
			} else {
				showProgress(true, "ConnectingError");
			}
			break;
		}
	}

	/**
	 * 发布书评
	 */
	private void UpdateAddcomment() {
		// 菊花显示
		Tools.showProgress(SPMessageActivity.this, R.string.dialog_msg, true);
		// 请求地址
		String url = getResources().getString(R.string.url) + "comment";

		// The progress dialog shown through Tools stays up until the handler's success or failure
		// branch dismisses it, or the error listener below does.
		StringRequest mStringRequest = new StringRequest(Method.POST, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {
							JSONObject json_response = new JSONObject(response.toString());
							Message msg = new Message();
							// Only code "200" counts as success and reaches the handler branch
							// that clears the saved review. Any other code or unreadable JSON is
							// reported as a failure, and the text stays in the editor.
							if (json_response.getString("code").equals("200")) {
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
							Message msg = new Message();
							msg.what = -200;
							msg.obj = "发送失败";
							checkHandler.sendMessage(msg);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						if (Tools.progressDialog.isShowing()) {
							Tools.progressDialog.dismiss();
						}
						Toast.makeText(SPMessageActivity.this, "发送失败，请重新发送!", Toast.LENGTH_SHORT)
								.show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("userId", getIntent().getStringExtra("userId"));
				params.put("isbn", getIntent().getStringExtra("isbn"));
				// The posted comment is trimmed, unlike the text saved on exit.
				params.put("comment", sp_message_context.getText().toString().trim());
				return params;
			}
		};
		mStringRequest.setTag("comment");
		MySingleton.getInstance(this.getApplicationContext())
				.addToRequestQueue(mStringRequest);
	}

	/**
	 * Only the full-text toggle is handled. A row in state "1" is expanded, a row in state "2" is
	 * collapsed, and any other value does nothing.
	 */
	private SPMessageAdapter.SPMessageClickListener mListener = new SPMessageAdapter.SPMessageClickListener() {

		@Override
		public void myOnClick(int position, View v) {
			switch (v.getId()) {
			case R.id.gz_first_item_ckqw:
				if (list_sp.get(position).getIsCkqw().equals("1")) {
					updateSingleRow(mListView, position, "查看全文");
				} else if (list_sp.get(position).getIsCkqw().equals("2")) {
					updateSingleRow(mListView, position, "收起全文");
				}

				break;
			default:
				break;
			}
		}
	};

	private void updateSingleRow(ListView mListView, int position, String string) {
		if (mListView != null) {
			int firstVisPos = mListView.getFirstVisiblePosition();
			int lastVisPos = mListView.getLastVisiblePosition();
			// Rows outside the visible range are skipped, and their flag in list_sp stays
			// unchanged, because the flag is only updated below.
			if (position < firstVisPos || position > lastVisPos) {
				return;// 如果要更新的数据不在可见范围内，则直接返回
			}
			// getChildAt counts only visible children, so the index is offset by the first visible
			// position; e.g. position 7 with firstVisPos 5 gives child 2.
			View view = mListView.getChildAt(position - firstVisPos);
			// Nothing changes unless the row view carries the adapter's ViewHolder as its tag.
			if (view.getTag() instanceof SPMessageAdapter.ViewHolder) {
				SPMessageAdapter.ViewHolder holder = (SPMessageAdapter.ViewHolder) view
						.getTag();
				if (string.equals("查看全文")) {
					// The bean's flag and the row view are updated together, so the next toggle
					// reads the new state.
					list_sp.get(position).setIsCkqw("2");
					holder.gz_first_item_ckqw.setText("收起");
					holder.gz_first_item_comment
							.setMaxLines(Integer.MAX_VALUE);
					holder.gz_first_item_comment.requestLayout();
				} else if (string.equals("收起全文")) {
					list_sp.get(position).setIsCkqw("1");
					holder.gz_first_item_ckqw.setText("全文");
					// Collapsing limits the comment to four lines.
					holder.gz_first_item_comment.setMaxLines(4);
					holder.gz_first_item_comment.requestLayout();
				}

			}
		}
	}

	private void showProgress(boolean show, final String type) {
		// Any previous dialog is cancelled first, so only one failure dialog is shown at a time.
		if (mHasSubscribeFailDialog != null) {
			mHasSubscribeFailDialog.cancel();
		}
		DialogFailClickListener mDialogFailClickListener = new DialogFailClickListener() {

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
		mHasSubscribeFailDialog = new HasSubscribeFailDialog(this,
				mDialogFailClickListener, type);
		mHasSubscribeFailDialog.show();
		WindowManager windowManager = getWindowManager();
		windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = mHasSubscribeFailDialog.getWindow()
				.getAttributes();
		// Size comes from the stored screen_width and screen_height, with height halved; e.g. 1080
		// by 1920 gives a 1080 by 960 dialog. Missing keys give 0.
		lp.width = preferences.getInt("screen_width", 0);
		lp.height = preferences.getInt("screen_height", 0) / 2;
		mHasSubscribeFailDialog.getWindow().setAttributes(lp);
		mHasSubscribeFailDialog.getWindow().getDecorView()
				.setPadding(30, 0, 30, 50);
	}
	// 设置返回按钮的点击事件

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	  switch(keyCode){
	    case KeyEvent.KEYCODE_BACK:
	    	// The hardware back key saves the review text the same way the title back button does,
	    	// then finishes; the super call still runs afterwards.
	    	Editor editor = sharedPreferences.edit();
			editor.putString("spmessage_content_" + getIntent().getStringExtra("isbn"), sp_message_context.getText()
					.toString());
			editor.commit();
			finish();
	      break;
	  }
	  return super.onKeyDown(keyCode, event);
	}

}
