/*
 * Shows the signed-in user's books in one pull-to-refresh list with four tabs: want-to-read, read
 * books filtered by a category strip, books shared per store with a store strip, and the user's
 * own book comments. Each server call is a Volley POST whose listener parses the JSON, fills
 * list_reading or list_sp and posts a Message. checkHandler picks a branch by msg.what (-200
 * failure, 200 success, 201 empty or last page) and then by the obj text. Tab clicks, the pull
 * listener and the handler share chooseOperType, pageNumbers, mIsStart and hasMoreData, and these
 * decide whether a reply replaces the list or extends it.
 */
package com.cyvaza.readingshare.book;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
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
import com.cyvaza.readingshare.bean.BookFragmentBean;
import com.cyvaza.readingshare.bean.BookTypeByUserIDInfo;
import com.cyvaza.readingshare.bean.GZCommentTwo;
import com.cyvaza.readingshare.bean.GZPeopleListViewBean;
import com.cyvaza.readingshare.db.DatabaseAdapter;
import com.cyvaza.readingshare.gz.CommentActivity;
import com.cyvaza.readingshare.login.LoginActivity;
import com.cyvaza.readingshare.other.MessageListActivity;
import com.cyvaza.readingshare.other.PrivateChatActivity;
import com.cyvaza.readingshare.other.QueryActivity;
import com.cyvaza.readingshare.other.SPMessageActivity;
import com.cyvaza.readingshare.other.ShoppingActivity;
import com.cyvaza.readingshare.tools.SConfig;
import com.cyvaza.readingshare.tools.ThirdPartyShare;
import com.cyvaza.readingshare.tools.Tools;
import com.cyvaza.readingshare.tools.deletdialog.ActionSheetDialog;
import com.cyvaza.readingshare.tools.deletdialog.ActionSheetDialog.OnSheetItemClickListener;
import com.cyvaza.readingshare.tools.deletdialog.ActionSheetDialog.SheetItemColor;
import com.cyvaza.readingshare.tools.dialog.HasSubscribeDialog;
import com.cyvaza.readingshare.tools.dialog.HasSubscribeDialog.DialogClickListener;
import com.cyvaza.readingshare.tools.dialog.HasSubscribeFailDialog;
import com.cyvaza.readingshare.tools.dialog.IsDeleteDialog;
import com.cyvaza.readingshare.tools.dialog.IsDeleteDialog.OnDeleteDialogListener;
import com.cyvaza.readingshare.tools.dialog.MoveToDialog;
import com.cyvaza.readingshare.tools.dialog.NewclassificationDialog;
import com.cyvaza.readingshare.tools.dialog.NewclassificationDialog.OnAddDialogListener;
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
 * onClick handles the four tab buttons, the add-category button and the three title-bar buttons,
 * told apart by view id. The code clears and refills the same list objects in place and then calls
 * notifyDataSetChanged on an adapter built from them; it does not swap in new list objects.
 */
@SuppressLint("NewApi")
public class FragmentBook extends Fragment implements OnClickListener {
	
	private PullToRefreshListView mPullListView;
	private ListView mListView;
	private View v;
	/**
	 * Adapter for tabs 1 to 3 over list_reading. It is built anew when mIsStart is true and a
	 * first page, an empty result or a failure arrives; otherwise the existing one is only
	 * notified.
	 */
	private BookFragmentAdapter mBookFragmentAdapter;
	/**
	 * Like mBookFragmentAdapter, this adapter is recreated on a fresh load of the comment tab and
	 * only notified on load-more. It also passes the current user id so rows can tell the user's
	 * own comments apart.
	 */
	private GZPeopleListViewAdapter gzPeople_adapter;// 好友评语
	private GZPeopleListViewBean mCommentBean;// 好友评语数据模型
	private BookFragmentBean mBookFragmentBean;
	/**
	 * info and share_info are scratch references reused while parsing category and store replies;
	 * each parsed entry gets a new instance before it is added to its list.
	 */
	private BookTypeByUserIDInfo info;
	private BookTypeByUserIDInfo share_info;
	
	
	/**
	 * Store rows from getStoresByISBN, one map per store holding storeName, storeId, fxbPercent
	 * and rjPayPercent. The store index chosen in the subscribe dialog addresses this list in
	 * AddSubcribe and GoSubscribe.
	 */
	private List<Map<String, Object>> mHasSubscribeDialog_list = new ArrayList<Map<String, Object>>();
	private HashMap<String,Object> dialog_map;

	private List<BookFragmentBean> list_reading = new ArrayList<BookFragmentBean>();// 读书
	private ShareDialog mShareDialog;
	private HasSubscribeDialog mHasSubscribeDialog;
	private HasSubscribeFailDialog mHasSubscribeFailDialog;
	private IsDeleteDialog deleteDialog;
	private MoveToDialog moveToDialog;
	private NewclassificationDialog newclassificationDialog;
	
	private SharedPreferences preferences;
	/**
	 * wdName, number and position_chose are filled by the subscribe dialog's getText callback and
	 * read when its add-to-cart or settle button is pressed, so the dialog must report its choice
	 * before those buttons act.
	 */
	private String wdName, opertype, typename, number, UserId, uid;
	/**
	 * position_book is the list_reading index of the book whose subscribe button opened the store
	 * dialog. It is saved before the store request so that AddSubcribe and GoSubscribe know which
	 * book's fields to use.
	 */
	private int position_chose, share_position,position_book;
	
	/**
	 * mIsStart true means the next reply replaces the rows and attaches a new adapter; false means
	 * it appends and only notifies. hasMoreData is handed to the pull view after each load to say
	 * whether pull-up may fetch more.
	 */
	private boolean mIsStart = true;
	private boolean hasMoreData = true;
	private String chooseOperType = "1";//1：网读  2：已读 3:分享网点 4：评论
	private String bookTypeId = "0";// 网读
	/**
	 * Next page to request. It is reset to 1 on every tab switch, category or store tap and
	 * pull-down, and raised by one on each successful page: after pages 1 and 2 have loaded it
	 * holds 3, which the next pull-up sends.
	 */
	private int pageNumbers = 1;// 初始化页码
	/**
	 * Read-book categories. Both fill paths clear the list and put the local uncategorized entry
	 * with type id -1 first, so index 0 is that entry; setFLView draws it selected and refuses to
	 * delete it.
	 */
	private List<BookTypeByUserIDInfo> listbyId = new ArrayList<BookTypeByUserIDInfo>();// 填充数据列表
	/**
	 * Stores the user shares books through, kept as BookTypeByUserIDInfo with the store id as type
	 * id and the store name as type name. Only entries with a non-empty storeId are added.
	 */
	private List<BookTypeByUserIDInfo> share_listbyId = new ArrayList<BookTypeByUserIDInfo>();// 填充数据列表
	private List<GZPeopleListViewBean> list_sp = new ArrayList<GZPeopleListViewBean>();// 书评
	public View title_message, title_query, title_gwc;
	public TextView title_message_text, title_gwc_text;
	/**
	 * isStart becomes true at the end of onStart and false when the fragment is hidden.
	 * onHiddenChanged uses it to tell a show that directly follows onStart from a later re-show.
	 */
	private boolean isStart = false;
	/**
	 * The read-tab category currently chosen. Empty means none chosen yet, and requests then send
	 * -1; deleting a category sets it to -1, the uncategorized entry.
	 */
	private String hasReadTypeid="";
	/**
	 * Store id that ShareBooks sends. It is set to the first store when the store list arrives and
	 * to the tapped store when a store chip is clicked; ShareBooks reads it when Volley builds the
	 * request body.
	 */
	private String shareTypeid ="";
	
	/**
	 * These texts are both the msg.obj values the listeners post and the keys checkHandler
	 * compares against, so a sender and its handler branch must use the identical string.
	 */
	private String MOVEBOOKCLASS_SUCCESS="移动图书分类成功";
	private String GETREADEDCLASS_SUCCESS="获取已读图书自定义分类列表成功";
	private String GETSHAREINFO_SUCCESS="获取列表数据成功";
	private String GETREADEDLISTINFO_SUCCESS="获取用户已读书籍列表成功";
	private String GET_SUBSCRIBEINFO_SUCCESS="获取认购分享信息成功";
	private String MARKREAD_SUCCESS="标记已读成功";
	private String GETGOODPEOPLEINFO_SUCCESS="好友评论列表数据成功";
	private String PRAISE_SUCCESS="点赞成功";
	private String GETSHAREBOOKLISTBYUSER_SUCCESS="获取分享网点数据成功";
	private String GETSHAREBOOKLISTBYUSER_EMPTY="获取分享网点数据为空";
	private String GETSHAREBOOKLISTBYUSER_FAILE="获取分享网点数据失败";
	private String GetShareBooks_SUCCESS="获取分享网点书籍列表成功";
	private String GetShareBooks_COMPLETE="获取分享网点书籍列表完成";
	private String GetShareBooks_FAILE="获取分享网点书籍列表失败";
	/**
	 * book_horizonMenu holds the read-tab category strip and is made visible only by the read tab;
	 * view_book_share holds the store strip and is made visible only by the share tab.
	 */
	private View book_horizonMenu; 
	
	private View view_book_share;
	
	private View book_wangread_btn, book_readed_btn, book_share_btn, book_comment_btn;// 四个按钮
	private TextView book_wangread_text, book_readed_text, book_share_text, book_comment_text;// 文字标注
	private View book_wangread_view, book_readed_view, book_share_view, book_comment_view;// 线条标注
	private View book_add; // 添加分类按钮

