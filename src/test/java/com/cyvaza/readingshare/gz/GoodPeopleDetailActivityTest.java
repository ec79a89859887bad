/*
 * Robolectric tests of the member page GoodPeopleDetailActivity, run against the test server that
 * is started before each test. Each test reaches the page the way a member would: from a search
 * result, a feed row's picture, a reply's clickable name or a friend row. It then checks what the
 * page loads, and what its buttons change in the server's Data store or start next. Navigation
 * goes through GZTests, which takes each started intent in order, so every screen the app starts
 * must be opened or checked before the next.
 */
package com.cyvaza.readingshare.gz;

import static com.cyvaza.readingshare.AppTestSupport.PASSWORD;
import static com.cyvaza.readingshare.AppTestSupport.PHONE;
import static com.cyvaza.readingshare.AppTestSupport.click;
import static com.cyvaza.readingshare.AppTestSupport.text;
import static com.cyvaza.readingshare.AppTestSupport.toast;
import static com.cyvaza.readingshare.AppTestSupport.type;
import static com.cyvaza.readingshare.AppTestSupport.waitUntil;
import static com.cyvaza.readingshare.gz.GZTests.list;
import static com.cyvaza.readingshare.gz.GZTests.root;
import static com.cyvaza.readingshare.gz.GZTests.row;
import static com.cyvaza.readingshare.gz.GZTests.waitRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;

import com.cyvaza.readingshare.IndexFragment;
import com.cyvaza.readingshare.AppTestSupport;
import com.cyvaza.readingshare.R;
import com.cyvaza.readingshare.book.BookDetailActivity;
import com.cyvaza.readingshare.other.MessageDetailsActivity;
import com.cyvaza.readingshare.server.Data;

@RunWith(RobolectricTestRunner.class)
public class GoodPeopleDetailActivityTest {

	@Before
	public void setUp() throws Exception {
		// Started before each test, because every screen here loads from it and the assertions
		// read its Data store.
		AppTestSupport.startServer();
	}

	/** A member's page from a search: the header from getUserById; 加好友 adds through its dialog, and 书友, shown again, holds the new friend; 私信 opens the chat. */
	@Test
	public void addFromTheMembersPage() {
		// Member 10002 logs in here; the later checks, with 10002 adding 10003, follow from this
		// login.
		ActivityController<IndexFragment> index = GZTests.login("13800138002", "654321");
		View gz = GZTests.gz(index.get());
		ListView friends = list(gz, R.id.gz_listview);
		// Switches the tab's list to friends; the same ListView is reused, so the friends wait at
		// the end reads this list again.
		gz.findViewById(R.id.gz_hy_btn).performClick();
		waitRows(friends, "书虫小王");
		gz.findViewById(R.id.gz_friends_add).performClick();
		Activity add = GZTests.open(AddFriendActivity.class).get();
		// Pausing and stopping the main screen copies Android moving it to the background, so the
		// restart at the end has to reload the friends list to show the new friend.
		index.pause().stop();
		type(add, R.id.addfirend_query_edit, "老张");
		click(add, R.id.addfirend_query);
		// The search starts the result list screen, which is opened from its intent and read
		// through its own list view.
		ListView found = list(root(GZTests.open(AddFriendListActivity.class).get()), R.id.addfriendlist_listview);
		waitRows(found, "老张书屋 添加");
		// performItemClick needs the row view at adapter position 0; the two numbers are the
		// position and the row id.
		found.performItemClick(row(found, 0), 0, 0);
		final Activity page = GZTests.open(GoodPeopleDetailActivity.class).get();
		final View addButton = page.findViewById(R.id.hy_addFriend);
		// The number and the button both arrive with the server's answer, so both are polled
		// instead of read at once.
		waitUntil("the header and 加好友", () -> text(root(page), R.id.goodpeople_detail_hynumber).equals("880110003")
				&& addButton.getVisibility() == View.VISIBLE);
		assertEquals("老张书屋 880.00", text(root(page), R.id.goodpeople_detail_nickname) + " "
				+ text(root(page), R.id.goodpeople_detail_fxb));
		addButton.performClick();
		// The confirmation dialog quotes the member's nickname in the question.
		assertTrue(GZTests.dialogReads("确定添加\"老张书屋\"为好友吗?"));
		ShadowDialog.getLatestDialog().findViewById(R.id.delete_yes).performClick();
		waitUntil("the add", () -> "添加成功!".equals(toast()));
		// After a successful add the button is exactly INVISIBLE, which is checked instead of just
		// "not visible".
		assertEquals(View.INVISIBLE, addButton.getVisibility());
		// The friendship row is stored from the logged-in member to the page's member.
		assertNotNull(Data.find("friends", "userId", "10002", "friendId", "10003"));
		click(page, R.id.goodpeople_detail_sl_img);
		Intent chat = GZTests.started(MessageDetailsActivity.class);
		// The four extras are joined into one string so a single assertion reports all of them.
		assertEquals("10003 10002 老张书屋 1", chat.getStringExtra("otherParty") + " " + chat.getStringExtra("userId") + " "
				+ chat.getStringExtra("nickName") + " " + chat.getStringExtra("msgType"));
		// Restart, start and resume bring the main screen back as Android would, and the list must
		// then show the added friend as well.
		index.restart().start().resume();
		waitRows(friends, "书虫小王", "老张书屋");
	}

