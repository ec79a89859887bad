/*
 * Drives a two-tab screen that shares one pull-to-refresh list. One tab is a paged feed of
 * friends' book comments with nested replies, and the other is the whole friend list. isTypeButton
 * selects which list, adapter and endpoint the pull gestures and item clicks use, and mIsStart
 * decides whether a result replaces the list or appends to it. Each server call is a Volley POST
 * tagged for cancellation in onStop, and its listener parses JSON into beans and posts a Message
 * to checkHandler. checkHandler switches on the message code and its exact text, then rebuilds or
 * notifies the adapters and ends the refresh indicators. A share action probes the book picture
 * URL on a background thread and routes the outcome back through checkHandler to ThirdPartyShare.
 */
package com.cyvaza.readingshare.gz;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cyvaza.pullrefresh.ui.PullToRefreshBase;
import com.cyvaza.pullrefresh.ui.PullToRefreshBase.OnRefreshListener;
import com.cyvaza.pullrefresh.ui.PullToRefreshListView;
import com.cyvaza.readingshare.MySingleton;
import com.cyvaza.readingshare.R;
import com.cyvaza.readingshare.adapter.GZPeopleListViewAdapter;
import com.cyvaza.readingshare.adapter.GZPeopleListViewAdapter.MyClickListener;
import com.cyvaza.readingshare.adapter.HYPeoplAppAdapter;
import com.cyvaza.readingshare.bean.GZCommentTwo;
import com.cyvaza.readingshare.bean.GZPeopleListViewBean;
import com.cyvaza.readingshare.bean.HYPeopleListInfo;
import com.cyvaza.readingshare.book.BookDetailActivity;
import com.cyvaza.readingshare.db.DatabaseAdapter;
import com.cyvaza.readingshare.other.MessageDetailsActivity;
import com.cyvaza.readingshare.other.MessageListActivity;
import com.cyvaza.readingshare.other.QueryActivity;
import com.cyvaza.readingshare.other.ShoppingActivity;
import com.cyvaza.readingshare.tools.SConfig;
import com.cyvaza.readingshare.tools.ThirdPartyShare;
import com.cyvaza.readingshare.tools.Tools;
import com.cyvaza.readingshare.tools.deletdialog.ActionSheetDialog;
import com.cyvaza.readingshare.tools.deletdialog.ActionSheetDialog.OnSheetItemClickListener;
import com.cyvaza.readingshare.tools.deletdialog.ActionSheetDialog.SheetItemColor;
import com.cyvaza.readingshare.tools.dialog.HasSubscribeFailDialog;
import com.cyvaza.readingshare.tools.dialog.HasSubscribeFailDialog.DialogFailClickListener;
import com.cyvaza.readingshare.tools.dialog.IsDeleteDialog;
import com.cyvaza.readingshare.tools.dialog.IsDeleteDialog.OnDeleteDialogListener;
import com.cyvaza.readingshare.tools.dialog.ShareDialog;
import com.cyvaza.readingshare.tools.dialog.ShareDialog.DialogClickListenerShare;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 关注页面
 * 
 */
@SuppressWarnings("deprecation")
public class FragmentGZ extends Fragment implements OnClickListener,OnScrollListener
{
	/**
	 * Root view inflated in onCreateView; it is also passed to initTitle and initView to look up
	 * every child widget.
	 */
	private View v;
	/**
	 * Cleared again in onHiddenChanged when the fragment is hidden, so the next show triggers a
	 * reload of the active tab.
	 */
	private boolean isStart=false;//onStart()执行后置为true，避免onHiddenChanged()中重复刷新
	/**
	 * Cart count badge over the cart icon; it is filled in onStart and onHiddenChanged and hidden
	 * when the local count is zero.
	 */
	public TextView title_gwc_text;
	
	
	/**
	 * Unread-message indicator whose visibility only unreadNum changes, based on the server's
	 * count.
	 */
	public TextView title_message_text; 

	/**
	 * SharedPreferences
	 */
	private SharedPreferences preferences;
	
	//*******************************下拉刷新上拉加载（动态）************************************
	/**
	 ** 下拉刷新上拉加载控件
	 ***/
	private PullToRefreshListView mPullListView;
	/**
	 * ListView
	 */
	private ListView mListView;
	/**
	 * 发布动态Adapter
	 */
	private GZPeopleListViewAdapter gzPeople_adapter;
	/**
	 * bean
	 */
	private GZPeopleListViewBean mWdListViewBean;
	/**
	 * 存储数据
	 */
	private List<GZPeopleListViewBean> list_dt=new ArrayList<GZPeopleListViewBean>();
	/**
	 * 开始首页
	 */
	private boolean mIsStart=true;
	/**
	 * 是否有更多数据
	 */
	private boolean hasMoreData = true;
	/**
	 * 加载完数据，页码
	 */
	private int pageNumbers = 1;
	
	/**
	 * 用户id
	 */
	private String UserId;
	//*******************************下拉刷新上拉加载（好友）************************************
	/**
	 * listview适配器
	 */
	private HYPeoplAppAdapter mAdapter;
	/**
	 * bean
	 */
	private HYPeopleListInfo mHyPeopleListInfo;
	/**
	 * 存储数据
	 */
	private List<HYPeopleListInfo> mHYPeopleListInfo_list=new ArrayList<HYPeopleListInfo>();
	/**
	 * 好友修改备注后，需要改变的position
	 */
	private int result_position=0;
	
	
	/**
	 *上拉下拉第一项
	 */
	private int _start_index;
	/**
	 * 上拉下拉最后一项
	 */
	private int _end_index;
	
	
	/**
	 * 发表动态、关注
	 */
	private View gz_dt_btn,gz_hy_btn;
	/**
	 * Tab labels recolored in onClick to mark the selected tab.
	 */
	private TextView gz_dt_text,gz_hy_text;
	/**
	 * Underline bars for the two tabs, plus the friend-tab toolbar that is visible only while the
	 * friend tab is selected.
	 */
	private View gz_dt_view,gz_hy_view,gz_friends_view;
	/**
	 * 标记是发布动态还是关注按钮，用做下拉刷新上拉加载判断
	 */
	private boolean isTypeButton=false;
	
	/**
	 * 添加书友控件
	 */
	private View gz_friends_add;
	
	/**
	 * 标记是否删除了书友
	 */
	private int isDeleteHy=0;
	/**
	 * 是否首次进入关注界面
	 */
	private boolean isHyFirst=true;
	
	/**
	 * Must run before onStart, because onStart uses mPullListView, the title views and UserId, all
	 * of which are set up here.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
	{
		v = inflater.inflate(R.layout.fragment_gz, container, false);
		// The same preferences file also supplies screen_width and screen_height, which size every
		// dialog this fragment opens.
		preferences = getActivity().getSharedPreferences("ReadingShare", Context.MODE_PRIVATE);
		// UserId is read once here and sent by most requests; it is an empty string when no user
		// id was stored.
		UserId =preferences.getString("userId", "");
		initTitle(v);// 初始化头部
		initView(v);
		return v;
	}

	/**
	 * Installs the refresh listener and starts the first load only when the shared static
	 * SConfig.GZIsStart names this fragment. The unread and cart badges are refreshed on every
	 * start.
	 */
	@Override
	public void onStart()
	{
		super.onStart();
		if(SConfig.GZIsStart.equals("FragmentGZ"))
		{
			// Both gestures go through getGZPeopleListInfo; the direction is passed only through
			// mIsStart, so it must be set before the call.
			mPullListView.setOnRefreshListener(new OnRefreshListener<ListView>()
			{
				@Override
				public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
				{
					// Pull-down means a fresh load: page 1 for the feed, and the handler installs
					// a new adapter instead of notifying the old one.
					mIsStart=true;
					getGZPeopleListInfo();
				}

				@Override
				public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
				{
					// Pull-up appends the next feed page at the current pageNumbers, or reloads
					// the friend list, and the existing adapter is only notified.
					mIsStart=false;
					getGZPeopleListInfo();
				}
			});
			// 上次更新时间的label
			Tools.setLastUpdateTime(mPullListView);
			// Called after the listener is set, so the refresh this starts has a listener to load
			// data through.
			mPullListView.doPullRefreshing(true, 500);
		}
		
		// Uses the preference value directly rather than UserId, but both come from the same
		// "userId" key.
		unreadNum(preferences.getString("userId", ""));
		// 数据库中存储的购物车书籍个数
		DatabaseAdapter dbDatabaseAdapter = new DatabaseAdapter(getActivity());
		// The database helper is closed straight after the single count query; it is opened again
		// on each start or show.
		int gwcNumbers = dbDatabaseAdapter.queryGWCNumbers(UserId);
		dbDatabaseAdapter.close();
		// A positive count shows the number on the badge. Zero or less hides only the badge text,
		// and the cart icon itself stays visible.
		if (gwcNumbers > 0)
		{
			title_gwc.setVisibility(View.VISIBLE);
			title_gwc_text.setText(String.valueOf(gwcNumbers));
			title_gwc_text.setVisibility(View.VISIBLE);
		}
		else
		{
			title_gwc.setVisibility(View.VISIBLE);
			title_gwc_text.setVisibility(View.GONE);
		}
		// Marks that onStart just ran, so an onHiddenChanged(false) right after it does not fetch
		// the list a second time.
		isStart=true;
	}
	