	/**
	 * Receives every result from the Volley listeners and the share probe threads. A Handler built
	 * with only a Callback uses the looper of the thread that creates the fragment, so the probe
	 * threads' messages are handled on that thread, not on the background threads that send them.
	 */
	@SuppressLint("NewApi")
	private Handler checkHandler = new Handler(new Handler.Callback() {

		
		@Override
		public boolean handleMessage(Message msg) {
			// Dispatch is first by msg.what and then by the obj text. The if blocks inside one
			// case are not exclusive, but each sender posts a single text, so normally one branch
			// matches.
			switch (msg.what) {
			// Failure replies. For a list failure a fresh load still attaches a new adapter over
			// list_reading or list_sp, so the tab shows whatever those lists hold instead of
			// another adapter's rows.
			case -200:
				if (msg.obj.equals("获取列表数据失败")||msg.obj.toString().equals("获取用户已读书籍列表失败")||msg.obj.toString().equals(GetShareBooks_FAILE)) {
					if (mIsStart) {
						mBookFragmentAdapter = new BookFragmentAdapter(getActivity(), list_reading, mListener_book,chooseOperType,UserId,mListView);
						mListView.setAdapter(mBookFragmentAdapter);
					} else {
						mBookFragmentAdapter.notifyDataSetChanged();
					}
				}else if (msg.obj.equals("好友评论列表数据失败")) {
					if(mIsStart){
						gzPeople_adapter = new GZPeopleListViewAdapter(getActivity(), list_sp, mListener,preferences.getString("userId",""),"FragmentBook");
						mListView.setAdapter(gzPeople_adapter);
						}else{
							gzPeople_adapter.notifyDataSetChanged();
						}
				} 
				// A failed add or delete of a category closes its dialog after the toast.
				// addBookType is called only from the listeners of showAddDialog and
				// showDeleteDialog, which create newclassificationDialog and deleteDialog before
				// any such reply can arrive.
				if (msg.obj.equals("新增分类列表失败")) {
					Tools.toast(getActivity(), "新增分类列表失败");
					if(newclassificationDialog.isShowing()){
						newclassificationDialog.dismiss();
					}
				}
				if (msg.obj.equals("删除分类列表失败")) {
					Tools.toast(getActivity(), "删除分类列表失败");
					if(deleteDialog.isShowing()){
						deleteDialog.dismiss();
					}
				}
				// A failed store lookup and a failed like both open HasSubscribeFailDialog, each
				// passing its own key string.
				if(msg.obj.toString().equals("获取认购分享信息失败")){
					showProgress(true, "SubscribeFail");
				}
				if(msg.obj.toString().equals("点赞失败")){
					showProgress(true, "commentReplyFail");
				}
				// If the store list fails, the store strip is hidden and the share tab has no
				// store to pick.
				if(msg.obj.toString().equals(GETSHAREBOOKLISTBYUSER_FAILE)){
					view_book_share.setVisibility(View.GONE);
				}
				break;
			case 101:
				if (msg.obj.equals("获取列表数据失败")) {
					mBookFragmentAdapter.notifyDataSetChanged();
					// 两句表示加载完成，Pull分别代表的上下加载
					mPullListView.onPullDownRefreshComplete();
					mPullListView.onPullUpRefreshComplete();
					mPullListView.setHasMoreData(hasMoreData);
					Tools.setLastUpdateTime(mPullListView);
					mPullListView.setPullLoadEnabled(false);
				} 
				break;
			// Success replies; each if block below handles one sender's text.
			case 200:
				// A moved book no longer belongs to the displayed category, so its row is removed
				// at the index the move request carried in its data Bundle.
				if (msg.obj.toString().equals(MOVEBOOKCLASS_SUCCESS)) {
					if(moveToDialog.isShowing()){
						moveToDialog.dismiss();
					}
					int position = msg.getData().getInt("position");
					list_reading.remove(position);//移除被移动的图书
					mBookFragmentAdapter.notifyDataSetChanged();
				}
				// listbyId has been refilled by getBookTypeByUserID, so the category chips are
				// rebuilt from it.
				if(msg.obj.toString().equals(GETREADEDCLASS_SUCCESS)){
					setFLView();
				}
				// A page of want-to-read books has been appended to list_reading. pageNumbers goes
				// up so the next pull-up asks for the following page, and pull-up is enabled again
				// after a 201 reply may have turned it off.
				if(msg.obj.toString().equals(GETSHAREINFO_SUCCESS)){
					pageNumbers++;
					if (mIsStart) {
						mBookFragmentAdapter = new BookFragmentAdapter(getActivity(),list_reading, mListener_book,chooseOperType,UserId,mListView);
						mListView.setAdapter(mBookFragmentAdapter);
					}else{
						mBookFragmentAdapter.notifyDataSetChanged();
					}
					hasMoreData = true;// 下拉刷新的时候页码初始化为1，hasMoreData可用
					mPullListView.onPullDownRefreshComplete();
					mPullListView.onPullUpRefreshComplete();
					mPullListView.setHasMoreData(hasMoreData);
					Tools.setLastUpdateTime(mPullListView);
					mPullListView.setPullLoadEnabled(true);
				}
				if(msg.obj.toString().equals(GETREADEDLISTINFO_SUCCESS)){
					pageNumbers++;
					if (mIsStart) {
						// The adapter type here is the literal 2, tied to the read-list request
						// that produced these rows rather than to whatever chooseOperType holds
						// when the reply lands.
						mBookFragmentAdapter = new BookFragmentAdapter(getActivity(),list_reading, mListener_book,"2",UserId,mListView);
						mListView.setAdapter(mBookFragmentAdapter);
					}else{
						mBookFragmentAdapter.notifyDataSetChanged();
					}
					hasMoreData = true;// 下拉刷新的时候页码初始化为1，hasMoreData可用
					mPullListView.onPullDownRefreshComplete();
					mPullListView.onPullUpRefreshComplete();
					mPullListView.setHasMoreData(hasMoreData);
					Tools.setLastUpdateTime(mPullListView);
					mPullListView.setPullLoadEnabled(true);
				}
				// The store list for a book is ready in mHasSubscribeDialog_list; arg1 is the
				// book's list_reading index, used for the dialog title.
				if(msg.obj.toString().equals(GET_SUBSCRIBEINFO_SUCCESS)){
					showProgress(mHasSubscribeDialog_list, true, msg.arg1);
				}
				// Mark types 2 and 6 arrive here with the row index in arg1, and that row is
				// dropped; types 3 and 5 drop their row in getMarkBook's listener instead.
				if(msg.obj.toString().equals(MARKREAD_SUCCESS)){
					list_reading.remove(msg.arg1);
					mBookFragmentAdapter.notifyDataSetChanged();
				}
				// A page of comments has been appended to list_sp; the same paging steps as the
				// book lists follow, with the comment adapter.
				if(msg.obj.equals(GETGOODPEOPLEINFO_SUCCESS)){
					pageNumbers++;
					if(mIsStart){
						gzPeople_adapter = new GZPeopleListViewAdapter(getActivity(), list_sp, mListener,preferences.getString("userId",""),"FragmentBook");
						mListView.setAdapter(gzPeople_adapter);
					}else{
						gzPeople_adapter.notifyDataSetChanged();
					}
					hasMoreData = true;// 下拉刷新的时候页码初始化为1，hasMoreData可用
					mPullListView.onPullDownRefreshComplete();
					mPullListView.onPullUpRefreshComplete();
					mPullListView.setHasMoreData(hasMoreData);
					Tools.setLastUpdateTime(mPullListView);
					mPullListView.setPullLoadEnabled(true);
				}
				// A like succeeded; the row at arg1 gets its count raised by one in place instead
				// of the whole list being re-bound.
				if(msg.obj.toString().equals(PRAISE_SUCCESS)){
					updateSingleRow(mListView, msg.arg1, "刷新点赞");
				}
				// After adding or deleting a category the category list is fetched again, and its
				// reply redraws the strip through GETREADEDCLASS_SUCCESS. Deleting also resets the
				// selection to -1, the uncategorized entry.
				if (msg.obj.toString().equals("新增分类列表成功")) {
					if(newclassificationDialog.isShowing()){
						newclassificationDialog.dismiss();
					}
					getBookTypeByUserID();
				}
				if (msg.obj.toString().equals("删除分类成功")) {
					hasReadTypeid="-1";
					if(deleteDialog.isShowing()){
						deleteDialog.dismiss();
					}
					getBookTypeByUserID();
				}

				// Deleting a comment removes list_sp's row at arg1, notifies the comment adapter
				// and closes the confirmation dialog.
				if (msg.obj.toString().equals("删除书评成功")) {
					list_sp.remove(msg.arg1);
					gzPeople_adapter.notifyDataSetChanged();
					if(deleteDialog.isShowing()){
						deleteDialog.dismiss();
					}
					Tools.toast(getActivity(), "删除书评成功");
				}
				if(msg.obj.toString().equals(GETSHAREBOOKLISTBYUSER_SUCCESS)){
					// The first store becomes the selected one, matching setShareClassView, which
					// highlights index 0. On the share tab its books replace an earlier request's.
					shareTypeid=share_listbyId.get(0).getTypeId();
					setShareClassView();//设置分享分类
					// Only while the share tab is showing: a shareBooks request still in flight is
					// cancelled so its reply for an older store id cannot arrive after this one,
					// and paging restarts at page 1 for the first store.
					if(chooseOperType.equals("3")){
						MySingleton.getInstance(getActivity().getApplicationContext()).getRequestQueue().cancelAll("shareBooks");
						pageNumbers = 1;
						ShareBooks(pageNumbers);
					}
				}
				// A page of a store's shared books was appended; the adapter type is the literal
				// 3, matching the request.
				if(msg.obj.toString().equals(GetShareBooks_SUCCESS)){
					pageNumbers++;
					if (mIsStart) {
						mBookFragmentAdapter = new BookFragmentAdapter(getActivity(),list_reading, mListener_book,"3",UserId,mListView);
						mListView.setAdapter(mBookFragmentAdapter);
					}else{
						mBookFragmentAdapter.notifyDataSetChanged();
					}
					hasMoreData = true;// 下拉刷新的时候页码初始化为1，hasMoreData可用
					mPullListView.onPullDownRefreshComplete();
					mPullListView.onPullUpRefreshComplete();
					mPullListView.setHasMoreData(hasMoreData);
					Tools.setLastUpdateTime(mPullListView);
					mPullListView.setPullLoadEnabled(true);
				}
				break;
			// Empty or last page. Every 201 message, including the empty-category and empty-store
			// replies, ends by completing both pull directions and turning pull-up off.
			case 201:
				hasMoreData = false;
				// A read-list 201 reply carries the read-list failure text, which is why that text
				// is matched both here and under -200.
				if (msg.obj.toString().equals("获取列表数据完成")||msg.obj.toString().equals("获取用户已读书籍列表失败")||msg.obj.toString().equals(GetShareBooks_COMPLETE)) {
					if (mIsStart) {
						mBookFragmentAdapter = new BookFragmentAdapter(getActivity(), list_reading, mListener_book,chooseOperType,UserId,mListView);
						mListView.setAdapter(mBookFragmentAdapter);
					} else {
						mBookFragmentAdapter.notifyDataSetChanged();
					}
				}else if (msg.obj.equals("好友评论列表数据加载完成")) {
					if(mIsStart){
						gzPeople_adapter = new GZPeopleListViewAdapter(getActivity(), list_sp, mListener,preferences.getString("userId",""),"FragmentBook");
						mListView.setAdapter(gzPeople_adapter);
						}else{
							gzPeople_adapter.notifyDataSetChanged();
						}
				} 
				// No custom categories: the strip is still drawn with the single uncategorized
				// entry, type id -1.
				if (msg.obj.toString().equals("获取已读图书自定义分类列表为空")) {
					if(listbyId!=null && listbyId.size()>0){
						listbyId.clear();
					}
					// 在list中添加一条未分类数据
					info = new BookTypeByUserIDInfo();
					info.setTypeId("-1");
					info.setTypeName("未分类");
					listbyId.add(info);
					setFLView();
				}
				// No stores: the store strip is hidden.
				if(msg.obj.toString().equals(GETSHAREBOOKLISTBYUSER_EMPTY)){
					view_book_share.setVisibility(View.GONE);
				}
				// 两句表示加载完成，Pull分别代表的上下加载
				mPullListView.onPullDownRefreshComplete();
				mPullListView.onPullUpRefreshComplete();
				mPullListView.setHasMoreData(hasMoreData);
				Tools.setLastUpdateTime(mPullListView);
				mPullListView.setPullLoadEnabled(false);
				break;
				
			// Share cases come in pairs per platform. The first code of a pair is sent when the
			// cover URL did not answer 200 and shares the image from R.string.url_uploadImgs; the
			// second shares the book's own cover. arg1 indexes list_sp.
			case 404:
				// The title names the book, and the link is R.string.url_share followed by the
				// comment id; arg1 was captured when the share sheet opened, so it must still
				// index the same comment in list_sp.
				ThirdPartyShare.showWeixinShare(Wechat.NAME, "快来看我写的《"+list_sp.get(msg.arg1).getBookName()+"》的书评","阅分享，让分享成为一种阅读方式", getResources().getString(R.string.url_uploadImgs), getResources().getString(R.string.url_share)+list_sp.get(msg.arg1).getCommentId(), getActivity());
				break;
			case 204:
				ThirdPartyShare.showWeixinShare(Wechat.NAME, "快来看我写的《"+list_sp.get(msg.arg1).getBookName()+"》的书评","阅分享，让分享成为一种阅读方式", list_sp.get(msg.arg1).getBookPic(), getResources().getString(R.string.url_share)+list_sp.get(msg.arg1).getCommentId(), getActivity());
				break;
			// WeChat Moments pair: 2404 uses the fallback image and 2204 the book cover.
			case 2404:
				ThirdPartyShare.showWeixinShare(WechatMoments.NAME, "快来看我写的《"+list_sp.get(msg.arg1).getBookName()+"》的书评","阅分享，让分享成为一种阅读方式", getResources().getString(R.string.url_uploadImgs), getResources().getString(R.string.url_share)+list_sp.get(msg.arg1).getCommentId(), getActivity());
				break;
			case 2204:
				ThirdPartyShare.showWeixinShare(WechatMoments.NAME, "快来看我写的《"+list_sp.get(msg.arg1).getBookName()+"》的书评","阅分享，让分享成为一种阅读方式", list_sp.get(msg.arg1).getBookPic(), getResources().getString(R.string.url_share)+list_sp.get(msg.arg1).getCommentId(), getActivity());
				break;
			// Sina Weibo pair: 24404 and 22204; showSinaShare takes no platform name, unlike the
			// WeChat and QQ calls.
			case 24404:
				ThirdPartyShare.showSinaShare("快来看我写的《"+list_sp.get(msg.arg1).getBookName()+"》的书评","阅分享，让分享成为一种阅读方式", getResources().getString(R.string.url_uploadImgs), getResources().getString(R.string.url_share)+list_sp.get(msg.arg1).getCommentId(), getActivity());
				break;
			case 22204:
				//分享新浪微博
				ThirdPartyShare.showSinaShare("快来看我写的《"+list_sp.get(msg.arg1).getBookName()+"》的书评","阅分享，让分享成为一种阅读方式", list_sp.get(msg.arg1).getBookPic(), getResources().getString(R.string.url_share)+list_sp.get(msg.arg1).getCommentId(), getActivity());
				break;
			case 244404:
				//手机QQ分享给好友
				ThirdPartyShare.showQQShare(QQ.NAME, "快来看我写的《"+list_sp.get(msg.arg1).getBookName()+"》的书评","阅分享，让分享成为一种阅读方式", getResources().getString(R.string.url_uploadImgs), getResources().getString(R.string.url_share)+list_sp.get(msg.arg1).getCommentId(), getActivity());
				break;
			case 222204:
				//手机QQ分享给好友
				ThirdPartyShare.showQQShare(QQ.NAME, "快来看我写的《"+list_sp.get(msg.arg1).getBookName()+"》的书评","阅分享，让分享成为一种阅读方式", list_sp.get(msg.arg1).getBookPic(), getResources().getString(R.string.url_share)+list_sp.get(msg.arg1).getCommentId(), getActivity());
				break;
			case 2444404:
				//手机QQ分享空间
				ThirdPartyShare.showQQShare(QZone.NAME, "快来看我写的《"+list_sp.get(msg.arg1).getBookName()+"》的书评","阅分享，让分享成为一种阅读方式", getResources().getString(R.string.url_uploadImgs), getResources().getString(R.string.url_share)+list_sp.get(msg.arg1).getCommentId(), getActivity());
				break;
			case 2222204:
				//手机qq分享空间
				ThirdPartyShare.showQQShare(QZone.NAME, "快来看我写的《"+list_sp.get(msg.arg1).getBookName()+"》的书评","阅分享，让分享成为一种阅读方式", list_sp.get(msg.arg1).getBookPic(), getResources().getString(R.string.url_share)+list_sp.get(msg.arg1).getCommentId(), getActivity());
				break;
			}
			// Returning false lets Handler.handleMessage run after this callback; the Handler is
			// not subclassed here, so that step does nothing more.
			return false;
		}
	});

