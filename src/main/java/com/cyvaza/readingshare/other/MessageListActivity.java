/*
 * Shows the signed-in user's private-message conversations in a pull-to-refresh list that is
 * loaded from the server 20 rows at a time. A pull-down reloads page 1 and a pull-up asks for the
 * next page. Volley replies are parsed into the shared `list`, and the outcome is passed to
 * `checkHandler` as a coded message; the handler binds or notifies the adapter and ends the
 * refresh state. Tapping a row marks an unread conversation as read and opens its details. A long
 * press offers deletion. Both of these go through `updateMsgStatus`, whose handler result edits
 * `list` at the row position captured when the request was made.
 */
package com.cyvaza.readingshare.other;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.cyvaza.readingshare.adapter.MessageListAdapter;
import com.cyvaza.readingshare.bean.MessageListBean;
import com.cyvaza.readingshare.tools.SConfig;
import com.cyvaza.readingshare.tools.Tools;
import com.cyvaza.readingshare.tools.deletdialog.ActionSheetDialog;
import com.cyvaza.readingshare.tools.dialog.HasSubscribeFailDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageListActivity extends Activity implements View.OnClickListener{
	private SharedPreferences preferences;
	/**
	 * Read from the "userId" preference, empty if none is stored, and sent as `userId` with every
	 * request made here.
	 */
	private String huiyuan_userid="";
	private View back;
	private TextView title;
	private ListView my_message_list;
	/**
	 * Backing list of the adapter; click positions, `updateMsgStatus` positions and handler `arg1`
	 * values all index into it.
	 */
	private List<MessageListBean> list=new ArrayList<MessageListBean>();
	private MessageListBean messageListBean;
	private PullToRefreshListView mPullListView;
    /**
     * True while the current load is a pull-down refresh; it picks the page-1 reset in
     * `getBeanInfo` and a fresh adapter in the handler.
     */
    private boolean mIsStart = true;
    /**
     * Passed to `setHasMoreData` after each load; the handler sets it false on codes -200, 201 and
     * 101 and true after a page arrives.
     */
    private boolean hasMoreData = false;
    private MessageListAdapter adapter;
    /**
     * Taken from the "fragment" intent extra and checked only by the back button.
     */
    private String IntentSter="";
    /**
     * Next page to request. Example: a refresh requests page 1 and success makes it 2; a pull-up
     * then requests 2 and leaves it at 3.
     */
    private int pageNumbers=1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_list);
		// Same preference file that `showProgress` later reads for the screen size.
		preferences = getSharedPreferences("ReadingShare", MODE_PRIVATE);
		huiyuan_userid = preferences.getString("userId", "");
		IntentSter=getIntent().getStringExtra("fragment");
		initTitle();
		 mPullListView=new PullToRefreshListView(this);
		 mPullListView=(PullToRefreshListView) findViewById(R.id.my_message_list);
		 // Pull-down, pull-up and scroll-to-end loading are all enabled and all lead to the
		 // refresh listener set below.
		 mPullListView.setPullLoadEnabled(true);
		 mPullListView.setScrollLoadEnabled(true);
		 mPullListView.setPullRefreshEnabled(true);
		 // Item listeners go on the inner `ListView`, so positions match indexes in `list`.
		 my_message_list=mPullListView.getRefreshableView();
		 my_message_list.setDivider(null);
		 my_message_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long id) {
					// Without a connection, a failure dialog with the text "ConnectingError" is
					// shown instead of opening the conversation.
					if(Tools.isConnectingToInternet(getApplicationContext()))
					{
						// Status "1" is sent as a mark-read request. The row's status only becomes
						// "2" when the handler gets the server's success, and the details screen
						// opens without waiting for that.
						if(list.get(position).getStatus().equals("1"))
						{
							updateMsgStatus(huiyuan_userid,position,"update");
						}
						Bundle bundle=new Bundle();
						bundle.putString("otherParty", list.get(position).getOtherParty());
						bundle.putString("userId", huiyuan_userid);
						// Type "1" passes the peer's nickname and type "2" a fixed system-message
						// title; any other type puts no "nickName" in the bundle.
						if(list.get(position).getMsgType().equals("1"))
						{
							bundle.putString("nickName", list.get(position).getNickName());
						}else if(list.get(position).getMsgType().equals("2")){
							bundle.putString("nickName", "系统消息");
						}
						// Status is still the value from before the mark-read reply, so an unread
						// row passes its unread count and a read row passes "0".
						if(list.get(position).getStatus().equals("1"))
						{
							bundle.putString("messageNums", list.get(position).getMessageNums());
						}else if(list.get(position).getStatus().equals("2")){
							bundle.putString("messageNums", "0");
						}
						
						bundle.putString("msgType", list.get(position).getMsgType());
						Tools.start_activity(MessageListActivity.this, MessageDetailsActivity.class, bundle);
					}else {
						showProgress(true, "ConnectingError");
	       		   }
				}
			});
		 // Asks for confirmation and then deletes the whole conversation with this row's peer.
		 // Returning true consumes the long press.
		 my_message_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			 public boolean onItemLongClick(AdapterView<?> arg0, View view,
			 final int position, long id) {
				 String title_message="确定删除与\""
							+list.get(position).getNickName()+"\"之间的私信记录吗?";
			new ActionSheetDialog(MessageListActivity.this)
				.builder()
				.setCancelable(true)
				.setCanceledOnTouchOutside(true)
				.setTitle(title_message)
				.addSheetItem("删除",
						ActionSheetDialog.SheetItemColor.Red,
						new ActionSheetDialog.OnSheetItemClickListener() {

		@Override
		public void onClick(int which) {
		// "detele" is the exact type string `updateMsgStatus` compares; the position is the one
		// pressed when the sheet opened.
		updateMsgStatus(huiyuan_userid, position, "detele");
				
							}
						}).show();
			return true;
			} 
		});
		/**
		 * 下拉刷新和上拉加载
		 */
		mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// A pull-down always restarts from page 1 through `getBeanInfo`.
				mIsStart = true;
				 getBeanInfo(); 
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// A pull-up continues from `pageNumbers`.
				mIsStart = false;
				getBeanInfo(); 				
			}
		});
		
		Tools.setLastUpdateTime(mPullListView);
		// The first load is started through the pull-to-refresh view, not by calling `getBeanInfo`
		// directly.
		mPullListView.doPullRefreshing(true, 500);
		
		
	}
	
