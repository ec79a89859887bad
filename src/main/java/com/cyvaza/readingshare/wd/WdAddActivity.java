/*
 * Lets the user find stores to add: on creation it posts the saved user id and the app-wide
 * coordinates to the "lonlat" endpoint to list nearby stores, and the add button or the keyboard's
 * search action posts a typed keyword to "searchStore2". Both responses clear and refill the
 * shared list field, then post a message to checkHandler, which binds a new WDListAddAdapter on
 * success or shows the server's message otherwise. Tapping a row copies that store's fields into a
 * bundle and opens WdDetailActivity. A clickable span in the footer text opens OpinionActivity.
 * onDestroy cancels requests by tag and drops pending handler messages.
 */
package com.cyvaza.readingshare.wd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cyvaza.readingshare.MyApplication;
import com.cyvaza.readingshare.MySingleton;
import com.cyvaza.readingshare.R;
import com.cyvaza.readingshare.adapter.WDListAddAdapter;
import com.cyvaza.readingshare.bean.WDListViewBean;
import com.cyvaza.readingshare.hy.OpinionActivity;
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
 * Serves as the click listener for both the title back view and the add button, and onClick tells
 * them apart by view id.
 */
public class WdAddActivity extends Activity implements OnClickListener{

	private View back;
	private TextView title;
	private EditText add_edit;
	private ImageView add_btn;
	private WDListViewBean wdListViewBean;
	/**
	 * Shared by both searches, the adapter and the item click listener; each response clears and
	 * refills this same instance, so row positions in the list view match indexes here.
	 */
	private List<WDListViewBean> list=new ArrayList<WDListViewBean>();
	private ListView add_listview;
	private WDListAddAdapter adapter;
	/**
	 * Opened in onCreate and read for "userId" and for the saved screen size that showProgress
	 * uses.
	 */
	private SharedPreferences preferences;
	private TextView text_yjfk;
	/**
	 * Kept so that showProgress can cancel the previous error dialog before it builds a new one.
	 */
	private HasSubscribeFailDialog mHasSubscribeFailDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be opened before initView, because the default search started there reads userId
		// from it when it builds its params.
		preferences=getSharedPreferences("ReadingShare", MODE_PRIVATE);
		setContentView(R.layout.activity_wdadd);
		initTitle();
		initView();
		