	/**
	 * UserId is read once here for the adapters and the cart count, while request bodies read
	 * userId from preferences again when they are sent. A signed-in user gets the read-category
	 * and store lists fetched at once; otherwise LoginActivity is started and the view is returned
	 * with empty lists.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		preferences = getActivity().getSharedPreferences("ReadingShare",Context.MODE_PRIVATE);
		UserId = preferences.getString("userId", "");
		v = inflater.inflate(R.layout.fragment_book, container, false);
		initTitle(v);// 初始化title
		initView(v);// 初始化UI
		if (preferences.getString("isLogin", "").equals("true")) {
			getBookTypeByUserID();
			getShareBookType();
		} else {
			Tools.startActivity(getActivity(), LoginActivity.class);
		}
		return v;
	}
	/**
	 * The pull listener is attached and a refresh is started only when SConfig.BookIsStart equals
	 * FragmentBook; the refresh calls getBookInfoInfo for the current tab. The unread dot and cart
	 * badge are refreshed on every start.
	 */
	@Override
	public void onStart() {
		super.onStart();
		// When SConfig.hasNewShareBookInfo is yes the store list is fetched again, which on the
		// share tab also reloads the first store's books.
		if (SConfig.hasNewShareBookInfo.equals("yes")) {//新加分享图书
			getShareBookType();
		}
		if (SConfig.BookIsStart.equals("FragmentBook")) {
			// 下拉更新，上拉加载更多
			mPullListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
				@Override
				public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
					// 开始刷新状态
					mIsStart = true;// 下拉刷新的时候ListView需清空重新加载，所以设置为true
					getBookInfoInfo();
				}
				@Override
				public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
					// 开始加载状态
					mIsStart = false;// 上拉加载更多的时候ListView需加载在原有数据基础上加载，所以设置为false，而不清空重置
					getBookInfoInfo();
				}
			});
			Tools.setLastUpdateTime(mPullListView);
			mPullListView.doPullRefreshing(true, 500);// 引导下拉刷新，马上开始刷新状态
		}
		unreadNum(preferences.getString("userId", ""));//获取未读消息数量
		
		// The cart count comes from the local database and the adapter is closed right after the
		// query. A positive count is shown on the badge; zero hides the badge text but keeps the
		// cart button visible.
		DatabaseAdapter gwcNumber = new DatabaseAdapter(getActivity());
		int gwcNumbers=gwcNumber.queryGWCNumbers(UserId);
		gwcNumber.close();
		if(gwcNumbers>0){
			title_gwc.setVisibility(View.VISIBLE);
			title_gwc_text.setText(String.valueOf(gwcNumbers));
			title_gwc_text.setVisibility(View.VISIBLE);
		}else{
			title_gwc.setVisibility(View.VISIBLE);
			title_gwc_text.setVisibility(View.GONE);
		}
		isStart = true;
	}
	/**
	 * Clears both SConfig flags so a later onStart starts neither a refresh nor a store reload
	 * unless they are set again, cancels requests under the listed tags, and drops handler
	 * messages already queued.
	 */
	@Override
	public void onStop() {
		super.onStop();
		SConfig.BookIsStart = "";
		SConfig.hasNewShareBookInfo = "";
		MySingleton.getInstance(getActivity().getApplicationContext()).getRequestQueue().cancelAll("getBookListByUser");
		MySingleton.getInstance(getActivity().getApplicationContext()).getRequestQueue().cancelAll("getBookTypeByUserID");
		MySingleton.getInstance(getActivity().getApplicationContext()).getRequestQueue().cancelAll("getStoresByISBN");	
		MySingleton.getInstance(getActivity().getApplicationContext()).getRequestQueue().cancelAll("markBook");
		MySingleton.getInstance(getActivity().getApplicationContext()).getRequestQueue().cancelAll("getCommentList");
		MySingleton.getInstance(getActivity().getApplicationContext()).getRequestQueue().cancelAll("commentReply");
		MySingleton.getInstance(getActivity().getApplicationContext()).getRequestQueue().cancelAll("addBookType");
		MySingleton.getInstance(getActivity().getApplicationContext()).getRequestQueue().cancelAll("moveBookToType"); 
		// Removes any message still queued, such as a result posted just before the stop, so it is
		// not handled afterwards.
		checkHandler.removeCallbacksAndMessages(null);  
		checkHandler.removeCallbacks(null);
		
	}
	/**
	 * On show, the unread dot and cart badge are refreshed; the page resets to 1 if BookIsStart
	 * asks for it, and the store list is reloaded if a new share was flagged, both only when this
	 * show is not the one right after onStart. On hide, BookIsStart and isStart are cleared so the
	 * next show counts as a re-show.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		//当该fragment被显示时调用此方法
		if (!hidden) {
			unreadNum(preferences.getString("userId", ""));//获取未读消息数量
			if (SConfig.BookIsStart.equals("FragmentBook")) {
				// Right after onStart, which already acted on the flag, nothing happens; on a
				// later show only the page number is reset and no load is started here.
				if (!isStart) {
					pageNumbers=1;
				}
			}
			if (SConfig.hasNewShareBookInfo.equals("yes")) {//新加分享图书
				if (!isStart) {//是否是第一次启动页面
					getShareBookType();
				}
			}
			
			DatabaseAdapter gwcNumber = new DatabaseAdapter(getActivity());
			int gwcNumbers=gwcNumber.queryGWCNumbers(UserId);
			gwcNumber.close();
			if(gwcNumbers>0){
				title_gwc.setVisibility(View.VISIBLE);
				title_gwc_text.setVisibility(View.VISIBLE);
				title_gwc_text.setText(String.valueOf(gwcNumbers));
			}else{
				title_gwc.setVisibility(View.VISIBLE);
				title_gwc_text.setVisibility(View.GONE);
			}
		} else {
			//当该fragment被隐藏时调用此方法
			SConfig.BookIsStart = "";
			isStart=false;
		}
	}



	/**
	 * 初始化title
	 */
	private void initTitle(View v){
		// The message and search buttons are always shown; the cart badge text starts hidden until
		// a cart count is taken.
		title_message=v.findViewById(R.id.title_message);
		title_message.setVisibility(View.VISIBLE);
		title_message.setOnClickListener(this);
		title_message_text=(TextView) v.findViewById(R.id.title_message_text);
		title_query=v.findViewById(R.id.title_query);
		title_query.setVisibility(View.VISIBLE);
		title_query.setOnClickListener(this);
		title_gwc=v.findViewById(R.id.title_gwc);
		title_gwc_text=(TextView) v.findViewById(R.id.title_gwc_text);
		title_gwc.setVisibility(View.VISIBLE);
		title_gwc.setOnClickListener(this);
		title_gwc_text.setVisibility(View.GONE);
	}
	/**
	 * 初始化UI
	 */
	private void initView(View v) {
		// 网读
		book_wangread_btn = v.findViewById(R.id.book_wangread_btn);
		book_wangread_btn.setOnClickListener(this);
		book_wangread_text = (TextView) v.findViewById(R.id.book_wangread_text);
		book_wangread_view = v.findViewById(R.id.book_wangread_view);
		// 已读
		book_readed_btn = v.findViewById(R.id.book_readed_btn);
		book_readed_btn.setOnClickListener(this);
		book_readed_text = (TextView) v.findViewById(R.id.book_readed_text);
		book_readed_view = v.findViewById(R.id.book_readed_view);
		// 分享
		book_share_btn = v.findViewById(R.id.book_share_btn);
		book_share_btn.setOnClickListener(this);
		book_share_text = (TextView) v.findViewById(R.id.book_share_text);
		book_share_view = v.findViewById(R.id.book_share_view);

		// 书评
		book_comment_btn = v.findViewById(R.id.book_comment_btn);
		book_comment_btn.setOnClickListener(this);
		book_comment_text = (TextView) v.findViewById(R.id.book_comment_text);
		book_comment_view = v.findViewById(R.id.book_comment_view);

		mPullListView = new PullToRefreshListView(getActivity());
		mPullListView = (PullToRefreshListView) v.findViewById(R.id.book_listview);
		// 下拉更新，上拉加载更多
		mPullListView.setPullLoadEnabled(true);// 可以上拉
		mPullListView.setPullRefreshEnabled(true);// 可以下拉
		mPullListView.setScrollLoadEnabled(true);// 是否滚动到底自动加载
		mPullListView.setVisibility(View.VISIBLE);
		// 填充内容
		mListView = mPullListView.getRefreshableView();
		mListView.setDivider(null);
		// 处理点击事件,书评以外的列表可以点击进入书籍详情
		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Tapping opens the book detail by ISBN from list_reading on every tab but
				// comments; on tab 4 the list shows list_sp, whose positions do not index
				// list_reading.
				if (!chooseOperType.equals("4")) {
					Bundle bundle = new Bundle();
					bundle.putString("Isbn", list_reading.get(position).getIsbn());
					Tools.start_activity(getActivity(), BookDetailActivity.class, bundle);
				}

			}
		});
		// 处理长按事件,只有网读和已读可处理,分享和评论不需要处理
		mListView.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				String title_message = null, title_type = null;
				// Only tabs 1 and 2 get the action sheet. The long click returns true on every
				// tab, which consumes it so no item click follows.
				if (chooseOperType.equals("1") || chooseOperType.equals("2")) {		
					if (chooseOperType.equals("1")) {
						title_message = "删除\"" + list_reading.get(position).getBookName() + "\"，或者标记为已读";
						title_type = "标记已读";
					} else if (chooseOperType.equals("2")) {
						title_message = "删除\"" + list_reading.get(position).getBookName() + "\"，或者标记为想读";
						title_type = "标记想读";
					}
					new ActionSheetDialog(getActivity()).builder().setCancelable(true).setCanceledOnTouchOutside(true).setTitle(title_message)
							.addSheetItem(title_type, SheetItemColor.Red, new OnSheetItemClickListener() {
								@Override
								public void onClick(int which) {
									// Mark types sent to markBook: from tab 1, 2 marks the book
									// read and 3 deletes it; from tab 2, 5 marks it want-to-read
									// and 6 deletes it. The tab is checked again when the sheet
									// item is tapped.
									if (chooseOperType.equals("1")) {
										getMarkBook(position,"2");
									} else if (chooseOperType.equals("2")) {
										getMarkBook(position,"5");
									}
								}
							}).addSheetItem("删除", SheetItemColor.Red, new OnSheetItemClickListener() {
								public void onClick(int which) {
									if (chooseOperType.equals("1")) {
										getMarkBook(position,"3");
									} else if (chooseOperType.equals("2")) {
										getMarkBook(position,"6");
									}
								}
							}).show();
				}
				return true;
			}
		});

		// book_add gets its click listener only in setFLView, so the add-category button responds
		// once the category strip has been drawn.
		book_horizonMenu=v.findViewById(R.id.book_horizonMenu);
		book_add = v.findViewById(R.id.book_add);
		view_book_share =v.findViewById(R.id.view_book_share);
		
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	
	}
	/**
	 * Called by the pull listener to start the request for the selected tab. With mIsStart true
	 * the page is reset to 1 first; otherwise pageNumbers already holds the next page, raised by
	 * the handler after the last success. A read-tab load sends the chosen category, or -1 when
	 * none has been chosen.
	 */
	protected void getBookInfoInfo() {
		// hasMoreData is set to true on every call, before the branch on mIsStart.
		hasMoreData = true;
		if (mIsStart) {
			// 初始化下拉刷新
			mPullListView.setPullLoadEnabled(true);
			pageNumbers = 1;
			// Tab 2 loads by category, tab 1 by user, tab 3 by store, and any other value, i.e.
			// tab 4, loads comments.
			if (chooseOperType.equals("1")|| chooseOperType.equals("2")) {// 网读和已读
				if (chooseOperType.equals("2")) {//已读
					if(hasReadTypeid.equals("")){
						getBookListByTypeId("2", pageNumbers, "-1");
					}else{
						getBookListByTypeId("2", pageNumbers, hasReadTypeid);
					}
				}else{
					getBookListByUser(chooseOperType, pageNumbers);
				}
			}else if(chooseOperType.equals("3")){//分享网点
				ShareBooks(pageNumbers);
			} else {//书评
				getDTListInfo(pageNumbers);
			}
		} else {
			// 加载更多
			if (!hasMoreData) {
				hasMoreData = false;
				checkHandler.sendEmptyMessage(101);// 不需要访问网络
			} else {
				if (chooseOperType.equals("1")|| chooseOperType.equals("2")) {// 网读和已读
					if (chooseOperType.equals("2")) {//已读
						if(hasReadTypeid.equals("")){
							getBookListByTypeId("2", pageNumbers, "-1");
						}else{
							getBookListByTypeId("2", pageNumbers, hasReadTypeid);
						}
					}else{
						getBookListByUser(chooseOperType, pageNumbers);
					}
				}else if(chooseOperType.equals("3")){//分享网点
					ShareBooks(pageNumbers);
				} else {//书评
					getDTListInfo(pageNumbers);
				}
			}
		}
	}

	/**
	 * 网读或者已读的图书
	 * 
	 * @param operType
	 * @param page
	 */
	private void getBookListByUser(final String operType, final int page) {
		// Volley delivers onResponse on the main thread; the listener fills list_reading before
		// posting, so the handler finds the rows already in place and only has to attach or notify
		// an adapter.
		String url = getResources().getString(R.string.url) + "getBookListByUser";
		StringRequest mStringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					// The clear for page 1 below runs only after the reply has parsed as JSON, so
					// a request that fails at the network level keeps the old rows.
					JSONObject obj = new JSONObject(response.toString());
					// 当开始刷新时，需要把原有数据清除
					if (page == 1 && list_reading != null && list_reading.size() > 0) {
						list_reading.clear();
					}
					Message msg = new Message();
					if (obj.getString("code").equals("200")) {
						JSONArray array_list = obj.getJSONArray("data");
						for (int i = 0; i < array_list.length(); i++) {
							JSONObject obj_list = array_list.getJSONObject(i);
							mBookFragmentBean = new BookFragmentBean();
							mBookFragmentBean.setIsbn(obj_list.getString("isbn"));
							mBookFragmentBean.setBookName(obj_list.getString("bookName"));
							mBookFragmentBean.setAuthor(obj_list.getString("author"));
							mBookFragmentBean.setPress(obj_list.getString("press"));
							mBookFragmentBean.setBookPic(obj_list.getString("bookPic"));
							mBookFragmentBean.setPrice(obj_list.getString("price"));
							mBookFragmentBean.setReadCount(obj_list.getString("readCount"));
							// An empty incomeFxb is stored as 0.0.
							if(obj_list.getString("incomeFxb").equals("")){
								mBookFragmentBean.setIncomeFxb("0.0");
							}else{
								mBookFragmentBean.setIncomeFxb(obj_list.getString("incomeFxb"));
							}
							// shareType and shareNum are read only if the share tab is selected
							// when the reply arrives, even though this request is made for tabs 1
							// and 2.
							if(chooseOperType.equals("3")){
								mBookFragmentBean.setShareType(obj_list.getString("shareType"));
								mBookFragmentBean.setShareNum(obj_list.getString("shareNum"));
							}
							list_reading.add(mBookFragmentBean);
						}
						msg.what = 200;
						msg.obj = GETSHAREINFO_SUCCESS;
						checkHandler.sendMessage(msg);
					} else if (obj.getString("code").equals("201")) {
						// 201 means no rows for this page; the handler marks the end of the list
						// and turns pull-up off.
						msg.what = 201;
						msg.obj = "获取列表数据完成";
						checkHandler.sendMessage(msg);
					} else {
						msg.what = -200;
						msg.obj = "获取列表数据失败";
						checkHandler.sendMessage(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// An unreadable page ends the refresh as a network error does; a first page
					// has already cleared list_reading, so the list is told.
					if (mBookFragmentAdapter != null) {
						mBookFragmentAdapter.notifyDataSetChanged();
					}
					mPullListView.onPullDownRefreshComplete();
					mPullListView.onPullUpRefreshComplete();
					mPullListView.setHasMoreData(hasMoreData);
					Tools.setLastUpdateTime(mPullListView);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				// 向服务器请求失败之后需要把自己手动刷新重置
				mPullListView.onPullDownRefreshComplete();
				mPullListView.onPullUpRefreshComplete();
				mPullListView.setHasMoreData(hasMoreData);
				Tools.setLastUpdateTime(mPullListView);
			}
		}) {
			// The body is built when Volley sends the request. For type 2 an empty bookTypeId is
			// sent, unlike getBookListByTypeId, which sends a category id; pageNumber is the page
			// size of 10 rows.
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("userId", preferences.getString("userId",""));// 当前登录用户
				map.put("operType", operType);// 查看的类型
				if (operType.equals("2")) {
					map.put("bookTypeId", "");// 图书的分类ID
				}
				map.put("pageIndex", String.valueOf(page));// 页码
				map.put("pageNumber", "10");// 每页数量
				return map;
			}
		};
		mStringRequest.setTag("getBookListByUser");
		MySingleton.getInstance(getActivity().getApplicationContext()).addToRequestQueue(mStringRequest);
	}

	/**
	 * 已读图书按分类
	 * 
	 * @param operType
	 * @param page
	 * @param typeId
	 */
	private void getBookListByTypeId(final String operType, final int page, final String typeId) {
		// Same endpoint and parsing as getBookListByUser, but it sends a category id and skips the
		// incomeFxb default and the share fields. Success posts GETREADEDLISTINFO_SUCCESS so the
		// handler builds the adapter with type 2.
		String url = getResources().getString(R.string.url) + "getBookListByUser";
		StringRequest mStringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject obj = new JSONObject(response.toString());
					// 当开始刷新时，需要把原有数据清除
					if (page == 1 && list_reading != null && list_reading.size() > 0) {
						list_reading.clear();
					}
					Message msg = new Message();
					if (obj.getString("code").equals("200")) {
						JSONArray array_list = obj.getJSONArray("data");
						for (int i = 0; i < array_list.length(); i++) {
							JSONObject obj_list = array_list.getJSONObject(i);
							mBookFragmentBean = new BookFragmentBean();
							mBookFragmentBean.setIsbn(obj_list.getString("isbn"));
							mBookFragmentBean.setBookName(obj_list.getString("bookName"));
							mBookFragmentBean.setAuthor(obj_list.getString("author"));
							mBookFragmentBean.setPress(obj_list.getString("press"));
							mBookFragmentBean.setBookPic(obj_list.getString("bookPic"));
							mBookFragmentBean.setPrice(obj_list.getString("price"));
							mBookFragmentBean.setReadCount(obj_list.getString("readCount"));
							mBookFragmentBean.setIncomeFxb(obj_list.getString("incomeFxb"));
							list_reading.add(mBookFragmentBean);
						}
						msg.what = 200;
						msg.obj = GETREADEDLISTINFO_SUCCESS;
						checkHandler.sendMessage(msg);
					} else if (obj.getString("code").equals("201")) {
						// This 201 reply posts the read-list failure text; the 201 handler case
						// matches that text to finish paging.
						msg.what = 201;
						msg.obj = "获取用户已读书籍列表失败";
						checkHandler.sendMessage(msg);
					} else {
						msg.what = -200;
						msg.obj = "获取用户已读书籍列表失败";
						checkHandler.sendMessage(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// An unreadable page ends the refresh as a network error does; a first page
					// has already cleared list_reading, so the list is told.
					if (mBookFragmentAdapter != null) {
						mBookFragmentAdapter.notifyDataSetChanged();
					}
					mPullListView.onPullDownRefreshComplete();
					mPullListView.onPullUpRefreshComplete();
					mPullListView.setHasMoreData(hasMoreData);
					Tools.setLastUpdateTime(mPullListView);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				// 向服务器请求失败之后需要把自己手动刷新重置
				mPullListView.onPullDownRefreshComplete();
				mPullListView.onPullUpRefreshComplete();
				mPullListView.setHasMoreData(hasMoreData);
				Tools.setLastUpdateTime(mPullListView);
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("userId", preferences.getString("userId",""));// 当前登录用户
				map.put("operType", operType);// 查看的类型
				if (operType.equals("2")) {
					// typeId -1 is the uncategorized entry; other ids come from listbyId.
					map.put("bookTypeId", typeId);// 图书的分类ID
				}
				map.put("pageIndex", String.valueOf(page));// 页码
				map.put("pageNumber", "10");// 每页数量
				return map;
			}
		};
		mStringRequest.setTag("getBookListByUser");
		MySingleton.getInstance(getActivity().getApplicationContext()).addToRequestQueue(mStringRequest);
	}
	/**
	 * 获取用户已读图书自定义分类列表
	 */
	private void getBookTypeByUserID() {
		// Refills listbyId from the server with the local uncategorized entry first. A 200 reply
		// redraws the strip; a 201 reply leaves the handler to build the single-entry list; a
		// network error changes nothing.
		String url = getResources().getString(R.string.url) + "getBookTypeByUserID";
		StringRequest mStringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject obj = new JSONObject(response.toString());
					Message msg = new Message();
					// The list is cleared for every reply that parses, before its code is checked.
					if(listbyId!=null && listbyId.size()>0){
						listbyId.clear();
					}
					if (obj.getString("code").equals("200")) {
						JSONArray array = obj.getJSONArray("data");
						// 在list中添加一条未分类数据
						info = new BookTypeByUserIDInfo();
						info.setTypeId("-1");
						info.setTypeName("未分类");
						listbyId.add(info);
						for (int i = 0; i < array.length(); i++) {
							JSONObject jsonObject = array.getJSONObject(i);
							info = new BookTypeByUserIDInfo();
							info.setTypeId(jsonObject.getString("typeId"));// 分类ID
							info.setTypeName(jsonObject.getString("typeName"));// 分类名称
							listbyId.add(info);
						}
						msg.what = 200;
						msg.obj = GETREADEDCLASS_SUCCESS;
						checkHandler.sendMessage(msg);
					} else if (obj.getString("code").equals("201")) {
						msg.what = 201;
						msg.obj = "获取已读图书自定义分类列表为空";
						checkHandler.sendMessage(msg);
					} else {
						msg.what = -200;
						msg.obj = "获取已读图书自定义分类列表失败";
						checkHandler.sendMessage(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("userId", preferences.getString("userId",""));// 用户ID
				return map;
			}
		};
		mStringRequest.setTag("getBookTypeByUserID");
		MySingleton.getInstance(getActivity().getApplicationContext()).addToRequestQueue(mStringRequest);
	}
	@Override
	public void onClick(View v) {
		// Each tab click sets the highlights and the strips that tab needs, chooseOperType, page 1
		// and mIsStart true, then loads page 1. Without a connection it clears that tab's list and
		// attaches a new adapter over the empty list, so the previous tab's rows do not stay on
		// screen.
		switch (v.getId()) {
		case R.id.book_add:// 增加分类
			showAddDialog();
			break;
		case R.id.book_wangread_btn:
			book_horizonMenu.setVisibility(View.GONE);
			view_book_share.setVisibility(View.GONE);
			setItemButton(book_wangread_text, book_readed_text,book_share_text, book_comment_text);
			setItemView(book_wangread_view, book_readed_view, book_share_view,book_comment_view);
			chooseOperType = "1";// 1网读
			pageNumbers = 1;// 点击时，页码为1
			mIsStart = true;// 下拉重新加载数据
			if (Tools.isConnectingToInternet(getActivity())) {
				getBookListByUser(chooseOperType, pageNumbers);
			} else {
				// Offline: an empty list_reading behind a fresh adapter.
				if(list_reading!=null && list_reading.size()>0){
					list_reading.clear();
				}
				mBookFragmentAdapter = new BookFragmentAdapter(getActivity(), list_reading, mListener_book,chooseOperType,UserId,mListView);
				mListView.setAdapter(mBookFragmentAdapter);
			}
			break;
		case R.id.book_readed_btn:
			book_horizonMenu.setVisibility(View.VISIBLE);
			view_book_share.setVisibility(View.GONE);
			setItemButton(book_readed_text, book_wangread_text, book_share_text,book_comment_text);
			setItemView(book_readed_view, book_wangread_view, book_share_view,book_comment_view);
			pageNumbers = 1;// 点击时，页码为1
			mIsStart = true;// 下拉重新加载数据
			chooseOperType = "2";// 2已读
			if (Tools.isConnectingToInternet(getActivity())) {
				if(hasReadTypeid.equals("")){
					getBookListByTypeId("2", pageNumbers, "-1");
				}else{
					getBookListByTypeId("2", pageNumbers, hasReadTypeid);
				}
			} else {
				if(list_reading!=null && list_reading.size()>0){
					list_reading.clear();
				}
				mBookFragmentAdapter = new BookFragmentAdapter(getActivity(), list_reading, mListener_book,chooseOperType,UserId,mListView);
				mListView.setAdapter(mBookFragmentAdapter);
			}
			break;
		case R.id.book_share_btn:
			chooseOperType = "3";// 3分享网点
			// The store list is fetched again on every switch to this tab. ShareBooks below is
			// sent immediately with whatever shareTypeid holds at that moment; the store list's
			// reply then lists the first store's books in its place.
			getShareBookType();
			// Store strip shown, category strip hidden, before page 1 for the current shareTypeid
			// is requested.
			book_horizonMenu.setVisibility(View.GONE);
			view_book_share.setVisibility(View.VISIBLE);
			setItemButton(book_share_text, book_readed_text, book_wangread_text,book_comment_text);
			setItemView(book_share_view, book_readed_view, book_wangread_view,book_comment_view);
			pageNumbers = 1;// 点击时，页码为1
			mIsStart = true;// 下拉重新加载数据
			
			if (Tools.isConnectingToInternet(getActivity())) {
				ShareBooks(pageNumbers);
			} else {
				if(list_reading!=null && list_reading.size()>0){
					list_reading.clear();
				}
				mBookFragmentAdapter = new BookFragmentAdapter(getActivity(), list_reading, mListener_book,chooseOperType,UserId,mListView);
				mListView.setAdapter(mBookFragmentAdapter);
			}
			break;
		case R.id.book_comment_btn:
			book_horizonMenu.setVisibility(View.GONE);
			view_book_share.setVisibility(View.GONE);
			setItemButton(book_comment_text, book_share_text, book_readed_text,book_wangread_text);
			setItemView(book_comment_view, book_share_view, book_readed_view,book_wangread_view);
			chooseOperType = "4";// 4评论
			pageNumbers = 1;// 点击时，页码为1
			mIsStart = true;// 下拉重新加载数据
			if (Tools.isConnectingToInternet(getActivity())) {
				getDTListInfo(pageNumbers);
			} else {
				// Offline on the comment tab, list_sp is cleared instead and the comment adapter
				// is set.
				if(list_sp!=null && list_sp.size()>0){
					list_sp.clear();
				}
				gzPeople_adapter = new GZPeopleListViewAdapter(getActivity(), list_sp, mListener,preferences.getString("userId",""),"FragmentBook");
				mListView.setAdapter(gzPeople_adapter);
			}
			break;
		// The message list is told which fragment opened it through the fragment extra.
		case R.id.title_message:
			Bundle bundle = new Bundle();
			bundle.putString("fragment", "FragmentBook");
			Tools.start_activity(getActivity(), MessageListActivity.class, bundle);
			break;
		case R.id.title_query:
			Tools.startActivity(getActivity(), QueryActivity.class);
			break;
		case R.id.title_gwc:
			Tools.startActivity(getActivity(), ShoppingActivity.class);
			break;
		}

	}

	// 添加分类操作
	private void showAddDialog() {
		// Any add dialog still open is cancelled before a new one is built, so at most one is
		// showing.
		if(newclassificationDialog!=null){
			newclassificationDialog.cancel();
		}
		OnAddDialogListener addDialogListener = new OnAddDialogListener() {
			@Override
			public void onClick(View view) {
			}
			@Override
			public void getText(String userId, String typeName, String operType) {// 操作类型：1：增加，2：删除
				// 需新增的分类名称
				for (int i = 0; i < listbyId.size(); i++) {
					// The new name is compared exactly against every listed category, the local
					// uncategorized one included; a duplicate shows a toast and nothing is sent.
					if (typeName.equals(listbyId.get(i).getTypeName())) {
						Toast.makeText(getActivity(), "已读分类\"" + typeName + "\"已经存在，请重新命名!", Toast.LENGTH_SHORT).show();
						return;
					}
				}
				// An empty typeId is passed because an add only sends userId, typeName and
				// operType.
				addBookType(userId, typeName, operType, "");// 新增分类接口请求
			}
		};
		// The dialog is built with operation 1; the operType it reports through getText is passed
		// unchanged to addBookType, where 1 means add and 2 delete.
		newclassificationDialog = new NewclassificationDialog(getActivity(), addDialogListener,preferences.getString("userId",""), "1");
		newclassificationDialog.show();

		WindowManager windowManager = getActivity().getWindowManager();
		// 得到预定义的显示屏的对象，用来获取显示屏的属性
		// 预定义显示屏的对象
		windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = newclassificationDialog.getWindow()
				.getAttributes();
		// Width is the full stored screen width and height half the stored screen height, e.g.
		// 1080 by 1920 gives 1080 by 960; both become 0 if those preferences were never stored.
		lp.width = preferences.getInt("screen_width", 0); // 设置宽度
		lp.height = preferences.getInt("screen_height", 0) / 2; // 设置高度
		// 想要设置的值是对话框占屏幕的比例
		newclassificationDialog.getWindow().setAttributes(lp);
		newclassificationDialog.getWindow().getDecorView()
				.setPadding(30, 0, 30, 50);
	}

	/** 添加分类UI **/
	@SuppressLint("InflateParams")
	private void setFLView() {
		// Rebuilds the read-tab chip strip from listbyId. The strip is looked up in the activity's
		// view tree rather than in v, and chip 0 is drawn selected on every rebuild.
		book_add.setOnClickListener(this);
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		LinearLayout layout_lin_fl = (LinearLayout) getActivity().findViewById(R.id.book_linearLayoutMenu);

		// These lists are local to one rebuild; each chip's click listener closes over them to
		// recolour every chip of that build.
		final List<FrameLayout> relatvie = new ArrayList<FrameLayout>();// 每个框框
		final List<TextView> textView = new ArrayList<TextView>();// 每个框框

		if (relatvie != null && relatvie.size() > 0)
			relatvie.clear();
		if (textView != null && textView.size() > 0)
			textView.clear();
		layout_lin_fl.removeAllViews();
		for (int i = 0; i < listbyId.size(); i++) {
			final int position = i;
			LinearLayout layout_item = (LinearLayout) inflater.inflate(R.layout.linearlayoutmenu, null).findViewById(R.id.linearlayoutmenu_id);
			FrameLayout linearlayoutmenu_relative = (FrameLayout) layout_item.findViewById(R.id.linearlayoutmenu_relative);
			TextView linearlayoutmenu_text = (TextView) layout_item.findViewById(R.id.linearlayoutmenu_text);

			// Names shorter than 4 characters get a full-width space on each side, e.g. a
			// 2-character name is shown 4 characters wide.
			if(listbyId.get(i).getTypeName().length()<4){
				linearlayoutmenu_text.setText("　"+listbyId.get(i).getTypeName()+"　");
			}else{
				linearlayoutmenu_text.setText(listbyId.get(i).getTypeName());
			}
			
			if (i == 0) {
				linearlayoutmenu_relative.setBackgroundResource(R.color.reading_zhuse);
				linearlayoutmenu_text.setTextColor(getActivity().getResources().getColor(R.color.reading_zhuse));
			} else {
				linearlayoutmenu_relative.setBackgroundResource(R.color.reading_backgound);
				linearlayoutmenu_text.setTextColor(getActivity().getResources().getColor(R.color.reading_zt_fuzhu));
			}
			relatvie.add(linearlayoutmenu_relative);
			textView.add(linearlayoutmenu_text);
			linearlayoutmenu_relative.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A tap selects the chip at position and greys the rest. For the selected one
					// it clears list_reading, restarts paging, requests that category's page 1 and
					// then stores its id in hasReadTypeid.
					for (int n = 0; n < listbyId.size(); n++) {
						if (n == position) {
							relatvie.get(n).setBackgroundResource(R.color.reading_zhuse);
							textView.get(n).setTextColor(getActivity().getResources().getColor(R.color.reading_zhuse));
							pageNumbers = 1;// 页码为1
							if (list_reading != null){
								if (list_reading.size() > 0)list_reading.clear();
								// The notify goes to mBookFragmentAdapter, the adapter created
								// when the read tab last loaded.
								mBookFragmentAdapter.notifyDataSetChanged();
							}
							mIsStart = true;// 是否重新刷新，当为true，重新刷新，false，不刷新在原来的数据上进行加载
							getBookListByTypeId("2", pageNumbers,listbyId.get(n).getTypeId());
							hasReadTypeid = listbyId.get(n).getTypeId();
						} else {
							relatvie.get(n).setBackgroundResource(R.color.reading_backgound);
							textView.get(n).setTextColor(getActivity().getResources().getColor(R.color.reading_zt_fuzhu));
						}
					}
				}
			});
			linearlayoutmenu_relative.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// Chip 0 is the uncategorized entry and cannot be deleted; other chips open
					// the delete confirmation. Returning false lets the click listener fire as
					// well when the press ends.
					if(position==0){
						Tools.toast(getActivity(), "未分类不可删除");
					}else{
						showDeleteDialog(position, "deletelistbyId");
					}
					return false;
				}
			});
			layout_lin_fl.addView(layout_item);
		}
	}

	/**
	 * Highlights the first underline view and resets the other three; callers pass the selected
	 * tab's view first.
	 */
	private void setItemView(View first, View second, View third, View fourth) {
		first.setBackgroundResource(R.color.reading_zhuse);
		second.setBackgroundResource(R.color.reading_backgound);
		third.setBackgroundResource(R.color.reading_backgound);
		fourth.setBackgroundResource(R.color.reading_backgound);
	}

	/**
	 * Same rule for the tab labels: the first gets the highlight colour, the other three the
	 * secondary text colour.
	 */
	private void setItemButton(TextView first, TextView second, TextView third,
			TextView fourth) {
		first.setTextColor(getActivity().getResources().getColor(R.color.reading_zhuse));
		second.setTextColor(getActivity().getResources().getColor(R.color.reading_zt_fuzhu));
		third.setTextColor(getActivity().getResources().getColor(R.color.reading_zt_fuzhu));
		fourth.setTextColor(getActivity().getResources().getColor(R.color.reading_zt_fuzhu));
	}

	/**
	 * Confirmation for two kinds of delete chosen by type: deletelistbyId removes the category at
	 * position through addBookType with operation 2, and deleteShuPin removes list_sp's comment at
	 * position. A negative answer dismisses the dialog; a positive one leaves it open until a
	 * handler branch closes it.
	 */
	private void showDeleteDialog(final int position,final String type) {
		if(deleteDialog!=null){
			deleteDialog.cancel();
		}
		OnDeleteDialogListener deleteDialogListener = new OnDeleteDialogListener() {
			@Override
			public void getIsDelete(Boolean isDelete) {

				if (isDelete == true) {
					if (type.equals("deletelistbyId")) {
						// The loop finds position in listbyId and sends one delete request;
						// position 0 only shows the toast, and the chip's long click already keeps
						// position 0 from reaching here.
						for (int j = 0; j < listbyId.size(); j++) {
							if (j==0 && position==0) {
								Tools.toast(getActivity(), "未分类不可删除");
							} else {
								if (j == position) {
									addBookType(preferences.getString("userId",""), listbyId.get(j).getTypeName(), "2",listbyId.get(j).getTypeId());
								}
							}
						}
					}else if(type.equals("deleteShuPin")){
						deleteShuPin(position);//删除书评
					}
				} else {
					deleteDialog.dismiss();
				}
			}
		};
		String titleName = "";
		// Category deletes show the category name as the title; comment deletes show a fixed
		// title.
		if (type.equals("deletelistbyId")) {// 删除分类的提示
			titleName = listbyId.get(position).getTypeName();
		}else if(type.equals("deleteShuPin")){
			titleName = "提示";
		}
		deleteDialog = new IsDeleteDialog(getActivity(),deleteDialogListener,titleName,type);
		deleteDialog.show();

		WindowManager windowManager = getActivity().getWindowManager();
		windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = deleteDialog.getWindow().getAttributes();
		lp.width = preferences.getInt("screen_width", 0); // 设置宽度
		// Height is a third of the stored screen height, e.g. 1920 gives 640.
		lp.height = preferences.getInt("screen_height", 0) / 3; // 设置高度
		deleteDialog.getWindow().setAttributes(lp);
		deleteDialog.getWindow().getDecorView().setPadding(30, 0, 30, 0);
	}

	/**
	 * Looks up the stores offering list_reading's book at position by ISBN. On 200 it fills
	 * mHasSubscribeDialog_list and posts the position, and the handler then opens the subscribe
	 * dialog.
	 */
	private void getDialogInfo(final int position) {
		String url = getResources().getString(R.string.url)+ "getStoresByISBN";
		StringRequest mStringRequest = new StringRequest(Request.Method.POST,url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject obj = new JSONObject(response.toString());
					Message msg = new Message();
					// Cleared for every reply that parses, so a failed lookup leaves no stores
					// from an earlier book.
					if (mHasSubscribeDialog_list != null&& mHasSubscribeDialog_list.size() > 0) {
						mHasSubscribeDialog_list.clear();
					}
					if (obj.getString("code").equals("200")) {
						JSONArray data = obj.getJSONArray("data");
						for(int i=0;i<data.length();i++){
							JSONObject data_obj=data.getJSONObject(i);
							dialog_map = new HashMap<String, Object>();
							// Values are kept as the raw JSON objects; AddSubcribe and GoSubscribe
							// convert them with toString.
							dialog_map.put("storeName", data_obj.get("storeName"));
							dialog_map.put("storeId", data_obj.get("storeId"));
							dialog_map.put("fxbPercent", data_obj.get("fxbPercent"));
							dialog_map.put("rjPayPercent", data_obj.get("rjPayPercent"));
							mHasSubscribeDialog_list.add(dialog_map);
						}
						msg.what = 200;
						msg.obj = GET_SUBSCRIBEINFO_SUCCESS;
						msg.arg1 = position;
						checkHandler.sendMessage(msg);
					} else {
						msg.what = -200;
						msg.obj = "获取认购分享信息失败";
						checkHandler.sendMessage(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("isbn", list_reading.get(position).getIsbn());// isbn
				return map;
			}
		};
		mStringRequest.setTag("getStoresByISBN");
		MySingleton.getInstance(getActivity().getApplicationContext()).addToRequestQueue(mStringRequest);
	}
	/**
	 * Opens the subscribe dialog for list_reading's book at position over the given store list.
	 * Its getText callback records the store name, count and store index, and its add and settle
	 * buttons then act on those recorded values.
	 */
	protected void showProgress(List<Map<String, Object>> list, boolean show,int position) {
		if(mHasSubscribeDialog!=null){
			mHasSubscribeDialog.cancel();
		}
		DialogClickListener mDialogClickListener=new DialogClickListener(){

			@Override
			public void onClick(View view) {
				switch (view.getId()) {
				case R.id.dimiss_btn:
					mHasSubscribeDialog.dismiss();
					break;
				case R.id.add_subscribe:
					AddSubcribe(wdName,number,position_chose);
					break;
				case R.id.go_subscribe:
					GoSubscribe(number,position_chose);
					break;
				default:
					break;
				}
			}

			@Override
			public void getText(String wdname, String numbers, int position) {
				wdName=wdname;
				number=numbers;
				position_chose=position;
			}};
			// position indexes list_reading only for the title here; the book the buttons act on
			// is position_book, which the subscribe button set to the same index.
			String titleName = list_reading.get(position).getBookName();
			mHasSubscribeDialog=new HasSubscribeDialog(getActivity(),list,mDialogClickListener, titleName,"1","wdno","");
			mHasSubscribeDialog.show();
			
			WindowManager windowManager = getActivity().getWindowManager();
			windowManager.getDefaultDisplay();
			WindowManager.LayoutParams lp = mHasSubscribeDialog.getWindow()
					.getAttributes();
			lp.width = preferences.getInt("screen_width", 0); // 设置宽度
			lp.height = preferences.getInt("screen_height", 0) / 2; // 设置高度
			// 想要设置的值是对话框占屏幕的比例
			mHasSubscribeDialog.getWindow().setAttributes(lp);
			mHasSubscribeDialog.getWindow().getDecorView()
					.setPadding(30, 0, 30, 50);
	}

	
	/**
	 * 移动图书
	 * @param position
	 */
	private void ShowmovetoDialog(final int position) {
		// The move dialog gets every category and the current one, -1 if none is chosen. Its
		// getText reply calls moveBookToType with the chosen type, the ISBN and this list
		// position, which the handler removes on success.
		if(moveToDialog!=null){
			moveToDialog.cancel();
		}
		MoveToDialog.OnChooseTypeListener chooseTypeListener=new MoveToDialog.OnChooseTypeListener(){
			@Override
			public void onClick(View view) {
			}
			@Override
			public void getText(String back_typeId, String back_isbn) {
				moveBookToType(preferences.getString("userId",""),back_typeId,back_isbn,position);
			}};
		moveToDialog = new MoveToDialog(getActivity(),listbyId,chooseTypeListener,list_reading.get(position).getIsbn(),hasReadTypeid.equals("")?"-1":hasReadTypeid);
		moveToDialog.show();

		WindowManager windowManager = getActivity().getWindowManager();
		windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = moveToDialog.getWindow()
				.getAttributes();
		lp.width = preferences.getInt("screen_width", 0); // 设置宽度
		lp.height = preferences.getInt("screen_height", 0) / 2; // 设置高度
		moveToDialog.getWindow().setAttributes(lp);
		moveToDialog.getWindow().getDecorView().setPadding(30, 0, 30, 0);
	}
	
	/**
	 * 结算操作
	 * @param number_chose
	 * @param position_chose
	 */
	protected void GoSubscribe(String number_chose, int position_chose) {
		// Opens settlement for one book from one store: the store fields come from
		// mHasSubscribeDialog_list at the chosen store index, the book fields from list_reading at
		// position_book.
		String storeType="1";//1图书
		Bundle bundle = new Bundle();
		bundle.putString("type", "直接结算");
		bundle.putString("wdId", mHasSubscribeDialog_list.get(position_chose).get("storeId").toString());
		bundle.putString("fxbPercent", mHasSubscribeDialog_list.get(position_chose).get("fxbPercent").toString());
		bundle.putString("rjPayPercent", mHasSubscribeDialog_list.get(position_chose).get("rjPayPercent").toString());
		bundle.putString("isbn", list_reading.get(position_book).getIsbn());
		bundle.putString("price", list_reading.get(position_book).getPrice());
		bundle.putString("number", number_chose);
		bundle.putString("storeType", storeType);
		Tools.start_activity(getActivity(), SettlementActivity.class, bundle);
		mHasSubscribeDialog.dismiss();
	}
	
	/**
	 * 认购分享操作
	 * @param wdname
	 */
	protected void AddSubcribe(String wdname,String numbers, int position) {
		// Writes the chosen book and store into the local cart table through updateGWCInfo, then
		// recounts the cart to refresh the badge the same way onStart does. canDaonteNum is stored
		// as -1.
		String storeType="1";//1为图书
		String wdId=mHasSubscribeDialog_list.get(position).get("storeId").toString();
		String comeFxb=mHasSubscribeDialog_list.get(position).get("fxbPercent").toString();
		String bookPic=list_reading.get(position_book).getBookPic();
		String bookName=list_reading.get(position_book).getBookName();
		String isbn=list_reading.get(position_book).getIsbn();
		String author=list_reading.get(position_book).getAuthor();
		String press=list_reading.get(position_book).getPress();
		String price=list_reading.get(position_book).getPrice();
		String canDaonteNum="-1";
		String rjPayPercent=mHasSubscribeDialog_list.get(position).get("rjPayPercent").toString();
		DatabaseAdapter mDatabaseAdapter = new DatabaseAdapter(getActivity());
		mDatabaseAdapter.updateGWCInfo(UserId,storeType,wdId,wdname,bookPic, bookName, isbn, author, press, price, numbers, comeFxb, canDaonteNum, rjPayPercent);
		mDatabaseAdapter.close();
		DatabaseAdapter gwcNumber = new DatabaseAdapter(getActivity());
		int gwcNumbers=gwcNumber.queryGWCNumbers(UserId);
		gwcNumber.close();
		if(gwcNumbers>0){
			title_gwc.setVisibility(View.VISIBLE);
			title_gwc_text.setText(String.valueOf(gwcNumbers));
			title_gwc_text.setVisibility(View.VISIBLE);
		}else{
			title_gwc.setVisibility(View.VISIBLE);
			title_gwc_text.setVisibility(View.GONE);
		}
		mHasSubscribeDialog.dismiss();
		Toast.makeText(getActivity(), "已添加到购物车", Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * 标记已读OR想读
	 * @param position
	 */
	protected void getMarkBook(final int position, final String markType) {
		// Sends the mark type for list_reading's book at position; the ISBN is read in getParams,
		// when the request is sent. On success the row is removed either in this listener, for
		// types 3 and 5, or in the handler via MARKREAD_SUCCESS for the others.
		String url = getResources().getString(R.string.url) + "markBook";
		StringRequest mStringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject obj = new JSONObject(response.toString());
					Message msg = new Message();
					if (obj.getString("code").equals("200")) {
						if(markType.equals("3")||markType.equals("5")){
							list_reading.remove(position);
							mBookFragmentAdapter.notifyDataSetChanged();
						}else{
							msg.what = 200;
							msg.obj = MARKREAD_SUCCESS;
							msg.arg1 = position;
						}
						// For types 3 and 5 msg is still blank, with what 0 and no obj, and the
						// handler has no case 0, so sending it has no effect.
						checkHandler.sendMessage(msg);
					} else{
						msg.what = -200;
						msg.obj = "标记已读失败";
						checkHandler.sendMessage(msg);					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("userId", preferences.getString("userId",""));
				map.put("isbn", list_reading.get(position).getIsbn());
				map.put("markType", markType);// markType:标记类型
				return map;
			}
		};
		mStringRequest.setTag("markBook");
		MySingleton.getInstance(getActivity().getApplicationContext()).addToRequestQueue(mStringRequest);
	}
	/**
	 * Row buttons from BookFragmentAdapter: subscribe, move to a category, and write a comment;
	 * position is the row in list_reading.
	 */
	private BookFragmentAdapter.BookFragmentClickListener mListener_book = new BookFragmentAdapter.BookFragmentClickListener() {
		@Override
		public void myOnClick(int position, View v) {
			switch (v.getId()) {
			case R.id.bookfragment_hasSubscribe:
				// Saved before the request so the subscribe dialog's buttons act on this book.
				position_book=position;
				getDialogInfo(position);
				break;
			case R.id.bookfragment_addto:
				ShowmovetoDialog(position);
				break;
			case R.id.bookfragment_shuping:// 书评按钮
				Bundle bundle=new Bundle();
				bundle.putString("userId", preferences.getString("userId",""));
				bundle.putString("isbn", list_reading.get(position).getIsbn());
				bundle.putString("bookName", list_reading.get(position).getBookName());
				bundle.putString("author", list_reading.get(position).getAuthor());
				bundle.putString("press", list_reading.get(position).getPress());
				bundle.putString("bookPic", list_reading.get(position).getBookPic());
				bundle.putString("readCount", list_reading.get(position).getReadCount());
				Tools.start_activity(getActivity(), SPMessageActivity.class, bundle);
				break;
			}
		}
	};
	/**
	 * Deletes list_sp's comment at position on the server; the comment id is read from list_sp
	 * when the request is sent, and on success the handler removes that row.
	 */
	private void deleteShuPin(final int position) {
		String url = getResources().getString(R.string.url) + "deleteComment";
		StringRequest mStringRequest = new StringRequest(Request.Method.POST,url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject obj = new JSONObject(response.toString());
					Message msg = new Message();
					if (obj.getString("code").equals("200")) {
						msg.what = 200;
						msg.obj = "删除书评成功";
						msg.arg1 = position;
						checkHandler.sendMessage(msg);
					} else {
						msg.what = -200;
						msg.obj = "输出书评失败";
						checkHandler.sendMessage(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("commentId", list_sp.get(position).getCommentId());// 评论ID
				return map;
			}
		};
		mStringRequest.setTag("deleteComment");
		MySingleton.getInstance(getActivity().getApplicationContext()).addToRequestQueue(mStringRequest);
	}
	
	

	/**
	 * 获取书评列表数据
	 * 
	 * @param page
	 */
	private void getDTListInfo(final int page) {
		// Loads one page of the user's comments, operType 1, into list_sp. Each comment carries
		// its replies from listLevel2 as GZCommentTwo objects, and empty JSON objects at either
		// level are skipped. Page 1 clears list_sp once the reply parses.
		String url = getResources().getString(R.string.url) + "getCommentList";
		StringRequest mStringRequest = new StringRequest(Request.Method.POST,url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject obj = new JSONObject(response.toString());
					Message msg = new Message();
					if(page==1&&list_sp!=null){
						list_sp.clear();
					}
					if (obj.getString("code").equals("200")) {
						JSONArray first_array = obj.getJSONArray("data");
						for (int i = 0; i < first_array.length(); i++) {
							JSONObject first_obj = first_array.getJSONObject(i);
							if (first_obj.length() > 0) {
								mCommentBean = new GZPeopleListViewBean();
								mCommentBean.setCommentId(first_obj.getString("commentId"));// 评论ID
								mCommentBean.setMemberId(first_obj.getString("memberId"));// 用户ID
								mCommentBean.setAvatar(first_obj.getString("avatar"));// 用户头像
								mCommentBean.setIsLike(first_obj.getString("isLike"));// 是否点赞
								// An empty nickname is shown with the anonymous label.
								if (first_obj.getString("nickName").equals("")) {
									mCommentBean.setNickName("匿名");
								} else {
									mCommentBean.setNickName(first_obj.getString("nickName")); // 用户简称
								}
								mCommentBean.setLevelType(first_obj.getString("levelType"));// 会员等级
								mCommentBean.setIsbn(first_obj.getString("isbn"));// 图书ISBN
								mCommentBean.setBookName(first_obj.getString("bookName"));// 图书名称
								mCommentBean.setHasRead(first_obj.getString("hasRead"));// 已读
								mCommentBean.setComment(first_obj.getString("comment"));// 书评内容
								mCommentBean.setCommentTime(first_obj.getString("commentTime"));// 评论时间
								mCommentBean.setPraisNumber(first_obj.getString("praisNumber"));// 点赞数
								// Each comment starts collapsed, value 1; updateSingleRow switches
								// it to 2 when expanded and back again.
								mCommentBean.setIsCkqw("1"); // 初始化查看全文
								mCommentBean.setBookPic(first_obj.getString("bookPic"));// 图书封面
								mCommentBean.setCardNo(first_obj.getString("cardNo")); // 卡号
								JSONArray second_array = first_obj.getJSONArray("listLevel2");
								// 放评论对象的list
								List<GZCommentTwo> list_gz_second=new ArrayList<GZCommentTwo>();
								for (int j = 0; j < second_array.length(); j++) {
									GZCommentTwo mCommentTwo = new GZCommentTwo();
									JSONObject second_obj = second_array.getJSONObject(j);
									if (second_obj.length() > 0) {
										mCommentTwo.setCommentReplyId(second_obj.getString("commentReplyId"));// 评论回复ID
										mCommentTwo.setMemberId(second_obj.getString("memberId"));// 用户ID
										mCommentTwo.setAvatar(second_obj.getString("avatar"));// 头像
										if (second_obj.getString("nickName").equals("")) {
											mCommentTwo.setNickName("匿名");
										} else {
											mCommentTwo.setNickName(second_obj.getString("nickName")); // 用户简称
										}
										mCommentTwo.setComment(second_obj.getString("comment"));// 回复内容
										mCommentTwo.setReplyTime(second_obj.getString("replyTime"));// 回复时间
										mCommentTwo.setReviewedMemberId(second_obj.getString("reviewedMemberId"));// 被评论的用户ID
										mCommentTwo.setReviewedNickName(second_obj.getString("reviewedNickName"));// 被评论的用户简称
										// reviewedNickName is set twice; this second setting
										// replaces an empty value with the anonymous label.
										if (second_obj.getString("reviewedNickName").equals("")) {
											mCommentTwo.setReviewedNickName("匿名");
										} else {
											mCommentTwo.setReviewedNickName(second_obj.getString("reviewedNickName")); // 用户简称
										}
										mCommentTwo.setCommentType(second_obj.getString("commentType"));// 回复对象的类型
										mCommentTwo.setLevelType(second_obj.getString("levelType"));// 用户对象的会员等级
										// An empty fxb is stored as 0.0, the same default the
										// want-to-read list uses for incomeFxb.
										if(second_obj.getString("fxb").equals("")){
											mCommentTwo.setFxb("0.0");
										}else{
											mCommentTwo.setFxb(second_obj.getString("fxb"));// 用户对象分享币
										}
										mCommentTwo.setCardNo(second_obj.getString("cardNo"));// 用户对象的卡号
										mCommentTwo.setReviewedCardNo(second_obj.getString("reviewedCardNo"));//被回复者的卡号
										list_gz_second.add(mCommentTwo);
									}
								}
								mCommentBean.setmCommentTwos(list_gz_second);
								list_sp.add(mCommentBean);
							}
						}
						msg.what = 200;
						msg.obj = GETGOODPEOPLEINFO_SUCCESS;
						checkHandler.sendMessage(msg);
					} else if (obj.getString("code").equals("201")) {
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
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				// 向服务器请求失败之后需要把自己手动刷新重置
				mPullListView.onPullDownRefreshComplete();
				mPullListView.onPullUpRefreshComplete();
				// On a network error the comment list passes true here, leaving load-more enabled,
				// while the book lists pass hasMoreData.
				mPullListView.setHasMoreData(true);
				Tools.setLastUpdateTime(mPullListView);
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("userId", preferences.getString("userId",""));// 当前登录用户
				map.put("operType", "1");// 查看类型
				map.put("pageIndex", String.valueOf(page));// 页码
				map.put("pageNumber", "10");// 每页数量
				return map;
			}
		};
		mStringRequest.setTag("getCommentList");
		MySingleton.getInstance(getActivity().getApplicationContext()).addToRequestQueue(mStringRequest);
	}
	

	/**
	 * 评论点赞
	 * 
	 * @param position
	 */
	private void getCommentReply(final int position) {
		// Likes list_sp's comment at position with operType 1; success raises the count through
		// updateSingleRow and failure opens the failure dialog.
		String url = getResources().getString(R.string.url) + "commentReply";
		StringRequest mStringRequest = new StringRequest(Request.Method.POST,url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject obj = new JSONObject(response.toString());
					Message msg = new Message();
					if (obj.getString("code").equals("200")) {
						msg.what = 200;
						msg.obj = PRAISE_SUCCESS;
						msg.arg1 = position;
						checkHandler.sendMessage(msg);
					} else {
						msg.what = -200;
						msg.obj = "点赞失败";
						checkHandler.sendMessage(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("userId", preferences.getString("userId",""));// 用户ID
				map.put("operType", "1");// 操作类型：1，评论点赞
				map.put("commentId", list_sp.get(position).getCommentId());// 评论ID
				return map;
			}
		};
		mStringRequest.setTag("commentReply");
		MySingleton.getInstance(getActivity().getApplicationContext()).addToRequestQueue(mStringRequest);
	}
	/**
	 * Row buttons of the comment list; position indexes list_sp. Actions that need the network
	 * check the connection first and otherwise show the ConnectingError dialog; opening book
	 * details and toggling full text skip that check.
	 */
	private GZPeopleListViewAdapter.MyClickListener mListener = new GZPeopleListViewAdapter.MyClickListener() {
		@Override
		public void myOnClick(int position, View v) {
			switch (v.getId()) {
			case R.id.bookdetail_second_member_comment:// 回复别人
				if(Tools.isConnectingToInternet(getActivity())){
					Bundle bundle = new Bundle();
					bundle.putString("userId", preferences.getString("userId",""));// 当前登录用户ID
					bundle.putString("memberId", list_sp.get(position).getMemberId());// 被评论书评的发布者ID
					bundle.putString("operType", "2");// 操作类型:2回复
					Tools.start_activity(getActivity(), CommentActivity.class,bundle);
				}else{
					showProgress(true, "ConnectingError");
				}
				break;
			case R.id.gz_first_item_sl_img:// 看别人书单
				if(Tools.isConnectingToInternet(getActivity())){
					Bundle bundle = new Bundle();
					bundle.putString("avatar", list_sp.get(position).getAvatar());
					bundle.putString("memberId", list_sp.get(position).getMemberId());
					bundle.putString("nickName", list_sp.get(position).getNickName());
					bundle.putString("levelType", list_sp.get(position).getLevelType());
					Tools.start_activity(getActivity(), PrivateChatActivity.class, bundle);
				}else{
					showProgress(true, "ConnectingError");
				}
				break;
			case R.id.gz_first_item_bookname:
				Bundle bundle = new Bundle();
				bundle.putString("Isbn", list_sp.get(position).getIsbn());
				Tools.start_activity(getActivity(), BookDetailActivity.class,bundle);
				break;
			// IsCkqw 1 means collapsed and 2 expanded; the tap flips it for the visible row.
			case R.id.gz_first_item_ckqw:
				if (list_sp.get(position).getIsCkqw().equals("1")) {
					updateSingleRow(mListView, position, "查看全文");
				} else if (list_sp.get(position).getIsCkqw().equals("2")) {
					updateSingleRow(mListView, position, "收起全文");
				}
				break;
			case R.id.gz_first_item_share_btn:
				if(Tools.isConnectingToInternet(getActivity())){//有网络
					showProgress(true, position);
				}else{
					showProgress(true, "ConnectingError");
				}
				break;
			case R.id.gz_first_item_pinlun:
				if(Tools.isConnectingToInternet(getActivity())){
					Bundle bundle_pinglun = new Bundle();
					bundle_pinglun.putString("userId", preferences.getString("userId",""));// 当前登录用户ID
					bundle_pinglun.putString("memberId", list_sp.get(position).getMemberId());// 被评论书评的发布者ID
					bundle_pinglun.putString("commentId", list_sp.get(position).getCommentId());// 被评论书评的ID
					bundle_pinglun.putString("operType", "2");// 操作类型:2回复
					bundle_pinglun.putString("activity", "FragmentBook");
					Tools.start_activity(getActivity(), CommentActivity.class,bundle_pinglun);
				}else{
					showProgress(true, "ConnectingError");
				}
				break;
			case R.id.gz_first_item_praise_btn:
				if(Tools.isConnectingToInternet(getActivity())){
					getCommentReply(position);
				}else{
					showProgress(true, "ConnectingError");
				}
				break;
			case R.id.gz_first_item_delete:
				if(Tools.isConnectingToInternet(getActivity())){
					showDeleteDialog(position, "deleteShuPin");
				}else{
					showProgress(true, "ConnectingError");
				}
				break;
			}
		}
	};
	
	/**
	 * Shows HasSubscribeFailDialog with the given key string, cancelling any such dialog still
	 * open first.
	 */
	private void showProgress(boolean show, String string) {
		if(mHasSubscribeFailDialog!=null){
			mHasSubscribeFailDialog.cancel();
		}
		HasSubscribeFailDialog.DialogFailClickListener mDialogFailClickListener=new HasSubscribeFailDialog.DialogFailClickListener(){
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
		mHasSubscribeFailDialog=new HasSubscribeFailDialog(getActivity(),mDialogFailClickListener,string);
		mHasSubscribeFailDialog.show();

		WindowManager windowManager = getActivity().getWindowManager();
		windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = mHasSubscribeFailDialog.getWindow()
				.getAttributes();
		lp.width = preferences.getInt("screen_width", 0); // 设置宽度
		lp.height = preferences.getInt("screen_height", 0) / 2; // 设置高度
		mHasSubscribeFailDialog.getWindow().setAttributes(lp);
		mHasSubscribeFailDialog.getWindow().getDecorView()
				.setPadding(30, 0, 30, 50);
	}
	
	/**
	 * Opens the share sheet for list_sp's comment at position. Each platform button checks that
	 * the platform client is valid, then probes the cover URL on a new thread and posts one of two
	 * codes: the first when the response code is not 200, the second when it is. An invalid client
	 * shows a failure dialog instead.
	 */
	protected void showProgress(boolean show, final int position) {
		if(mShareDialog!=null){
			mShareDialog.cancel();
		}
		DialogClickListenerShare mDialogClickListener=new DialogClickListenerShare(){
			@Override
			public void onClick(View view) {
				Platform platform = null;
				switch (view.getId()) {
				case R.id.share_wx_img:
					platform = ShareSDK.getPlatform(Wechat.NAME);
					if(platform.isClientValid()){
						// The network probe runs off the UI thread; the share itself starts when
						// checkHandler handles the posted code. A malformed URL or an I/O error is
						// only logged, and then no share starts.
						new Thread() {
							@Override
							public void run() {
								try {
									URL url = new URL(list_sp.get(position).getBookPic());
									HttpURLConnection conn = (HttpURLConnection) url.openConnection();
									if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
										Message msg = new Message();
										msg.what = 404;
										msg.arg1 = position;
										checkHandler.sendMessage(msg);
									} else {
										Message msg = new Message();
										msg.what = 204;
										msg.arg1 = position;
										checkHandler.sendMessage(msg);
									}
								} catch (MalformedURLException e) {
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}.start();
						// The sheet closes at once; the share appears later, when the probe has
						// finished.
						mShareDialog.cancel();
					}else{
						showProgress(true, "notWechat");
						mShareDialog.cancel();
					}
					break;
				case R.id.share_pyq:
					platform = ShareSDK.getPlatform(WechatMoments.NAME);
					if(platform.isClientValid()){
						new Thread() {
							@Override
							public void run() {
								try {
									URL url = new URL(list_sp.get(position).getBookPic());
									HttpURLConnection conn = (HttpURLConnection) url.openConnection();
									if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
										Message msg = new Message();
										msg.what = 2404;
										msg.arg1 = position;
										checkHandler.sendMessage(msg);
									} else {
										Message msg = new Message();
										msg.what = 2204;
										msg.arg1 = position;
										checkHandler.sendMessage(msg);
									}
								} catch (MalformedURLException e) {
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}.start();
						mShareDialog.cancel();
					}else{
						showProgress(true, "notWechat");
						mShareDialog.cancel();
					}
					break;
				case R.id.share_xlwb:
					platform = ShareSDK.getPlatform(SinaWeibo.NAME);
					if(platform.isClientValid()){
						new Thread() {
							@Override
							public void run() {
								try {
									URL url = new URL(list_sp.get(position).getBookPic());
									HttpURLConnection conn = (HttpURLConnection) url.openConnection();
									if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
										Message msg = new Message();
										msg.what = 24404;
										msg.arg1 = position;
										checkHandler.sendMessage(msg);
									} else {
										Message msg = new Message();
										msg.what = 22204;
										msg.arg1 = position;
										checkHandler.sendMessage(msg);
									}
								} catch (MalformedURLException e) {
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}.start();
						mShareDialog.cancel();
					}else{
						showProgress(true, "notSinaWeibo");
						mShareDialog.cancel();
					}
					break;
				case R.id.share_QQ:
					platform = ShareSDK.getPlatform(QQ.NAME);
					if(platform.isClientValid()){
						new Thread() {
							@Override
							public void run() {
								try {
									URL url = new URL(list_sp.get(position).getBookPic());
									HttpURLConnection conn = (HttpURLConnection) url.openConnection();
									if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
										Message msg = new Message();
										msg.what = 244404;
										msg.arg1 = position;
										checkHandler.sendMessage(msg);
									} else {
										Message msg = new Message();
										msg.what = 222204;
										msg.arg1 = position;
										checkHandler.sendMessage(msg);
									}
								} catch (MalformedURLException e) {
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}.start();
						mShareDialog.cancel();
					}else{
						showProgress(true, "notQQ");
						mShareDialog.cancel();
					}
					break;
				case R.id.share_qzone:
					platform = ShareSDK.getPlatform(QQ.NAME);
					if(platform.isClientValid()){
						new Thread() {
							@Override
							public void run() {
								try {
									URL url = new URL(list_sp.get(position).getBookPic());
									HttpURLConnection conn = (HttpURLConnection) url.openConnection();
									if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
										Message msg = new Message();
										msg.what = 2444404;
										msg.arg1 = position;
										checkHandler.sendMessage(msg);
									} else {
										Message msg = new Message();
										msg.what = 2222204;
										msg.arg1 = position;
										checkHandler.sendMessage(msg);
									}
								} catch (MalformedURLException e) {
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}.start();
						mShareDialog.cancel();
					}else{
						showProgress(true, "notQQ");
						mShareDialog.cancel();
					}
					break;
				}
			}
			@Override
			public void getText(int position) {
				share_position=position;
			}
		};
		 mShareDialog=new ShareDialog(getActivity(),mDialogClickListener,position);
		 mShareDialog.show();

			WindowManager windowManager = getActivity().getWindowManager();
			windowManager.getDefaultDisplay();
			WindowManager.LayoutParams lp = mShareDialog.getWindow()
					.getAttributes();
			lp.width = preferences.getInt("screen_width", 0); // 设置宽度
			// Full stored width, height wrapped to the content, and no padding, so the sheet spans
			// the window width.
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 设置高度
			mShareDialog.getWindow().setAttributes(lp);
			mShareDialog.getWindow().getDecorView()
					.setPadding(0, 0, 0, 0);
			mShareDialog.setCanceledOnTouchOutside(true);
	}

	// 刷新列表中单独一行的点赞数和全文展开状态
	private void updateSingleRow(ListView listView, int position, String action) {
		// Edits only a row that is on screen: position minus the first visible position gives the
		// child index, e.g. position 12 with first visible 10 is child 2. Rows off screen are left
		// as they are, their list_sp entry included.
		if (listView != null) {
			int firstVisiblePosition = listView.getFirstVisiblePosition();
			int lastVisiblePosition = listView.getLastVisiblePosition();
			if (position >= firstVisiblePosition
					&& position <= lastVisiblePosition) {
				View view = listView.getChildAt(position
						- firstVisiblePosition);// 获取指定位置view对象
				// Views whose tag is not a GZPeopleListViewAdapter.ViewHolder are skipped.
				if (view.getTag() instanceof GZPeopleListViewAdapter.ViewHolder) {
					GZPeopleListViewAdapter.ViewHolder vh = (GZPeopleListViewAdapter.ViewHolder) view.getTag();
					if (action.equals("刷新点赞")) {
						// praisNumber is text; it is parsed, raised by one and written back, e.g.
						// 4 becomes 5 and the label shows (5).
						int i = Integer.valueOf(list_sp.get(position).getPraisNumber()) + 1;// 点赞数
						list_sp.get(position).setPraisNumber(String.valueOf(i));// 点赞+1
						list_sp.get(position).setIsLike("1");// 点赞后将其置为1
						vh.gz_first_item_praiseNumber.setText("("+ String.valueOf(i) + ")");// 刷新数量
						vh.gz_first_item_praiseNumber_img.setBackgroundResource(R.drawable.praisenumber_down_img);// 刷新按钮为点赞图片
					}
					if (action.equals("查看全文")) {
						list_sp.get(position).setIsCkqw("2");// 全文，收起2
						vh.gz_first_item_ckqw.setText("收起");// 为收起
						// Expanded shows every line; collapsing limits the comment to 4 lines
						// again.
						vh.gz_first_item_comment.setMaxLines(Integer.MAX_VALUE);// 刷新内容
						vh.gz_first_item_comment.requestLayout();
					} else if (action.equals("收起全文")) {
						list_sp.get(position).setIsCkqw("1");// 全文，收起
						vh.gz_first_item_ckqw.setText("全文");// 为全文
						vh.gz_first_item_comment.setMaxLines(4);// 刷新内容
						vh.gz_first_item_comment.requestLayout();
					}
				}
			}
		}
	}

	/**
	 * 添加好分类操作
	 * @param userId
	 * @param typeName
	 * @param opertype
	 * @param typeId
	 */
	private void addBookType(final String userId,final String typeName,final String opertype,final String typeId) {
		// Adds or deletes a read category for opertype 1 or 2 and posts the matching success or
		// failure text; the body carries typeName for an add and typeId for a delete.
		String url = getResources().getString(R.string.url) + "addBookType";
		StringRequest mStringRequest = new StringRequest(Request.Method.POST,url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject obj = new JSONObject(response.toString());
					Message msg = new Message();
					if (obj.getString("code").equals("200")) {
						if(opertype.equals("1")){
							msg.what = 200;
							msg.obj = "新增分类列表成功";
							checkHandler.sendMessage(msg);
						}
						if(opertype.equals("2")){
							msg.what = 200;
							msg.obj = "删除分类成功";
							checkHandler.sendMessage(msg);
						}
					} else{
						if(opertype.equals("1")){
							msg.what = -200;
							msg.obj = "新增分类列表失败";
							checkHandler.sendMessage(msg);
						}
						if(opertype.equals("2")){
							msg.what = -200;
							msg.obj = "删除分类列表失败";
							checkHandler.sendMessage(msg);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				if(opertype.equals("1")){// "1"新建（userId、typeName、operType）
					map.put("userId", userId);// 用户ID
					map.put("typeName", typeName);// 分类名称
					map.put("operType", opertype);// 操作类型 （1：新增，2：删除）
				}else if(opertype.equals("2")){//"2"删除分类 （userId、typeId、operType）
					map.put("userId", userId);// 用户ID
					map.put("typeId", typeId);// 需要删除的分类id
					map.put("operType", opertype);// 操作类型 （1：新增，2：删除）
				} 
				return map;
			}
		};
		mStringRequest.setTag("addBookType");
		MySingleton.getInstance(getActivity().getApplicationContext()).addToRequestQueue(mStringRequest);
	}
	/**
	 * 移动图书分类
	 * @param uid
	 * @param back_typeId
	 * @param back_isbn
	 */
	private void moveBookToType(final String uid, final String back_typeId,final String back_isbn,final int position) {
		// On success the position travels in the message's data Bundle rather than in arg1, and
		// the handler reads it back under the key position.
		String murl = getResources().getString(R.string.url) + "moveBookToType";
		StringRequest mStringRequest = new StringRequest(Request.Method.POST,murl, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject obj = new JSONObject(response.toString());
					Message msg = new Message();
					if (obj.getString("code").equals("200")) {
						msg.what = 200;
						msg.obj = MOVEBOOKCLASS_SUCCESS;
						Bundle data = new Bundle();
						data.putInt("position", position);
						msg.setData(data);
						checkHandler.sendMessage(msg);
					} else {
						msg.what = -200;
						msg.obj = "移动图书分类失败";
						checkHandler.sendMessage(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("userId", uid);// 用户ID
				map.put("isbn", back_isbn);// 图书的isbn
				map.put("typeId", back_typeId);// 移动到的分类ID
				return map;
			}
		};
		mStringRequest.setTag("moveBookToType");
		MySingleton.getInstance(getActivity().getApplicationContext()).addToRequestQueue(mStringRequest);
	}
	/**
	 * 获取分享网点数据
	 */
	private void getShareBookType() {
		// Fetches every store the user shares through, with pageIndex and pageNumber 0, into
		// share_listbyId. A non-empty result selects the first store; an empty or failed one hides
		// the store strip.
		String url = getResources().getString(R.string.url) + "getShareBookListByUser";
		StringRequest mStringRequest = new StringRequest(Request.Method.POST,url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject obj = new JSONObject(response.toString());
					Message msg = new Message();
					// Cleared for every reply that parses, before its code is checked.
					if(share_listbyId!=null && share_listbyId.size()>0){
						share_listbyId.clear();
					}
					if (obj.getString("code").equals("200")) {
						JSONArray array = obj.getJSONArray("data");
						for (int i = 0; i < array.length(); i++) {
							JSONObject jsonObject = array.getJSONObject(i);
							share_info = new BookTypeByUserIDInfo();
							if(!jsonObject.getString("storeId").equals("")){
								share_info.setTypeId(jsonObject.getString("storeId"));// 分类ID
								share_info.setTypeName(jsonObject.getString("storeName"));// 分类名称
								share_listbyId.add(share_info);
							}
						}
						// With no store left the reply counts as an empty one, since the handler
						// selects share_listbyId's first store.
						msg.what = share_listbyId.size() > 0 ? 200 : 201;
						msg.obj = share_listbyId.size() > 0 ? GETSHAREBOOKLISTBYUSER_SUCCESS : GETSHAREBOOKLISTBYUSER_EMPTY;
						checkHandler.sendMessage(msg);
					} else if (obj.getString("code").equals("201")) {
						msg.what = 201;
						msg.obj = GETSHAREBOOKLISTBYUSER_EMPTY;
						checkHandler.sendMessage(msg);
					} else {
						msg.what = -200;
						msg.obj = GETSHAREBOOKLISTBYUSER_FAILE;
						checkHandler.sendMessage(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("userId", preferences.getString("userId",""));// 当前登录用户
				map.put("operType", "3");// 查看的类型：3分享
				map.put("pageIndex", "0");// 页码
				map.put("pageNumber", "0");// 每页数量
				return map;
			}
		};
		mStringRequest.setTag("getShareBookListByUser");
		MySingleton.getInstance(getActivity().getApplicationContext()).addToRequestQueue(mStringRequest);
	}
	
	/**
	 * 分享UI
	 */
	protected void setShareClassView() {
		// Rebuilds the store chip strip from share_listbyId in the activity's view tree; chip 0 is
		// drawn selected, matching the shareTypeid taken from index 0 just before.
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		LinearLayout share_class_layout = (LinearLayout) getActivity().findViewById(R.id.book_share_class);
		
		final List<FrameLayout> relatvie = new ArrayList<FrameLayout>();// 每个框框
		final List<TextView> textView = new ArrayList<TextView>();// 每个框框

		if (relatvie != null && relatvie.size() > 0)
			relatvie.clear();
		if (textView != null && textView.size() > 0)
			textView.clear();
		share_class_layout.removeAllViews();
		for (int i = 0; i < share_listbyId.size(); i++) {
			final int position = i;
			LinearLayout layout_item = (LinearLayout) inflater.inflate(R.layout.linearlayoutmenu, null).findViewById(R.id.linearlayoutmenu_id);
			FrameLayout linearlayoutmenu_relative = (FrameLayout) layout_item.findViewById(R.id.linearlayoutmenu_relative);
			TextView linearlayoutmenu_text = (TextView) layout_item.findViewById(R.id.linearlayoutmenu_text);

			// Here the padding applies to names shorter than 3 characters, e.g. a 2-character name
			// gets a full-width space on each side.
			if(share_listbyId.get(i).getTypeName().length()<3){
				linearlayoutmenu_text.setText("　"+share_listbyId.get(i).getTypeName()+"　");
			}else{
				linearlayoutmenu_text.setText(share_listbyId.get(i).getTypeName());
			}
			
			if (i == 0) {
				linearlayoutmenu_relative.setBackgroundResource(R.color.reading_zhuse);
				linearlayoutmenu_text.setTextColor(getActivity().getResources().getColor(R.color.reading_zhuse));
			} else {
				linearlayoutmenu_relative.setBackgroundResource(R.color.reading_backgound);
				linearlayoutmenu_text.setTextColor(getActivity().getResources().getColor(R.color.reading_zt_fuzhu));
			}
			relatvie.add(linearlayoutmenu_relative);
			textView.add(linearlayoutmenu_text);
			linearlayoutmenu_relative.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					for (int n = 0; n < share_listbyId.size(); n++) {
						if (n == position) {
							relatvie.get(n).setBackgroundResource(R.color.reading_zhuse);
							textView.get(n).setTextColor(getActivity().getResources().getColor(R.color.reading_zhuse));
							pageNumbers = 1;// 页码为1
							if (list_reading != null){
								if (list_reading.size() > 0)list_reading.clear();
								// The rows are cleared and the current adapter notified before the
								// new store's page 1 is requested.
								mBookFragmentAdapter.notifyDataSetChanged();
							}
							mIsStart = true;// 重新加载数据
							// ShareBooks reads shareTypeid inside getParams, so it is set first.
							shareTypeid=share_listbyId.get(n).getTypeId();
							ShareBooks(pageNumbers);
						} else {
							relatvie.get(n).setBackgroundResource(R.color.reading_backgound);
							textView.get(n).setTextColor(getActivity().getResources().getColor(R.color.reading_zt_fuzhu));
						}
					}
				}
			});
			share_class_layout.addView(layout_item);
		}
	}
	/**
	 * 分享网点
	 */
	private void ShareBooks(final int page) {
		// Loads one page of the books shared through the store that shareTypeid holds when the
		// body is built; userId and currUserId both carry the signed-in user. Page 1 clears
		// list_reading once the reply parses.
		String surl = getResources().getString(R.string.url) + "shareBooks";
		StringRequest mStringRequest = new StringRequest(Request.Method.POST, surl, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject obj = new JSONObject(response.toString());
					// 当开始刷新时，需要把原有数据清除
					if (page == 1 && list_reading != null && list_reading.size() > 0) {
						list_reading.clear();
					}
					Message msg = new Message();
					if (obj.getString("code").equals("200")) {
						JSONArray array_list = obj.getJSONArray("data");
						for (int i = 0; i < array_list.length(); i++) {
							JSONObject obj_list = array_list.getJSONObject(i);
							mBookFragmentBean = new BookFragmentBean();
							mBookFragmentBean.setIsbn(obj_list.getString("isbn"));
							mBookFragmentBean.setBookName(obj_list.getString("bookName"));
							mBookFragmentBean.setAuthor(obj_list.getString("author"));
							mBookFragmentBean.setPress(obj_list.getString("press"));
							mBookFragmentBean.setBookPic(obj_list.getString("bookPic"));
							mBookFragmentBean.setPrice(obj_list.getString("price"));
							mBookFragmentBean.setReadCount(obj_list.getString("readCount"));
							mBookFragmentBean.setIncomeFxb(obj_list.getString("incomeFxb"));
							mBookFragmentBean.setShareType(obj_list.getString("shareType"));
							mBookFragmentBean.setShareNum(obj_list.getString("shareNum"));
							list_reading.add(mBookFragmentBean);
						}
						msg.what = 200;
						msg.obj = GetShareBooks_SUCCESS;
						checkHandler.sendMessage(msg);
					} else if (obj.getString("code").equals("201")) {
						msg.what = 201;
						msg.obj = GetShareBooks_COMPLETE;
						checkHandler.sendMessage(msg);
					} else {
						msg.what = -200;
						msg.obj = GetShareBooks_FAILE;
						checkHandler.sendMessage(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				// 向服务器请求失败之后需要把自己手动刷新重置
				mPullListView.onPullDownRefreshComplete();
				mPullListView.onPullUpRefreshComplete();
				mPullListView.setHasMoreData(hasMoreData);
				Tools.setLastUpdateTime(mPullListView);
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("userId", preferences.getString("userId",""));// 当前登录用户
				map.put("currUserId", preferences.getString("userId",""));// 当前登录用户
				map.put("storeId", shareTypeid);// 分享网点类型
				map.put("pageIndex", String.valueOf(page));// 页码
				map.put("pageNumber", "10");// 每页数量
				return map;
			}
		};
		mStringRequest.setTag("shareBooks");
		MySingleton.getInstance(getActivity().getApplicationContext()).addToRequestQueue(mStringRequest);
	}
	
	/**
	 * 获取未读消息
	 */
	private void unreadNum(final String userId) {
		// Shows the dot on the message button when the server count is anything but 0; other reply
		// codes and network errors leave it as it was.
		String murl = getResources().getString(R.string.url) + "unreadNum";
		StringRequest mStringRequest = new StringRequest(Request.Method.POST,murl, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject obj = new JSONObject(response.toString());
					if (obj.getString("code").equals("200")) {
						if(obj.getString("data").equals("0")){
							title_message_text.setVisibility(View.GONE);
						}else{
							title_message_text.setVisibility(View.VISIBLE);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("userId", userId);// 用户ID
				return map;
			}
		};
		mStringRequest.setTag("unreadNum");
		MySingleton.getInstance(getActivity().getApplicationContext()).addToRequestQueue(mStringRequest);
	}
	 
}