	/** 10001's page seen by 10002: reviews with like, 评论, share and 想读; 分享 and 已读 list 10001's books, whose rows open the book. */
	@Test
	public void tabsAndRowActions() {
		// The first feed row's picture opens the page of that review's author.
		ListView feed = list(GZTests.gz(GZTests.login("13800138002", "654321").get()), R.id.gz_listview);
		row(feed, 0).findViewById(R.id.gz_first_item_img).performClick();
		final Activity page = GZTests.open(GoodPeopleDetailActivity.class).get();
		final ListView list = list(root(page), R.id.goodpeople_detail_listview);
		// The page's list first shows reviews; the second row also carries the 想读 button text.
		waitRows(list, "书虫小王 《活着》", "书虫小王 《百年孤独》 想读");
		row(list, 0).findViewById(R.id.gz_first_item_praise_btn).performClick();
		// The count reads "(1)" once the server has accepted the like.
		waitUntil("the like", () -> text(row(list, 0), R.id.gz_first_item_praiseNumber).equals("(1)"));
		// The hasRead button on the second row stores a mark for that row's book, with markType
		// "1".
		row(list, 1).findViewById(R.id.gz_first_item_hasRead_btn).performClick();
		waitUntil("the mark", () -> Data.find("marks", "userId", "10002", "isbn", "9787544253994") != null);
		assertEquals("1", Data.find("marks", "userId", "10002", "isbn", "9787544253994").optString("markType"));
		row(list, 0).findViewById(R.id.gz_first_item_pinlun).performClick();
		// The comment screen gets the first review's comment id as a string extra.
		assertEquals("304", GZTests.started(CommentActivity.class).getStringExtra("commentId"));
		// Cleared first, so the wait below can only be met by this share.
		ShareSDK.lastShareParams = null;
		row(list, 0).findViewById(R.id.gz_first_item_share_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.share_QQ).performClick();
		// The share link is the url_share string followed by the review's comment id.
		final String link = page.getResources().getString(R.string.url_share) + "304";
		waitUntil("the share", () -> ShareSDK.lastShareParams != null && link.equals(ShareSDK.lastShareParams.getTitleUrl()));
		assertEquals(QQ.NAME, ShareSDK.lastPlatformName);

		// 分享 and 已读 fill the same list view, so each wait replaces the rows checked before it.
		click(page, R.id.goodpeople_detail_fx_btn);
		waitRows(list, "围城", "活着");
		click(page, R.id.goodpeople_detail_yd_btn);
		waitRows(list, "百年孤独", "Java编程思想（第4版）", "活着");
		// Row 1 under 已读 is the second book, and its ISBN goes to the book screen as the Isbn
		// extra.
		list.performItemClick(row(list, 1), 1, 1);
		assertEquals("9787111213826", GZTests.started(BookDetailActivity.class).getStringExtra("Isbn"));
	}

	/** One's own page, through one's name in a reply: one's own review can be deleted. */
	@Test
	public void ownPageDeletesAReview() {
		// The default seed member logs in, and the feed shows two reviews by other members.
		ListView feed = list(GZTests.gz(GZTests.login(PHONE, PASSWORD).get()), R.id.gz_listview);
		waitRows(feed, "老张书屋", "爱读书的小李");
		// The reply starts with the current member's name; the clickable span over its first
		// character opens that member's page.
		TextView reply = (TextView) GZTests.withText(row(feed, 1), "书虫小王 : 同感，看完很久都缓不过来。");
		((Spanned) reply.getText()).getSpans(0, 1, ClickableSpan.class)[0].onClick(reply);
		Activity page = GZTests.open(GoodPeopleDetailActivity.class).get();
		ListView list = list(root(page), R.id.goodpeople_detail_listview);
		waitRows(list, "书虫小王 《活着》", "书虫小王 《百年孤独》");
		// The delete button appears on one's own review, and delete_yes in the dialog confirms the
		// delete.
		row(list, 0).findViewById(R.id.gz_first_item_delete).performClick();
		assertTrue(GZTests.dialogReads("确定要删除该书评吗?"));
		ShadowDialog.getLatestDialog().findViewById(R.id.delete_yes).performClick();
		waitRows(list, "书虫小王 《百年孤独》");
		// Comment 304 was the first review in the list, and it is now gone from the server too.
		assertNull(Data.find("comments", "commentId", "304"));
	}

	/** A member gone from the server, so getUserById refuses: the header shows the placeholders. */
	@Test
	public void goneMemberShowsPlaceholders() {
		View gz = GZTests.gz(GZTests.login(PHONE, PASSWORD).get());
		ListView friends = list(gz, R.id.gz_listview);
		gz.findViewById(R.id.gz_hy_btn).performClick();
		waitRows(friends, "小李", "老张书屋");
		// The member is deleted after the friends list has loaded, so the row is still there but
		// the page's getUserById call fails.
		Data.delete("members", "userId", "10003");
		friends.performItemClick(row(friends, 1), 1, 1);
		final Activity page = GZTests.open(GoodPeopleDetailActivity.class).get();
		// 匿名 and "--" are what the page shows when no member data arrives.
		waitUntil("the placeholders", () -> text(root(page), R.id.goodpeople_detail_nickname).equals("匿名"));
		assertEquals("--", text(root(page), R.id.goodpeople_detail_hynumber));
	}
}