/**
 * Chooses which page to request. A refresh resets `pageNumbers` to 1. Since `hasMoreData` is set
 * true just before the branch, a pull-up goes to the last branch and requests the current
 * `pageNumbers`.
 */
private void getBeanInfo() {
       
        hasMoreData = true;
        
        if(mIsStart ){
        	pageNumbers=1;
        	getMsgList(huiyuan_userid, pageNumbers);
        }else if (!hasMoreData){
            hasMoreData = false;
            checkHandler.sendEmptyMessage(101);
        }else{
        	getMsgList(huiyuan_userid, pageNumbers);
        }
}
	
	// 获取我的私信列表
			private void getMsgList(final String userId,final int page) {
				// The endpoint name is appended to the base URL stored in string resources.
				String url = getResources().getString(R.string.url) + "getMsgList";

				StringRequest sr = new StringRequest(Request.Method.POST, url,
						new Response.Listener<String>() {
							@SuppressLint("ShowToast")
							@Override
							public void onResponse(String response) {
								try {
									JSONObject obj = new JSONObject(response.toString());
									Message msg = new Message();
									// Page 1 clears the list before the reply code is checked. A
									// non-200 answer to a refresh therefore still empties the
									// list, and the handler tells the adapter.
									if(page==1&&list!=null&&list.size()>0)
									{
										list.clear();
									}
									// For code 200 each object in "data" becomes a bean appended
									// to `list`; 201 is passed to the handler as "no more pages",
									// and any other code as -200 with the server's message.
									if (obj.getString("code").equals("200")) {
										JSONArray array=obj.getJSONArray("data");
										for(int i=0;i<array.length();i++)
										{
											JSONObject jsonObject = array.getJSONObject(i);
											messageListBean=new MessageListBean();
											messageListBean.setMsgId(jsonObject.getString("msgId"));
											messageListBean.setMsgType(jsonObject.getString("msgType"));
											messageListBean.setOtherParty(jsonObject.getString("otherParty"));
											messageListBean.setAvatar(jsonObject.getString("avatar"));
											// An empty nickname is stored as "匿名", so the delete
											// prompt and the detail title never get an empty name.
											if(!jsonObject.getString("nickName").equals(""))
											{
												messageListBean.setNickName(jsonObject.getString("nickName"));
											}else {
												messageListBean.setNickName("匿名");
											}
											
											messageListBean.setLastMsg(jsonObject.getString("lastMsg"));
											messageListBean.setMsgUrl(jsonObject.getString("msgUrl"));
											messageListBean.setStatus(jsonObject.getString("status"));
											messageListBean.setCreateTime(jsonObject.getString("createTime"));
											// The reply field "unread" becomes `messageNums`,
											// which is forwarded to the details screen for unread
											// rows.
											messageListBean.setMessageNums(jsonObject.getString("unread"));
											list.add(messageListBean);
										}
										// The handler compares this exact text to tell a list load
										// from the two status-update successes that share code
										// 200.
										msg.what = 200;
										msg.obj ="获取我的私信列表成功";
										checkHandler.sendMessage(msg);
									} else if (obj.getString("code").equals("201")) {
										msg.what = 201;
										msg.obj = obj.getString("message");
										checkHandler.sendMessage(msg);
									}
									else {
										msg.what = -200;
										msg.obj = obj.getString("message");
										checkHandler.sendMessage(msg);
									}
								} catch (JSONException e) {
									// A reply that isn't JSON or lacks a key sends no handler
									// message, so the refresh state is ended here. Rows parsed
									// before the failing item stay in `list`, and the page is not
									// advanced.
									e.printStackTrace();
									if (! Tools.isConnectingToInternet(MessageListActivity.this))
									{
										Toast.makeText(MessageListActivity.this, "网络错误，请网络正常时再试！", Toast.LENGTH_SHORT).show();
									}else {
										Toast.makeText(MessageListActivity.this, "私信列表获取失败！",Toast.LENGTH_SHORT).show();
									}
									
									mPullListView.onPullDownRefreshComplete();
		                     	    mPullListView.onPullUpRefreshComplete();
		                     	    mPullListView.setHasMoreData(hasMoreData);		                     	    
		                     	    Tools.setLastUpdateTime(mPullListView);
								}
							}
						}, new Response.ErrorListener() {

							@SuppressLint("ShowToast")
							@Override
							public void onErrorResponse(VolleyError error) {
								// A network or HTTP failure likewise sends no handler message, so
								// the pull view is reset here and the same page will be requested
								// again next time.
								if (! Tools.isConnectingToInternet(MessageListActivity.this))
								{
									Toast.makeText(MessageListActivity.this, "网络错误，请网络正常时再试！", Toast.LENGTH_SHORT).show();
								}else {
									Toast.makeText(MessageListActivity.this, "私信列表获取失败！",Toast.LENGTH_SHORT).show();
								}
								
								mPullListView.onPullDownRefreshComplete();
	                     	    mPullListView.onPullUpRefreshComplete();
	                     	    mPullListView.setHasMoreData(hasMoreData);		                     	    
	                     	    Tools.setLastUpdateTime(mPullListView);
							}
						}) {
					@Override
					protected Map<String, String> getParams() throws AuthFailureError {
						Map<String, String> params = new HashMap<String, String>();
						params.put("userId", userId);
						// `pageIndex` is the 1-based page; `pageNumber` fixes the page size at 20.
						params.put("pageIndex", page+"");
						params.put("pageNumber", "20");
						return params;
					}
				};
				// 给这次请求设置一个标识，方便在多个请求的时候区分
				sr.setTag("getMsgList");
				// Added to the app-wide request queue held by `MySingleton`.
				MySingleton.getInstance(getApplicationContext()).addToRequestQueue(sr);
		}
		private void initTitle() {
			back = findViewById(R.id.title_back);
			back.setOnClickListener(this);
			back.setVisibility(View.VISIBLE);
			title = (TextView) findViewById(R.id.title_title);
			title.setText("私信");
			title.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onDestroy() {
			super.onDestroy();
			
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.title_back:
				// Sets the `SConfig` field for the fragment named in the launch extra; any other
				// value just closes the screen.
				if(IntentSter.equals("FragmentGZ"))
				{
					SConfig.GZIsStart="FragmentGZ";
				}else if(IntentSter.equals("FragmentBook"))
				{
					SConfig.BookIsStart="FragmentBook";
				}
				finish();
				break;

			}
		}
		/**
		 * Created on the activity's thread, so list and adapter changes run on the UI thread. The
		 * codes used are 200 success, 201 no more data, -200 server error, 101 nothing further to
		 * load, and -201 a refused status update.
		 */
		private Handler checkHandler=new Handler(new Handler.Callback() {
			
			@Override
			public boolean handleMessage(Message msg) {
				switch(msg.what)
				{
				// Server error: the list is kept as it is, but since a page-1 reply clears it
				// first, the adapter is notified so the cleared rows disappear.
				case -200:
					hasMoreData=false;
					if(adapter!=null)
					{
						adapter.notifyDataSetChanged();
					}
			       	mPullListView.onPullDownRefreshComplete();
			   	    mPullListView.onPullUpRefreshComplete();
			   	    mPullListView.setHasMoreData(hasMoreData);		                     	    
			   	    Tools.setLastUpdateTime(mPullListView);
			   	    Toast.makeText(MessageListActivity.this, msg.obj.toString(),Toast.LENGTH_SHORT).show();
					break;
				case 200:
					// Only the load text advances the page and resets the pull view; the other two
					// texts change a single row.
					if(msg.obj.equals("获取我的私信列表成功"))
					{
						pageNumbers++;
						// A refresh binds a new adapter over the same list; a pull-up only
						// notifies the existing one, or binds the first after a failed refresh.
						if(mIsStart||adapter==null){
							adapter = new MessageListAdapter(MessageListActivity.this, list); 
					         my_message_list.setAdapter(adapter);
				        }else {
				        	adapter.notifyDataSetChanged();
				        }
						hasMoreData=true;
			       	mPullListView.onPullDownRefreshComplete();
			   	    mPullListView.onPullUpRefreshComplete();
			   	    mPullListView.setHasMoreData(hasMoreData);		                     	    
			   	    Tools.setLastUpdateTime(mPullListView);
					}
					if(msg.obj.equals("修改私信状态成功"))
					{
						// `arg1` carries the position captured when the mark-read request was
						// made; status "2" stops later taps from sending it again.
						list.get(msg.arg1).setStatus("2");
						adapter.notifyDataSetChanged();
						if(Tools.progressDialog.isShowing())
    					{
							Tools.progressDialog.dismiss();
    					}
					}
					if(msg.obj.equals("删除私信成功"))
					{
						// Removes the deleted conversation at the captured position; later rows
						// shift up by one.
						list.remove(msg.arg1);
						adapter.notifyDataSetChanged();
						if(Tools.progressDialog.isShowing())
    					{
							Tools.progressDialog.dismiss();
    					}
					}
					break;
				// No further data: paging stops, and the adapter is notified in case page 1 was
				// cleared before this code arrived.
				case 201:
					hasMoreData=false;
					if(adapter!=null)
					{
						adapter.notifyDataSetChanged();
					}
			       	mPullListView.onPullDownRefreshComplete();
			   	    mPullListView.onPullUpRefreshComplete();
			   	    mPullListView.setHasMoreData(hasMoreData);		                     	    
			   	    Tools.setLastUpdateTime(mPullListView);
					break;
				case -201:
					// A refused mark-read or delete closes its progress dialog and shows the
					// server's text; paging is left as it was.
					if(Tools.progressDialog.isShowing())
					{
						Tools.progressDialog.dismiss();
					}
					Toast.makeText(MessageListActivity.this, msg.obj.toString(),Toast.LENGTH_SHORT).show();
					break;
				// Sent only by `getBeanInfo`, to close the pull view without a request.
				case 101:
					hasMoreData=false;
			       	mPullListView.onPullDownRefreshComplete();
			   	    mPullListView.onPullUpRefreshComplete();
			   	    mPullListView.setHasMoreData(hasMoreData);		                     	    
			   	    Tools.setLastUpdateTime(mPullListView);	
					break;
				}
				// Returning false means the message is not marked handled; the `Handler` is built
				// only with this callback, so it is not processed anywhere else.
				return false;
			}
		});
		/**
		 * `type` is "update" (mark read) or "detele" (delete). It is sent as `typeId` 1 or 2, and
		 * it picks which success text the handler receives.
		 */
		private void updateMsgStatus(final String userId,final int position,final String type) {
			// The progress dialog opened here is dismissed by the handler after the server's
			// answer, whether it updates, deletes or refuses. On a parse failure or network error,
			// the listeners below dismiss it.
			Tools.showProgress(this, R.string.dialog_msg, true);
			String url = getResources().getString(R.string.url) + "signMsg";
			StringRequest sr = new StringRequest(Request.Method.POST, url,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							try {
								JSONObject obj = new JSONObject(response.toString());
								Message msg = new Message();
								// Code 200 becomes handler code 200 with the row position in
								// `arg1`. Every other code becomes -201 with the reply's "data"
								// text, which the handler shows as a toast.
								if (obj.getString("code").equals("200")) {
									msg.what = 200;
									if(type.equals("update"))
									{
										msg.obj = "修改私信状态成功";
									}else if(type.equals("detele"))
									{
										msg.obj = "删除私信成功";
									}
									msg.arg1=position;
									checkHandler.sendMessage(msg);
								} 
								else if (obj.getString("code").equals("201"))
								{
									msg.what = -201;
									msg.obj = obj.getString("data");
									checkHandler.sendMessage(msg);
								}
								else {
									msg.what = -201;
									msg.obj = obj.getString("data");
									checkHandler.sendMessage(msg);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								if(Tools.progressDialog.isShowing())
		    					{
		    						Tools.progressDialog.dismiss();
		    					}
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							if(Tools.progressDialog.isShowing())
	    					{
	    						Tools.progressDialog.dismiss();
	    					}
						}
					}) {
				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
					Map<String, String> params = new HashMap<String, String>();
					params.put("userId", userId);
					// Volley reads these parameters when it sends the request, so
					// `list.get(position)` is evaluated at that time, not when `updateMsgStatus`
					// was called.
					params.put("fromId", list.get(position).getOtherParty());
					if(type.equals("update"))
			   		{
			   			params.put("typeId", "1");
			   			// `msgType` is copied only for the values "1" and "2"; any other type
			   			// sends no `msgType`.
			   			if(list.get(position).getMsgType().equals("1"))
						{
							params.put("msgType", "1");
						}else if(list.get(position).getMsgType().equals("2")){
							params.put("msgType", "2");
						}
			   		}else if(type.equals("detele"))
			   		{
			   			params.put("typeId", "2");
			   			if(list.get(position).getMsgType().equals("1"))
						{
							params.put("msgType", "1");
						}else if(list.get(position).getMsgType().equals("2")){
							params.put("msgType", "2");
						}
			   		}
					return params;
				}
			};
			// 给这次请求设置一个标识，方便在多个请求的时候区分
			sr.setTag("sendMsg");
			MySingleton.getInstance(getApplicationContext()).addToRequestQueue(sr);
		}
		private HasSubscribeFailDialog mHasSubscribeFailDialog;
		/**
		 * Shows the failure dialog with `Order` as its content argument, cancelling any earlier
		 * one first so only one is open.
		 */
		private void showProgress(boolean showSubscribleFaility,String Order) {
			// 显示订阅失败页面
			if (mHasSubscribeFailDialog != null)
				mHasSubscribeFailDialog.cancel();
			HasSubscribeFailDialog.DialogFailClickListener mDialogFailClickListener = new HasSubscribeFailDialog.DialogFailClickListener() {
				@Override
				public void onClick(View view) {
					switch (view.getId()) {
					case R.id.subscribe_fail_btn:
						// The dialog's button only closes it; no retry is started.
						mHasSubscribeFailDialog.dismiss();
						break;
					default:
						break;
					}
				}
			};
			mHasSubscribeFailDialog = new HasSubscribeFailDialog(this,
					mDialogFailClickListener, Order);
			mHasSubscribeFailDialog.show();
			WindowManager m = getWindowManager();
			m.getDefaultDisplay();
			android.view.WindowManager.LayoutParams p = mHasSubscribeFailDialog
					.getWindow().getAttributes();
			SharedPreferences pf = getSharedPreferences("ReadingShare",
					Activity.MODE_PRIVATE);
			// Sized from the stored screen size: full width and half height, e.g. 1080×1920 gives
			// 1080×960. A missing key reads as 0.
			p.width = pf.getInt("screen_width", 0);
			p.height = pf.getInt("screen_height", 0) / 2;
			mHasSubscribeFailDialog.getWindow().setAttributes(p); // 设置生效
			// Pads the dialog's content 30 px on each side and 50 px at the bottom.
			mHasSubscribeFailDialog.getWindow().getDecorView()
					.setPadding(30, 0, 30, 50);
		}
}
