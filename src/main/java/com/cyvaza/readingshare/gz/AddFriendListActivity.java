/*
 * Shows a pull-to-refresh list of people the current user can add as friends, filled either from a
 * search or QR lookup or from the phone's address book. Each pull-down clears the list and posts
 * one request through the shared Volley queue. The response listener parses the JSON into
 * AddFriendListBean rows and sends an outcome code to checkHandler, which builds or refreshes the
 * adapter and ends the refresh indicator. When the screen was opened from the address-book screen,
 * contacts are first read into two parallel lists that become the upload body. Tapping a row opens
 * a detail screen, and the adapter's add button posts an add request whose success marks just that
 * row as added.
 */
package com.cyvaza.readingshare.gz;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.text.TextUtils;
import android.view.View;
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
import com.cyvaza.readingshare.adapter.AddFriendListAdapter;
import com.cyvaza.readingshare.bean.AddFriendListBean;
import com.cyvaza.readingshare.tools.SConfig;
import com.cyvaza.readingshare.tools.Tools;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加好友列表
 */
public class AddFriendListActivity extends Activity implements View.OnClickListener {

	/** 组件 **/
	private TextView title;
	private View back;
	private PullToRefreshListView mPullListView;
	private ListView mListView;
	private AddFriendListAdapter adapter;
	/**
	 * Scratch reference reused while parsing; each loop iteration assigns a new bean, so rows
	 * already added to the list are not overwritten.
	 */
	private AddFriendListBean mAddFriendListBean;
	/**
	 * Single backing list shared by the adapter, the row click handler and the add request; it is
	 * cleared at the start of each refresh and filled in the network callback, so positions are
	 * only valid against its current contents.
	 */
	private List<AddFriendListBean> list_AddFriendListBeans = new ArrayList<AddFriendListBean>();

	/** Param **/
	private boolean mIsStart = true;
	/**
	 * Reset to true when a refresh starts and set to false by the handler on code 201 or any
	 * failure code; every completion path passes it to setHasMoreData.
	 */
	private boolean hasMoreData = true;// 上拉加载更多 判断变量
	private SharedPreferences preferences;
	/**
	 * Set to "2" by uploadMobiles and to "1" by getListInfo when the request is built, and read by
	 * the handler when it creates the adapter, so the adapter receives the source the rows came
	 * from.
	 */
	private String chooseType = "1";// 接口调用区分跳入类型(默认：好友搜索接口 )
	/**
	 * Read once in onCreate; used to drop the user's own entry from address-book results and
	 * passed to the adapter, while request bodies re-read the preference instead.
	 */
	private String UserId = "";// 当前用户id