	/**
	 * Runs when the fragment is shown or hidden without being recreated. On show it may reload the
	 * active tab and always refreshes the badges. On hide it clears the static flag and isStart.
	 */
	@Override
	public void onHiddenChanged(boolean hidden)
	{
		super.onHiddenChanged(hidden);
		if (!hidden)
		{
			if(SConfig.GZIsStart.equals("FragmentGZ"))
			{
				// Reload happens only when the flag names this fragment and onStart has not just
				// loaded the data.
				if(!isStart)
				{
					if(!isTypeButton)
					{
						// 标记更新
						pageNumbers = 1;
						// pageNumbers was reset to 1 just above, so the response listener clears
						// list_dt before adding the first page.
						getDTListInfo(pageNumbers);
					}
					else
					{
						getHyPeopleListInfo();
						// Setting isDeleteHy makes the next tap on the feed tab fetch page 1 again
						// instead of reusing the cached feed.
						isDeleteHy=1;
					}
				}
			}
			
			// Badge refresh mirrors onStart, so the counts stay current when switching back to
			// this fragment.
			unreadNum(preferences.getString("userId", ""));
			// 数据库中存储的购物车书籍个数
			DatabaseAdapter dbDatabaseAdapter = new DatabaseAdapter(getActivity());
			int gwcNumbers = dbDatabaseAdapter.queryGWCNumbers(UserId);
			dbDatabaseAdapter.close();
			if (gwcNumbers > 0)
			{
				title_gwc.setVisibility(View.VISIBLE);
				title_gwc_text.setText(String.valueOf(gwcNumbers));
				title_gwc_text.setVisibility(View.VISIBLE);
			}
			else
			{
				title_gwc.setVisibility(View.VISIBLE);
				title_gwc_text.setVisibility(View.GONE);
			}
		}
		else
		{
			// Clearing the static flag means a later onStart skips the automatic refresh unless
			// some other code sets the flag again.
			SConfig.GZIsStart="";
			isStart=false;
		}
	}
	