		text_yjfk = ((TextView) findViewById(R.id.text_yjfk));
		text_yjfk.setText(getClickableSpan());
		// Without LinkMovementMethod the clickable span would not receive taps.
		text_yjfk.setMovementMethod(LinkMovementMethod.getInstance());
	}
	
	private void initView(){
		add_btn = ((ImageView) findViewById(R.id.add_btn));
		add_btn.setOnClickListener(this);
		add_edit=((EditText) findViewById(R.id.add_edit));
		add_edit.setOnEditorActionListener(editorActionListener);
		add_listview=(ListView) findViewById(R.id.add_listview);
		add_listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Bundle bundle=new Bundle();
				// position indexes the shared list directly; lgt, lat and distance are parsed but
				// not passed to the detail screen.
				bundle.putString("picUrl", list.get(position).getPicUrl());
				bundle.putString("storeId", list.get(position).getStoreId());
				bundle.putString("memberId", list.get(position).getMemberId());
				bundle.putString("storeName", list.get(position).getStoreName());
				bundle.putString("storeType", list.get(position).getStoreType());
				bundle.putString("address", list.get(position).getAddress());
				bundle.putString("linkman", list.get(position).getLinkman());
				bundle.putString("phone", list.get(position).getPhone());
				bundle.putString("brife", list.get(position).getBrife());
				bundle.putString("workingHours", list.get(position).getWorkingHours());
				bundle.putString("isAttention", list.get(position).getIsAttention());
				bundle.putString("payPercent", list.get(position).getPayPercent());
				Tools.start_activity(WdAddActivity.this,
						WdDetailActivity.class, bundle);
			}
		});
		// Runs once during setup without the connectivity check that keyword searches use; a
		// network failure ends in the error listener's toast.
		searchStore_mr();
	}
	/**
	 * 搜索默认地址中的所有网点
	 */
	private void searchStore_mr() {
		// Shows the static Tools.progressDialog, which checkHandler or one of the failure paths
		// dismisses.
		Tools.showProgress(this, R.string.dialog_msg, true);
		final String url = getResources().getString(R.string.url)+"lonlat";
		StringRequest request=new StringRequest(Request.Method.POST, url , new Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					// The list is emptied before parsing, so if parsing fails partway it holds
					// only the stores read before the failure.
					if(list != null && list.size()>0){
						list.clear();
					}
					JSONObject obj=new JSONObject(response.toString());
					Message msg=new Message();
					// The code is compared as a string; any value other than "200" sends -200 with
					// the server's "message" text.
					if(obj.getString("code").equals("200")){
						JSONArray array = obj.getJSONArray("data");
						for (int i = 0; i < array.length(); i++) {
							JSONObject jsonObject = array.getJSONObject(i);
							wdListViewBean = new WDListViewBean();
							wdListViewBean.setStoreId(jsonObject.getString("storeId"));
							wdListViewBean.setStoreName(jsonObject.getString("storeName"));
							wdListViewBean.setStoreType(jsonObject.getString("storeType"));
							wdListViewBean.setAddress(jsonObject.getString("address"));
							wdListViewBean.setPicUrl(jsonObject.getString("picUrl"));
							wdListViewBean.setLinkman(jsonObject.getString("linkman"));
							wdListViewBean.setPhone(jsonObject.getString("phone"));
							wdListViewBean.setLgt(jsonObject.getString("lgt"));
							wdListViewBean.setLat(jsonObject.getString("lat"));
							wdListViewBean.setBrife(jsonObject.getString("brife"));
							wdListViewBean.setWorkingHours(jsonObject.getString("workingHours"));
							wdListViewBean.setIsAttention(jsonObject.getString("flag"));
							wdListViewBean.setMemberId(jsonObject.getString("memberId"));
							wdListViewBean.setPayPercent(jsonObject.getString("payPercent"));
							// An empty distance becomes "0"; a missing key throws JSONException
							// and ends in the catch below.
							if (jsonObject.getString("distance").equals("")) {
								wdListViewBean.setDistance("0");
							} else {
								wdListViewBean.setDistance(jsonObject.getString("distance"));
							}
							list.add(wdListViewBean);
						}
						msg.what=200;
						msg.obj="获取关注网点列表成功";
						// Hands the result to checkHandler, whose message runs after this callback
						// returns and rebuilds the adapter over the refilled list.
						checkHandler.sendMessage(msg);
					}else{
						msg.what=-200;
						msg.obj= obj.getString("message");
						checkHandler.sendMessage(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// No handler message is sent on a parse failure, so the progress dialog is
					// dismissed here.
					if (Tools.progressDialog.isShowing()) {
						Tools.progressDialog.dismiss();
					}
					Toast.makeText(WdAddActivity.this, "没有搜索到数据!", Toast.LENGTH_SHORT).show();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				if (Tools.progressDialog.isShowing()) {
					Tools.progressDialog.dismiss();
				}
				Toast.makeText(WdAddActivity.this, "没有搜索到数据!", Toast.LENGTH_SHORT).show();
				
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				HashMap<String, String> map=new HashMap<String, String>();
				// Built when the request is sent: userId falls back to an empty string, and
				// lat/lgt are the MyApplication values at that moment.
				map.put("userId", preferences.getString("userId", ""));

				map.put("lat", String.valueOf(MyApplication.lat));
				map.put("lgt", String.valueOf(MyApplication.lng));
				return map;
			}
		};
		// The tag lets onDestroy cancel this request.
		request.setTag("lonlat");
		MySingleton.getInstance(getApplicationContext()).addToRequestQueue(request);
	}

	private void initTitle() {
		back = findViewById(R.id.title_back);
		back.setOnClickListener(this);
		back.setVisibility(View.VISIBLE);
		title = (TextView) findViewById(R.id.title_title);
		title.setText("添加网点");
		title.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_btn:
			// When offline, a dialog with the text "ConnectingError" is shown instead of
			// searching.
			if (Tools.isConnectingToInternet(this)) {
				searchStore_new();
			} else {
				showProgress(true, "ConnectingError");
			}
			break;
		case R.id.title_back:
			Intent intent = new Intent();
			// Returns result code 2001 with an empty intent to the caller before closing.
			setResult(2001, intent);
			finish();
			break;

		default:
			break;
		}
	}
	
	/**
	 * Receives the outcome of both searches: 200 means the list was refilled, -200 carries the
	 * server message as msg.obj.
	 */
	private Handler checkHandler = new Handler(new Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// Any code other than 200 dismisses the progress dialog first; the 200 case dismisses
			// it after binding the adapter.
			if (msg.what!=200) {
				if (Tools.progressDialog.isShowing()) {
					Tools.progressDialog.dismiss();
				}
			}
			switch (msg.what) {
			case 200:
				// A new adapter is created on every success, using the same list instance and the
				// current userId.
				if (msg.obj.equals("获取关注网点列表成功")) {
					adapter=new WDListAddAdapter(WdAddActivity.this, list, add_listview, preferences.getString("userId", ""));
					add_listview.setAdapter(adapter);
				}
				if (Tools.progressDialog.isShowing()) {
					Tools.progressDialog.dismiss();
				}
				break;
			case -200:
				// The list was emptied for this reply, so the list view is told.
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				Toast.makeText(WdAddActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
				
			default:
				break;
			}
			// Returning false lets Handler's own handleMessage run after this callback.
			return false;
			}
	});
	
	/**
	 * Cancels any earlier error dialog, then shows a new HasSubscribeFailDialog with the given
	 * text whose button dismisses it.
	 */
	private void showProgress(boolean show, String text) {
		if (mHasSubscribeFailDialog != null) {
			mHasSubscribeFailDialog.cancel();
		}
		DialogFailClickListener mDialogFailClickListener = new DialogFailClickListener() {
			
			@Override
			public void onClick(View view) {
				switch (view.getId()) {
				case R.id.subscribe_fail_btn:
					mHasSubscribeFailDialog.dismiss();
					break;

				default:
					break;
				}
			}
		};
		mHasSubscribeFailDialog = new HasSubscribeFailDialog(this,mDialogFailClickListener, text);
		mHasSubscribeFailDialog.show();
		WindowManager windowManager = getWindowManager();
		windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = mHasSubscribeFailDialog.getWindow()
				.getAttributes();
		// Full saved screen width and half the saved height; with screen_width 1080 and
		// screen_height 1920 the dialog is 1080 by 960, and with nothing saved both are 0.
		lp.width = preferences.getInt("screen_width", 0);
		lp.height = preferences.getInt("screen_height", 0) / 2;
		mHasSubscribeFailDialog.getWindow().setAttributes(lp);
		// Pixel padding of 30 on the sides and 50 at the bottom inside the dialog window.
		mHasSubscribeFailDialog.getWindow().getDecorView()
				.setPadding(30, 0, 30, 50);
	}
	/**
	 * 搜索关键词网点集合
	 */
	protected void searchStore_new() {
		Tools.showProgress(this, R.string.dialog_msg, true);
		final String url = getResources().getString(R.string.url)+"searchStore2";
		StringRequest request=new StringRequest(Request.Method.POST, url , new Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					if(list != null && list.size()>0){
						list.clear();
					}
					JSONObject obj=new JSONObject(response.toString());
					Message msg=new Message();
					if(obj.getString("code").equals("200")){
						JSONArray array = obj.getJSONArray("data");
						for (int i = 0; i < array.length(); i++) {
							JSONObject jsonObject = array.getJSONObject(i);
							wdListViewBean = new WDListViewBean();
							wdListViewBean.setStoreId(jsonObject.getString("storeId"));
							wdListViewBean.setStoreName(jsonObject.getString("storeName"));
							wdListViewBean.setStoreType(jsonObject.getString("storeType"));
							wdListViewBean.setAddress(jsonObject.getString("address"));
							wdListViewBean.setPicUrl(jsonObject.getString("picUrl"));
							wdListViewBean.setLinkman(jsonObject.getString("linkman"));
							wdListViewBean.setPhone(jsonObject.getString("phone"));
							wdListViewBean.setLgt(jsonObject.getString("lgt"));
							wdListViewBean.setLat(jsonObject.getString("lat"));
							wdListViewBean.setBrife(jsonObject.getString("brife"));
							wdListViewBean.setWorkingHours(jsonObject.getString("workingHours"));
							wdListViewBean.setIsAttention(jsonObject.getString("flag"));
							wdListViewBean.setMemberId(jsonObject.getString("memberId"));
							wdListViewBean.setPayPercent(jsonObject.getString("payPercent"));
							if (jsonObject.getString("distance").equals("")) {
								wdListViewBean.setDistance("0");
							} else {
								wdListViewBean.setDistance(jsonObject.getString("distance"));
							}
							list.add(wdListViewBean);
						}
						msg.what=200;
						msg.obj="获取关注网点列表成功";
						checkHandler.sendMessage(msg);
					}else{
						msg.what=-200;
						msg.obj= obj.getString("message");
						checkHandler.sendMessage(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// The list was emptied or partly refilled, so the list view is told.
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					if (Tools.progressDialog.isShowing()) {
						Tools.progressDialog.dismiss();
					}
					Toast.makeText(WdAddActivity.this, "没有搜索到数据!", Toast.LENGTH_SHORT).show();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				if (Tools.progressDialog.isShowing()) {
					Tools.progressDialog.dismiss();
				}
				Toast.makeText(WdAddActivity.this, "没有搜索到数据!", Toast.LENGTH_SHORT).show();
				
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				HashMap<String, String> map=new HashMap<String, String>();
				map.put("userId", preferences.getString("userId", ""));

				// Read and trimmed when the request is sent, so an empty keyword is still posted.
				map.put("keyword", add_edit.getText().toString().trim());
				map.put("lat", String.valueOf(MyApplication.lat));
				map.put("lgt", String.valueOf(MyApplication.lng));
				return map;
			}
		};
		request.setTag("searchStore2");
		MySingleton.getInstance(getApplicationContext()).addToRequestQueue(request);
	}
	
	/**
	 * Only the search action is handled: it hides the keyboard, runs the same connectivity check
	 * as the add button and returns true to consume the event; other actions return false.
	 */
	TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			boolean flag = false;
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				InputMethodManager imm = (InputMethodManager) add_edit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				// getCurrentFocus supplies the window token needed to close the soft keyboard.
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);// 隐藏手机键盘
				if (Tools.isConnectingToInternet(WdAddActivity.this)) {
					searchStore_new();
				} else {
					showProgress(true, "ConnectingError");
				}
				flag = true;
			}
			return flag;
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling by tag keeps these requests' listeners from running once the activity is
		// gone.
		MySingleton.getInstance(getApplicationContext()).getRequestQueue().cancelAll("searchStore2");
		MySingleton.getInstance(getApplicationContext()).getRequestQueue().cancelAll("addOrDeleteStore");
		MySingleton.getInstance(getApplicationContext()).getRequestQueue().cancelAll("lonlat");
		// Passing null removes every pending message and callback, so a late search result cannot
		// reach views that are no longer on screen.
		checkHandler.removeCallbacksAndMessages(null);
		checkHandler.removeCallbacks(null);
	}
	
	/**
	 * Marks part of the add_wd_yjfk string as a link whose click opens OpinionActivity with the
	 * saved userId.
	 */
	private SpannableString getClickableSpan() {
		OnClickListener onClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(WdAddActivity.this, OpinionActivity.class);
				intent.putExtra("userId", preferences.getString("userId", ""));
				startActivity(intent);
			}
		};
		SpannableString spanableInfo = new SpannableString(getResources()
				.getString(R.string.add_wd_yjfk));
		// The span covers indexes 26 to 29, since end is exclusive; the resource text must be at
		// least 30 characters long or setSpan throws IndexOutOfBoundsException.
		int start = 26;
		int end = 30;
		spanableInfo.setSpan(new Clickable(onClickListener), start, end,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spanableInfo;
	}
}
