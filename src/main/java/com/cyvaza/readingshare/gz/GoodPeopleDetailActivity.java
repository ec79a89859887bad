/*
 * Shows one member's profile page, with a header and a paged list below it, and lets the viewer
 * message, add, like, delete and share from it. The header starts from the launching Intent's
 * extras. getUserById then refreshes it, and isFriend decides whether the add-friend button is
 * shown. The list has three tabs chosen by btn_type: the member's reviews, fetched by
 * getDTListInfo into list_sp, and two book lists, fetched by getBookListByUser into list_reading.
 * Each Volley callback reports back by posting a Message to checkHandler, with a numeric what and
 * a text obj. The handler then swaps or notifies adapters, redraws the header, closes dialogs and
 * resets the refresh control on the main thread. pageNumbers and mIsStart carry paging state from
 * a request to its result; onStart triggers the first load and onStop cancels tagged requests and
 * pending messages.
 */
package com.cyvaza.readingshare.gz;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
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
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.cyvaza.pullrefresh.ui.PullToRefreshBase;
import com.cyvaza.pullrefresh.ui.PullToRefreshListView;
import com.cyvaza.readingshare.MySingleton;
import com.cyvaza.readingshare.R;
import com.cyvaza.readingshare.adapter.GZPeopleListViewAdapter;
import com.cyvaza.readingshare.bean.BookFragmentBean;
import com.cyvaza.readingshare.bean.GZCommentTwo;
import com.cyvaza.readingshare.bean.GZPeopleListViewBean;
import com.cyvaza.readingshare.book.BookDetailActivity;
import com.cyvaza.readingshare.book.BookFragmentAdapter;
import com.cyvaza.readingshare.other.MessageDetailsActivity;
import com.cyvaza.readingshare.tools.SConfig;
import com.cyvaza.readingshare.tools.ThirdPartyShare;
import com.cyvaza.readingshare.tools.Tools;
import com.cyvaza.readingshare.tools.dialog.HasSubscribeFailDialog;
import com.cyvaza.readingshare.tools.dialog.IsDeleteDialog;
import com.cyvaza.readingshare.tools.dialog.ShareDialog;
import com.cyvaza.readingshare.tools.dialogimage.ImagePagerActivity;
import com.cyvaza.readingshare.tools.image.CircularImage;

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
 * The activity is its own click listener for the avatar, the message icon, the back arrow and the
 * three tab buttons, all routed through onClick; list rows report through mListener and the list's
 * item-click listener instead.
 */
public class GoodPeopleDetailActivity extends Activity implements View.OnClickListener {
	private TextView title;
	private View back;
	
	private CircularImage goodpeople_detail_img;
	private TextView goodpeople_detail_nickname;
	private TextView goodpeople_detail_hynumber;
	private TextView goodpeople_detail_fxb;
	private ImageView goodpeople_detail_sl_img;
	private ImageView goodpeople_detail_star;
	
	private View goodpeople_detail_sp_btn;
	private View goodpeople_detail_fx_btn;
	private View goodpeople_detail_yd_btn;
	private TextView goodpeople_detail_sp_text;
	private TextView goodpeople_detail_fx_text;
	private TextView goodpeople_detail_yd_text;
	private View goodpeople_detail_sp_view;
	private View goodpeople_detail_fx_view;
	private View goodpeople_detail_yd_view;
	
	private View hy_addFriend;
	
	private PullToRefreshListView mPullListView;//上拉刷新控件
	private ListView mListView;

	private SharedPreferences preferences;
	/**
	 * The tab selector: the handler, the item-click listener, getGZPeopleListInfo and
	 * getBookListByUser compare it against exactly these three literals, so a value outside them
	 * matches no branch and nothing is loaded or notified.
	 */
	private String btn_type = "书评";			//判断是 书评、分享、 已读 是个按钮点击
	/**
	 * Rows of the review tab; positions into this list travel as msg.arg1 for like, delete and
	 * share, so the row must still be at that index when the handler runs. getDTListInfo clears it
	 * when page 1 arrives.
	 */
	private List<GZPeopleListViewBean> list_sp = new ArrayList<GZPeopleListViewBean>();
	/**
	 * Shared by the share tab and the read tab, so switching between them reuses one list;
	 * getBookListByUser clears it when its page argument is 1 before adding the new rows.
	 */
	private List<BookFragmentBean> list_reading = new ArrayList<BookFragmentBean>();
	private GZPeopleListViewAdapter gzPeople_adapter;
	private BookFragmentAdapter mBookFragmentAdapter;
	/**
	 * Scratch references reassigned for each parsed JSON row; only the lists keep the rows.
	 */
	private GZPeopleListViewBean mWdListViewBean;
	private BookFragmentBean mBookFragmentBean;
	private ShareDialog mShareDialog;
	/**
	 * Written by the ShareDialog getText callback; the share threads use the position captured by
	 * showProgress(boolean, int) instead.
	 */
	private int share_position;
	
	/**
	 * UserId is the viewer, read from preferences (empty string when none is stored); FriendId is
	 * the member being viewed, taken from the Intent.
	 */
	private String UserId;
	private String FriendId;
	/**
	 * These header values start as Intent extras and are overwritten either by getUserById on
	 * success or by the placeholders in the -200 handler branch before initViewInfo redraws them.
	 */
	private String Avatar;
	private String Fxb;
	private String LevelType;
	private String NickName;
	private String cardNo;
	
