/*
 * Tests the gz tab's two lists: the 动态 feed of friends' reviews and the 书友 friend list. Each test
 * logs in through GZTests, acts on rows fetched with row and withText, and waits for the server's
 * answer. It then checks both the shown rows and the records in Data. Screens opened from the tab,
 * such as CommentActivity and NickNameActivity, are driven through ActivityController. The main
 * screen is paused and stopped while they are up and resumed afterwards, which is when the tab
 * shows their changes.
 */
package com.cyvaza.readingshare.gz;

import static com.cyvaza.readingshare.AppTestSupport.PASSWORD;
import static com.cyvaza.readingshare.AppTestSupport.PHONE;
import static com.cyvaza.readingshare.AppTestSupport.click;
import static com.cyvaza.readingshare.AppTestSupport.text;
import static com.cyvaza.readingshare.AppTestSupport.texts;
import static com.cyvaza.readingshare.AppTestSupport.toast;
import static com.cyvaza.readingshare.AppTestSupport.type;
import static com.cyvaza.readingshare.AppTestSupport.waitUntil;
import static com.cyvaza.readingshare.gz.GZTests.list;
import static com.cyvaza.readingshare.gz.GZTests.row;
import static com.cyvaza.readingshare.gz.GZTests.waitRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.ListView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.cyvaza.pullrefresh.ui.PullToRefreshListView;
import com.cyvaza.readingshare.IndexFragment;
import com.cyvaza.readingshare.AppTestSupport;
import com.cyvaza.readingshare.R;
import com.cyvaza.readingshare.book.BookDetailActivity;
import com.cyvaza.readingshare.other.MessageDetailsActivity;
import com.cyvaza.readingshare.server.Data;

@RunWith(RobolectricTestRunner.class)
public class FragmentGZTest {

	@Before
	public void setUp() throws Exception {
		AppTestSupport.startServer();
	}

	/** 动态 of 10002, whose friend is 10001: a like counts once, 想读 marks the book, a review is shared; a row opens the chat, the book and the page. */
	@Test
	public void friendsReviews() {
		// This login is member 10002, the userId the Data checks below use.
		View gz = GZTests.gz(GZTests.login("13800138002", "654321").get());
		final ListView list = list(gz, R.id.gz_listview);
		waitRows(list, "书虫小王 《活着》 ", "书虫小王 《百年孤独》 想读 ");
		row(list, 0).findViewById(R.id.gz_first_item_praise_btn).performClick();
		// The count reads (1) only after the server has stored the like.
		waitUntil("the like", () -> text(row(list, 0), R.id.gz_first_item_praiseNumber).equals("(1)"));
		assertNotNull(Data.find("likes", "commentId", "304", "userId", "10002"));
		row(list, 0).findViewById(R.id.gz_first_item_praise_btn).performClick();
		// A second tap on the same review is answered with a dialog instead of a second like.
		waitUntil("the refusal", () -> GZTests.dialogReads("亲，您已经点过赞喽！"));

		row(list, 1).findViewById(R.id.gz_first_item_hasRead_btn).performClick();
		// The confirmation shows at once, before anything is sent to the server.
		assertTrue(GZTests.dialogReads("确定添加《百年孤独》到想读列表吗?"));
		ShadowDialog.getLatestDialog().findViewById(R.id.delete_yes).performClick();
		waitUntil("已加想读", () -> text(row(list, 1), R.id.gz_first_item_hasRead_btn).equals("已加想读"));
		// The book is stored as a mark with markType 1 for this member.
		assertEquals("1", Data.find("marks", "userId", "10002", "isbn", "9787544253994").optString("markType"));

		// Clears the last share, so the wait below cannot be met by a share from earlier.
		ShareSDK.lastShareParams = null;
		row(list, 1).findViewById(R.id.gz_first_item_share_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.share_wx_img).performClick();
		// The shared link is the url_share string followed by the review's id, 302.
		final String link = gz.getResources().getString(R.string.url_share) + "302";
		waitUntil("the share", () -> ShareSDK.lastShareParams != null && link.equals(ShareSDK.lastShareParams.getUrl()));
		assertEquals(Wechat.NAME, ShareSDK.lastPlatformName);
		assertEquals("快来看\"书虫小王\"写的《百年孤独》的书评", ShareSDK.lastShareParams.getTitle());

		row(list, 0).findViewById(R.id.gz_first_item_sl_img).performClick();
		Intent chat = GZTests.started(MessageDetailsActivity.class);
		// The four extras are joined into one string, so a single assertion checks them all.
		assertEquals("10001 10002 书虫小王 1", chat.getStringExtra("otherParty") + " " + chat.getStringExtra("userId") + " "
				+ chat.getStringExtra("nickName") + " " + chat.getStringExtra("msgType"));
		row(list, 0).findViewById(R.id.gz_first_item_bookname).performClick();
		assertEquals("9787506365437", GZTests.started(BookDetailActivity.class).getStringExtra("Isbn"));
		row(list, 0).findViewById(R.id.gz_first_item_img).performClick();
		assertEquals("10001", GZTests.started(GoodPeopleDetailActivity.class).getStringExtra("FriendId"));
	}

