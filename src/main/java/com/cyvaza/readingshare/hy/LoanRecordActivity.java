/*
 * Shows a member's borrowing summary counters and borrowed-book list. onCreate reads the user id
 * and a fixed current date, and initView wires a pull-down-only list and starts a refresh. The
 * refresh posts a Volley request whose response fills list_bean (data1) and list_lanRecord
 * (data2), then messages checkHandler to redraw the counters and rebind the adapter.
 * list_lanRecord is shared by the adapter, row clicks and the row-button listener, so all three
 * index the same entries. isDestroy and the handler cleanup keep late responses from touching the
 * UI after onDestroy.
 */
package com.cyvaza.readingshare.hy;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cyvaza.pullrefresh.ui.PullToRefreshBase;
import com.cyvaza.pullrefresh.ui.PullToRefreshListView;
import com.cyvaza.readingshare.MySingleton;
import com.cyvaza.readingshare.R;
import com.cyvaza.readingshare.adapter.LanRecordAdapter;
import com.cyvaza.readingshare.bean.LanRecodeListInfo;
import com.cyvaza.readingshare.bean.LanRecordBean;
import com.cyvaza.readingshare.book.BookDetailActivity;
import com.cyvaza.readingshare.other.SPMessageActivity;
import com.cyvaza.readingshare.tools.Tools;
import com.cyvaza.readingshare.tools.dialog.LoanRecordDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class LoanRecordActivity extends Activity implements View.OnClickListener {

	/**
	 * Scratch reference for the data2 entry being parsed; after a response it holds only the last
	 * one.
	 */
	private LanRecodeListInfo			mLanRecodeListInfo;
	/**
	 * Backs the adapter, and click positions index straight into it; every response clears it
	 * before refilling.
	 */
	private List<LanRecodeListInfo>		list_lanRecord	= new ArrayList<LanRecodeListInfo>();
	private View						back;
	private TextView					title;
	private TextView					lanrecord_numbers, lanrecord_numbers_lj;
	private TextView					lanrecord_days, lanrecord_days_lj;
	private View						lanrecord_bz_view;
	private TextView					lanrecord_no_record;
	private PullToRefreshListView		mPullListView;
	private ListView					mListView;
	/**
	 * True for pull-down; getBeanInfo only sends a request when it is true, so a pull-up sets
	 * false and fetches nothing.
	 */
	private boolean						mIsStart		= true;
	/**
	 * Stays empty when the intent has no "userId" extra, and that empty string is still sent as
	 * the request parameter.
	 */
	private String						huiyuan_userid	= "";
	/**
	 * Set true before each request and passed to setHasMoreData when the refresh finishes.
	 */
	private boolean						hasMoreData		= false;
	/**
	 * Set in onDestroy; the handler checks it so a response arriving afterwards does not touch
	 * views.
	 */
	private boolean						isDestroy		= false;
	private LanRecordAdapter			adapter;
	private String						mCurrentTime;
	/**
	 * Stays null if ConverToDate throws, and is passed to each new adapter as is.
	 */
	private Date						data_mCurrentTime;
	private LanRecordBean				mLanRecordBean;
	/**
	 * Only the first data1 entry is read, to fill the four counters.
	 */
	private List<LanRecordBean>			list_bean		= new ArrayList<LanRecordBean>();
	private LoanRecordDialog			mLoanRecordDialog;
	/**
	 * Read for the screen_width and screen_height keys when sizing the help dialog.
	 */
	@SuppressLint("NewApi")
	private SharedPreferences			preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lanrecord);
		preferences = LoanRecordActivity.this.getSharedPreferences(
				"ReadingShare", Context.MODE_PRIVATE);
		if (this.getIntent().hasExtra("userId")) {
			huiyuan_userid = this.getIntent().getStringExtra("userId");
		}
		// Taken once per activity, so every later refresh passes the adapter this same date.
		mCurrentTime = Tools.getCurrentTime1();
		try {
			data_mCurrentTime = Tools.ConverToDate(mCurrentTime);
		} catch (Exception e) {
			e.printStackTrace();
		}
		initTitle();
		initView();
	}

	private void initView() {
		lanrecord_numbers = (TextView) findViewById(R.id.lanrecord_numbers);
		// Placeholder values shown until the first successful response; the type strings "1" to
		// "4" pick each label and unit.
		setTextViewColor(lanrecord_numbers, "0/0",
				"blue", "1");
		lanrecord_numbers_lj = (TextView) findViewById(R.id.lanrecord_numbers_lj);
		setTextViewColor(lanrecord_numbers_lj, "0",
				"blue", "2");
		lanrecord_days = (TextView) findViewById(R.id.lanrecord_days);
		setTextViewColor(lanrecord_days, "0", "red",
				"3");
		lanrecord_days_lj = (TextView) findViewById(R.id.lanrecord_days_lj);
		setTextViewColor(lanrecord_days_lj, "0", "red",
				"4");
		lanrecord_bz_view = findViewById(R.id.lanrecord_bz_view);
		lanrecord_bz_view.setOnClickListener(this);
		lanrecord_no_record = (TextView) findViewById(R.id.lanrecord_no_record);
		mPullListView = new PullToRefreshListView(this);
		mPullListView = (PullToRefreshListView) findViewById(R.id.lanrecord_listview);
		// Only pull-down refresh is active; pull-up and scroll loading are off.
		mPullListView.setPullLoadEnabled(false);
		mPullListView.setScrollLoadEnabled(false);
		mPullListView.setPullRefreshEnabled(true);
		mListView = mPullListView.getRefreshableView();
		mListView.setDivider(null);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle bundle = new Bundle();
				// The row position indexes list_lanRecord, the list handed to the adapter.
				bundle.putString("Isbn", list_lanRecord.get(position).getIsbn());
				Tools.start_activity(LoanRecordActivity.this, BookDetailActivity.class, bundle);
			}
		});

		mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				mIsStart = true;
				getBeanInfo();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				mIsStart = false;
			}
		});
		Tools.setLastUpdateTime(mPullListView);
		// No other code calls getBeanInfo, so the first load depends on this programmatic refresh
		// reaching onPullDownToRefresh.
		mPullListView.doPullRefreshing(true, 500);
	}

	private void initTitle() {
		back = findViewById(R.id.title_back);
		back.setOnClickListener(this);
		back.setVisibility(View.VISIBLE);
		title = (TextView) findViewById(R.id.title_title);
		title.setText("我的借阅记录");
		title.setVisibility(View.VISIBLE);
	}

	protected void getBeanInfo() {
		hasMoreData = true;
		if (mIsStart) {
			getMyBorrowBooks(huiyuan_userid);
		}
	}

	/**
	 * POSTs the user id to the configured base URL plus "getMyBorrowBooks". Success and failure
	 * both end the refresh, either in checkHandler or in the error listener.
	 */
	private void getMyBorrowBooks(String userid) {
		String url = getResources().getString(R.string.url) + "getMyBorrowBooks";
		StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			public void onResponse(String response) {
				JSONObject obj;
				try {
					Log.i("--0-0-0-0-", response);
					// A body that is not JSON, or lacks any key read below, throws JSONException
					// and lands in the catch.
					obj = new JSONObject(response.toString());
					Message msg = new Message();
					// Both lists are emptied before the code is checked, so even a non-200 reply
					// leaves the list empty.
					if (list_bean.size() > 0) {
						list_bean.clear();
					}
					if (list_lanRecord.size() > 0) {
						list_lanRecord.clear();
					}
					if (obj.getString("code").equals("200")) {
						JSONObject data_object = obj.getJSONObject("data");
						JSONArray array_one = data_object.getJSONArray("data1");
						JSONArray array_two = data_object.getJSONArray("data2");
						if (array_one.length() > 0) {
							for (int i = 0; i < array_one.length(); i++) {
								JSONObject jsonObject_one = array_one.getJSONObject(i);
								// Empty objects in either array are skipped rather than added as
								// blank entries.
								if (jsonObject_one.length() > 0) {
									mLanRecordBean = new LanRecordBean();
									mLanRecordBean.setBorrowNum(jsonObject_one.getString("borrowNum"));
									mLanRecordBean.setCanBorrowDays(jsonObject_one.getString("canBorrowDays"));
									mLanRecordBean.setCanBorrowNum(jsonObject_one.getString("canBorrowNum"));
									mLanRecordBean.setAccumulationDays(jsonObject_one.getString("accumulationDays"));
									mLanRecordBean.setAccumulationBooks(jsonObject_one.getString("accumulationBooks"));
									list_bean.add(mLanRecordBean);
								}
							}
						}
						if (array_two.length() > 0) {
							for (int i = 0; i < array_two.length(); i++) {
								JSONObject jsonObject_two = array_two.getJSONObject(i);
								if (jsonObject_two.length() > 0) {
									mLanRecodeListInfo = new LanRecodeListInfo();
									mLanRecodeListInfo.setIsbn(jsonObject_two.getString("isbn"));
									mLanRecodeListInfo.setBookName(jsonObject_two.getString("bookName"));
									mLanRecodeListInfo.setPress(jsonObject_two.getString("press"));
									mLanRecodeListInfo.setAutor(jsonObject_two.getString("autor"));
									mLanRecodeListInfo.setBorrowDate(jsonObject_two.getString("borrowDate"));
									mLanRecodeListInfo.setLatestReturnDate(jsonObject_two
											.getString("latestReturnDate"));
									mLanRecodeListInfo.setPrice(jsonObject_two.getString("price"));
									mLanRecodeListInfo.setBookPic(jsonObject_two.getString("bookPic"));
									mLanRecodeListInfo.setReadCount(jsonObject_two.getString("readCount"));
									list_lanRecord.add(mLanRecodeListInfo);
								}
							}
						}
						// The handler compares msg.obj with this exact text; change both together
						// or the success branch never runs.
						msg.what = 200;
						msg.obj = "我的借阅记录列表获取成功";
						checkHandler.sendMessage(msg);
					} else {
						msg.what = -200;
						msg.obj = "我的借阅记录列表获取失败";
						checkHandler.sendMessage(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					list_lanRecord.clear();
					// This message has no obj; the -200 case never reads obj, so it is handled
					// like a non-200 reply.
					checkHandler.sendEmptyMessage(-200);
				}
			}
		}, new Response.ErrorListener() {
			// On a network error only the refresh indicator is reset; lists, counters and the
			// adapter keep their earlier contents, and no toast is shown.
			public void onErrorResponse(VolleyError volleyError) {
				mPullListView.onPullDownRefreshComplete();
				mPullListView.onPullUpRefreshComplete();
				mPullListView.setHasMoreData(hasMoreData);
				Tools.setLastUpdateTime(mPullListView);
			}
		})
		// Parameters
		{
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("userId", userid);
				return map;
			}
		};
		request.setTag("getMyBorrowBooks");
		MySingleton.getInstance(getApplicationContext()).addToRequestQueue(request);
	}

	/**
	 * 刷新UI界面
	 * 
	 */
	@SuppressLint("NewApi")
	private Handler checkHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case 200:
					// Messages already queued before onDestroy can still arrive, so each case
					// checks isDestroy first.
					if (!isDestroy) {
						if (msg.obj.equals("我的借阅记录列表获取成功")) {
							// Without a non-empty data1 entry the counters keep what they show.
							if (list_bean.size() > 0) {
								String textStr_1 = list_bean.get(0).getBorrowNum() + "/"
										+ list_bean.get(0).getCanBorrowNum();
								setTextViewColor(lanrecord_numbers, textStr_1, "blue", "1");
								String textStr_2 = list_bean.get(0).getAccumulationBooks();
								setTextViewColor(lanrecord_numbers_lj, textStr_2, "blue", "2");
								String textStr_3 = list_bean.get(0).getCanBorrowDays();
								setTextViewColor(lanrecord_days, textStr_3, "red", "3");
								String textStr_4 = list_bean.get(0).getAccumulationDays();
								setTextViewColor(lanrecord_days_lj, textStr_4, "red", "4");
							}
							if (list_lanRecord.size() > 0) {
								lanrecord_no_record.setVisibility(View.GONE);
							} else {
								lanrecord_no_record.setVisibility(View.VISIBLE);
							}
							// A new adapter is built on every success instead of notifying the old
							// one, so the fixed date and listener go with each rebuild.
							adapter = new LanRecordAdapter(LoanRecordActivity.this, list_lanRecord,
									data_mCurrentTime, mListener);
							mListView.setAdapter(adapter);
							mPullListView.onPullDownRefreshComplete();
							mPullListView.onPullUpRefreshComplete();
							mPullListView.setHasMoreData(hasMoreData);
							Tools.setLastUpdateTime(mPullListView);
						}
					}
					break;
				case -200:
					if (!isDestroy) {
						// Shown both for a non-200 code and for a parse failure.
						Toast.makeText(LoanRecordActivity.this, "暂无借阅记录!", Toast.LENGTH_SHORT).show();
						// onResponse emptied the list behind the adapter
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
						mPullListView.onPullDownRefreshComplete();
						mPullListView.onPullUpRefreshComplete();
						mPullListView.setHasMoreData(hasMoreData);
						Tools.setLastUpdateTime(mPullListView);
					}
					break;
				default:
					break;
			}
			return false;
		}
	});

	/**
	 * Row-button handler: the "lanrecord_shuping" button opens SPMessageActivity with the user id
	 * and that row's book fields. The position indexes list_lanRecord, as row clicks do.
	 */
	private LanRecordAdapter.LanRecordClickListener	mListener	= new LanRecordAdapter.LanRecordClickListener() {
													@Override
													public void myOnClick(int position, View v) {
														switch (v.getId()) {
															case R.id.lanrecord_shuping:
																Bundle bundle = new Bundle();
																bundle.putString("userId", huiyuan_userid);
																bundle.putString("isbn", list_lanRecord.get(position)
																		.getIsbn());
																bundle.putString("bookName", list_lanRecord.get(position)
																		.getBookName());
																bundle.putString("author", list_lanRecord.get(position)
																		.getAutor());
																bundle.putString("press", list_lanRecord.get(position)
																		.getPress());
																bundle.putString("bookPic", list_lanRecord.get(position)
																		.getBookPic());
																bundle.putString("readCount", list_lanRecord.get(position)
																		.getReadCount());
																Tools.start_activity(LoanRecordActivity.this, SPMessageActivity.class,
																		bundle);
																break;
														}
													}
												};

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.title_back:
				finish();
				break;
			case R.id.lanrecord_bz_view:
				ShowLoanRecordDialog();
				break;
		}
	}

	/**
	 * Cancels any previous dialog before creating a new one, so at most one stays open.
	 */
	private void ShowLoanRecordDialog() {
		if (mLoanRecordDialog != null) {
			mLoanRecordDialog.cancel();
		}
		mLoanRecordDialog = new LoanRecordDialog(LoanRecordActivity.this, "");
		mLoanRecordDialog.show();
		WindowManager windowManager = getWindowManager();
		windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = mLoanRecordDialog.getWindow().getAttributes();
		// With the preference keys missing, width and height both become 0. Example: screen_height
		// 1920 gives 1920*3/4 = 1440.
		lp.width = preferences.getInt("screen_width", 0);
		lp.height = preferences.getInt("screen_height", 0) * 3 / 4;
		mLoanRecordDialog.getWindow().setAttributes(lp);
		// Adds 30 pixels of horizontal inset on each side of the dialog's content.
		mLoanRecordDialog.getWindow().getDecorView().setPadding(30, 0, 30, 0);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		isDestroy = true;
		// Drops pending checkHandler messages so queued results are discarded once the activity is
		// gone.
		checkHandler.removeCallbacksAndMessages(null);
		checkHandler.removeCallbacks(null);
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("ResourceAsColor")
	private void setTextViewColor(TextView textview, String str, String color, String type) {
		SpannableString span_one = new SpannableString(str);
		ClickableSpan click_one = new LoanRecordClickableSpan(str, color);
		// Both spans cover the whole value and no other text, so only the number takes the color
		// and the y28 dimension size.
		span_one.setSpan(click_one, 0, str.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		span_one.setSpan(new AbsoluteSizeSpan((int) getResources().getDimension(R.dimen.y28)), 0, str.length(),
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		if (type.equals("1")) {
			textview.setText("当前借阅");
			textview.append(span_one);
			textview.append("本");
		} else if (type.equals("2")) {
			textview.setText("累计借阅");
			textview.append(span_one);
			textview.append("本");
		} else if (type.equals("3")) {
			textview.setText("借阅期限");
			textview.append(span_one);
			textview.append("天");
		} else if (type.equals("4")) {
			textview.setText("累计借阅");
			textview.append(span_one);
			textview.append("天");
		}
	}
}
