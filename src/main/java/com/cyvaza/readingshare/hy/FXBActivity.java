/*
 * Lists bill rows for the user id passed in the "userId" extra, loading every row on start and
 * only the rows between two picked dates when the query button is tapped. getListViewInfo posts a
 * Volley POST request tagged "getFXBBill". Its response listener parses rows into the shared
 * list_fxb and sends a code to checkHandler, which hides the progress view and either rebinds the
 * list or shows an empty-state message. The fields type and isSearchBtn carry the mode: type "1"
 * sends only userId, type "2" adds a time range, and isSearchBtn picks the empty-state text.
 * onDestroy clears queued messages and cancels the tagged request.
 */
package com.cyvaza.readingshare.hy;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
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
import com.cyvaza.readingshare.adapter.FXBAdapter;
import com.cyvaza.readingshare.bean.FXBListInfo;
import com.cyvaza.readingshare.tools.Tools;
import com.cyvaza.readingshare.tools.datapick.DatePickDialogUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FXBActivity extends Activity implements View.OnClickListener {

	private View back;
	private TextView title;

	private TextView fxb_time_start;

	private TextView fxb_time_end;

	private TextView fxb_query;

	private FXBAdapter adapter;

	private ListView fxb_listview;

	private TextView fxb_no_info;

	private View fxb_progress;


	private String current_time;

	private List<FXBListInfo> list_fxb = new ArrayList<>();

	private FXBListInfo mFxbListInfo;

	/**
	 * Stays empty unless the launching intent has "userId"; it is sent as the userId parameter on
	 * every request.
	 */
	private String huiyuan_userid = "";

	/**
	 * Set to "2" as soon as the query button is tapped, before validation, and never set back.
	 */
	private String type = "1";
	
	/**
	 * Becomes true only after a query passes validation, and from then on selects the "no records
	 * in this period" text over the "no records yet" text.
	 */
	private boolean isSearchBtn = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fxb);
		if (getIntent().hasExtra("userId")) {
			huiyuan_userid = getIntent().getStringExtra("userId");
		}
		initTitle();
		initView();
	}

	/**
	 * 初始化Title
	 */
	private void initTitle() {

		back = findViewById(R.id.title_back);
		back.setOnClickListener(this);
		back.setVisibility(View.VISIBLE);
		title = (TextView) findViewById(R.id.title_title);
		title.setText("分享币明细");
		title.setVisibility(View.VISIBLE);
	}

	/**
	 * 初始化View
	 */
	@SuppressLint("SimpleDateFormat")
	private void initView() {
		fxb_time_start = (TextView) findViewById(R.id.fxb_time_start);
		fxb_time_end = (TextView) findViewById(R.id.fxb_time_end);
		fxb_query = (TextView) findViewById(R.id.fxb_query);

		fxb_time_start.setOnClickListener(this);
		fxb_time_end.setOnClickListener(this);
		fxb_query.setOnClickListener(this);

		// 显示时间
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		// This text is handed to DatePickDialogUtil as the picker's starting value.
		current_time = formatter.format(curDate);

		fxb_progress = findViewById(R.id.fxb_progress);
		fxb_no_info = (TextView) findViewById(R.id.fxb_no_info);
		fxb_listview = (ListView) findViewById(R.id.fxb_listview);
		adapter = new FXBAdapter(FXBActivity.this, list_fxb);
		fxb_listview.setAdapter(adapter);
		// The first load uses type "1", so getParams sends only userId and the empty date strings
		// go unused.
		getListViewInfo("", "", type);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fxb_time_start:
			showDate(fxb_time_start);
			break;
		case R.id.fxb_time_end:
			showDate(fxb_time_end);
			break;
		case R.id.fxb_query:
			type = "2";
			// Checks run in order: start empty, then end empty, then start after end. A request is
			// made only when all three pass.
			if (fxb_time_start.getText().toString() == null
					|| fxb_time_start.getText().toString().equals("")
					|| fxb_time_start.getText().toString().length() == 0) {
				Toast.makeText(FXBActivity.this, "起始时间不能为空！",Toast.LENGTH_SHORT).show();
			} else if (fxb_time_end.getText().toString() == null
					|| fxb_time_end.getText().toString().equals("")
					|| fxb_time_end.getText().toString().length() == 0) {
				Toast.makeText(FXBActivity.this, "截止时间不能为空！",Toast.LENGTH_SHORT).show();
			} else if (fxb_time_start
					.getText()
					.toString()
					.compareTo(fxb_time_end.getText().toString()) > 0) {//起始时间晚于截止时间时提示
				Tools.toast(FXBActivity.this, "请选择正确时间段");
			}else{//执行请求
				isSearchBtn = true;
				getListViewInfo(fxb_time_start.getText().toString(), fxb_time_end.getText().toString(), type);
			}
			break;
		case R.id.title_back:
			finish();
			break;
		}
	}

	/**
	 * 获取ListView集合数据
	 */
	private void getListViewInfo(final String start_time,
			final String end_time, final String seachType) {

		// A request still pending (the first load or an earlier query) is dropped, so that only
		// this one's rows fill the list.
		MySingleton.getInstance(getApplicationContext()).getRequestQueue()
				.cancelAll("getFXBBill");
		// Clearing and notifying before the request removes the old rows while the progress view
		// is visible.
		if (list_fxb != null && list_fxb.size() > 0) {
			list_fxb.clear();
			adapter.notifyDataSetChanged();
		}
		fxb_progress.setVisibility(View.VISIBLE);
		String url = getResources().getString(R.string.url) + "getFXBBill";

		StringRequest request = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject obj = new JSONObject(response.toString());
							Message msg = new Message();
							// The code is compared as the string "200". Any other code sends -200
							// and leaves the list empty, since it was cleared before the request.
							if (obj.getString("code").equals("200")) {
								// 拿到返回的数组
								JSONArray array = obj.getJSONArray("data");
								for (int i = 0; i < array.length(); i++) {
									JSONObject jsonObject = array
											.getJSONObject(i);
									// A row missing any of these keys throws JSONException; the
									// rows added before it are dropped and the failure text shows.
									mFxbListInfo = new FXBListInfo();
									mFxbListInfo.setBillInfo(jsonObject
											.getString("billInfo"));
									mFxbListInfo.setBillType(jsonObject
											.getString("billType"));
									mFxbListInfo.setCount(jsonObject
											.getString("count"));
									mFxbListInfo.setBillDate(jsonObject
											.getString("billDate"));
									mFxbListInfo
											.setCumulationFxb(jsonObject
													.getString("cumulationFxb"));
									list_fxb.add(mFxbListInfo);
								}
								msg.what = 200;
								msg.obj = "获取分享币明细成功";
								// Volley runs this listener on the main thread, and the handler
								// then processes the message in a later pass of the same looper.
								checkHandler.sendMessage(msg);
							} else {
								msg.what = -200;
								msg.obj = "获取分享币明细失败";
								checkHandler.sendMessage(msg);
							}

						} catch (JSONException e) {
							e.printStackTrace();
							list_fxb.clear();
							// This message carries no obj, and the -200 case never reads one.
							checkHandler.sendEmptyMessage(-200);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Shows the same empty-state texts as the handler's -200 case, but sets
						// them directly instead of going through checkHandler.
						fxb_progress.setVisibility(View.GONE);
						fxb_no_info.setVisibility(View.VISIBLE);
						if(!isSearchBtn){
							fxb_no_info.setText("亲,您还未获得分享币!快去认购图书,获取分享币吧!");
						}else{
							fxb_no_info.setText("亲,您查询的时间段没有分享币记录!");
						}
						
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<>();
				map.put("userId", huiyuan_userid);
				// Only type "2" adds a range. The start gets " 00:00:00" and the end gets "
				// 23:59:59" appended, so every time on the end day falls inside the range.
				if (!seachType.equals("1")) {
					if (seachType.equals("2")) {
						map.put("startTime", start_time + " 00:00:00");
						map.put("endTime", end_time + " 23:59:59");
					}
				} 
				return map;
			}
		};
		// The tag lets cancelAll, at the start of the next call and in onDestroy, drop this
		// request while it is still pending.
		request.setTag("getFXBBill");
		MySingleton.getInstance(getApplicationContext()).addToRequestQueue(
				request);
	}

	/**
	 * 显示日期选择Dialog
	 */
	private void showDate(TextView textView) {
		DatePickDialogUtil dateTimePicKDialog = new DatePickDialogUtil(this,
				"" + current_time);
		dateTimePicKDialog.dateTimePicKDialog(textView, textView.getText()
				.toString());
	}

	private Handler checkHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 200:
				// A new FXBAdapter over the same list_fxb is set on the ListView, which redraws it
				// with the freshly parsed rows.
				if (msg.obj.equals("获取分享币明细成功")) {
					fxb_no_info.setVisibility(View.GONE);
					fxb_progress.setVisibility(View.GONE);
					adapter = new FXBAdapter(FXBActivity.this,
							list_fxb);
					fxb_listview.setAdapter(adapter);
					fxb_listview.setVisibility(View.VISIBLE);
				}
				break;
			case -200:
				fxb_progress.setVisibility(View.GONE);
				fxb_no_info.setVisibility(View.VISIBLE);
				if(!isSearchBtn){
					fxb_no_info.setText("亲,您还未获得分享币!快去认购图书,获取分享币吧!");
				}else{
					fxb_no_info.setText("亲,您查询的时间段没有分享币记录!");
				}
				break;
			}
			// Returning false lets Handler also call its own handleMessage, which does nothing by
			// default.
			return false;
		}
	});

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dropping queued messages keeps a late result from updating views after destroy, and
		// cancelAll stops the pending request from delivering.
		checkHandler.removeCallbacksAndMessages(null);
		checkHandler.removeCallbacks(null);
		MySingleton.getInstance(getApplicationContext()).getRequestQueue()
				.cancelAll("getFXBBill");
	}
}