	/** 评论 on a review and a reply to a reply go through CommentActivity and show in the feed once the tab is back; one's own reply is not answered. */
	@Test
	public void commentAndReply() {
		ActivityController<IndexFragment> index = GZTests.login(PHONE, PASSWORD);
		final ListView list = list(GZTests.gz(index.get()), R.id.gz_listview);
		waitRows(list, "老张书屋 《围城》", "爱读书的小李 《活着》");
		// Tapping one's own reply opens a refusal dialog instead of a reply screen.
		GZTests.withText(row(list, 1), "书虫小王 : 同感，看完很久都缓不过来。").performClick();
		assertTrue(GZTests.dialogReads("这是你自己哦！"));

		row(list, 0).findViewById(R.id.gz_first_item_pinlun).performClick();
		comment(index, "方鸿渐的处境太真实了");
		// The comment shows only after comment has resumed the main screen.
		waitUntil("the comment", () -> GZTests.rows(list).contains("书虫小王 : 方鸿渐的处境太真实了"));
		GZTests.withText(row(list, 1), "爱读书的小李 回复 书虫小王 : 是啊，推荐你再看看《许三观卖血记》。").performClick();
		comment(index, "好，这就去借");
		// The new reply shows only after this control appears and is tapped.
		waitUntil("the reply", () -> row(list, 1).findViewById(R.id.gzcomment_second_relative_down).isShown());
		row(list, 1).findViewById(R.id.gzcomment_second_relative_down).performClick();
		assertTrue(GZTests.rows(list).contains("书虫小王 回复 爱读书的小李 : 好，这就去借"));
		// The stored reply points at the reply it answers, 402.
		assertEquals("402", Data.find("replies", "comment", "好，这就去借").optString("replyId"));
	}

	/** The opened CommentActivity: an empty text is refused, a text is published; the main screen is away meanwhile. */
	private static void comment(ActivityController<IndexFragment> index, String text) {
		final ActivityController<CommentActivity> screen = GZTests.open(CommentActivity.class);
		// The main screen is paused and stopped only after CommentActivity has been opened, as on
		// a device.
		index.pause().stop();
		click(screen.get(), R.id.title_right_text);
		assertEquals("内容不能为空！", toast());
		type(screen.get(), R.id.privatechaty_context, text);
		click(screen.get(), R.id.title_right_text);
		// The screen finishes itself once the server has taken the comment.
		waitUntil("the published comment", () -> screen.get().isFinishing());
		// The comment screen is destroyed before the main screen resumes, so the tab reloads with
		// the comment already stored.
		screen.pause().stop().destroy();
		index.restart().start().resume();
	}