	/**
	 * Wires the tab buttons, the add-friend button and the list. Item clicks and long presses on
	 * the list act only on the friend tab, because feed rows report their clicks through
	 * mListener.
	 */
	private void initView(View v)
	{
		// *****************************
		gz_dt_btn = v.findViewById(R.id.gz_dt_btn);
		gz_dt_btn.setOnClickListener(this);
		gz_dt_text = (TextView) v.findViewById(R.id.gz_dt_text);
		gz_dt_view = v.findViewById(R.id.gz_dt_view);
		//********
		gz_hy_btn = v.findViewById(R.id.gz_hy_btn);
		gz_hy_btn.setOnClickListener(this);
		gz_hy_text = (TextView) v.findViewById(R.id.gz_hy_text);
		gz_hy_view = v.findViewById(R.id.gz_hy_view);
		//********
		gz_friends_view=v.findViewById(R.id.gz_friends_view);
		// The add-friend control sits inside the friend-tab toolbar, so it is reachable only when
		// that tab is shown.
		gz_friends_add=v.findViewById(R.id.gz_friends_add);
		gz_friends_add.setOnClickListener(this);
		//*******************************列表************************************
		mPullListView = new PullToRefreshListView(getActivity());
		// The list actually used is the one from the layout; every later call goes to this
		// instance.
		mPullListView = (PullToRefreshListView) v
				.findViewById(R.id.gz_listview);
		// 设置可上拉下拉
		mPullListView.setPullLoadEnabled(true);
		// Pull-up is disabled again by the handler once the data runs out, and re-enabled on every
		// pull-down in getGZPeopleListInfo.
		mPullListView.setPullRefreshEnabled(true);
		// 设置滚动是否加载
		mPullListView.setScrollLoadEnabled(true);

		// Both adapters are set on this inner ListView in turn, so a click position indexes
		// whichever list the current tab shows.
		mListView = mPullListView.getRefreshableView();
		mListView.setDivider(null);
		
		// 设置点击事件
		mListView.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// On the friend tab, position is used directly as the index into
				// mHYPeopleListInfo_list to fill the profile screen's bundle.
				if(isTypeButton)
				{
					// 传递数据到个人详细信息界面
					Bundle bundle = new Bundle();
					bundle.putString("FriendId", mHYPeopleListInfo_list.get(position).getFriendId());
					bundle.putString("Avatar", mHYPeopleListInfo_list.get(position).getAvatar());
					bundle.putString("CumulationFxb", mHYPeopleListInfo_list.get(position).getCumulationFxb());
					bundle.putString("Fxb", mHYPeopleListInfo_list.get(position).getCumulationFxb());
					bundle.putString("LevelName", mHYPeopleListInfo_list.get(position).getLevelName());
					bundle.putString("LevelType", mHYPeopleListInfo_list.get(position).getLevelType());
					bundle.putString("NickName", mHYPeopleListInfo_list.get(position).getNickName());
					bundle.putString("cardNo", mHYPeopleListInfo_list.get(position).getCardNo());
					Tools.start_activity(getActivity(),GoodPeopleDetailActivity.class, bundle);
				}
			}
		});
		// Returning true consumes the long press in both tabs, so it is not also delivered as a
		// normal item click.
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id)
			{
				if(isTypeButton)
				{
					// The action-sheet title quotes the friend's nickname, which becomes the
					// anonymous placeholder when the server sent an empty one.
					String title_message="您可以对书友\""+mHYPeopleListInfo_list.get(position).getNickName()+"\"进行备注或删除，如果选择删除该书友，则同时删除与该书友的私信信息";
					new ActionSheetDialog(getActivity()).builder().setCancelable(true).setCanceledOnTouchOutside(true)
						.setTitle(title_message)
						.addSheetItem("备注", SheetItemColor.Red, new OnSheetItemClickListener()
						{
							@Override
							public void onClick(int which)
							{
								// The activity is started for result so that onActivityResult can
								// apply the new nickname; result_position records the row, and the
								// returned nickname replaces the one at that row.
								Intent intent= new Intent(getActivity(),NickNameActivity.class);
								// friendId
								intent.putExtra("friendId", mHYPeopleListInfo_list.get(position).getFriendId());
								//nickName
								intent.putExtra("nickName", mHYPeopleListInfo_list.get(position).getNickName());
								// 记录修改备注的位置
								result_position=position;
								// 返回1001代表修改备注
								startActivityForResult(intent, 1001);
							}
						})
						.addSheetItem("删除", SheetItemColor.Red, new OnSheetItemClickListener()
						{
							@Override
							public void onClick(int which)
							{
								// Deletion is not confirmed again here; the server call starts as
								// soon as the sheet item is tapped.
								RemovePeople(position);
							}
						}).show();
				}
				return true;
			}
		});
	}

	/**
	 * 下拉，上拉刷新
	 */
	protected void getGZPeopleListInfo()
	{
		// hasMoreData is reset before branching. mIsStart picks refresh or load-more, and
		// isTypeButton picks the feed or the friend endpoint. The friend request always asks for
		// the full list, so both directions simply reload it.
		hasMoreData = true;
		
		if (mIsStart)
		{
			// 重新设置上拉加载可用
			mPullListView.setPullLoadEnabled(true);
			if(!isTypeButton)
			{
				// 标记更新
				pageNumbers = 1;
				getDTListInfo(pageNumbers);
			}
			else if(isTypeButton)
			{
				getHyPeopleListInfo();
			}
		}
		else
		{
			if (!hasMoreData)
			{
				// Message 101 makes the handler notify the current adapter, end both refresh
				// indicators and disable pull-up, without making a network call.
				checkHandler.sendEmptyMessage(101);
			}
			else
			{
				if(!isTypeButton)
				{
					// Load-more uses the page counter that the handler advanced after the last
					// successful page: after the first page has loaded, this requests page 2.
					getDTListInfo(pageNumbers);
				}
				else if(isTypeButton)
				{
					getHyPeopleListInfo();
				}
			}
		}
	}
	/**
	 * Removes the friend at position on the server using operType 2 of addOrDeleteFriend. Only
	 * code 200 changes the local list; every other outcome goes to checkHandler as a message.
	 */
	private void RemovePeople(final int position)
	{
		String url=getResources().getString(R.string.url)+"addOrDeleteFriend";
		StringRequest stringRequest=new StringRequest(
				Request.Method.POST,
				url,
				new Response.Listener<String>()
				{
					@Override
					public void onResponse(String response)
					{
						try
						{
							// response is already a String, so toString returns it unchanged
							// before parsing.
							JSONObject obj=new JSONObject(response.toString());
							Message msg=new Message();
							if (obj.getString("code").equals("200"))
							{
								// The index captured when the sheet was opened is removed. If the
								// list was reloaded in between, it removes whatever row now sits
								// at that index.
								mHYPeopleListInfo_list.remove(position);
								// A new adapter is built over the same list instead of calling
								// notify, which also resets the list's scroll position.
								mAdapter = new HYPeoplAppAdapter(getActivity(),mHYPeopleListInfo_list);
								// Setting isDeleteHy next makes the feed tab reload on its next
								// selection, since the removed friend's comments may still be
								// cached there.
								mListView.setAdapter(mAdapter);
								// 标记已删除
								isDeleteHy=1;
							}
							else if (obj.getString("code").equals("201"))
							{
								// In checkHandler, a 201 message with this text matches no text
								// branch, but the shared tail still marks no more data and
								// disables pull-up.
								msg.what=201;
								msg.obj="删除好友失败";
								checkHandler.sendMessage(msg);
							}
							else
							{
								// With code -200, checkHandler has no branch for this text, so the
								// failure is not shown to the user.
								msg.what=-200;
								msg.obj="删除好友失败";
								checkHandler.sendMessage(msg);
							}
						}
						catch (JSONException e)
						{
							e.printStackTrace();
						}
					}
				},
				new Response.ErrorListener()
				{
					// Network errors are ignored here: the row stays and nothing is shown.
					@Override
					public void onErrorResponse(VolleyError volleyError)
					{

					}
				}
		)
		{
			// getParams runs when Volley sends the request, so the friendId is read from the list
			// at send time, not when the sheet item was tapped.
			@Override
			protected Map<String, String> getParams() throws AuthFailureError
			{
				Map<String,String> map=new HashMap<String,String>();
				// userId
				map.put("userId",UserId);
				// operType
				map.put("operType", "2");
				// friendId
				map.put("friendId",mHYPeopleListInfo_list.get(position).getFriendId());
				return map;
			}
		};
		// The tag lets onStop cancel a delete that is still pending.
		stringRequest.setTag("addOrDeleteFriend");
		MySingleton.getInstance(getActivity().getApplicationContext()).addToRequestQueue(stringRequest);
	}
	/**
	 * 加载头部
	 * 
	 * @param v
	 */
	public View title_message, title_query, title_gwc;

	/**
	 * Makes the message, search and cart title icons visible and clickable. The cart count starts
	 * hidden until onStart or onHiddenChanged counts the stored cart items.
	 */
	private void initTitle(View v)
	{
		title_message = v.findViewById(R.id.title_message);
		title_message.setVisibility(View.VISIBLE);
		title_message.setOnClickListener(this);
		title_message_text=(TextView)v.findViewById(R.id.title_message_text);
		
		title_query = v.findViewById(R.id.title_query);
		title_query.setVisibility(View.VISIBLE);
		title_query.setOnClickListener(this);
		title_gwc = v.findViewById(R.id.title_gwc);
		title_gwc.setVisibility(View.VISIBLE);

		// 当前用户购物车提示数量
		title_gwc_text = (TextView) v.findViewById(R.id.title_gwc_text);
		// Hidden until a positive count is known, so no stale number shows before the database
		// query.
		title_gwc_text.setVisibility(View.GONE);
		title_gwc.setOnClickListener(this);
	}

	/**
	 * 下拉刷新请求数据
	 */
	private void getDTListInfo(final int page)
	{
		// Requests one feed page of 10 items with operType 2. Parses each comment and its nested
		// replies into beans appended to list_dt, then reports 200, 201 or -200 to checkHandler.
		String url=getResources().getString(R.string.url)+"getCommentList";
		StringRequest stringRequest=new StringRequest(
				Request.Method.POST,
				url,
				new Response.Listener<String>()
				{
					@Override
					public void onResponse(String response)
					{
						try
						{
							JSONObject obj= new JSONObject(response.toString());
							Message msg=new Message();
							// Checks the field pageNumbers, not the page argument. Because the
							// handler advances pageNumbers only after a success, a page-1 request
							// clears the list even when its code turns out to be 201 or a failure.
							if (pageNumbers == 1)
							{
								if (list_dt.size() > 0)
								{
									list_dt.clear();// 清空listview的数据
								}
							}
							// Code 200 means the page has data. 201 is treated as the end of the
							// feed, and any other code as a failure.
							if(obj.getString("code").equals("200"))
							{
								JSONArray first_array=obj.getJSONArray("data");// data
								// Every key read below uses getString, which throws when the key
								// is missing. That jumps to the catch and abandons the rest of the
								// page, while items already added stay in list_dt.
								for(int i=0;i<first_array.length();i++)
								{
									JSONObject first_obj=first_array.getJSONObject(i);// data
									// Empty objects are skipped, so list_dt can grow by fewer
									// items than the array holds.
									if(first_obj.length()>0)
									{
										mWdListViewBean = new GZPeopleListViewBean();
										// commentId;好友评论id
										mWdListViewBean.setCommentId(first_obj.getString("commentId"));
										// memberId;对方id
										mWdListViewBean.setMemberId(first_obj.getString("memberId"));
										// avatar;好友平台头像
										mWdListViewBean.setAvatar(first_obj.getString("avatar"));
										// userName;好友真实姓名
										if (!first_obj.getString("userName").equals(""))
										{
											// An empty userName or nickName is replaced with the
											// anonymous placeholder, so the share title and the
											// rows never show a blank name.
											mWdListViewBean.setUserName(first_obj.getString("userName"));
										}
										else
										{
											mWdListViewBean.setUserName("匿名");
										}
										// nickName;好友昵称
										if (!first_obj.getString("nickName").equals(""))
										{
											mWdListViewBean.setNickName(first_obj.getString("nickName"));
										}
										else
										{
											mWdListViewBean.setNickName("匿名");
										}
										// levelType;好友等级类型
										mWdListViewBean.setLevelType(first_obj.getString("levelType"));
										// isbn;书籍ISBN
										mWdListViewBean.setIsbn(first_obj.getString("isbn"));
										// bookName;书籍名称
										mWdListViewBean.setBookName(first_obj.getString("bookName"));
										// hasRead;阅读标记
										mWdListViewBean.setHasRead(first_obj.getString("hasRead"));
										// comment;评论内容
										mWdListViewBean.setComment(first_obj.getString("comment"));
										// commentTime;评论时间
										mWdListViewBean.setCommentTime(first_obj.getString("commentTime"));
										// 点赞个数
										mWdListViewBean.setPraisNumber(first_obj.getString("praisNumber"));
										// 是否点赞
										mWdListViewBean.setIsLike(first_obj.getString("isLike"));
										// 是否查看全文（1未查看全文，2查看了全文）
										mWdListViewBean.setIsCkqw("1");
										// fxb;分享币
										if (first_obj.getString("fxb").equals(""))
										{
											// An empty share-coin value becomes "0", so the field
											// is never stored empty.
											mWdListViewBean.setFxb("0");
										}
										else
										{
											mWdListViewBean.setFxb(first_obj.getString("fxb"));
										}
										// bookPic;书籍图片
										mWdListViewBean.setBookPic(first_obj.getString("bookPic"));
										// cardNo
										mWdListViewBean.setCardNo(first_obj.getString("cardNo"));
										
										// listLevel2
										JSONArray second_array=first_obj.getJSONArray("listLevel2");// listLevel2
										// Replies are gathered into a fresh list per comment. A
										// missing listLevel2 key throws and ends parsing of the
										// whole page.
										List<GZCommentTwo> list_gz_second=new ArrayList<GZCommentTwo>();
										for(int j=0;j<second_array.length();j++)
										{
											// 评论回复bean类
											GZCommentTwo mCommentTwo=new GZCommentTwo();
											JSONObject second_obj=second_array.getJSONObject(j);// listLevel2第一条
											// Empty reply objects are skipped, the same way empty
											// top-level items are.
											if(second_obj.length()>0)
											{
												// commentReplyId;评论回复id
												mCommentTwo.setCommentReplyId(second_obj.getString("commentReplyId"));
												// memberId;会员id
												mCommentTwo.setMemberId(second_obj.getString("memberId"));
												// avatar;平台头像
												mCommentTwo.setAvatar(second_obj.getString("avatar"));
												// nickName;昵称
												if (!second_obj.getString("nickName").equals(""))
												{
													mCommentTwo.setNickName(second_obj.getString("nickName"));
												}
												else
												{
													mCommentTwo.setNickName("匿名");
												}
												// comment;评论内容
												mCommentTwo.setComment(second_obj.getString("comment"));
												// replyTime;评论回复时间
												mCommentTwo.setReplyTime(second_obj.getString("replyTime"));
												// reviewedMemberId;被评论会员id
												mCommentTwo.setReviewedMemberId(second_obj.getString("reviewedMemberId"));
												// reviewedNickName;被评论昵称
												if (!second_obj.getString("reviewedNickName").equals(""))
												{
													mCommentTwo.setReviewedNickName(second_obj.getString("reviewedNickName"));
												}
												else
												{
													mCommentTwo.setReviewedNickName("匿名");
												}
												// commentType;评论类型
												mCommentTwo.setCommentType(second_obj.getString("commentType"));
												// levelType;评论人类型
												mCommentTwo.setLevelType(second_obj.getString("levelType"));
												// fxb;分享币
												if (second_obj.getString("fxb").equals(""))
												{
													mCommentTwo.setFxb("0");
												}
												else
												{
													mCommentTwo.setFxb(second_obj.getString("fxb"));
												}
												//cardNo
												mCommentTwo.setCardNo(second_obj.getString("cardNo"));
												//reviewedCardNo
												mCommentTwo.setReviewedCardNo(second_obj.getString("reviewedCardNo"));
												// Names, reviewed names and share coins in replies
												// get the same empty-value defaults as the top-level
												// comment.
												list_gz_second.add(mCommentTwo);
											}
										}
										
										mWdListViewBean.setmCommentTwos(list_gz_second);
										// Appended at the end, so a load-more keeps the earlier
										// pages in order above the new ones.
										list_dt.add(mWdListViewBean);
									}
								}
								
								// The handler advances pageNumbers on this message and, when
								// mIsStart is true, installs a new feed adapter.
								msg.what=200;
								msg.obj="好友评论列表数据成功";
								checkHandler.sendMessage(msg);
							}
							else if (obj.getString("code").equals("201"))
							{
								// End of data: the handler sets hasMoreData to false and disables
								// pull-up.
								msg.what=201;
								msg.obj="好友评论列表数据加载完成";
								checkHandler.sendMessage(msg);
							}
							else
							{
								// Failure: the handler shows whatever list_dt now holds and a
								// no-data toast, and stops offering more data.
								msg.what=-200;
								msg.obj="好友评论列表数据失败";
								checkHandler.sendMessage(msg);
							}
						}
						catch (JSONException e)
						{
							e.printStackTrace();
							// On a parse failure the page counter is not advanced, so the next
							// pull-up asks for the same page again.
							Toast.makeText(getActivity(), "数据异常，请稍后再试!",
									Toast.LENGTH_SHORT).show();
							// Both indicators are ended because this listener cannot tell whether
							// a pull-down or a pull-up started the request.
							mPullListView.onPullDownRefreshComplete();
							mPullListView.onPullUpRefreshComplete();
							mPullListView.setHasMoreData(hasMoreData);
							Tools.setLastUpdateTime(mPullListView);
						}
					}
				},
				new Response.ErrorListener()
				{
					@Override
					public void onErrorResponse(VolleyError volleyError)
					{
						// A network error only ends the indicators; list_dt and pageNumbers are
						// left as they were.
						mPullListView.onPullDownRefreshComplete();
						mPullListView.onPullUpRefreshComplete();
						mPullListView.setHasMoreData(hasMoreData);
						Tools.setLastUpdateTime(mPullListView);
					}
				}
		)
		{
			@Override
			protected Map<String, String> getParams() throws AuthFailureError
			{
				Map<String,String> map=new HashMap<String,String>();
				// 用户userId
				map.put("userId", UserId);
				// operType
				map.put("operType", "2");
				// 页号
				map.put("pageIndex", String.valueOf(page));
				// 每页数量
				map.put("pageNumber", "10");
				// pageIndex is 1-based and pageNumber is the page size, 10. After two successful
				// pages pageNumbers is 3, so the next pull-up sends pageIndex 3.
				return map;
			}
		};
		// Cancelled by this tag in onStop.
		stringRequest.setTag("getCommentList");
		MySingleton.getInstance(getActivity().getApplicationContext()).addToRequestQueue(stringRequest);
	}

	/**
	 * Handles the tab switches, the add-friend button and the three title icons. Switching tabs
	 * reuses cached data unless a change on the friend side calls for a feed reload.
	 */
	@SuppressLint("ResourceAsColor")
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		// Feed tab: recolors the labels, hides the friend toolbar and points pull gestures at the
		// feed.
		case R.id.gz_dt_btn:
			gz_dt_text.setTextColor(getActivity().getResources().getColor(R.color.reading_zhuse));
			gz_dt_view.setBackgroundResource(R.color.reading_zhuse);
			//********
			gz_hy_text.setTextColor(getActivity().getResources().getColor(R.color.reading_zt_fuzhu));
			gz_hy_view.setBackgroundResource(R.color.reading_backgound);
			
			gz_friends_view.setVisibility(View.GONE);
			// 标记是发布动态还是关注按钮，用做下拉刷新上拉加载判断
			isTypeButton=false;
			// 标记是否重置hasMoreData为true
			hasMoreData=true;
			
			// With isDeleteHy at 0, the feed adapter is rebuilt over the cached list_dt without a
			// request, and pull-up is offered again.
			if(isDeleteHy==0)
			{
				// 动态
				gzPeople_adapter = new GZPeopleListViewAdapter(getActivity(),list_dt,mListener,UserId,"FragmentGZ");
				// 设置适配器
				mListView.setAdapter(gzPeople_adapter);
				
				mPullListView.onPullDownRefreshComplete();
				mPullListView.onPullUpRefreshComplete();
				// More data is always offered on returning to the feed, even if an earlier load
				// had reached the end.
				mPullListView.setHasMoreData(true);
				Tools.setLastUpdateTime(mPullListView);
			}
			else if(isDeleteHy==1)
			{
				// 重置好友标记
				pageNumbers = 1;
				// mIsStart is forced true so the handler installs a feed adapter, since mListView
				// still holds the friend adapter at this point.
				mIsStart=true;
				getDTListInfo(pageNumbers);
				// The flag is cleared once the request is queued, whether or not that request
				// later succeeds.
				isDeleteHy=0;
			}
			break;
		// Friend tab: shows the friend toolbar and points pull gestures at the friend endpoint.
		case R.id.gz_hy_btn:
			gz_hy_text.setTextColor(getActivity().getResources().getColor(R.color.reading_zhuse));
			gz_hy_view.setBackgroundResource(R.color.reading_zhuse);
			//*******
			gz_dt_text.setTextColor(getActivity().getResources().getColor(R.color.reading_zt_fuzhu));
			gz_dt_view.setBackgroundResource(R.color.reading_backgound);
			
			gz_friends_view.setVisibility(View.VISIBLE);
			// 标记是发布动态还是关注按钮，用做下拉刷新上拉加载判断
			isTypeButton=true;
			
			// Only the first visit fetches from the server. Later visits reuse
			// mHYPeopleListInfo_list, which deletions, nickname edits and onHiddenChanged reloads
			// keep up to date.
			if(isHyFirst)
			{
				// 初始标记
				mIsStart=true;
				// 书友
				getHyPeopleListInfo();
				// Cleared right away, so a failed first load is not retried by switching tabs; a
				// pull-down is needed.
				isHyFirst=false;
			}
			else
			{
				// Rebuilding the adapter over the cached list replaces the feed adapter that is
				// currently on the list.
				mAdapter = new HYPeoplAppAdapter(getActivity(),mHYPeopleListInfo_list);
				mListView.setAdapter(mAdapter);
				
				mPullListView.onPullDownRefreshComplete();
				mPullListView.onPullUpRefreshComplete();
				// Reuses whatever hasMoreData the last load left, unlike the feed tab, which
				// forces true.
				mPullListView.setHasMoreData(hasMoreData);
				Tools.setLastUpdateTime(mPullListView);
			}
			break;
		case R.id.gz_friends_add:
			// Request code 1002 has no branch in onActivityResult, so the friend list is not
			// reloaded on return from adding a friend.
			Intent intent=new Intent(getActivity(),AddFriendActivity.class);
			// 1002代表添加书友
			startActivityForResult(intent, 1002);
			// Title icons below open other screens and do not touch the lists.
			break;
		case R.id.title_message:
			Bundle bundle = new Bundle();
			// Tells the message list which fragment opened it.
			bundle.putString("fragment", "FragmentGZ");
			Tools.start_activity(getActivity(), MessageListActivity.class,bundle);
			break;
		case R.id.title_query:
			Tools.startActivity(getActivity(), QueryActivity.class);
			break;
		case R.id.title_gwc:
			Tools.startActivity(getActivity(), ShoppingActivity.class);
			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	/**
	 * Clears the static flag, cancels pending requests by tag and drops queued handler messages,
	 * so no late result updates this fragment's views after it stops.
	 */
	@Override
	public void onStop()
	{
		super.onStop();
		
		SConfig.GZIsStart="";
		
		// Only these five tags are cancelled: the feed, like, mark, friend list and delete
		// requests.
		MySingleton.getInstance(getActivity().getApplicationContext()).getRequestQueue().cancelAll("getCommentList");
		MySingleton.getInstance(getActivity().getApplicationContext()).getRequestQueue().cancelAll("commentReply");
		MySingleton.getInstance(getActivity().getApplicationContext()).getRequestQueue().cancelAll("markBook");
		
		MySingleton.getInstance(getActivity().getApplicationContext()).getRequestQueue().cancelAll("getFriendList");
		MySingleton.getInstance(getActivity().getApplicationContext()).getRequestQueue().cancelAll("addOrDeleteFriend");
		
		// Passing null removes every pending message and callback on the handler, including share
		// results posted by background threads.
		checkHandler.removeCallbacksAndMessages(null);
		checkHandler.removeCallbacks(null);
	}
	
	/**
	 * 点赞
	 * @param position
	 */
	private void getCommentReply(final int position)
	{
		// Sends a like using operType 1 of commentReply for the comment at position. On success
		// the row is updated in place rather than the feed being reloaded.
		String url=getResources().getString(R.string.url)+"commentReply";
		StringRequest stringRequest=new StringRequest(
				Request.Method.POST,
				url,
				new Response.Listener<String>()
				{
					@Override
					public void onResponse(String response)
					{
						try
						{
							JSONObject obj=new JSONObject(response.toString());
							Message msg=new Message();
							if (obj.getString("code").equals("200"))
							{
								msg.what=200;
								msg.obj="点赞成功";
								// The index is taken when the like was sent, so checkHandler
								// updates whatever row list_dt holds at that index when the reply
								// arrives.
								msg.arg1 = position;
								checkHandler.sendMessage(msg);
							}
							else
							{
								// A like failure makes checkHandler open the error dialog with the
								// commentReplyFail code.
								msg.what=-200;
								msg.obj="点赞失败";
								checkHandler.sendMessage(msg);
							}
						}
						catch (JSONException e)
						{
							e.printStackTrace();
						}
					}
				},
				new Response.ErrorListener()
				{
					// Network errors on a like are ignored, so the row keeps its old count.
					@Override
					public void onErrorResponse(VolleyError volleyError)
					{
					}
				}
		)
		{
			@Override
			protected Map<String, String> getParams() throws AuthFailureError
			{
				Map<String,String> map=new HashMap<String,String>();
				//UserId
				map.put("userId",UserId);
				// operType 1:点赞
				map.put("operType", "1");
				// 评论Id
				map.put("commentId", list_dt.get(position).getCommentId());
				return map;
			}
		};
		// Cancelled by this tag in onStop.
		stringRequest.setTag("commentReply");
		MySingleton.getInstance(getActivity().getApplicationContext()).addToRequestQueue(stringRequest);
	}
	/**
	 * 分享初始化
	 * 
	 * @param visible
	 */
	private ShareDialog mShareDialog;
	/**
	 * Opens the share sheet for the feed item at position, closing any sheet already open. Each
	 * platform button checks that its client is usable, probes the book picture URL off the main
	 * thread, and posts a code pair that checkHandler turns into a share with either the picture
	 * or the fallback image.
	 */
	protected void showProgress(boolean visible, final int position)
	{
		if (mShareDialog != null)
		{
			mShareDialog.cancel();
		}
		DialogClickListenerShare mDialogClickListener = new DialogClickListenerShare()
		{
			@Override
			public void onClick(View v)
			{
				final String title;
				// getVersionCode returns 0 when the package lookup fails, which selects the
				// nickname form of the title. For example, version 105 uses userName and version
				// 104 uses nickName.
				if (getVersionCode(getActivity()) > 104)
				{
					title = "快来看\""+list_dt.get(position).getUserName()+"\"写的《"+list_dt.get(position).getBookName()+"》的书评"; 
				}
				else
				{
					title = "快来看\""+list_dt.get(position).getNickName()+"\"写的《"+list_dt.get(position).getBookName()+"》的书评"; 
				}
				
				switch (v.getId())
				{
				// Wechat: 204 is posted when the picture answers HTTP 200, and 404 for any other
				// status.
				case R.id.share_wx_img:// 微信
					Platform platform_w = ShareSDK.getPlatform(Wechat.NAME);
					// When the client check fails, the String overload of showProgress opens the
					// error dialog with a platform-specific code instead of sharing.
					if (platform_w.isClientValid())
					{
						// The title is copied into a final local so the anonymous thread can
						// capture it.
						final String shareTitle=title;
						// The URL probe runs on its own thread because Android does not allow
						// network I/O on the main thread. The outcome is posted to checkHandler,
						// which runs the share on the handler's thread.
						new Thread()
					    {
							@Override
					        public void run()
					        {
					            try
								{
									// A malformed URL or an I/O failure is only printed; no
									// message is posted, so no share starts for that tap.
									URL url=new URL(list_dt.get(position).getBookPic());
						            HttpURLConnection conn= (HttpURLConnection) url.openConnection();
						            // getResponseCode performs the request and blocks this thread
						            // until the status line arrives. Only status 200 counts as a
						            // usable picture.
						            if (conn.getResponseCode()!=HttpURLConnection.HTTP_OK)
						            {
						            	Message msg=new Message();
										msg.what=404;
										msg.obj=shareTitle;
										msg.arg1 = position;
										checkHandler.sendMessage(msg);
						            } 
						            else
						            {
						            	Message msg=new Message();
										msg.what=204;
										msg.obj=shareTitle;
										msg.arg1 = position;
										checkHandler.sendMessage(msg);
						            }
								}
								catch (MalformedURLException e)
								{
									e.printStackTrace();
								}
								catch (IOException e)
								{
									e.printStackTrace();
								}
					        }
					    }.start();
					    // The sheet closes right after the thread starts, before the probe
					    // finishes.
					    mShareDialog.cancel();
					}
					else
					{
						showProgress(true, "notWechat");
						mShareDialog.cancel();
					}
					break;
				// Moments uses the same probe, with codes 2204 for success and 2404 for fallback.
				case R.id.share_pyq:// 朋友圈
					Platform platform_p = ShareSDK.getPlatform(WechatMoments.NAME);
					if (platform_p.isClientValid())
					{
						final String shareTitle=title;
						new Thread()
					    {
							@Override
					        public void run()
					        {
					            try
								{
									URL url=new URL(list_dt.get(position).getBookPic());
						            HttpURLConnection conn= (HttpURLConnection) url.openConnection();
						            if (conn.getResponseCode()!=HttpURLConnection.HTTP_OK)
						            {
						            	Message msg=new Message();
										msg.what=2404;
										msg.obj=shareTitle;
										msg.arg1 = position;
										checkHandler.sendMessage(msg);
						            } 
						            else
						            {
						            	Message msg=new Message();
										msg.what=2204;
										msg.obj=shareTitle;
										msg.arg1 = position;
										checkHandler.sendMessage(msg);
						            }
								}
								catch (MalformedURLException e)
								{
									e.printStackTrace();
								}
								catch (IOException e)
								{
									e.printStackTrace();
								}
					        }
					    }.start();
					    mShareDialog.cancel();
					}
					else
					{
						showProgress(true, "notWechat");
						mShareDialog.cancel();
					}
					break;
				// Sina Weibo uses codes 22204 and 24404, and its own error code when the client is
				// not usable.
				case R.id.share_xlwb:// 新浪微博
					Platform platform_x = ShareSDK.getPlatform(SinaWeibo.NAME);
					if (platform_x.isClientValid())
					{
						final String shareTitle=title;
						new Thread()
					    {
							@Override
					        public void run()
					        {
					            try
								{
									URL url=new URL(list_dt.get(position).getBookPic());
						            HttpURLConnection conn= (HttpURLConnection) url.openConnection();
						            if (conn.getResponseCode()!=HttpURLConnection.HTTP_OK)
						            {
						            	Message msg=new Message();
										msg.what=24404;
										msg.obj=shareTitle;
										msg.arg1 = position;
										checkHandler.sendMessage(msg);
						            } 
						            else
						            {
						            	Message msg=new Message();
										msg.what=22204;
										msg.obj=shareTitle;
										msg.arg1 = position;
										checkHandler.sendMessage(msg);
						            }
								}
								catch (MalformedURLException e)
								{
									e.printStackTrace();
								}
								catch (IOException e)
								{
									e.printStackTrace();
								}
					        }
					    }.start();
					    mShareDialog.cancel();
					}
					else
					{
						showProgress(true, "notSinaWeibo");
						mShareDialog.cancel();
					}
					break;
				// QQ uses codes 222204 and 244404.
				case R.id.share_QQ:// QQ
					Platform platform_q = ShareSDK.getPlatform(QQ.NAME);
					if (platform_q.isClientValid())
					{
						final String shareTitle=title;
						new Thread()
					    {
							@Override
					        public void run()
					        {
					            try
								{
									URL url=new URL(list_dt.get(position).getBookPic());
						            HttpURLConnection conn= (HttpURLConnection) url.openConnection();
						            if (conn.getResponseCode()!=HttpURLConnection.HTTP_OK)
						            {
						            	Message msg=new Message();
										msg.what=244404;
										msg.obj=shareTitle;
										msg.arg1 = position;
										checkHandler.sendMessage(msg);
						            } 
						            else
						            {
						            	Message msg=new Message();
										msg.what=222204;
										msg.obj=shareTitle;
										msg.arg1 = position;
										checkHandler.sendMessage(msg);
						            }
								}
								catch (MalformedURLException e)
								{
									e.printStackTrace();
								}
								catch (IOException e)
								{
									e.printStackTrace();
								}
					        }
					    }.start();
					    mShareDialog.cancel();
					}
					else
					{
						showProgress(true, "notQQ");
						mShareDialog.cancel();
					}
					break;
				case R.id.share_qzone:// QQ空间
					// The Qzone button checks the QQ client's validity, then posts 2222204 or
					// 2444404, which checkHandler shares with QZone.NAME.
					Platform platform_qz = ShareSDK.getPlatform(QQ.NAME);
					if (platform_qz.isClientValid())
					{
						final String shareTitle=title;
						new Thread()
					    {
							@Override
					        public void run()
					        {
					            try
								{
									URL url=new URL(list_dt.get(position).getBookPic());
						            HttpURLConnection conn= (HttpURLConnection) url.openConnection();
						            if (conn.getResponseCode()!=HttpURLConnection.HTTP_OK)
						            {
						            	Message msg=new Message();
										msg.what=2444404;
										msg.obj=shareTitle;
										msg.arg1 = position;
										checkHandler.sendMessage(msg);
						            } 
						            else
						            {
						            	Message msg=new Message();
										msg.what=2222204;
										msg.obj=shareTitle;
										msg.arg1 = position;
										checkHandler.sendMessage(msg);
						            }
								}
								catch (MalformedURLException e)
								{
									e.printStackTrace();
								}
								catch (IOException e)
								{
									e.printStackTrace();
								}
					        }
					    }.start();
					    mShareDialog.cancel();
					}
					else
					{
						showProgress(true, "notQQ");
						mShareDialog.cancel();
					}
					break;
				default:
					break;
				}
			}
			// The share sheet's text callback is not acted on here.
			@Override
			public void getText(int position)
			{
			}
		};

		// A new dialog is built on each call, with the feed position passed to it.
		mShareDialog = new ShareDialog(getActivity(),mDialogClickListener,position);

		mShareDialog.show();

		WindowManager windowManager = getActivity().getWindowManager();
		@SuppressWarnings("unused")
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = mShareDialog.getWindow()
				.getAttributes();
		// Width comes from the stored screen width, or 0 if none was stored. The height wraps its
		// content.
		lp.width = preferences.getInt("screen_width", 0);
		lp.height=WindowManager.LayoutParams.WRAP_CONTENT;
		mShareDialog.getWindow().setAttributes(lp);
		// Zero padding on the decor view lets the sheet reach the stored width edge to edge.
		mShareDialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);
		mShareDialog.setCanceledOnTouchOutside(true);
	}
	
	
	/**
	 * 我读过、想读过
	 * @param position
	 */
	protected void getMarkBook(final int position,final String markBookType)
	{
		// Marks the book of the feed item at position with the given markType via markBook. On
		// success checkHandler calls updateSingleRow, which changes only rows whose hasRead is
		// "1".
		String url=getResources().getString(R.string.url)+"markBook";
		StringRequest stringRequest=new StringRequest(
				Request.Method.POST,
				url,
				new Response.Listener<String>()
				{
					@Override
					public void onResponse(String response)
					{
						try
						{
							JSONObject obj=new JSONObject(response.toString());
							Message msg=new Message();
							// Any code other than 200 is reported as -200 with the mark-failed
							// text, which no branch of checkHandler's -200 case handles.
							if (obj.getString("code").equals("200"))
							{
								msg.what=200;
								msg.obj="标记成功";
								msg.arg1 = position;
								checkHandler.sendMessage(msg);
							}
							else
							{
								msg.what=-200;
								msg.obj="标记失败";
								checkHandler.sendMessage(msg);
							}
						}
						catch (JSONException e)
						{
							e.printStackTrace();
						}
					}
				},
				new Response.ErrorListener()
				{
					// Network errors are ignored, and the button keeps its previous state.
					@Override
					public void onErrorResponse(VolleyError volleyError)
					{
					}
				}
		)
		{
			@Override
			protected Map<String, String> getParams() throws AuthFailureError
			{
				Map<String,String> map=new HashMap<String,String>();
				// userId
				map.put("userId",UserId);
				// isbn
				map.put("isbn",list_dt.get(position).getIsbn());
				// markType
				map.put("markType", markBookType);
				// The isbn is read from list_dt at send time; markType is "1" or "2" as chosen in
				// showDeleteDialog.
				return map;
			}
		};
		stringRequest.setTag("markBook");
		MySingleton.getInstance(getActivity().getApplicationContext()).addToRequestQueue(stringRequest);
	}
	
	/**
	 * 刷新单条数据
	 * 
	 * @param listView
	 */
	private void updateSingleRow(ListView listView, int position,String action)
	{
		// Updates one feed row in place without notifying the adapter. Both the bean and the view
		// change only when the row is visible, so the bean of an off-screen row keeps its old
		// values.
		if (listView != null)
		{
			int start = listView.getFirstVisiblePosition();
			int end = listView.getLastVisiblePosition();
			// 只更新当前显示中的那条数据
			if (position >= start && position <= end)
			{
				// Children are indexed from the first visible position: with first visible 5 and
				// position 7, child 2 is updated.
				View view = listView.getChildAt(position - start);
				// 确认子项是动态列表的ViewHolder
				if (view.getTag() instanceof GZPeopleListViewAdapter.ViewHolder)
				{
					// The tag check skips rows whose holder belongs to the friend adapter, so a
					// late reply that arrives after switching tabs changes nothing.
					GZPeopleListViewAdapter.ViewHolder vh = (GZPeopleListViewAdapter.ViewHolder) view.getTag();
					if(action.equals("点赞成功"))
					{
						// The stored count is parsed as an integer and incremented; "12" becomes
						// 13 and is shown as "(13)". A non-numeric count throws
						// NumberFormatException.
						int i=Integer.valueOf(list_dt.get(position).getPraisNumber())+1;
						list_dt.get(position).setPraisNumber(String.valueOf(i));
						vh.gz_first_item_praiseNumber.setText("("+String.valueOf(i)+")");
						
						// isLike "1" records that this user has liked the comment, and the icon
						// switches to its pressed image.
						list_dt.get(position).setIsLike("1");
						vh.gz_first_item_praiseNumber_img.setBackgroundResource(R.drawable.praisenumber_down_img);
					}
					else if(action.equals("标记成功"))
					{
						// Only a hasRead of "1" moves to "3"; a successful mark from state "2"
						// leaves the row unchanged.
						if (list_dt.get(position).getHasRead().equals("1"))
						{
							list_dt.get(position).setHasRead("3");
							vh.gz_first_item_hasRead_btn.setText("已加想读");
							vh.gz_first_item_hasRead_btn.setBackgroundResource(R.color.white);
						}
					}
					else if(action.equals("查看全文"))
					{
						// isCkqw "2" means expanded. The limit is lifted to Integer.MAX_VALUE
						// lines, and requestLayout makes the row measure its new height.
						list_dt.get(position).setIsCkqw("2");
						vh.gz_first_item_ckqw.setText("收起全文");
						// 显示全部行
						vh.gz_first_item_comment.setMaxLines(Integer.MAX_VALUE);
						// 请求重新布局
						vh.gz_first_item_comment.requestLayout();
					}
					else if(action.equals("收起全文"))
					{
						list_dt.get(position).setIsCkqw("1");
						vh.gz_first_item_ckqw.setText("展开全文");
						// Collapsing returns the comment to a 4-line limit and sets isCkqw back to
						// "1".
						vh.gz_first_item_comment.setMaxLines(4);
						vh.gz_first_item_comment.requestLayout();
					}
				}
			}
		}
	}
	
	/**
	 * 获取好友列表
	 */
	private void getHyPeopleListInfo()
	{
		// Fetches the whole friend list in one request (page 1, size 10000), rebuilds
		// mHYPeopleListInfo_list from it, and reports 200 or -200 to checkHandler.
		String url=getResources().getString(R.string.url)+"getFriendList";
		StringRequest stringRequest=new StringRequest(
				Request.Method.POST,
				url,
				new Response.Listener<String>()
				{
					@Override
					public void onResponse(String response)
					{
						try
						{
							JSONObject obj= new JSONObject(response.toString());
							Message msg=new Message();
							// The list is cleared before the code is checked, so a failure code
							// leaves it empty and checkHandler then shows the no-friends state.
							if(mHYPeopleListInfo_list!=null && mHYPeopleListInfo_list.size()>0)
							{
								mHYPeopleListInfo_list.clear();
							}
							// Only 200 counts as success; the handler reads every other code as a
							// failed load.
							if(obj.getString("code").equals("200"))
							{
								JSONArray data=obj.getJSONArray("data");// data
								for(int i=0;i<data.length();i++)
								{
									JSONObject data_obj=data.getJSONObject(i);// data第一条
									
									// Unlike the feed, empty objects are not skipped here, so a
									// missing key throws and ends parsing.
									mHyPeopleListInfo=new HYPeopleListInfo();
									// friendId;好友Id
									mHyPeopleListInfo.setFriendId(data_obj.getString("friendId"));
									// avatar;平台头像
									mHyPeopleListInfo.setAvatar(data_obj.getString("avatar"));
									// nickName;昵称
									if (!data_obj.getString("nickName").equals(""))
									{
										mHyPeopleListInfo.setNickName(data_obj.getString("nickName"));
									}else
									{
										mHyPeopleListInfo.setNickName("匿名");
									}
									// levelName;等级类型名称
									mHyPeopleListInfo.setLevelName(data_obj.getString("levelName"));
									// levelType;等级类型
									mHyPeopleListInfo.setLevelType(data_obj.getString("levelType"));
									// fxb;分享币
									if (data_obj.getString("fxb").equals(""))
									{
										// Empty share-coin values, both current and cumulative,
										// are stored as "0".
										mHyPeopleListInfo.setFxb("0");
									}
									else
									{
										mHyPeopleListInfo.setFxb(data_obj.getString("fxb"));
									}
									// cumulationFxb;累计获取分享币
									if (data_obj.getString("cumulationFxb").equals(""))
									{
										mHyPeopleListInfo.setCumulationFxb("0");
									}
									else
									{
										mHyPeopleListInfo.setCumulationFxb(data_obj.getString("cumulationFxb"));
									}
									// cardNo
									mHyPeopleListInfo.setCardNo(data_obj.getString("cardNo"));
									// Rows keep the server's order.
									mHYPeopleListInfo_list.add(mHyPeopleListInfo);
								}
								
								// On this message the handler installs a new friend adapter when
								// mIsStart is true, and otherwise notifies the existing one.
								msg.what=200;
								msg.obj="好友列表数据";
								checkHandler.sendMessage(msg);
							}
							else
							{
								msg.what=-200;
								msg.obj="获取好友列表数据失败";
								checkHandler.sendMessage(msg);
							}
						}
						catch (JSONException e)
						{
							e.printStackTrace();
							// Connectivity decides which toast explains a parse failure: a network
							// error or a failed list fetch.
							if (!Tools.isConnectingToInternet(getActivity()))
							{
								Toast.makeText(getActivity(), "网络错误，请网络正常时再试！",Toast.LENGTH_SHORT).show();
							}
							else
							{
								Toast.makeText(getActivity(), "书友列表获取失败！",Toast.LENGTH_SHORT).show();
							}
							// Both indicators are ended because either gesture may have started
							// this request.
							mPullListView.onPullDownRefreshComplete();
							mPullListView.onPullUpRefreshComplete();
							mPullListView.setHasMoreData(hasMoreData);
							Tools.setLastUpdateTime(mPullListView);
						}
					}
				},
				new Response.ErrorListener()
				{
					@Override
					public void onErrorResponse(VolleyError volleyError)
					{
						// Volley errors get the same toast choice and indicator reset as parse
						// failures; the cached list stays as it was.
						if (!Tools.isConnectingToInternet(getActivity()))
						{
							Toast.makeText(getActivity(), "网络错误，请网络正常时再试！",Toast.LENGTH_SHORT).show();
						}
						else
						{
							Toast.makeText(getActivity(), "书友列表获取失败！",Toast.LENGTH_SHORT).show();
						}
						mPullListView.onPullDownRefreshComplete();
						mPullListView.onPullUpRefreshComplete();
						mPullListView.setHasMoreData(hasMoreData);
						Tools.setLastUpdateTime(mPullListView);
					}
				}
		)
		{
			@Override
			protected Map<String, String> getParams() throws AuthFailureError
			{
				Map<String,String> map=new HashMap<String,String>();
				//userId
				map.put("userId",UserId);
				//pageIndex
				map.put("pageIndex","1");
				//pageNumber
				map.put("pageNumber","10000");
				// A page size this large makes one request return every friend, so pull-up paging
				// is not used for this list.
				return map;
			}
		};
		// Cancelled by this tag in onStop.
		stringRequest.setTag("getFriendList");
		MySingleton.getInstance(getActivity().getApplicationContext()).addToRequestQueue(stringRequest);
	}
	/**
	 * px转换
	 */
	@SuppressWarnings("unused")
	private int dp2px(int dp)
	{
		// Converts dp to pixels with the display density, and the cast truncates: 3 dp at density
		// 1.5 gives 4.5, returned as 4.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dp, getResources().getDisplayMetrics());
	}

	/**
	 * 处理返回结果：1001为修改备注，返回新的备注名
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only request code 1001 is handled. It reads the new nickname from the returned intent,
		// writes it to the row saved in result_position, and rebuilds the friend adapter.
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode)
		{
		case 1001:
			String result_nickName=data.getStringExtra("nickName");
			// The nickname is changed only in the local list; this screen makes no server call for
			// it.
			mHYPeopleListInfo_list.get(result_position).setNickName(result_nickName);
			mAdapter = new HYPeoplAppAdapter(getActivity(),mHYPeopleListInfo_list);
			mListView.setAdapter(mAdapter);
			break;
		default:
			break;
		}
	}
	private void unreadNum(final String userId)
	{
		// Asks the server for the unread count of userId and toggles the title's unread indicator;
		// other codes and network errors leave the indicator unchanged.
		String url=getResources().getString(R.string.url)+"unreadNum";
		StringRequest stringRequest=new StringRequest(
				Request.Method.POST,
				url,
				new Response.Listener<String>()
				{
					@Override
					public void onResponse(String response)
					{
						try
						{
							JSONObject mJsonObject=new JSONObject(response.toString());
							if (mJsonObject.getString("code").equals("200"))
							{
								// Only an exact "0" hides the indicator. Any other value, such as
								// "3", shows it without a number.
								if (mJsonObject.getString("data").equals("0"))
								{
									title_message_text.setVisibility(View.GONE);
								}
								else
								{
									title_message_text.setVisibility(View.VISIBLE);
								}
							}
						}
						catch (JSONException e)
						{
							e.printStackTrace();
						}
					}
				},
				new Response.ErrorListener()
				{
					@Override
					public void onErrorResponse(VolleyError volleyError)
					{
					}
				}
		)
		{
			@Override
			protected Map<String, String> getParams() throws AuthFailureError
			{
				Map<String,String> map=new HashMap<String,String>();
				// userId
				map.put("userId",userId);
				return map;
			}
		};
		stringRequest.setTag("unreadNum");
		MySingleton.getInstance(getActivity().getApplicationContext()).addToRequestQueue(stringRequest);
	}
	

	/**
	 * Runs every UI update that follows a request or a share probe. It switches on what and then
	 * on the exact obj text, so the strings sent by the listeners and those compared here must
	 * stay identical. Returning false lets the Handler's own handleMessage run too, which here is
	 * the default empty one.
	 */
	private Handler checkHandler = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case -200:
				// Only the like-failure text opens a dialog in this case; the other failure texts
				// get the list handling below.
				if (msg.obj.toString().equals("点赞失败"))
				{
					showProgress(true,"commentReplyFail");
				}
				// Friend failure: the empty state appears when the list, which the listener has
				// just cleared, holds no rows.
				if (msg.obj.toString().equals("获取好友列表数据失败"))
				{
					if(mHYPeopleListInfo_list!=null && mHYPeopleListInfo_list.size()<=0)
					{
						// The notify path assumes a friend adapter already exists, so only a
						// mIsStart load may create the first one.
						if (mIsStart)
						{
							// 初始化adapter
							mAdapter = new HYPeoplAppAdapter(getActivity(),mHYPeopleListInfo_list);
							// 设置适配器
							mListView.setAdapter(mAdapter);
						}
						else
						{
							mAdapter.notifyDataSetChanged();
						}
						Toast.makeText(getActivity(), "亲，您还未添加书友哦!",Toast.LENGTH_SHORT).show();
					}
					
					mPullListView.onPullDownRefreshComplete();
					mPullListView.onPullUpRefreshComplete();
					mPullListView.setHasMoreData(false);
					Tools.setLastUpdateTime(mPullListView);
					// Pull-up stays disabled until the next pull-down re-enables it in
					// getGZPeopleListInfo.
					mPullListView.setPullLoadEnabled(false);
				}
				// Feed failure: list_dt is shown as it stands, emptied if this was page 1, and
				// further data is turned off without disabling pull-up.
				if (msg.obj.toString().equals("好友评论列表数据失败"))
				{
					// A fresh adapter is needed on a mIsStart load because the list may still hold
					// the friend adapter.
					if (mIsStart)
					{
						// 初始化adapter
						gzPeople_adapter = new GZPeopleListViewAdapter(getActivity(),
								list_dt,mListener,UserId,"FragmentGZ");
						// 设置适配器
						mListView.setAdapter(gzPeople_adapter);
					}
					else
					{
						gzPeople_adapter.notifyDataSetChanged();
					}
					mPullListView.onPullDownRefreshComplete();
					mPullListView.onPullUpRefreshComplete();
					mPullListView.setHasMoreData(false);
					Tools.setLastUpdateTime(mPullListView);
					
					Toast.makeText(getActivity(), "暂无数据!", Toast.LENGTH_SHORT)
						.show();
				}
				break;
			// End-of-data without a request: the adapter of the current tab is notified and
			// pull-up is disabled.
			case 101:
				if(!isTypeButton)
				{
					// 通知适配器数据集更改,刷新listview
					gzPeople_adapter.notifyDataSetChanged();
				}
				else
				{
					// 数据源改变后刷新列表UI
					mAdapter.notifyDataSetChanged();
				}
				mPullListView.onPullDownRefreshComplete();
				mPullListView.onPullUpRefreshComplete();
				mPullListView.setHasMoreData(false);
				Tools.setLastUpdateTime(mPullListView);
				// 设置上拉加载不可用
				mPullListView.setPullLoadEnabled(false);
				break;
			// Code 200 carries several success texts, and each is checked on its own.
			case 200:
				if (msg.obj.equals("好友评论列表数据成功"))
				{
					// The page counter advances only here, so a failed or ended page is requested
					// again with the same index.
					pageNumbers += 1;
					if (mIsStart)
					{
						// 初始化adapter
						gzPeople_adapter = new GZPeopleListViewAdapter(getActivity(),
								list_dt,mListener,UserId,"FragmentGZ");
						// 设置适配器
						mListView.setAdapter(gzPeople_adapter);
					}
					else
					{
						gzPeople_adapter.notifyDataSetChanged();
					}
					
					mPullListView.onPullDownRefreshComplete();
					mPullListView.onPullUpRefreshComplete();
					// hasMoreData stays true after a full page; paging stops only when the server
					// answers 201.
					mPullListView.setHasMoreData(hasMoreData);
					Tools.setLastUpdateTime(mPullListView);
				}
				// Like and mark successes carry the row index in arg1 for the in-place update.
				if(msg.obj.equals("点赞成功"))
				{
					updateSingleRow(mListView,msg.arg1,"点赞成功");
				}
				if(msg.obj.equals("标记成功"))
				{
					updateSingleRow(mListView,msg.arg1,"标记成功");
				}
				
				// On a friend-list success, mIsStart again decides between installing a new
				// adapter and notifying the existing one.
				if(msg.obj.equals("好友列表数据"))
				{
					if (mIsStart)
					{
						// 初始化adapter
						mAdapter = new HYPeoplAppAdapter(getActivity(),mHYPeopleListInfo_list);
						// 设置适配器
						mListView.setAdapter(mAdapter);
					}
					else
					{
						mAdapter.notifyDataSetChanged();
					}
					
					mPullListView.onPullDownRefreshComplete();
					mPullListView.onPullUpRefreshComplete();
					mPullListView.setHasMoreData(hasMoreData);
					Tools.setLastUpdateTime(mPullListView);
				}
				if(msg.obj.equals("删除好友成功"))
				{
				}
				break;
			// Code 201 always runs the shared tail below: hasMoreData becomes false and pull-up is
			// disabled, whichever request sent it.
			case 201:
				if (msg.obj.toString().equals("获取好友列表数据失败"))
				{
					if(mHYPeopleListInfo_list!=null && mHYPeopleListInfo_list.size()<=0)
					{
						if (mIsStart)
						{
							// 初始化adapter
							mAdapter = new HYPeoplAppAdapter(getActivity(),mHYPeopleListInfo_list);
							// 设置适配器
							mListView.setAdapter(mAdapter);
						}
						else
						{
							mAdapter.notifyDataSetChanged();
						}
						Toast.makeText(getActivity(), "亲，您还未添加书友哦!",Toast.LENGTH_SHORT).show();
					}
				}
				// Feed end: the last page's rows are shown, with a new adapter on a mIsStart load.
				if (msg.obj.toString().equals("好友评论列表数据加载完成"))
				{
					if (mIsStart)
					{
						// 初始化adapter
						gzPeople_adapter = new GZPeopleListViewAdapter(getActivity(),
								list_dt,mListener,UserId,"FragmentGZ");
						// 设置适配器
						mListView.setAdapter(gzPeople_adapter);
					}
					else
					{
						gzPeople_adapter.notifyDataSetChanged();
					}
				}
				
				hasMoreData = false;
				mPullListView.onPullDownRefreshComplete();
				mPullListView.onPullUpRefreshComplete();
				mPullListView.setHasMoreData(hasMoreData);
				// 上次更新时间的label
				Tools.setLastUpdateTime(mPullListView);
				// 设置上拉加载不可用
				mPullListView.setPullLoadEnabled(false);
				break;
			// Share results: codes ending in 204 share the book picture, and codes ending in 404
			// share the url_uploadImgs image. The link is always url_share followed by the comment
			// id, and arg1 indexes list_dt at handling time.
			case 204:
				ThirdPartyShare.showWeixinShare(Wechat.NAME, msg.obj.toString(),
						"阅分享，让分享成为一种阅读方式", list_dt.get(msg.arg1).getBookPic(),
						getResources().getString(R.string.url_share)+list_dt.get(msg.arg1).getCommentId(),
						getActivity());
				break;
			// Wechat fallback: the same title and link, with the fallback image.
			case 404:
				ThirdPartyShare.showWeixinShare(Wechat.NAME, msg.obj.toString(),
						"阅分享，让分享成为一种阅读方式", getResources().getString(R.string.url_uploadImgs),
						getResources().getString(R.string.url_share)+list_dt.get(msg.arg1).getCommentId(),
						getActivity());
				break;
			// Moments codes go through showWeixinShare with WechatMoments.NAME.
			case 2204:
				ThirdPartyShare.showWeixinShare(WechatMoments.NAME,msg.obj.toString(),
					"阅分享，让分享成为一种阅读方式",list_dt.get(msg.arg1).getBookPic(),
					getResources().getString(R.string.url_share)+list_dt.get(msg.arg1).getCommentId(),
					getActivity());
				break;
			case 2404:
				ThirdPartyShare.showWeixinShare(WechatMoments.NAME,msg.obj.toString(),
					"阅分享，让分享成为一种阅读方式",getResources().getString(R.string.url_uploadImgs),
					getResources().getString(R.string.url_share)+list_dt.get(msg.arg1).getCommentId(),
					getActivity());
				break;
			// Weibo codes go through showSinaShare, which takes no platform name.
			case 22204:
				ThirdPartyShare.showSinaShare(msg.obj.toString(),
					"阅分享，让分享成为一种阅读方式",list_dt.get(msg.arg1).getBookPic(),
					getResources().getString(R.string.url_share)+list_dt.get(msg.arg1).getCommentId(), 
					getActivity());
				break;
			case 24404:
				ThirdPartyShare.showSinaShare(msg.obj.toString(),
					"阅分享，让分享成为一种阅读方式",getResources().getString(R.string.url_uploadImgs),
					getResources().getString(R.string.url_share)+list_dt.get(msg.arg1).getCommentId(), 
					getActivity());
				break;
			// QQ and Qzone codes both go through showQQShare, which takes the platform name as its
			// first argument.
			case 222204:
				ThirdPartyShare.showQQShare(QQ.NAME,msg.obj.toString(),
					"阅分享，让分享成为一种阅读方式",list_dt.get(msg.arg1).getBookPic(), 
					getResources().getString(R.string.url_share)+list_dt.get(msg.arg1).getCommentId(), 
					getActivity());
				break;
			case 244404:
				ThirdPartyShare.showQQShare(QQ.NAME,msg.obj.toString(),
					"阅分享，让分享成为一种阅读方式",getResources().getString(R.string.url_uploadImgs), 
					getResources().getString(R.string.url_share)+list_dt.get(msg.arg1).getCommentId(), 
					getActivity());
				break;
			// Qzone success and fallback use QZone.NAME.
			case 2222204:
				ThirdPartyShare.showQQShare(QZone.NAME,msg.obj.toString(),
					"阅分享，让分享成为一种阅读方式",list_dt.get(msg.arg1).getBookPic(), 
					getResources().getString(R.string.url_share)+list_dt.get(msg.arg1).getCommentId(), 
					getActivity());
				break;
			case 2444404:
				ThirdPartyShare.showQQShare(QZone.NAME,msg.obj.toString(),
					"阅分享，让分享成为一种阅读方式",getResources().getString(R.string.url_uploadImgs), 
					getResources().getString(R.string.url_share)+list_dt.get(msg.arg1).getCommentId(), 
					getActivity());
				break;
			default:
				break;
			}
			return false;
		}
	});

	/**
	 * 动态内容的点击处理
	 */
	private MyClickListener mListener= new MyClickListener()
	{
		// Receives clicks from controls inside feed rows, with the row position. Actions that need
		// the network check connectivity first and otherwise open the error dialog with the
		// ConnectingError code. The book-name click opens the detail screen without that check.
		@Override
		public void myOnClick(int position, View v)
		{
			switch (v.getId())
			{
			// The avatar opens the profile screen with the bundle keys the friend tab uses; Fxb
			// here is the member's current share-coin value.
			case R.id.gz_first_item_img://点击进入个人信息详情页面
				if (Tools.isConnectingToInternet(getActivity()))
				{
					// 传递数据到个人详细信息界面
					Bundle bundle = new Bundle();
					bundle.putString("FriendId", list_dt.get(position).getMemberId());
					bundle.putString("Avatar", list_dt.get(position).getAvatar());
					bundle.putString("Fxb", list_dt.get(position).getFxb());
					bundle.putString("LevelType", list_dt.get(position).getLevelType());
					bundle.putString("NickName", list_dt.get(position).getNickName());
					bundle.putString("cardNo", list_dt.get(position).getCardNo());
					Tools.start_activity(getActivity(),GoodPeopleDetailActivity.class, bundle);
				}
				else
				{
					showProgress(true, "ConnectingError");
				}
				break;
			// The chat button opens a message screen with msgType "1", the member as the other
			// party and the stored user id.
			case R.id.gz_first_item_sl_img://点击发起私聊
				if (Tools.isConnectingToInternet(getActivity()))
				{
					// 传递数据到个人发起私聊界面
					Bundle bundle = new Bundle();
					bundle.putString("otherParty", list_dt.get(position).getMemberId());
					bundle.putString("userId", preferences.getString("userId",""));
					bundle.putString("nickName", list_dt.get(position).getNickName());
					bundle.putString("msgType", "1");
					Tools.start_activity(getActivity(),MessageDetailsActivity.class, bundle);
				}
				else
				{
					showProgress(true, "ConnectingError");
				}
				break;
			// The book detail screen needs only the ISBN.
			case R.id.gz_first_item_bookname ://书名
				Bundle bundle = new Bundle();
				bundle.putString("Isbn", list_dt.get(position).getIsbn());
				Tools.start_activity(getActivity(), BookDetailActivity.class, bundle);
				break;
			// hasRead "1" opens the confirm dialog of type isHasRead and "2" the isReaded type.
			// Any other value, such as "3" after a successful mark, does nothing.
			case R.id.gz_first_item_hasRead_btn ://加入已读，想读
				if (list_dt.get(position).getHasRead().equals("1"))
				{
					if (Tools.isConnectingToInternet(getActivity()))
					{
						showDeleteDialog(position,"isHasRead");
					}
					else
					{
						showProgress(true, "ConnectingError");
					}
				}
				else if(list_dt.get(position).getHasRead().equals("2"))
				{
					if (Tools.isConnectingToInternet(getActivity()))
					{
						showDeleteDialog(position,"isReaded");
					}
					else
					{
						showProgress(true, "ConnectingError");
					}
				}
				break;
			case R.id.gz_first_item_ckqw ://查看全文
				// isCkqw toggles the row between collapsed ("1") and expanded ("2") through
				// updateSingleRow; no request is made.
				if (list_dt.get(position).getIsCkqw().equals("1"))
				{
					updateSingleRow(mListView,position,"查看全文");
				}
				else if (list_dt.get(position).getIsCkqw().equals("2"))
				{
					updateSingleRow(mListView,position,"收起全文");
				}
				break;
			// The int overload of showProgress opens the share sheet, while the String overload
			// opens the error dialog.
			case R.id.gz_first_item_share_btn://分享
				if (Tools.isConnectingToInternet(getActivity()))
				{
					showProgress(true,position);
				}
				else
				{
					showProgress(true, "ConnectingError");
				}
				break;
			// Comments are written on another screen, which gets the user id, the comment id and
			// operType 2.
			case R.id.gz_first_item_pinlun://评论
				if (Tools.isConnectingToInternet(getActivity()))
				{
					// 传递数据到评论界面
					Bundle bundle_first_item_pinlun = new Bundle();
					bundle_first_item_pinlun.putString("userId", UserId);
					bundle_first_item_pinlun.putString("commentId", list_dt.get(position).getCommentId());
					bundle_first_item_pinlun.putString("operType", "2");
					// 跳转到评论页面
		    		Tools.start_activity(getActivity(), CommentActivity.class, bundle_first_item_pinlun);
				}
				else
				{
					showProgress(true, "ConnectingError");
				}
				break;
			// A like is sent without any check of isLike, so a repeat tap sends another request.
			case R.id.gz_first_item_praise_btn://点赞
				if (Tools.isConnectingToInternet(getActivity()))
				{
					getCommentReply(position);
				}
				else
				{
					showProgress(true, "ConnectingError");
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
	
	// 滑动监听
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// _end_index starts one past the last visible item and is clamped to the last index. First
		// 3, visible 5, total 6 gives 8, clamped to 5; first 0, visible 4, total 10 gives 4.
		_start_index = firstVisibleItem;
		_end_index = firstVisibleItem + visibleItemCount;
		if (_end_index >= totalItemCount) {
			_end_index = totalItemCount - 1;
		}
	}
	
	// 获取版本code
	public int getVersionCode(Context context)
	{
		// Reads versionCode for the fixed package name; 0 is returned when the lookup fails. The
		// share title relies on this to choose between userName and nickName.
		int versionCode = 0;
		try
		{
			// 获取软件版本号，对应AndroidManifest.xml下android:versionCode
			versionCode = context.getPackageManager().getPackageInfo(
					"com.cyvaza.readingshare", 0).versionCode;
		}
		catch (NameNotFoundException e)
		{
			e.printStackTrace();
		}
		return versionCode;
	}
	
	/**
	 * 书籍标记确认弹框
	 * @param position
	 * @param type
	 */
	private IsDeleteDialog mIsDeleteDialog;
	/**
	 * Confirms a read-mark for the row at position and shows the book name. The dialog type
	 * decides the markType sent to getMarkBook, and any earlier dialog is closed first.
	 */
	private void showDeleteDialog(final int position,final String type)
	{
		if (mIsDeleteDialog != null) {
			mIsDeleteDialog.cancel();
		}
		OnDeleteDialogListener deleteDialogListener = new OnDeleteDialogListener()
		{
			@Override
			public void getIsDelete(Boolean isAdd)
			{
				if (isAdd)
				{
					// isHasRead sends markType "1" and closes the dialog; isReaded sends "2" and
					// leaves closing to the dialog.
					if(type.equals("isHasRead"))
					{
						getMarkBook(position, "1");
						mIsDeleteDialog.dismiss();
					}
					else if(type.equals("isReaded"))
					{
						getMarkBook(position, "2");
					}
				}
				else
				{
					// Declining only closes the dialog and sends nothing.
					mIsDeleteDialog.dismiss();
				}
			}
		};
		// The title is read before the dialog opens, so the index must be valid in list_dt at this
		// moment.
		String titleName = list_dt.get(position).getBookName();
		mIsDeleteDialog = new IsDeleteDialog(getActivity(),deleteDialogListener, titleName,type);
		mIsDeleteDialog.show();

		WindowManager windowManager = getActivity().getWindowManager();
		@SuppressWarnings("unused")
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = mIsDeleteDialog.getWindow().getAttributes();
		// Width is the stored screen width and height a third of the stored height: 1920 gives
		// 640. Both are 0 when never stored.
		lp.width = preferences.getInt("screen_width", 0);
		lp.height = preferences.getInt("screen_height", 0) / 3;

		mIsDeleteDialog.getWindow().setAttributes(lp);
		mIsDeleteDialog.getWindow().getDecorView().setPadding(30, 0, 30, 0);
	}
	
	/**
	 * 错误提示弹框
	 */
	private HasSubscribeFailDialog mHasSubscribeFailDialog;
	/**
	 * Opens the error dialog, which displays the given message code and has a button that
	 * dismisses it; any dialog from an earlier call is closed first.
	 */
	private void showProgress(boolean visible, String message)
	{
		if (mHasSubscribeFailDialog != null)
		{
			mHasSubscribeFailDialog.cancel();
		}
		DialogFailClickListener mDialogFailClickListener = new DialogFailClickListener()
		{
			@Override
			public void onClick(View v)
			{
				switch (v.getId())
				{
				case R.id.subscribe_fail_btn:
					mHasSubscribeFailDialog.dismiss();
					break;
				default:
					break;
				}
			}
		};

		mHasSubscribeFailDialog = new HasSubscribeFailDialog(getActivity(),
				mDialogFailClickListener, message);

		mHasSubscribeFailDialog.show();

		WindowManager windowManager = getActivity().getWindowManager();
		@SuppressWarnings("unused")
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = mHasSubscribeFailDialog.getWindow()
				.getAttributes();
		lp.width = preferences.getInt("screen_width", 0);
		// Half the stored screen height: 1280 gives 640.
		lp.height = preferences.getInt("screen_height", 0) / 2;

		mHasSubscribeFailDialog.getWindow().setAttributes(lp);
		// The extra bottom padding keeps the dialog's content away from its lower edge.
		mHasSubscribeFailDialog.getWindow().getDecorView().setPadding(30, 0, 30, 50);
	}
}