	/**
	 * True when the next list result should replace the adapter (first load, pull-down or tab
	 * switch); false for a pull-up page, where the existing adapter is only notified.
	 */
	private boolean mIsStart = true;
	private boolean hasMoreData = true;
	/**
	 * The page number to request next. It is reset to 1 on a fresh load and raised by the handler
	 * on each successful page. Example: a tab switch sets it to 1 and requests page 1; the success
	 * message raises it to 2, so the next pull-up asks for page 2.
	 */
	private int pageNumbers = 1;						//列表显示的页码数
	private IsDeleteDialog mIsDeleteDialog;
	private HasSubscribeFailDialog mHasSubscribeFailDialog;
	
	
	/**
	 * Created without a Looper argument in a field initializer, so it is bound to the main thread
	 * that builds the activity; Volley callbacks and the share threads post here so every view
	 * change happens on that thread.
	 */
	private Handler checkHandler = new Handler(new Handler.Callback() {
		
		@SuppressWarnings("unchecked")
		@Override
		public boolean handleMessage(Message msg) {
			// The what codes: 101 closes the refresh with no fetch, 200 is a success, 201 is a
			// last page, -200 is a failure, and the remaining codes each pick a share platform and
			// an image source.
			switch (msg.what) {
			// Ends a refresh without new data: the adapter of the current tab is notified, the
			// indicators close and pull-up loading is switched off.
			case 101:
				if(btn_type.equals("书评")){
					gzPeople_adapter.notifyDataSetChanged();
				}else if(btn_type.equals("分享")||btn_type.equals("已读")){
					mBookFragmentAdapter.notifyDataSetChanged();
				}
				
				mPullListView.onPullDownRefreshComplete();// 收起下拉刷新
				mPullListView.onPullUpRefreshComplete(); // 收起上拉刷新....标志位变回false
				mPullListView.setHasMoreData(hasMoreData); // 此处根据情况，传true：还有更多.false：没有更多
				Tools.setLastUpdateTime(mPullListView);
				mPullListView.setPullLoadEnabled(false);
				break;

			// Inside 200 and -200 the branch is chosen by comparing msg.obj with fixed texts, so a
			// sender's text must match one of these literals exactly or the message does nothing.
			case 200:
				if(msg.obj.equals("获取会员详细列表成功")){
					initViewInfo();
				}
				if(msg.obj.equals("好友评论列表数据成功")){
					// The counter moves on before the adapter step, so a following pull-up
					// requests the next page; a 201 result does not move it.
					pageNumbers += 1;
					// On a fresh load a new adapter is bound to list_sp; on a pull-up the same
					// list has grown in place and notifying is enough.
					if (mIsStart){
						gzPeople_adapter = new GZPeopleListViewAdapter(
								GoodPeopleDetailActivity.this,list_sp, mListener, UserId, "GoodPeopleDetailActivity");
						mListView.setAdapter(gzPeople_adapter);
					} else {
						gzPeople_adapter.notifyDataSetChanged();
					}
					// A full page came back, so more may exist: pull-up loading stays enabled,
					// unlike the 201 and -200 paths.
					hasMoreData = true;
					mPullListView.onPullDownRefreshComplete();// 收起下拉刷新
					mPullListView.onPullUpRefreshComplete(); // 收起上拉刷新....标志位变回false
					mPullListView.setHasMoreData(hasMoreData); // 此处根据情况，传true：还有更多.false：没有更多
					Tools.setLastUpdateTime(mPullListView);
					mPullListView.setPullLoadEnabled(true);
					
				}
				// The book-list counterpart of the review branch above; both book tabs share
				// list_reading and mBookFragmentAdapter.
				if(msg.obj.equals("获取书本数据成功")){
					pageNumbers += 1;
					if (mIsStart){
						mBookFragmentAdapter = new BookFragmentAdapter(
								GoodPeopleDetailActivity.this,list_reading, mListener_fx, "GoodPeopleDetailActivity",UserId,mListView);
						mListView.setAdapter(mBookFragmentAdapter);
					} else {
						mBookFragmentAdapter.notifyDataSetChanged();
					}
					hasMoreData = true;
					mPullListView.onPullDownRefreshComplete();// 收起下拉刷新
					mPullListView.onPullUpRefreshComplete(); // 收起上拉刷新....标志位变回false
					mPullListView.setHasMoreData(hasMoreData); // 此处根据情况，传true：还有更多.false：没有更多
					Tools.setLastUpdateTime(mPullListView);
					mPullListView.setPullLoadEnabled(true);
				}
				
				// A successful like redraws only the row at msg.arg1 through updateSingleRow
				// instead of notifying the whole adapter.
				if(msg.obj.equals("点赞成功")){
					updateSingleRow(mListView, msg.arg1,"点赞成功");
				}
				
				// Removes the deleted row at msg.arg1 and only then closes the confirmation
				// dialog, which stays open while the delete request runs.
				if(msg.obj.equals("删除书评成功")){
					list_sp.remove(msg.arg1);
					gzPeople_adapter.notifyDataSetChanged();
					
					if(mIsDeleteDialog.isShowing()){
						mIsDeleteDialog.dismiss();
					}
				}
				// The add-friend button is made invisible, not gone, so the title bar keeps its
				// layout.
				if(msg.obj.equals("与该用户是好友关系")){
					hy_addFriend.setVisibility(View.INVISIBLE);
				}
				if(msg.obj.equals("与该用户不是好友关系")){
					hy_addFriend.setVisibility(View.VISIBLE);

					// The click listener is attached only once the relationship is known, so
					// tapping before isFriend answers has no effect from this code.
					hy_addFriend.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							showDeleteDialog(0,"isAddGoodPeople");
						}
					});
				}
				if(msg.obj.equals("添加好友成功")){
					// The shared SConfig.GZIsStart marker is set so that other screens reading it
					// can react to the new friend.
					SConfig.GZIsStart = "FragmentGZ";// 获取（关注）数据标记
					hy_addFriend.setVisibility(View.INVISIBLE);
					Toast.makeText(GoodPeopleDetailActivity.this, "添加成功!", Toast.LENGTH_SHORT).show();
					
				}
				break;
				
			// The server reports no further pages: rows already parsed are shown, hasMoreData
			// becomes false and pull-up loading is switched off.
			case 201:
				if(msg.obj.equals("好友评论列表数据加载完成")){
					if (mIsStart){
						gzPeople_adapter = new GZPeopleListViewAdapter(
								GoodPeopleDetailActivity.this, list_sp, mListener, UserId, "GoodPeopleDetailActivity");
						mListView.setAdapter(gzPeople_adapter);
					} else {
						gzPeople_adapter.notifyDataSetChanged();
					}
				}
				if(msg.obj.equals("获取书本数据完成")){
					if (mIsStart){
						
						mBookFragmentAdapter = new BookFragmentAdapter(
								GoodPeopleDetailActivity.this,list_reading, mListener_fx, "GoodPeopleDetailActivity",UserId,mListView);
						mListView.setAdapter(mBookFragmentAdapter);
					} else {
						mBookFragmentAdapter.notifyDataSetChanged();
					}
				}
				
				hasMoreData = false;
				mPullListView.onPullDownRefreshComplete();// 收起下拉刷新
				mPullListView.onPullUpRefreshComplete(); // 收起上拉刷新....标志位变回false
				mPullListView.setHasMoreData(hasMoreData); // 此处根据情况，传true：还有更多.false：没有更多
				Tools.setLastUpdateTime(mPullListView);
				mPullListView.setPullLoadEnabled(false);
				break;

			// On a failed list load an adapter is still bound to whatever the list holds, so the
			// ListView is not left without one, and further loading is stopped.
			case -200:
				if(msg.obj.equals("好友评论列表数据失败")){
					gzPeople_adapter = new GZPeopleListViewAdapter(
							GoodPeopleDetailActivity.this,list_sp, mListener, UserId, "GoodPeopleDetailActivity");
					mListView.setAdapter(gzPeople_adapter);
					mPullListView.onPullDownRefreshComplete();// 收起下拉刷新
					mPullListView.onPullUpRefreshComplete(); // 收起上拉刷新....标志位变回false
					mPullListView.setHasMoreData(false); // 此处根据情况，传true：还有更多.false：没有更多
					Tools.setLastUpdateTime(mPullListView);
					mPullListView.setPullLoadEnabled(false);
				}
				if(msg.obj.equals("获取书本数据失败")){
					mBookFragmentAdapter = new BookFragmentAdapter(
							GoodPeopleDetailActivity.this,list_reading, mListener_fx, "GoodPeopleDetailActivity",UserId,mListView);
					mListView.setAdapter(mBookFragmentAdapter);
					mPullListView.onPullDownRefreshComplete();// 收起下拉刷新
					mPullListView.onPullUpRefreshComplete(); // 收起上拉刷新....标志位变回false
					mPullListView.setHasMoreData(false); // 此处根据情况，传true：还有更多.false：没有更多
					Tools.setLastUpdateTime(mPullListView);
					mPullListView.setPullLoadEnabled(false);
				}
				// Delete and like failures open the error dialog, with a tag telling
				// HasSubscribeFailDialog which text to show.
				if(msg.obj.equals("删除书评失败")){
					showProgress(true,"deleteComment");
				}
				if(msg.obj.equals("点赞失败")){
					showProgress(true, "commentReplyFail");
				}
				if(msg.obj.equals("添加好友失败")){
					Tools.toast(GoodPeopleDetailActivity.this, msg.obj.toString());
				}
				if(msg.obj.equals("无该会员信息")){
					// When the member lookup in isFriend fails, the add-friend
					// button is shown, and offers the add as for a member who is not a friend.
					hy_addFriend.setVisibility(View.VISIBLE);
					hy_addFriend.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							showDeleteDialog(0,"isAddGoodPeople");
						}
					});
				}
				// Placeholders replace the profile fields. Avatar "--" has no host, so
				// initViewInfo falls back to the default picture; an empty Fxb is left unshown.
				if(msg.obj.toString().equals("获取会员详情列表失败")){
					
					Avatar="--";
				    Fxb="";
					LevelType="";
					NickName="匿名";
					cardNo="--";
					
					initViewInfo();
				}

				break;

			// Share codes come from the threads in showProgress(boolean, int). Codes ending in 204
			// use the row's own cover picture; codes ending in 404 use the url_uploadImgs resource
			// because the cover did not answer HTTP 200. The link is url_share followed by the
			// row's commentId.
			case 204:   //微信分享（书评）
				ThirdPartyShare.showWeixinShare(Wechat.NAME,msg.obj.toString(),"阅分享，让分享成为一种阅读方式",list_sp.get(msg.arg1).getBookPic(),getResources().getString(R.string.url_share)+list_sp.get(msg.arg1).getCommentId(),GoodPeopleDetailActivity.this);
				break;
			case 404:    //当图片连接不上时（书评）
				ThirdPartyShare.showWeixinShare(Wechat.NAME,msg.obj.toString(),"阅分享，让分享成为一种阅读方式",getResources().getString(R.string.url_uploadImgs),getResources().getString(R.string.url_share)+list_sp.get(msg.arg1).getCommentId(),GoodPeopleDetailActivity.this);
				break;
				
			// Moments uses 2204 and 2404, Weibo 22204 and 24404, QQ 222204 and 244404, and QZone
			// 2222204 and 2444404; msg.obj carries the title built by the thread.
			case 2204:   //朋友圈分享（书评）
				ThirdPartyShare.showWeixinShare(WechatMoments.NAME,msg.obj.toString(),"阅分享，让分享成为一种阅读方式",list_sp.get(msg.arg1).getBookPic(),getResources().getString(R.string.url_share)+list_sp.get(msg.arg1).getCommentId(),GoodPeopleDetailActivity.this);
				break;
			case 2404:    //当图片连接不上时（书评）
				ThirdPartyShare.showWeixinShare(WechatMoments.NAME,msg.obj.toString(),"阅分享，让分享成为一种阅读方式",getResources().getString(R.string.url_uploadImgs),getResources().getString(R.string.url_share)+list_sp.get(msg.arg1).getCommentId(),GoodPeopleDetailActivity.this);
				break;
			case 22204:   //新浪微博分享（书评）
				ThirdPartyShare.showSinaShare(msg.obj.toString(),"阅分享，让分享成为一种阅读方式",list_sp.get(msg.arg1).getBookPic(),getResources().getString(R.string.url_share)+list_sp.get(msg.arg1).getCommentId(),GoodPeopleDetailActivity.this);
				break;
			case 24404:    //当图片连接不上时（书评）
				ThirdPartyShare.showSinaShare(msg.obj.toString(),"阅分享，让分享成为一种阅读方式",getResources().getString(R.string.url_uploadImgs),getResources().getString(R.string.url_share)+list_sp.get(msg.arg1).getCommentId(),GoodPeopleDetailActivity.this);
				break;
			case 222204:   //qq分享（书评）
				ThirdPartyShare.showQQShare(QQ.NAME,msg.obj.toString(),"阅分享，让分享成为一种阅读方式",list_sp.get(msg.arg1).getBookPic(),getResources().getString(R.string.url_share)+list_sp.get(msg.arg1).getCommentId(),GoodPeopleDetailActivity.this);
				break;
			case 244404:    //当图片连接不上时（书评）
				ThirdPartyShare.showQQShare(QQ.NAME,msg.obj.toString(),"阅分享，让分享成为一种阅读方式",getResources().getString(R.string.url_uploadImgs),getResources().getString(R.string.url_share)+list_sp.get(msg.arg1).getCommentId(),GoodPeopleDetailActivity.this);
				break;
			case 2222204:   //qq空间分享（书评）
				ThirdPartyShare.showQQShare(QZone.NAME,msg.obj.toString(),"阅分享，让分享成为一种阅读方式",list_sp.get(msg.arg1).getBookPic(),getResources().getString(R.string.url_share)+list_sp.get(msg.arg1).getCommentId(),GoodPeopleDetailActivity.this);
				break;
			case 2444404:    //当图片连接不上时（书评）
				ThirdPartyShare.showQQShare(QZone.NAME,msg.obj.toString(),"阅分享，让分享成为一种阅读方式",getResources().getString(R.string.url_uploadImgs),getResources().getString(R.string.url_share)+list_sp.get(msg.arg1).getCommentId(),GoodPeopleDetailActivity.this);
				break;
			default:
				break;
			}
			return false;
		}
		
	});
	
	/**
	 * 描述：书评中按钮的点击事件（跳转至留言界面、书籍详情界面、评论界面等）
	 */
	private GZPeopleListViewAdapter.MyClickListener mListener = new GZPeopleListViewAdapter.MyClickListener() {
		@Override
		public void myOnClick(int position, View v) {
			// Handles clicks on the buttons inside a review row, chosen by the clicked view's id;
			// position indexes list_sp.
			switch (v.getId()) {
			case R.id.gz_first_item_sl_img:
				/**
				 * 此出需要跳转至留言界面 （数据传输至留言界面）
				 */
				if (Tools.isConnectingToInternet(GoodPeopleDetailActivity.this)) {
					Bundle bundle = new Bundle();
					bundle.putString("otherParty", list_sp.get(position).getMemberId());
					bundle.putString("userId", preferences.getString("userId", ""));
					bundle.putString("nickName", list_sp.get(position).getNickName());
					// The conversation screen gets the row author as otherParty and the viewer's
					// id read again from preferences.
					bundle.putString("msgType", "1");
					Tools.start_activity(GoodPeopleDetailActivity.this,MessageDetailsActivity.class, bundle);
				}else{
					showProgress(true, "ConnectingError");
				}
				break;
			// Opening a book's details needs no connectivity check here; only the ISBN is passed
			// on.
			case R.id.gz_first_item_bookname:
				Bundle bundle = new Bundle();
				bundle.putString("Isbn", list_sp.get(position).getIsbn());
				Tools.start_activity(GoodPeopleDetailActivity.this,BookDetailActivity.class, bundle);
				break;
			case R.id.gz_first_item_hasRead_btn:
				if (Tools.isConnectingToInternet(GoodPeopleDetailActivity.this)) {
					getMarkBook(position);
				}else{
					showProgress(true, "ConnectingError");
				}
				
				break;
			// IsCkqw is "1" when the text is collapsed (the value set while parsing) and "2" when
			// expanded; each click flips it for the visible row.
			case R.id.gz_first_item_ckqw:
				if (list_sp.get(position).getIsCkqw().equals("1")) {
					updateSingleRow(mListView, position,"查看全文");
				} else if (list_sp.get(position).getIsCkqw().equals("2")) {
					updateSingleRow(mListView, position,"收起全文");
				}
				break;
			// The int overload of showProgress opens the platform chooser rather than an error
			// dialog.
			case R.id.gz_first_item_share_btn:
				//分享
				if(Tools.isConnectingToInternet(GoodPeopleDetailActivity.this)){
					showProgress(true, position);
				}else{
					showProgress(true, "ConnectingError");
				}
				
				break;
			case R.id.gz_first_item_pinlun:
				//进入评论界面
				if(Tools.isConnectingToInternet(GoodPeopleDetailActivity.this)){
					bundle = new Bundle();
					bundle.putString("userId", UserId);
					bundle.putString("commentId", list_sp.get(position).getCommentId());
					// The comment screen gets the viewer's id, the review's commentId and operType
					// "2".
					bundle.putString("operType", "2");
					Tools.start_activity(GoodPeopleDetailActivity.this, CommentActivity.class, bundle);
				}else{
					showProgress(true,"ConnectingError");
				}
				
				break;
			case R.id.gz_first_item_praise_btn:
				//点赞并更新列表
				if(Tools.isConnectingToInternet(GoodPeopleDetailActivity.this)){
					getCommentReply(position);
				}else{
					showProgress(true,"ConnectingError");
				}
				break;
			// Deleting goes through the confirmation dialog; deleteCommentInfo runs only when the
			// user confirms.
			case R.id.gz_first_item_delete:
				//删除
				if(Tools.isConnectingToInternet(GoodPeopleDetailActivity.this)){
					showDeleteDialog(position,"deleteShuPin");
				}else{
					showProgress(true,"ConnectingError");
				}
				
				break;
	         default:
		        break;
			}
		}
	};
	
	/**
	 * 描述：分享、已读列表中按钮的点击事件（不做处理）
	 */
	private BookFragmentAdapter.BookFragmentClickListener mListener_fx = new BookFragmentAdapter.BookFragmentClickListener() {
		// Clicks on buttons inside share and read rows do nothing here; opening a book from those
		// tabs is done by the item-click listener set in initView.
		@Override
		public void myOnClick(int position, View v) {
			v.getId();
		}
	};
	
	/**
	 * 弹出错误提示框
	 * @param show
	 * @param tag
	 */
	private void showProgress(final boolean show,final String tag) {
		// Any earlier error dialog is cancelled first, so at most one is open through this field.
		if(mHasSubscribeFailDialog!=null){
			mHasSubscribeFailDialog.cancel();
		}
		HasSubscribeFailDialog.DialogFailClickListener mDialogFailClickListener=new HasSubscribeFailDialog.DialogFailClickListener() {
			@Override
			public void onClick(View view) {
				switch (view.getId()) {
				case R.id.subscribe_fail_btn:
					mHasSubscribeFailDialog.dismiss();
					break;
				}
			}
		};
		
		// The tag decides what the dialog shows; its only button dismisses it.
		mHasSubscribeFailDialog=new HasSubscribeFailDialog(GoodPeopleDetailActivity.this,mDialogFailClickListener,tag);
		mHasSubscribeFailDialog.show();
		WindowManager windowManager = getWindowManager();
        windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = mHasSubscribeFailDialog.getWindow().getAttributes();
        // Size comes from screen dimensions stored in preferences, defaulting to 0 when absent.
        // Example: a stored 1080 by 1920 gives a dialog 1080 wide and 960 high, padded 30 px at
        // the sides and 50 px below.
        lp.width = preferences.getInt("screen_width", 0); // 设置宽度
        lp.height = preferences.getInt("screen_height", 0)/2; // 设置高度
        mHasSubscribeFailDialog.getWindow().setAttributes(lp);
        mHasSubscribeFailDialog.getWindow().getDecorView().setPadding(30, 0, 30, 50);
	}

	/**
	 * 更新listview局部刷新
	 * */
	private void updateSingleRow(ListView listView,int position, String action) {
		// Updates one row in place by reaching its on-screen view; rows outside the visible range
		// are not touched.
		if (listView != null) {
			int start = listView.getFirstVisiblePosition();
			int end = listView.getLastVisiblePosition();
			if (position >= start && position <= end) {
				// Children are indexed from the first visible row. Example: first visible 5 and
				// position 7 give child 2.
				View view = listView.getChildAt(position - start);
				// The tag check makes sure the child is a review row holder before its fields are
				// cast and used.
				if (view.getTag() instanceof GZPeopleListViewAdapter.ViewHolder) {
					GZPeopleListViewAdapter.ViewHolder vh = (GZPeopleListViewAdapter.ViewHolder) view
							.getTag();
					if (action.equals("点赞成功")) {
						// The stored count is a string parsed as an int, so a non-numeric value
						// would throw NumberFormatException. Example: "12" becomes 13, is stored
						// back as "13" and shown as "(13)", and the row is marked liked.
						int praiseNumber = Integer.valueOf(
								list_sp.get(position).getPraisNumber()).intValue() + 1;
						list_sp.get(position).setPraisNumber(String.valueOf(praiseNumber));
						vh.gz_first_item_praiseNumber.setText("("+String.valueOf(praiseNumber)+")");
						list_sp.get(position).setIsLike("1");
						vh.gz_first_item_praiseNumber_img.setBackgroundResource(R.drawable.praisenumber_down_img);
					} else if (action.equals("查看全文")) {
						list_sp.get(position).setIsCkqw("2");
						vh.gz_first_item_ckqw.setText("收起");
						// Expanding lifts the line limit entirely; collapsing returns to 4 lines.
						// requestLayout makes the row take its new height.
						vh.gz_first_item_comment.setMaxLines(Integer.MAX_VALUE);
						vh.gz_first_item_comment.requestLayout();
					} else if (action.equals("收起全文")) {
						list_sp.get(position).setIsCkqw("1");
						vh.gz_first_item_ckqw.setText("全文");
						vh.gz_first_item_comment.setMaxLines(4);
						vh.gz_first_item_comment.requestLayout();
					}
				}
			}
		}

	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Intent data must be read first, because initTitle shows NickName and later steps use
		// UserId and FriendId.
		setIntentInfo();
		setContentView(R.layout.activity_goodpeople_detail);
		initTitle();
		// Views are bound before any request is sent, because handler branches write to them when
		// responses arrive.
		initView();
		getUserById(FriendId);
		// When the viewer opens their own profile the add-friend button is hidden and no
		// relationship query is sent.
		if(UserId.equals(FriendId)){//查看的是自己时不显示添加好友
			hy_addFriend.setVisibility(View.INVISIBLE);
		}else{
			isFriend(UserId,FriendId);
		}
		
	}
	
	/**
	 * 描述：判断是否是好友关系
	 */
	private void isFriend(final String userId,final String friendId){
		// Posts the viewer and member ids. Code "200" with isFriend "0" or "1" becomes a 200
		// message; any other code becomes the -200 "无该会员信息" message, which shows the add-friend
		// button. A network error posts nothing.
		String url = ""+getResources().getString(R.string.url) + "isFriend";
		StringRequest request = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject obj = new JSONObject(response.toString());
							Message msg = new Message();
							if (obj.getString("code").equals("200")) {
								JSONObject jsonObject = obj.getJSONObject("data");
								if(jsonObject.getString("isFriend").equals("0")){
									msg.obj="与该用户不是好友关系";
								}else if(jsonObject.getString("isFriend").equals("1")){
									msg.obj="与该用户是好友关系";
								}
								msg.what = 200;
								checkHandler.sendMessage(msg);
							} else {
								msg.what = -200;
								msg.obj = "无该会员信息";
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
				}){
			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("userId", userId);
				map.put("friendId", friendId);
				return map;
			}
		};
		// The tag groups this request in the shared queue; onStop cancels requests by tag.
		request.setTag("isFriend");
		MySingleton.getInstance(getApplicationContext()).addToRequestQueue(request);
	}
	
	/**
	 * 描述：初始化View
	 */
	private void initView() {
		goodpeople_detail_img = (CircularImage) findViewById(R.id.goodpeople_detail_img);
		goodpeople_detail_img.setOnClickListener(this);
		goodpeople_detail_nickname = (TextView) findViewById(R.id.goodpeople_detail_nickname);
		goodpeople_detail_hynumber = (TextView) findViewById(R.id.goodpeople_detail_hynumber);		
		goodpeople_detail_fxb = (TextView) findViewById(R.id.goodpeople_detail_fxb);
		
		goodpeople_detail_sl_img = (ImageView) findViewById(R.id.goodpeople_detail_sl_img);
		goodpeople_detail_sl_img.setOnClickListener(this);
		
		goodpeople_detail_star = (ImageView) findViewById(R.id.goodpeople_detail_star);
		
		goodpeople_detail_sp_btn = findViewById(R.id.goodpeople_detail_sp_btn);
		goodpeople_detail_sp_btn.setOnClickListener(this);
		goodpeople_detail_fx_btn = findViewById(R.id.goodpeople_detail_fx_btn);
		goodpeople_detail_fx_btn.setOnClickListener(this);
		goodpeople_detail_yd_btn = findViewById(R.id.goodpeople_detail_yd_btn);
		goodpeople_detail_yd_btn.setOnClickListener(this);
		
		goodpeople_detail_sp_text = (TextView) findViewById(R.id.goodpeople_detail_sp_text);
		goodpeople_detail_fx_text = (TextView) findViewById(R.id.goodpeople_detail_fx_text);
		goodpeople_detail_yd_text = (TextView) findViewById(R.id.goodpeople_detail_yd_text);
		
		goodpeople_detail_sp_view = findViewById(R.id.goodpeople_detail_sp_view);
		goodpeople_detail_fx_view = findViewById(R.id.goodpeople_detail_fx_view);
		goodpeople_detail_yd_view = findViewById(R.id.goodpeople_detail_yd_view);
		
		// The view bound from the layout is the one that is configured and used.
		mPullListView = new PullToRefreshListView(this);
		mPullListView = (PullToRefreshListView) findViewById(R.id.goodpeople_detail_listview);
		// Pull-down refresh, pull-up paging and auto-load at the bottom start enabled; the handler
		// later turns pull-up off when no more pages remain.
		mPullListView.setPullLoadEnabled(true); // 设置执行上拉加载
		mPullListView.setPullRefreshEnabled(true); // 设置执行下拉刷新
		mPullListView.setScrollLoadEnabled(true); // 设置执行滚动到底自动加载
		mPullListView.setVisibility(View.VISIBLE);
		// Adapters and item listeners go on the inner ListView, not on the refresh wrapper.
		mListView = mPullListView.getRefreshableView();//获取listView实例
		mListView.setDivider(null);//去掉listview横线
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Tapping a whole row opens book details only in the two book tabs, using arg2 as
				// the index into list_reading; review rows react through their own buttons
				// instead.
				if(btn_type.equals("分享")||btn_type.equals("已读")){
					Bundle bundle = new Bundle();
					bundle.putString("Isbn", list_reading.get(arg2).getIsbn());
					Tools.start_activity(GoodPeopleDetailActivity.this,BookDetailActivity.class, bundle);
				}
			}
		});
		
	}
		
	/**
	 * Redraws the header from the current field values; it is called after getUserById succeeds or
	 * after the failure placeholders are set.
	 */
	protected void initViewInfo() {
		// An avatar string with no URI host, such as "--", shows the default picture; otherwise
		// Volley's ImageLoader fetches it, with the same picture used while loading and on error.
		if(Uri.parse(Avatar).getHost()==null){
			goodpeople_detail_img.setBackgroundResource(R.drawable.hy_mr_picture);
		}else{
			ImageLoader.ImageListener listener = ImageLoader.getImageListener(
					goodpeople_detail_img, R.drawable.hy_mr_picture, R.drawable.hy_mr_picture);
			MySingleton.getInstance(getApplicationContext()).getImageLoader()
					.get(Avatar, listener);
		}
		goodpeople_detail_nickname.setText(NickName);
		goodpeople_detail_hynumber.setText(cardNo);
		
		// An empty Fxb leaves the text untouched; otherwise it is parsed as a double and shown
		// with two decimals. Example: "12.5" is shown as "12.50".
		if(!Fxb.equals("")){
			goodpeople_detail_fxb.setText(String.format("%.2f", Double.valueOf(Fxb)));
		}				
		// LevelType "" or "0" hides the star; "1" to "5" choose the matching star drawable; any
		// other value leaves the star as laid out.
		if(LevelType.equals("")){
			goodpeople_detail_star.setVisibility(View.INVISIBLE);
		}else if(LevelType.equals("0")){
			goodpeople_detail_star.setVisibility(View.INVISIBLE);
		}else if(LevelType.equals("1")){
			goodpeople_detail_star.setBackgroundResource(R.drawable.star_one);
		}else if(LevelType.equals("2")){
			goodpeople_detail_star.setBackgroundResource(R.drawable.star_two);
		}else if(LevelType.equals("3")){
			goodpeople_detail_star.setBackgroundResource(R.drawable.star_three);
		}else if(LevelType.equals("4")){
			goodpeople_detail_star.setBackgroundResource(R.drawable.star_four);
		}else if(LevelType.equals("5")){
			goodpeople_detail_star.setBackgroundResource(R.drawable.star_five);
		}
	}

	/**
	 * 描述：初始化标题栏
	 */
	private void initTitle(){		
		back = findViewById(R.id.title_back);
		back.setOnClickListener(this);
		back.setVisibility(View.VISIBLE);
		title= (TextView) findViewById(R.id.title_title);
		// The title is one line, at most 7 ems wide and ellipsized at the end; it is set once from
		// the Intent's NickName and later header refreshes do not change it.
		title.setMaxEms(7);
		title.setEllipsize(TextUtils.TruncateAt.END); 
		title.setSingleLine(true);
		title.setText(NickName);
		title.setVisibility(View.VISIBLE);
		
		hy_addFriend=findViewById(R.id.hy_addFriend);
		
	}
	
	/**
	 * 描述：获取传过来的数据
	 */
	private void setIntentInfo(){
		
		// The "ReadingShare" preferences also supply the screen size used to size the dialogs.
		preferences = getSharedPreferences("ReadingShare", Context.MODE_PRIVATE);
		UserId=preferences.getString("userId", "");		
		
		FriendId=getIntent().getStringExtra("FriendId");
		Avatar=getIntent().getStringExtra("Avatar");
		Fxb=getIntent().getStringExtra("Fxb");
		LevelType=getIntent().getStringExtra("LevelType");
	    NickName=getIntent().getStringExtra("NickName");
	    cardNo=getIntent().getStringExtra("cardNo");
		
	}
	
	/**
	 * 描述：更新书评/书文/书的列表信息
	 */
	protected void getGZPeopleListInfo(){
		// Entry point for both refresh gestures: mIsStart, set by the listener in onStart, chooses
		// between a fresh page 1 and the next page held in pageNumbers.
		hasMoreData = true;
		if (mIsStart) {
			// A fresh load turns pull-up back on, in case an earlier last page or failure had
			// turned it off.
			mPullListView.setPullLoadEnabled(true);
			pageNumbers = 1;
			if(btn_type.equals("书评")){
				getDTListInfo(pageNumbers);
			}else if(btn_type.equals("分享")){
				getBookListByUser(btn_type, pageNumbers);
			}else if(btn_type.equals("已读")){
				getBookListByUser(btn_type, pageNumbers);
			}
		} else {
			if (!hasMoreData) {
				checkHandler.sendEmptyMessage(101);
			} else {
				// The next page is requested with pageNumbers as it was left by the handler's last
				// success.
				if(btn_type.equals("书评")){
					getDTListInfo(pageNumbers);
				}else if(btn_type.equals("分享")){
					getBookListByUser(btn_type, pageNumbers);
				}else if(btn_type.equals("已读")){
					getBookListByUser(btn_type, pageNumbers);
				}
			}
		}
	}
	
	/**
	 * 描述:书评加载更多Listview动态信息
	 * @param  page  页码
	 */
	private void getDTListInfo(final int page) {
		// Posts for the member's reviews: userId is the viewed member, currUserId the viewer,
		// operType "1", pageIndex the page, and pageNumber "10" as the page size.
		String url = ""+getResources().getString(R.string.url) + "getCommentList";
		StringRequest request = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@SuppressWarnings("unused")
					@Override
					public void onResponse(String response) {
						try {
							// 若是第一页数据，则清空数据集合
							if (pageNumbers == 1&& list_sp != null) {
								list_sp.clear();
							}
							JSONObject obj = new JSONObject(response.toString());
							Message msg = new Message();
							if (obj.getString("code").equals("200")) {
								JSONArray first_array = obj.getJSONArray("data");
								for(int i=0;i<first_array.length();i++){
									JSONObject first_obj = first_array.getJSONObject(i);						
									// Empty JSON objects in the array are skipped, so a page can
									// add fewer rows than it holds.
									if (first_obj.length()>0) {
										mWdListViewBean = new GZPeopleListViewBean();
										//获取listView数据
										mWdListViewBean.setCommentId(first_obj.getString("commentId"));
										mWdListViewBean.setMemberId(first_obj.getString("memberId"));
										mWdListViewBean.setIsLike(first_obj.getString("isLike"));
										mWdListViewBean.setAvatar(first_obj.getString("avatar"));
										
										// An empty userName or nickName is replaced with "匿名"; the
										// share title later uses one of these names.
										if(!first_obj.getString("userName").equals("")){
											mWdListViewBean.setUserName(first_obj.getString("userName"));
										}else{
											mWdListViewBean.setUserName("匿名");
										}
										if(!first_obj.getString("nickName").equals("")){
											mWdListViewBean.setNickName(first_obj.getString("nickName"));
										}else{
											mWdListViewBean.setNickName("匿名");
										}
										mWdListViewBean.setLevelType(first_obj.getString("levelType"));
										mWdListViewBean.setIsbn(first_obj.getString("isbn"));
										mWdListViewBean.setBookName(first_obj.getString("bookName"));
										mWdListViewBean.setHasRead(first_obj.getString("hasRead"));	
										mWdListViewBean.setComment(first_obj.getString("comment"));
										mWdListViewBean.setCommentTime(first_obj.getString("commentTime"));
										mWdListViewBean.setPraisNumber(first_obj.getString("praisNumber"));
										// Rows start collapsed, matching the "1" state that the
										// full-text toggle expects.
										mWdListViewBean.setIsCkqw("1");
										mWdListViewBean.setBookPic(first_obj.getString("bookPic"));
										// An empty fxb becomes "0".
										if(first_obj.getString("fxb").equals("")){
											mWdListViewBean.setFxb("0");
										}else{
											mWdListViewBean.setFxb(first_obj.getString("fxb"));
										}
										mWdListViewBean.setCardNo(first_obj.getString("cardNo"));
										
										//listLevel2 集合
										JSONArray second_array=first_obj.getJSONArray("listLevel2");
										List<GZCommentTwo> list_gz_second=new ArrayList<GZCommentTwo>();
										for(int j=0;j<second_array.length();j++){
											GZCommentTwo mCommentTwo=new GZCommentTwo();
											JSONObject second_obj = second_array.getJSONObject(j);						
											if (second_obj.length()>0) {
												mCommentTwo.setCommentReplyId(second_obj.getString("commentReplyId"));
												mCommentTwo.setMemberId(second_obj.getString("memberId"));												
												mCommentTwo.setAvatar(second_obj.getString("avatar"));
												
												if(!second_obj.getString("nickName").equals("")){
													mCommentTwo.setNickName(second_obj.getString("nickName"));
												}else{
													mCommentTwo.setNickName("匿名");
												}
												mCommentTwo.setComment(second_obj.getString("comment"));
												mCommentTwo.setReplyTime(second_obj.getString("replyTime"));
												mCommentTwo.setReviewedMemberId(second_obj.getString("reviewedMemberId"));
												
												if(!second_obj.getString("reviewedNickName").equals("")){
													mCommentTwo.setReviewedNickName(second_obj.getString("reviewedNickName"));
												}else{
													mCommentTwo.setReviewedNickName("匿名");
												}
												
												mCommentTwo.setCommentType(second_obj.getString("commentType"));	
												mCommentTwo.setLevelType(second_obj.getString("levelType"));
												if(second_obj.getString("fxb").equals("")){
													mCommentTwo.setFxb("0");
												}else{
													mCommentTwo.setFxb(second_obj.getString("fxb"));
												}
												
												mCommentTwo.setCardNo(second_obj.getString("cardNo"));
												mCommentTwo.setReviewedCardNo(second_obj.getString("reviewedCardNo"));											
												
												list_gz_second.add(mCommentTwo);
											}
										}
										mWdListViewBean.setmCommentTwos(list_gz_second);

										list_sp.add(mWdListViewBean);
									}
								}
								msg.what = 200;
								msg.obj="好友评论列表数据成功";
								checkHandler.sendMessage(msg);
							} else if (obj.getString("code").equals("201")) {
								msg.what = 201;
								msg.obj="好友评论列表数据加载完成";
								checkHandler.sendMessage(msg);
							}
							else {
								msg.what = -200;
								msg.obj="好友评论列表数据失败";
								checkHandler.sendMessage(msg);
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError volleyError) {
						// A network error only closes the refresh indicators and keeps "more data"
						// true, so the user can pull again to retry.
						mPullListView.onPullDownRefreshComplete();// 收起下拉刷新
						mPullListView.onPullUpRefreshComplete(); // 收起上拉刷新....标志位变回false
						mPullListView.setHasMoreData(true); // 此处根据情况，传true：还有更多.false：没有更多
						Tools.setLastUpdateTime(mPullListView);
					}
				}) {
			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();				
				map.put("userId", FriendId);
				map.put("operType", "1");
				map.put("pageIndex", String.valueOf(page));
				map.put("pageNumber", "10");
				map.put("currUserId", UserId);			
				return map;
			}
		};
		request.setTag("getCommentList");
		MySingleton.getInstance(getApplicationContext()).addToRequestQueue(request);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goodpeople_detail_img:
			//查看会员头像
			String[] arr_list= { Avatar };
			Intent intent = new Intent(this, ImagePagerActivity.class);
			intent.putExtra("image_urls", arr_list);
			intent.putExtra("image_index", 1);
			startActivity(intent);
			
			break;
		case R.id.goodpeople_detail_sl_img:
			//跳转至好友留言界面
			Bundle bundle = new Bundle();
			// Opens the conversation with the viewed member, using the header NickName as the
			// display name.
			bundle.putString("otherParty", FriendId);
			bundle.putString("userId", preferences.getString("userId", ""));
			bundle.putString("nickName", NickName);
			bundle.putString("msgType", "1");
			Tools.start_activity(GoodPeopleDetailActivity.this,MessageDetailsActivity.class, bundle);
			break;
		case R.id.title_back:
			GoodPeopleDetailActivity.this.finish();
			break;
		// Each tab button highlights its own label and underline, dims the other two, resets
		// paging with mIsStart true and requests page 1, so the handler binds a fresh adapter.
		case R.id.goodpeople_detail_sp_btn:
			//点击书评
			btn_type = "书评";
			goodpeople_detail_sp_text.setTextColor(getResources().getColor(R.color.reading_zhuse));
			goodpeople_detail_sp_view.setBackgroundResource(R.color.reading_zhuse);
			goodpeople_detail_fx_text.setTextColor(getResources().getColor(R.color.reading_zt_fuzhu));
			goodpeople_detail_fx_view.setBackgroundResource(R.color.reading_backgound);
			goodpeople_detail_yd_text.setTextColor(getResources().getColor(R.color.reading_zt_fuzhu));
			goodpeople_detail_yd_view.setBackgroundResource(R.color.reading_backgound);
			pageNumbers = 1;
			mIsStart = true;
			getDTListInfo(pageNumbers);
			break;
		case R.id.goodpeople_detail_fx_btn:
			//分享界面
			btn_type = "分享";			
			goodpeople_detail_fx_text.setTextColor(getResources().getColor(R.color.reading_zhuse));
			goodpeople_detail_fx_view.setBackgroundResource(R.color.reading_zhuse);
			goodpeople_detail_sp_text.setTextColor(getResources().getColor(R.color.reading_zt_fuzhu));
			goodpeople_detail_sp_view.setBackgroundResource(R.color.reading_backgound);
			goodpeople_detail_yd_text.setTextColor(getResources().getColor(R.color.reading_zt_fuzhu));
			goodpeople_detail_yd_view.setBackgroundResource(R.color.reading_backgound);
			mIsStart = true;
			pageNumbers = 1;
			getBookListByUser(btn_type, pageNumbers);
			break;
		case R.id.goodpeople_detail_yd_btn:
			//已读
			btn_type = "已读";
			goodpeople_detail_yd_text.setTextColor(getResources().getColor(R.color.reading_zhuse));
			goodpeople_detail_yd_view.setBackgroundResource(R.color.reading_zhuse);
			goodpeople_detail_sp_text.setTextColor(getResources().getColor(R.color.reading_zt_fuzhu));
			goodpeople_detail_sp_view.setBackgroundResource(R.color.reading_backgound);
			goodpeople_detail_fx_text.setTextColor(getResources().getColor(R.color.reading_zt_fuzhu));
			goodpeople_detail_fx_view.setBackgroundResource(R.color.reading_backgound);
			pageNumbers = 1;
			mIsStart = true;
			getBookListByUser(btn_type, pageNumbers);
			break;
		default:
			break;
		}
	}

	/**
	 * 描述：删除书评
	 */
	protected void deleteCommentInfo(final int position) {
		// Posts the commentId of list_sp[position]. The position comes back as arg1 so the handler
		// removes the same row; a network error only closes Tools.progressDialog when it is
		// showing.
		String url = ""+getResources().getString(R.string.url) + "deleteComment";
		StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				
				try {
					JSONObject obj = new JSONObject(response.toString());
					Message msg = new Message();
					if (obj.getString("code").equals("200")) {						
						msg.what = 200;
						msg.obj = "删除书评成功";
						msg.arg1=position;
						checkHandler.sendMessage(msg);
					} else {
						msg.what = -200;
						msg.obj = "删除书评失败";
						msg.obj = "删除书评失败";
						checkHandler.sendMessage(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				if (Tools.progressDialog.isShowing()) {
					Tools.progressDialog.dismiss();
				}
			}
		}) {
			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				// getParams runs when Volley builds the request body, so it reads list_sp at that
				// moment.
				map.put("commentId", list_sp.get(position).getCommentId());
				return map;
			}
		};

		request.setTag("deleteComment");
		// 将请求加入全局队列中
		MySingleton.getInstance(getApplicationContext()).addToRequestQueue(request);
	}

	/**
	 * 描述：标记已读
	 */
	protected void getMarkBook(final int position) {
		// Posts the viewer's id, the row's ISBN and markType "1".
		String url = ""+ getResources().getString(R.string.url) + "markBook";
		StringRequest request = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {
							JSONObject obj = new JSONObject(response.toString());
							Message msg = new Message();
							if (obj.getString("code").equals("200")) {
								msg.what = 200;
								msg.obj = "标记成功";
								msg.arg1 = position;
								checkHandler.sendMessage(msg);
							} else {
								msg.what = -200;
								msg.obj = "标记失败";
								checkHandler.sendMessage(msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						if (Tools.progressDialog.isShowing()) {
							Tools.progressDialog.dismiss();
						}
					}
				}) {
			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("userId", UserId);
				map.put("isbn", list_sp.get(position).getIsbn());
				map.put("markType", "1");
				return map;
			}
		};
		request.setTag("markBook");
		// 将请求加入全局队列中
		MySingleton.getInstance(getApplicationContext()).addToRequestQueue(request);
	}
	
	/**
	 * 描述：书评点赞
	 * @param position 表示第几个元素
	 */
	private void getCommentReply(final int position){
		// Posts a like for the row's commentId with operType "1"; on success the handler raises
		// the visible count by one.
		String url = ""+ getResources().getString(R.string.url) + "commentReply";
		StringRequest request = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {
							JSONObject obj = new JSONObject(response.toString());
							Message msg = new Message();
							if (obj.getString("code").equals("200")) {
								msg.what = 200;
								msg.obj = "点赞成功";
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
			protected Map<String, String> getParams()
					throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("userId", UserId);
				map.put("operType", "1");
				map.put("commentId", list_sp.get(position).getCommentId());
				return map;
			}
		};
		request.setTag("commentReply");
		MySingleton.getInstance(getApplicationContext()).addToRequestQueue(request);
	}
	
	/**
	 * 描述:分享、已读 Listview动态信息
	 * @param  operType 按钮类型：分享（web请求operType为3）、已读（web请求operType为2）
	 * @param  page  页码
	 */
	private void getBookListByUser(final String operType,final int page){
		String url = ""	+ getResources().getString(R.string.url) + "getBookListByUser";
		StringRequest request = new StringRequest(Request.Method.POST, url,new Response.Listener<String>() {
					
					@Override
					public void onResponse(String response) {
						try {
							// The response is parsed before page 1 clears the list, so a reply
							// that is not JSON throws first and leaves the old rows in place.
							JSONObject obj = new JSONObject(response.toString());
							Message msg = new Message();
							if(page==1&&list_reading!=null){
								list_reading.clear();
							}
							if (obj.getString("code").equals("200")) {
								JSONArray array_list = obj.getJSONArray("data");
								for (int i = 0; i < array_list.length(); i++) {
									JSONObject obj_list = array_list.getJSONObject(i);										
									// Every element of data becomes a row; unlike the review
									// parser, empty objects are not skipped.
									mBookFragmentBean = new BookFragmentBean();
									mBookFragmentBean.setIsbn(obj_list.getString("isbn"));
									mBookFragmentBean.setBookName(obj_list.getString("bookName"));
									mBookFragmentBean.setAuthor(obj_list.getString("author"));
									mBookFragmentBean.setPress(obj_list.getString("press"));
									mBookFragmentBean.setBookPic(obj_list.getString("bookPic"));
									mBookFragmentBean.setPrice(obj_list.getString("price"));
									mBookFragmentBean.setReadCount(obj_list.getString("readCount"));
									mBookFragmentBean.setIncomeFxb(obj_list.getString("incomeFxb"));
									mBookFragmentBean.setHasRead(obj_list.getString("hasRead"));										
									list_reading.add(mBookFragmentBean);
								}
								msg.what = 200;
								msg.obj = "获取书本数据成功";
								checkHandler.sendMessage(msg);
							} else if (obj.getString("code").equals("201")) {
								msg.what = 201;
								msg.obj = "获取书本数据完成";
								checkHandler.sendMessage(msg);
							} else {
								msg.what = -200;
								msg.obj = "获取书本数据失败";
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
			protected Map<String, String> getParams()
					throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				// userId is the viewed member, whose shared or read books are listed; currUserId
				// is the viewer and the page size is 10.
				map.put("userId", FriendId);
				if(operType.equals("分享")){
					map.put("operType", "3");
				}else if(operType.equals("已读")){
					map.put("operType", "2");
					map.put("bookTypeId", "0");
				}				
				map.put("currUserId", UserId);
				map.put("pageIndex", String.valueOf(page));
				map.put("pageNumber", "10");
				return map;
			}
		};
		request.setTag("getBookListByUser");
		MySingleton.getInstance(getApplicationContext()).addToRequestQueue(request);
	}
	
	/**
	 * 描述：添加（删除）好友
	 * @param uId 用户id
	 * @param fId 好友id
	 * @param oType 操作类型（1 表示添加好友）
	 */
	private void addFriend(final String uId,final String fId,final int oType){
		// Posts the viewer, the member and the operType taken from oType; this class only calls it
		// with 1, after the add-friend confirmation.
		String url = ""+getResources().getString(R.string.url) + "addOrDeleteFriend";
		StringRequest request = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject obj = new JSONObject(response.toString());
							Message msg = new Message();
							if (obj.getString("code").equals("200")) {
								msg.what = 200;
								msg.obj = "添加好友成功";
								checkHandler.sendMessage(msg);
							} else {
								msg.what = -200;
								msg.obj = "添加好友失败";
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
				}){
			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("userId", uId);
				map.put("friendId", fId);
				map.put("operType", ""+oType);
				return map;
			}
		};
		request.setTag("addOrDeleteFriend");
		MySingleton.getInstance(getApplicationContext()).addToRequestQueue(request);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
        // The listener is set on each start: pull-down marks a fresh load and pull-up marks a
        // next-page load before getGZPeopleListInfo runs.
        mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				mIsStart = true;
				getGZPeopleListInfo();

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				mIsStart = false;
				getGZPeopleListInfo();

			}

		});

		Tools.setLastUpdateTime(mPullListView);
		// Starts a pull-down refresh with 500L as the delay argument, so the current tab reloads
		// from page 1 each time the activity starts.
		mPullListView.doPullRefreshing(true, 500L);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Requests with these tags are cancelled so their responses do not reach the handler. The
		// isFriend, deleteComment and addOrDeleteFriend tags are not in this list.
		MySingleton.getInstance(getApplicationContext()).getRequestQueue().cancelAll("getCommentList");
		MySingleton.getInstance(getApplicationContext()).getRequestQueue().cancelAll("markBook");
		MySingleton.getInstance(getApplicationContext()).getRequestQueue().cancelAll("commentReply");
		MySingleton.getInstance(getApplicationContext()).getRequestQueue().cancelAll("getBookListByUser");
		MySingleton.getInstance(getApplicationContext()).getRequestQueue().cancelAll("getUserById");
		// Clears messages already posted, including share messages from threads that finished
		// before this point.
		checkHandler.removeCallbacksAndMessages(null);
		checkHandler.removeCallbacks(null);
	}
	
	/**
	 * 弹出分享选择框
	 * @param show
	 * @param position
	 */
	protected void showProgress(boolean show,final int position) {
		// Opens the share chooser for list_sp[position]. Each platform branch checks that its
		// client is installed, otherwise shows an error dialog tag. On success a background thread
		// builds the title, probes the cover URL and posts the matching share code to
		// checkHandler.
		if(mShareDialog!=null){
			mShareDialog.cancel();
		}
		ShareDialog.DialogClickListenerShare mDialogClickListener=new ShareDialog.DialogClickListenerShare() {
			@Override
			public void onClick(View view) {
				switch (view.getId()) {
				case R.id.share_wx_img:
					Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
					if(wechat.isClientValid()){  //微信存在
						// The cover probe is network I/O, which Android does not allow on the main
						// thread, so it runs on a new thread while the chooser closes at once.
						new Thread() {
							@Override
							public void run() {
								try {
									
									//拼接分享显示的title
									 String title="";
									 // For the viewer's own reviews the title speaks in the first
									 // person. For someone else's, an installed version code above
									 // 104 uses the row's userName and anything else uses its
									 // nickName.
									 if(UserId.equals(FriendId)){
										 title=""+"快来看我写的《"+list_sp.get(position).getBookName()+"》的书评";
									 }else{
										if(getVersionCode(GoodPeopleDetailActivity.this)>104){
											 title=""+"快来看\""+list_sp.get(position).getUserName()+"\"写的《"+list_sp.get(position).getBookName()+"》的书评";
										 }else{
											 title=""+"快来看\""+list_sp.get(position).getNickName()+"\"写的《"+list_sp.get(position).getBookName()+"》的书评";
										 }
									 }
									// Only the HTTP status is checked: any code other than 200
									// posts the fallback-image code. A malformed URL or an I/O
									// failure is caught and posts nothing, so no share happens.
									HttpURLConnection conn = (HttpURLConnection) new URL(list_sp.get(position).getBookPic()).openConnection();  
									if(conn.getResponseCode()!=HttpURLConnection.HTTP_OK) 
									{  
									    Message msg = new Message();																	
										msg.what = 404;
										msg.obj=title;
										msg.arg1=position;
										checkHandler.sendMessage(msg);								    
									}else{										
										
									    Message msg = new Message();																	
										msg.what = 204;
										msg.obj=title;
										msg.arg1=position;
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
						showProgress(true,"notWechat");
						mShareDialog.cancel();
					}
					break;
				// Same flow as above, posting 2404 or 2204 for Moments.
				case R.id.share_pyq:
					Platform wechatMoments = ShareSDK.getPlatform(WechatMoments.NAME); 
					if(wechatMoments.isClientValid()){ //微信存在
						new Thread() {
							@Override
							public void run() {
								try {
									
									//拼接分享显示的title
									 String title="";
									 if(UserId.equals(FriendId)){
										 title=""+"快来看我写的《"+list_sp.get(position).getBookName()+"》的书评";
									 }else{
										if(getVersionCode(GoodPeopleDetailActivity.this)>104){
											 title=""+"快来看\""+list_sp.get(position).getUserName()+"\"写的《"+list_sp.get(position).getBookName()+"》的书评";
										 }else{
											 title=""+"快来看\""+list_sp.get(position).getNickName()+"\"写的《"+list_sp.get(position).getBookName()+"》的书评";
										 }
									 }
									HttpURLConnection conn = (HttpURLConnection) new URL(list_sp.get(position).getBookPic()).openConnection();  
									if(conn.getResponseCode()!=HttpURLConnection.HTTP_OK) 
									{  
									    Message msg = new Message();																	
										msg.what = 2404;
										msg.obj=title;
										msg.arg1=position;
										checkHandler.sendMessage(msg);								    
									}else{										
										
									    Message msg = new Message();																	
										msg.what = 2204;
										msg.obj=title;
										msg.arg1=position;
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
						showProgress(true,"notWechat");
						mShareDialog.cancel();
					}
					break;
				// Same flow, posting 24404 or 22204 for Weibo, with the "notSinaWeibo" error tag
				// when the client is missing.
				case R.id.share_xlwb:
					Platform sinaWeibo = ShareSDK.getPlatform(SinaWeibo.NAME); 
					if(sinaWeibo.isClientValid()){   //sina存在
						new Thread() {
							@Override
							public void run() {
								try {
									
									//拼接分享显示的title
									 String title="";
									 if(UserId.equals(FriendId)){
										 title=""+"快来看我写的《"+list_sp.get(position).getBookName()+"》的书评";
									 }else{
										if(getVersionCode(GoodPeopleDetailActivity.this)>104){
											 title=""+"快来看\""+list_sp.get(position).getUserName()+"\"写的《"+list_sp.get(position).getBookName()+"》的书评";
										 }else{
											 title=""+"快来看\""+list_sp.get(position).getNickName()+"\"写的《"+list_sp.get(position).getBookName()+"》的书评";
										 }
									 }
									HttpURLConnection conn = (HttpURLConnection) new URL(list_sp.get(position).getBookPic()).openConnection();  
									if(conn.getResponseCode()!=HttpURLConnection.HTTP_OK) 
									{  
									    Message msg = new Message();																	
										msg.what = 24404;
										msg.obj=title;
										msg.arg1=position;
										checkHandler.sendMessage(msg);								    
									}else{										
										
									    Message msg = new Message();																	
										msg.what = 22204;
										msg.obj=title;
										msg.arg1=position;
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
						showProgress(true,"notSinaWeibo");
						mShareDialog.cancel();
					}
					break;
				// Same flow, posting 244404 or 222204 for QQ.
				case R.id.share_QQ:
					Platform qq = ShareSDK.getPlatform(QQ.NAME); 
					if(qq.isClientValid()){  //qq存在
						new Thread() {
							@Override
							public void run() {
								try {
									
									//拼接分享显示的title
									 String title="";
									 if(UserId.equals(FriendId)){
										 title=""+"快来看我写的《"+list_sp.get(position).getBookName()+"》的书评";
									 }else{
										if(getVersionCode(GoodPeopleDetailActivity.this)>104){
											 title=""+"快来看\""+list_sp.get(position).getUserName()+"\"写的《"+list_sp.get(position).getBookName()+"》的书评";
										 }else{
											 title=""+"快来看\""+list_sp.get(position).getNickName()+"\"写的《"+list_sp.get(position).getBookName()+"》的书评";
										 }
									 }
									HttpURLConnection conn = (HttpURLConnection) new URL(list_sp.get(position).getBookPic()).openConnection();  
									if(conn.getResponseCode()!=HttpURLConnection.HTTP_OK) 
									{  
									    Message msg = new Message();																	
										msg.what = 244404;
										msg.obj=title;
										msg.arg1=position;
										checkHandler.sendMessage(msg);								    
									}else{										
										
									    Message msg = new Message();																	
										msg.what = 222204;
										msg.obj=title;
										msg.arg1=position;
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
						showProgress(true,"notQQ");
						mShareDialog.cancel();
					}
					break;
				// Same flow, posting 2444404 or 2222204 for QZone, with the client check made
				// through the platform looked up here.
				case R.id.share_qzone:
					Platform qzone = ShareSDK.getPlatform(QQ.NAME); 
					if(qzone.isClientValid()){  //qq存在
						new Thread() {
							@Override
							public void run() {
								try {
									
									//拼接分享显示的title
									 String title="";
									 if(UserId.equals(FriendId)){
										 title=""+"快来看我写的《"+list_sp.get(position).getBookName()+"》的书评";
									 }else{
										if(getVersionCode(GoodPeopleDetailActivity.this)>104){
											 title=""+"快来看\""+list_sp.get(position).getUserName()+"\"写的《"+list_sp.get(position).getBookName()+"》的书评";
										 }else{
											 title=""+"快来看\""+list_sp.get(position).getNickName()+"\"写的《"+list_sp.get(position).getBookName()+"》的书评";
										 }
									 }
									HttpURLConnection conn = (HttpURLConnection) new URL(list_sp.get(position).getBookPic()).openConnection();  
									if(conn.getResponseCode()!=HttpURLConnection.HTTP_OK) 
									{  
									    Message msg = new Message();																	
										msg.what = 2444404;
										msg.obj=title;
										msg.arg1=position;
										checkHandler.sendMessage(msg);								    
									}else{										
										
									    Message msg = new Message();																	
										msg.what = 2222204;
										msg.obj=title;
										msg.arg1=position;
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
						showProgress(true,"notQQ");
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
        //自定义个dialog对象  
  	    mShareDialog=new ShareDialog(GoodPeopleDetailActivity.this,mDialogClickListener,position);
          //显示dialog    
          mShareDialog.show();
          WindowManager windowManager = getWindowManager();
          windowManager.getDefaultDisplay();
          WindowManager.LayoutParams lp = mShareDialog.getWindow().getAttributes();
          // The chooser is as wide as the stored screen width, as tall as its content, has no
          // padding and closes on a tap outside.
          lp.width = preferences.getInt("screen_width", 0); // 设置宽度
          lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
          mShareDialog.getWindow().setAttributes(lp);
          mShareDialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);
          mShareDialog.setCanceledOnTouchOutside(true);
          
	}
	
	/**
	 * 描述：弹出提示对话框

	 */
	private void showDeleteDialog(final int position,final String type) {
		// One confirmation dialog serves two uses selected by type: "isAddGoodPeople", titled with
		// the member's NickName, and "deleteShuPin", titled "提示". position matters only for
		// deletion.
		if(mIsDeleteDialog!=null){
			mIsDeleteDialog.cancel();
		}
		IsDeleteDialog.OnDeleteDialogListener deleteDialogListener = new IsDeleteDialog.OnDeleteDialogListener() {			
			@Override
			public void getIsDelete(Boolean isAdd) {
				// On confirm, adding sends the request and closes the dialog at once; deleting
				// leaves it open until the handler's delete-success branch dismisses it. Declining
				// just closes it.
				if(isAdd){
					//添加好友
					if(type.equals("isAddGoodPeople")){
						addFriend(UserId,FriendId,1);
						mIsDeleteDialog.dismiss();
					}else if(type.equals("deleteShuPin")){
						deleteCommentInfo(position);
					}
					
				}else{
					mIsDeleteDialog.dismiss();
				}
			}
		};
		String titleName="";
		if(type.equals("deleteShuPin")){
			titleName="提示";
		}else if(type.equals("isAddGoodPeople")){
			titleName=NickName;
		}
		
		//自定义个dialog对象  
        mIsDeleteDialog = new IsDeleteDialog(GoodPeopleDetailActivity.this, deleteDialogListener, titleName,type);
        //显示dialog    
        mIsDeleteDialog.show();
        WindowManager windowManager = getWindowManager();
        windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = mIsDeleteDialog.getWindow().getAttributes();
        lp.width = preferences.getInt("screen_width", 0); // 设置宽度
        // Width is the stored screen width and height a third of the stored screen height.
        // Example: 1920 gives 640.
        lp.height = preferences.getInt("screen_height", 0)/3; // 设置高度
        mIsDeleteDialog.getWindow().setAttributes(lp);
        mIsDeleteDialog.getWindow().getDecorView().setPadding(30, 0, 30, 0);
	}
	
	
	/**
	 * 描述：获取会员详细信息
	 */
	
	private void getUserById(final String userId){
		// On code "200" it replaces Avatar, Fxb (from cumulationFxb), LevelType and cardNo with
		// server values. NickName becomes "匿名" when the server's nickName is empty, and otherwise
		// keeps the Intent's NickName extra. Any other code posts the failure message that fills
		// in placeholders.
		String url = ""+getResources().getString(R.string.url) + "getUserById";
		StringRequest request = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject obj = new JSONObject(response.toString());
							Message msg = new Message();
							if (obj.getString("code").equals("200")) {
								JSONObject jsonObject = obj.getJSONObject("data");
								
								Avatar=jsonObject.getString("avatar");
								Fxb=jsonObject.getString("cumulationFxb");
								LevelType=jsonObject.getString("levelType");
							    
							    if(!jsonObject.getString("nickName").equals("")){
							    	NickName=getIntent().getStringExtra("NickName");
								}else{
									NickName="匿名";
								}
							    
							    cardNo=jsonObject.getString("cardNo");
							    
							    msg.what = 200;
								msg.obj="获取会员详细列表成功";
								checkHandler.sendMessage(msg);
							} else {
								msg.what = -200;
								msg.obj="获取会员详情列表失败";
								checkHandler.sendMessage(msg);
							}
						}catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {

					}
				}){
			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("userId", userId);
				return map;
			}
		};
		request.setTag("getUserById");
		MySingleton.getInstance(this).addToRequestQueue(request);
	}
	
	/**
	 * 获取软件版本号
	 * @param context
	 * @return
	 */
	public int getVersionCode(Context context) { 
        // Reads the installed versionCode for the package name "com.cyvaza.readingshare". If that
        // package is not found it returns 0, which makes the share titles use the nickname.
        int versionCode = 0; 
        try { 
            //获取软件版本号，对应AndroidManifest.xml下android:versionCode 
            versionCode = context.getPackageManager().getPackageInfo("com.cyvaza.readingshare", 0).versionCode; 
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace(); 
        } 
        return versionCode; 
  } 
	
}