	/** 书友: friends in the order added, a remark as the name; a row opens the page; 备注 renames the friend through NickNameActivity for good. */
	@Test
	public void friendListAndRemark() {
		IndexFragment index = GZTests.login(PHONE, PASSWORD).get();
		View gz = GZTests.gz(index);
		final ListView list = list(gz, R.id.gz_listview);
		gz.findViewById(R.id.gz_hy_btn).performClick();
		// The friend's remark is shown in place of the nickname, next to an amount.
		waitRows(list, "小李 120.00", "老张书屋 880.00");
		list.performItemClick(row(list, 0), 0, 0);
		Intent page = GZTests.started(GoodPeopleDetailActivity.class);
		assertEquals("10002 小李 880110002", page.getStringExtra("FriendId") + " " + page.getStringExtra("NickName") + " "
				+ page.getStringExtra("cardNo"));

		// Calls the long-click listener directly, which opens the dialog holding 备注 and 删除.
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, 0), 0, 0);
		GZTests.inDialog("备注").performClick();
		final ActivityController<NickNameActivity> nick = GZTests.open(NickNameActivity.class);
		// The field starts with the friend's current shown name.
		assertEquals("小李", text(GZTests.root(nick.get()), R.id.nickname));
		// This control clears the field, so the next save is refused.
		click(nick.get(), R.id.close_lin);
		click(nick.get(), R.id.title_right_text);
		assertTrue(GZTests.dialogReads("您还没输入备注哦!"));
		type(nick.get(), R.id.nickname, " 李老师 ");
		click(nick.get(), R.id.title_right_text);
		waitUntil("the remark", () -> nick.get().isFinishing());
		// The finished screen's result is handed to the main screen by hand, since Robolectric
		// does not deliver it on its own.
		shadowOf(index).receiveResult(nick.get().getIntent(), shadowOf(nick.get()).getResultCode(),
				shadowOf(nick.get()).getResultIntent());
		waitRows(list, "李老师", "老张书屋");
		// Keeps the current adapter, so the wait below can tell when a pull-down has replaced it.
		final Adapter shown = list.getAdapter();
		((PullToRefreshListView) gz.findViewById(R.id.gz_listview)).doPullRefreshing(true, 0);
		waitUntil("the reloaded list", () -> list.getAdapter() != shown);
		// The remark survives a full reload from the server.
		waitRows(list, "李老师", "老张书屋");
	}

	/** 删除 ends the friendship on both sides; 动态 then reloads the feed without that friend, also after a pull-up had reached the feed's end. */
	@Test
	public void deleteFriendThenFeed() {
		View gz = GZTests.gz(GZTests.login(PHONE, PASSWORD).get());
		final PullToRefreshListView pull = (PullToRefreshListView) gz.findViewById(R.id.gz_listview);
		final ListView list = pull.getRefreshableView();
		gz.findViewById(R.id.gz_hy_btn).performClick();
		waitRows(list, "小李", "老张书屋");
		gz.findViewById(R.id.gz_dt_btn).performClick();
		waitRows(list, "老张书屋 《围城》", "爱读书的小李 《活着》");
		// An idle scroll state starts a pull-up load. With no more reviews, the footer shows
		// 没有更多数据了.
		pull.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitUntil("the feed's end", () -> texts(pull.getChildAt(2)).contains("没有更多数据了"));

		gz.findViewById(R.id.gz_hy_btn).performClick();
		waitRows(list, "小李", "老张书屋");
		// Long-clicks the second friend, the one the Data checks below refer to as 10003.
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, 1), 1, 1);
		GZTests.inDialog("删除").performClick();
		waitRows(list, "小李");
		assertNull(Data.find("friends", "userId", "10001", "friendId", "10003"));
		// The friendship is removed in both directions.
		assertNull(Data.find("friends", "userId", "10003", "friendId", "10001"));
		gz.findViewById(R.id.gz_dt_btn).performClick();
		// The feed reloads from the start without the deleted friend's review, even though the
		// pull-up had reached the end before.
		waitRows(list, "爱读书的小李 《活着》");
	}
}