	/** 通讯录相关 **/
	private static final String[] PHONES_PROJECTION = new String[] {
			Phone.DISPLAY_NAME, Phone.NUMBER, Photo.PHOTO_ID,
			Phone.CONTACT_ID }; // 联系人返回的cursor字段
	/**
	 * Column positions within PHONES_PROJECTION; reordering the projection requires changing these
	 * indices to match.
	 */
	private static final int PHONES_DISPLAY_NAME_INDEX = 0;// 联系人显示名称
	private static final int PHONES_NUMBER_INDEX = 1;// 电话号码
	private static final int PHONES_PHOTO_ID_INDEX = 2;// 头像ID
	private static final int PHONES_CONTACT_ID_INDEX = 3;// 联系人的ID
	/**
	 * Parallel lists: index i of phone_str and index i of phone_name come from the same cursor
	 * row, which setMobileJsonArray relies on when pairing them.
	 */
	private List<String> phone_str = new ArrayList<String>();
	private List<String> phone_name = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addfriendlist);

		// userId is "" when none has been stored, and that
		// empty id is what gets sent.
		preferences = getSharedPreferences("ReadingShare", Context.MODE_PRIVATE);
		UserId = preferences.getString("userId", "");

		initTitle();
		initView();
	}

	private void initView() {

		mPullListView = new PullToRefreshListView(this);
		mPullListView = (PullToRefreshListView) findViewById(R.id.addfriendlist_listview);
		// Pull-up loading starts disabled; getAddFriendListInfo switches it on at the start of
		// each refresh.
		mPullListView.setPullLoadEnabled(false);// 上拉加载更多
		mPullListView.setPullRefreshEnabled(true);// 下拉刷新
		mPullListView.setScrollLoadEnabled(false);// 滑动到底自动加载
		mPullListView.setVisibility(View.VISIBLE);

		mListView = mPullListView.getRefreshableView();
		mListView.setDivider(null);
		// Copies the tapped bean's fields into a Bundle under fixed keys and opens the detail
		// screen; position indexes list_AddFriendListBeans directly.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long id) {
				Bundle bundle = new Bundle();
				bundle.putString("FriendId",
						list_AddFriendListBeans.get(position).getFriendId());
				bundle.putString("Avatar",
						list_AddFriendListBeans.get(position).getAvatar());
				bundle.putString("Fxb", list_AddFriendListBeans.get(position)
						.getCumulationFxb());
				bundle.putString("LevelType",
						list_AddFriendListBeans.get(position).getLevelType());
				bundle.putString("NickName",
						list_AddFriendListBeans.get(position).getNickName());
				bundle.putString("cardNo",
						list_AddFriendListBeans.get(position).getCardNo());

				Tools.start_activity(AddFriendListActivity.this,
						GoodPeopleDetailActivity.class, bundle);
			}
		});

		mPullListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Marks the load as a fresh start so the handler attaches a new adapter
						// instead of only notifying the old one.
						mIsStart = true;
						getAddFriendListInfo();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// 上拉加载更多
					}
				});
		Tools.setLastUpdateTime(mPullListView);
		// Starts a refresh from code (with a 500 argument) so the first load runs without the user
		// pulling.
		mPullListView.doPullRefreshing(true, 500);// 自动进入下拉刷新
		 
		// 区分跳入类型
		if(getIntent().hasExtra("activity") && getIntent().getStringExtra("activity").equals("MailListActivity")){
			getContactsList();
		}
	}

	/**
	 * 好友搜索接口
	 */
	protected void getAddFriendListInfo() {
		// Each refresh restarts paging state and clears the old rows before the request; the
		// adapter is notified at once so the ListView does not keep positions the list no longer
		// has.
		hasMoreData = true;
		mPullListView.setPullLoadEnabled(true);
		
		// 清空集合
		if (list_AddFriendListBeans != null && list_AddFriendListBeans.size() > 0) {
			list_AddFriendListBeans.clear();
			if (adapter != null)
				adapter.notifyDataSetChanged();
		}
		// 区分跳入类型
		if (getIntent().hasExtra("activity")) {
			uploadMobiles();// 通讯录精校调用
		} else {
			getListInfo();// 好友搜索，扫一扫调用
		}
	}

	/**
	 * 通讯录精校接口
	 */
	private void uploadMobiles() {
		// Recorded before sending so the handler passes "2" to the adapter it builds for these
		// results.
		chooseType = "2";
		String url = new StringBuilder(getResources().getString(R.string.url))
				.append("uploadMobiles").toString();
		StringRequest mr = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {
							// A malformed body or any missing key throws JSONException and aborts
							// the loop; rows added before the failure stay in the list, but no
							// handler message is sent, so only the refresh indicator is reset.
							JSONObject obj = new JSONObject(response.toString());
							Message m = new Message();
							if (obj.getString("code").equals("200")) {
								JSONArray obj_array = obj.getJSONArray("data");
								for (int i = 0; i < obj_array.length(); i++) {
									JSONObject object = obj_array.getJSONObject(i);
									mAddFriendListBean = new AddFriendListBean();
									// Example: with UserId "7", a data entry whose friendId is "7"
									// is skipped, so the list can be shorter than the data array.
									if (!object.getString("friendId").equals(UserId)) {// 当前用户不在列表中显示
										mAddFriendListBean.setAvatar(object.getString("avatar"));
										mAddFriendListBean.setUserName(object.getString("userName"));
										mAddFriendListBean.setLevelType(object.getString("levelType"));
										mAddFriendListBean.setHasAdd(object.getString("hasAdd"));
										mAddFriendListBean.setFriendId(object.getString("friendId"));
										mAddFriendListBean.setMobile(object.getString("mobile"));
										mAddFriendListBean.setRealName(object.getString("realName"));
										mAddFriendListBean.setCumulationFxb(object.getString("cumulationFxb"));
										mAddFriendListBean.setCardNo(object.getString("cardNo"));
										// An empty nickName is replaced by the fixed placeholder
										// so the row still has a displayable name.
										if (!object.getString("nickName").equals("")) {
											mAddFriendListBean.setNickName(object.getString("nickName"));
										} else {
											mAddFriendListBean.setNickName("匿名");
										}
										list_AddFriendListBeans.add(mAddFriendListBean);
									}
								}

								m.what = 200;
								m.obj = "好友数据获取成功";
								// The handler processes this on the thread that created
								// checkHandler, where it builds or refreshes the adapter.
								checkHandler.sendMessage(m);
							} else if (obj.getString("code").equals("201")) {
								m.what = 201;
								m.obj = "暂无数据";
								checkHandler.sendMessage(m);
							} else {
								m.what = -200;
								m.obj = "好友数据获取失败";
								checkHandler.sendMessage(m);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							mPullListView.onPullDownRefreshComplete();
							mPullListView.onPullUpRefreshComplete();
							mPullListView.setHasMoreData(hasMoreData);
							Tools.setLastUpdateTime(mPullListView);
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						// Network or server errors only end the refresh indicators; the list stays
						// as it was cleared at the start of the refresh.
						mPullListView.onPullDownRefreshComplete();
						mPullListView.onPullUpRefreshComplete();
						mPullListView.setHasMoreData(hasMoreData);
						Tools.setLastUpdateTime(mPullListView);
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("userId", preferences.getString("userId", ""));
				params.put("json", setMobileJsonArray());
				return params;
			}
		};

		// The tag lets onStop cancel this request by name.
		mr.setTag("uploadMobiles");
		MySingleton.getInstance(getApplicationContext()).addToRequestQueue(mr);

	}

	/**
	 * 通讯录精校接口用到的：json数组
	 * 
	 * @return 联系人号码及姓名的json数组字符串
	 */
	private String setMobileJsonArray() {
		// Builds one object per contact, pairing phone_str[i] with phone_name[i]; for example, two
		// collected contacts give a two-element array and no contacts give "[]". A JSONException
		// on one entry skips only that entry.
		JSONArray obj_array = new JSONArray();
		for (int i = 0; i < phone_str.size(); i++) {
			JSONObject obj_list = new JSONObject();
			try {
				obj_list.put("mobile", phone_str.get(i));
				obj_list.put("realName", phone_name.get(i));
				obj_array.put(obj_list);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return obj_array.toString();
	}

	/**
	 * 好友搜索(主页) OR 扫一扫
	 */
	private void getListInfo() {
		// Recorded so the handler passes "1" to the adapter it builds.
		chooseType = "1";
		String url = new StringBuilder(getResources().getString(R.string.url))
				.append("friendAddOrSearch").toString();
		StringRequest mr = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {
							JSONObject obj = new JSONObject(response.toString());
							Message m = new Message();
							if (obj.getString("code").equals("200")) {
								JSONArray obj_array = obj.getJSONArray("data");
								for (int i = 0; i < obj_array.length(); i++) {
									JSONObject object = obj_array.getJSONObject(i);
									mAddFriendListBean = new AddFriendListBean();
									mAddFriendListBean.setAvatar(object.getString("avatar"));
									// Unlike uploadMobiles, this path keeps every returned entry,
									// including the current user, and also substitutes the
									// placeholder for an empty userName.
									if (!object.getString("userName").equals("")) {
										mAddFriendListBean.setUserName(object.getString("userName"));
									} else {
										mAddFriendListBean.setUserName("匿名");
									}
									mAddFriendListBean.setLevelType(object.getString("levelType"));
									mAddFriendListBean.setHasAdd(object.getString("hasAdd"));
									mAddFriendListBean.setFriendId(object.getString("friendId"));
									mAddFriendListBean.setCumulationFxb(object.getString("cumulationFxb"));
									if (!object.getString("nickName").equals("")) {
										mAddFriendListBean.setNickName(object.getString("nickName"));
									} else {
										mAddFriendListBean.setNickName("匿名");
									}
									mAddFriendListBean.setCardNo(object.getString("cardNo"));
									
									list_AddFriendListBeans.add(mAddFriendListBean);
								}
								m.what = 200;
								m.obj = "好友数据获取成功";
								checkHandler.sendMessage(m);
							} else if (obj.getString("code").equals("201")) {
								m.what = 201;
								m.obj = "暂无数据";
								checkHandler.sendMessage(m);
							} else {
								m.what = -200;
								m.obj = "好友数据获取失败";
								checkHandler.sendMessage(m);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							mPullListView.onPullDownRefreshComplete();
							mPullListView.onPullUpRefreshComplete();
							mPullListView.setHasMoreData(hasMoreData);
							Tools.setLastUpdateTime(mPullListView);
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						mPullListView.onPullDownRefreshComplete();
						mPullListView.onPullUpRefreshComplete();
						mPullListView.setHasMoreData(hasMoreData);
						Tools.setLastUpdateTime(mPullListView);
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("userId", preferences.getString("userId", ""));
				// queryInfo takes precedence if both extras are present: type 1 sends the search
				// text as content, and type 2 sends the scanned value as qrCode; with neither
				// extra, only userId is posted.
				if(getIntent().hasExtra("queryInfo")){
					params.put("type", "1");
					params.put("content", getIntent().getStringExtra("queryInfo"));
				} else if(getIntent().hasExtra("RESULT")){
					params.put("type", "2");
					params.put("qrCode", getIntent().getStringExtra("RESULT"));
				}
				return params;
			}
		};

		mr.setTag("friendAddOrSearch");
		MySingleton.getInstance(getApplicationContext()).addToRequestQueue(mr);
	}

	/**
	 * 初始化顶部TITLE
	 */
	private void initTitle() {
		// The back view closes the screen through onClick.
		back = findViewById(R.id.title_back);
		back.setOnClickListener(this);
		back.setVisibility(View.VISIBLE);
		title = (TextView) findViewById(R.id.title_title);
		title.setText("添加书友");
		title.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回
		case R.id.title_back:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * 适配器(添加点击回调)
	 */
	private AddFriendListAdapter.MyClickListener mListener = new AddFriendListAdapter.MyClickListener() {

		@Override
		public void myOnClick(int position, View v) {
			// The adapter forwards clicks with the row position; only the add button triggers a
			// request.
			switch (v.getId()) {
			case R.id.addfriend_item_add_btn:
				getAddfriend(position);// 添加好友
				break;

			default:
				break;
			}
		}
	};

	/**
	 * 添加好友
	 * 
	 * @param position
	 *            列表中的位置
	 */
	protected void getAddfriend(final int position) {
		// The friend id is read at tap time; position is kept final so the success message can
		// carry it back to the handler.
		final String friendId = list_AddFriendListBeans.get(position).getFriendId();
		String url = new StringBuilder(getResources().getString(R.string.url))
				.append("addOrDeleteFriend").toString();
		StringRequest mr = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {
							JSONObject obj = new JSONObject(response.toString());
							Message m = new Message();
							if (obj.getString("code").equals("200")) {
								m.what = 200;
								m.obj = "添加成功";
								// arg1 lets the handler update only the tapped row instead of
								// reloading the whole list.
								m.arg1 = position;
								checkHandler.sendMessage(m);
							} else {
								// A non-200 reply is routed as -200, which the handler treats like
								// a failed list load: it sets hasMoreData to false and completes
								// the refresh state.
								m.what = -200;
								m.obj = "添加失败";
								checkHandler.sendMessage(m);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(AddFriendListActivity.this, "添加好友失败!",
									Toast.LENGTH_SHORT).show();
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						Toast.makeText(AddFriendListActivity.this, "添加好友失败!",
								Toast.LENGTH_SHORT).show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("userId", preferences.getString("userId", ""));
				// The friend is taken from the row when it is tapped, so a reload before the body
				// is built cannot change who is added.
				params.put("friendId", friendId);
				params.put("operType", "1");
				return params;
			}
		};

		mr.setTag("addOrDeleteFriend");
		MySingleton.getInstance(getApplicationContext()).addToRequestQueue(mr);
	}

	/**
	 * 得到手机通讯录联系人信息
	 */
	private void getContactsList() {
		// Phone rows are one per stored number, so a contact with two numbers is collected twice
		// with the same name.
		ContentResolver resolver = getContentResolver();
		// 获取手机联系人
		Cursor phoneCursor = resolver.query(Phone.CONTENT_URI,
				PHONES_PROJECTION, null, null, null);
		if (phoneCursor != null) {
			while (phoneCursor.moveToNext()) {
				// 得到手机号码
				String phoneNumber = phoneCursor
						.getString(PHONES_NUMBER_INDEX);
				// 当手机号码为空的或者为空字段 跳过当前循环
				if (TextUtils.isEmpty(phoneNumber))
					continue;
				// 得到联系人名称
				String contactName = phoneCursor
						.getString(PHONES_DISPLAY_NAME_INDEX);
				// 得到联系人ID
				Long contactid = phoneCursor.getLong(PHONES_CONTACT_ID_INDEX);
				// 得到联系人头像ID
				Long photoid = phoneCursor.getLong(PHONES_PHOTO_ID_INDEX);
				// photoid 大于0 表示联系人有头像 如果没有给此人设置头像则给他一个默认的
				if (photoid > 0) {
					Uri uri = ContentUris.withAppendedId(
							ContactsContract.Contacts.CONTENT_URI, contactid);
					InputStream input = ContactsContract.Contacts
							.openContactPhotoInputStream(resolver, uri);
					BitmapFactory.decodeStream(input);
					try {
						if (input != null)
							input.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else {
					BitmapFactory.decodeResource(
							this.getResources(), R.drawable.hy_mr_picture);
				}

				// Added together so the two lists stay the same length and aligned by index.
				phone_str.add(phoneNumber);
				phone_name.add(contactName);

			}
			// A null cursor leaves both lists empty, so the upload then sends "[]".
			phoneCursor.close();
		}
	}

	/**
	 * 点击改变数据
	 * 
	 * @param listView
	 *            对应视图
	 * @param index
	 *            当前位置
	 */
	@SuppressLint("ResourceAsColor")
	private void updateSingleRow(ListView listView, int index) {

		if (listView != null) {
			// Only on-screen rows have a child view; for example, with first visible position 5
			// and index 7, the row is child 2.
			int start = listView.getFirstVisiblePosition();
			int end = listView.getLastVisiblePosition();
			if (index >= start && index <= end) {
				View view = listView.getChildAt(index - start);
				// The tag check skips any child that is not an adapter row.
				if (view.getTag() instanceof AddFriendListAdapter.ViewHolder) {
					AddFriendListAdapter.ViewHolder holder = (AddFriendListAdapter.ViewHolder) view
							.getTag();
					// 加载内容
					list_AddFriendListBeans.get(index).setHasAdd("1");
					holder.addfriend_item_add_btn.setText("已添加");// 已加好友：1
					holder.addfriend_item_add_btn.setTextColor(this
							.getResources().getColor(R.color.reading_button));
					holder.addfriend_item_add_btn.setFocusable(false);
				}
			}
		}
	}

	/** handler处理刷新 **/
	private Handler checkHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			// Code 200 is shared by list loads and add results, and the message text tells them
			// apart, so these strings must match the ones the senders set.
			case 200:
				if (msg.obj.equals("好友数据获取成功")) {
					// A fresh start attaches a new adapter over the same list object; otherwise
					// the existing adapter is notified of the changed contents.
					if (mIsStart) {
						adapter = new AddFriendListAdapter(AddFriendListActivity.this,
								list_AddFriendListBeans, mListener, chooseType, UserId);
						mListView.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}
					mPullListView.onPullDownRefreshComplete();
					mPullListView.onPullUpRefreshComplete();
					mPullListView.setHasMoreData(hasMoreData);
					Tools.setLastUpdateTime(mPullListView);
				} 
				
				// Sets the shared SConfig flag, then updates the tapped row in place.
				if (msg.obj.equals("添加成功")) {
					SConfig.GZIsStart = "FragmentGZ";// 获取（关注）数据标记
					updateSingleRow(mListView, msg.arg1);// 更新单条添加项(已加好友)
				}
				break;
			// Both -200 and 201 stop paging and finish the refresh indicators, keeping whatever
			// the list already holds.
			case -200:
				hasMoreData = false;
				mPullListView.onPullDownRefreshComplete();
				mPullListView.onPullUpRefreshComplete();
				mPullListView.setHasMoreData(hasMoreData);
				Tools.setLastUpdateTime(mPullListView);
				break;
			case 201:
				hasMoreData = false;
				mPullListView.onPullDownRefreshComplete();
				mPullListView.onPullUpRefreshComplete();
				mPullListView.setHasMoreData(hasMoreData);
				Tools.setLastUpdateTime(mPullListView);
				break;
			default:
				break;
			}
			// Returning false lets the Handler also run its own handleMessage, which this Handler
			// does not override.
			return false;
		}
	});

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Cancels by the tags set on each request, so Volley does not deliver responses for
		// pending calls after the screen stops.
		MySingleton.getInstance(getApplicationContext()).getRequestQueue()
				.cancelAll("uploadMobiles");
		MySingleton.getInstance(getApplicationContext()).getRequestQueue()
				.cancelAll("friendAddOrSearch");
		MySingleton.getInstance(getApplicationContext()).getRequestQueue()
				.cancelAll("addOrDeleteFriend");
		checkHandler.removeCallbacks(null);
		// Clears queued messages so results posted before cancellation are not handled while the
		// screen is stopped.
		checkHandler.removeCallbacksAndMessages(null);
	}
}
