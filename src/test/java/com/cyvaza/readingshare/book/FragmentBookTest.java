/*
 * Exercises FragmentBook through the four lists its buttons switch between, and through its title
 * bar. The lists are 想读, 已读 with its category chips, 分享 by store, and 书评. Each test starts from a
 * fresh BookTab logged in as 10001. Seed rows are edited through Data before BookTab is built when
 * the first load must see them, or mid-test to change a later reply. Results are checked both on
 * screen and in the server's tables. Shares are read back through ShareSDK's last platform and
 * parameters. Replies go through CommentActivity while the main screen's controller is paused and
 * stopped.
 */
package com.cyvaza.readingshare.book;

import static com.cyvaza.readingshare.AppTestSupport.text;
import static com.cyvaza.readingshare.AppTestSupport.texts;
import static com.cyvaza.readingshare.AppTestSupport.toast;
import static com.cyvaza.readingshare.AppTestSupport.waitUntil;
import static com.cyvaza.readingshare.book.BookTab.clickText;
import static com.cyvaza.readingshare.book.BookTab.dialog;
import static com.cyvaza.readingshare.book.BookTab.inDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.cyvaza.pullrefresh.ui.PullToRefreshListView;
import com.cyvaza.readingshare.AppTestSupport;
import com.cyvaza.readingshare.R;
import com.cyvaza.readingshare.db.DatabaseAdapter;
import com.cyvaza.readingshare.gz.CommentActivity;
import com.cyvaza.readingshare.gz.GoodPeopleDetailActivity;
import com.cyvaza.readingshare.other.MessageListActivity;
import com.cyvaza.readingshare.other.QueryActivity;
import com.cyvaza.readingshare.other.SPMessageActivity;
import com.cyvaza.readingshare.other.ShoppingActivity;
import com.cyvaza.readingshare.server.Data;

/** The 书库 tab (FragmentBook), from the app's start, logged in as seed member 10001. */
@RunWith(RobolectricTestRunner.class)
public class FragmentBookTest {

	@Before
	public void setUp() {
		AppTestSupport.startServer();
	}

	/** 想读 — a long press marks a book read (it then shows under 已读); 认购 fills the cart or goes to settlement. */
	@Test
	public void wantToRead() {
		BookTab t = new BookTab();
		t.waitForNames("解忧杂货店", "围城");
		// Row 1 is 围城, whose ISBN 9787020024759 the mark lookup uses.
		t.longPress(1);
		clickText("标记已读");
		t.waitForNames("解忧杂货店");
		assertEquals("2", Data.find("marks", "userId", "10001", "isbn", "9787020024759").optString("markType"));

		t.clickInRow(0, R.id.bookfragment_hasSubscribe);
		waitUntil("the store picker", () -> inDialog(R.id.add_subscribe) != null);
		assertEquals("书香网点（中关村店）", ((TextView) inDialog(R.id.storeName)).getText().toString());
		inDialog(R.id.add_subscribe).performClick();
		// The toast is read straight after the click with no looper wait, so the cart is filled
		// without a server round trip.
		assertEquals("已添加到购物车", toast());
		assertEquals("1", text(t.root, R.id.title_gwc_text));
		assertEquals(View.VISIBLE, t.root.findViewById(R.id.title_gwc_text).getVisibility());

		t.clickInRow(0, R.id.bookfragment_hasSubscribe);
		waitUntil("the store picker again", () -> inDialog(R.id.go_subscribe) != null);
		// One plus makes the count 2, which the settlement extras carry as number.
		inDialog(R.id.storeName_number_jiah_img).performClick();
		inDialog(R.id.go_subscribe).performClick();
		Bundle e = AppTestSupport.next(SettlementActivity.class).getIntent().getExtras();
		// The extras are 直接结算, store 201, fxbPercent 10, rjPayPercent 0, 解忧杂货店's ISBN, price
		// 39.50, number 2 and storeType 1.
		assertEquals("直接结算|201|10|0|9787544270878|39.50|2|1", e.getString("type") + "|" + e.getString("wdId") + "|" + e.getString("fxbPercent") + "|"
				+ e.getString("rjPayPercent") + "|" + e.getString("isbn") + "|" + e.getString("price") + "|" + e.getString("number") + "|" + e.getString("storeType"));

		t.click(R.id.book_readed_btn);
		// 围城, marked read above, now comes before the seed's 百年孤独.
		t.waitForNames("围城", "百年孤独");
	}

	/** 想读 pages by 10: a pull-up asks for the next page, and the 201 past the end stops paging. */
	@Test
	public void wantToReadPagesByTen() {
		// Ten more wants, ISBNs ending 0 to 9, with times 00:00:00 to 00:00:09. With the seed's
		// two that makes 12, so a page of 10 leaves 2 for the second page.
		for (int i = 0; i < 10; i++) {
			Data.insert("books", Data.update(new JSONObject(), "isbn", "97800000000" + i, "bookName", "书" + i, "author", "", "press", "",
					"bookPic", "", "price", "10.00", "readCount", "0"));
			Data.insert("marks", Data.update(new JSONObject(), "userId", "10001", "isbn", "97800000000" + i, "markType", "1",
					"typeId", "-1", "time", "2000-01-01 00:00:0" + i));
		}
		BookTab t = new BookTab();
		assertEquals(10, t.list.getCount());
		PullToRefreshListView pull = (PullToRefreshListView) t.root.findViewById(R.id.book_listview);
		for (int page = 2; page <= 3; page++) {
			// Selecting and laying out the last row puts the list's end on screen. The idle scroll
			// state then makes the pull view ask for more.
			t.list.setSelection(t.list.getCount() - 1);
			t.row(t.list.getCount() - 1);
			pull.onScrollStateChanged(t.list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
			// The first pass takes the count from 10 to 12. The second finds nothing more, and the
			// count stays 12. Each pass waits for the 正在加载 footer to go.
			waitUntil("page " + (page - 1) + " done", () -> t.list.getCount() == 12 && !texts(pull).contains("正在加载"));
		}
		assertTrue(texts(pull).contains("没有更多数据了"));
		// 书0 has the oldest time and ends up last, at index 11.
		assertEquals("书0", t.names().split(",")[11]);
	}

	/** 删除 drops a want; a book no store stocks is refused with the dialog. */
	@Test
	public void wantToReadDeleteAndNoStore() {
		BookTab t = new BookTab();
		t.waitForNames("解忧杂货店", "围城");
		t.longPress(0);
		clickText("删除");
		t.waitForNames("围城");
		assertNull(Data.find("marks", "userId", "10001", "isbn", "9787544270878"));

		// With every stock row of 围城 removed, no store can take the 认购.
		Data.delete("stock", "isbn", "9787020024759");
		t.clickInRow(0, R.id.bookfragment_hasSubscribe);
		waitUntil("the refusal", () -> inDialog(R.id.dialog_titleName) != null);
		assertEquals("很抱歉，该书暂无网点可认购！", ((TextView) inDialog(R.id.dialog_titleName)).getText().toString());
	}

	/** 已读 with categories — 未分类 is the current one before a chip is tapped; add one, filter by a chip, move a book into another, 书评 opens the review screen. */
	@Test
	public void readWithCategories() {
		BookTab t = new BookTab();
		t.click(R.id.book_readed_btn);
		t.waitForNames("百年孤独");
		assertEquals("未分类,小说,技术", t.chips(R.id.book_linearLayoutMenu));
		t.clickInRow(0, R.id.bookfragment_addto);
		GridView current = (GridView) inDialog(R.id.booktype_gridview);
		// Grid item 0 is 未分类, still the current category, so the move is refused.
		current.performItemClick(current.getAdapter().getView(0, null, current), 0, 0);
		assertEquals("不可移动到当前分类", toast());

		t.click(R.id.book_add);
		Dialog add = dialog();
		((EditText) add.findViewById(R.id.edit_add)).setText("历史");
		add.findViewById(R.id.dialog_update).performClick();
		waitUntil("the new chip", () -> t.chips(R.id.book_linearLayoutMenu).equals("未分类,小说,技术,历史"));
		// The dialog closes once the new category is saved.
		assertFalse(add.isShowing());

		t.chip(R.id.book_linearLayoutMenu, 1).performClick();
		t.waitForNames("活着");
		t.clickInRow(0, R.id.bookfragment_addto);
		GridView grid = (GridView) inDialog(R.id.booktype_gridview);
		// Grid item 2 is 技术, stored as typeId 2. The moved book leaves the 小说 list.
		grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 2);
		waitUntil("the moved row gone", () -> t.list.getCount() == 0);
		assertEquals("2", Data.find("marks", "userId", "10001", "isbn", "9787506365437").optString("typeId"));
		t.chip(R.id.book_linearLayoutMenu, 2).performClick();
		t.waitForNames("Java编程思想（第4版）", "活着");

		// Row 1 of the 技术 list is 活着, the book the review screen is opened for.
		t.clickInRow(1, R.id.bookfragment_shuping);
		Activity review = AppTestSupport.next(SPMessageActivity.class);
		assertEquals("9787506365437|活着", review.getIntent().getStringExtra("isbn") + "|" + review.getIntent().getStringExtra("bookName"));
	}

	/** A duplicate name is refused by the dialog; 未分类 can't be deleted, another category can (its books fall back to 未分类). */
	@Test
	public void categoryRules() {
		BookTab t = new BookTab();
		t.click(R.id.book_readed_btn);
		t.waitForNames("百年孤独");
		t.click(R.id.book_add);
		((EditText) inDialog(R.id.edit_add)).setText("小说");
		inDialog(R.id.dialog_update).performClick();
		assertEquals("已读分类\"小说\"已经存在，请重新命名!", toast());
		// settle gives any reply time to come in; the server still holds only the two seed
		// categories.
		AppTestSupport.settle();
		assertEquals(2, Data.findAll("bookTypes", "userId", "10001").size());

		t.chip(R.id.book_linearLayoutMenu, 0).performLongClick();
		assertEquals("未分类不可删除", toast());
		t.chip(R.id.book_linearLayoutMenu, 1).performLongClick();
		assertEquals("确定要删除\"小说\"?", ((TextView) inDialog(R.id.content)).getText().toString());
		inDialog(R.id.delete_yes).performClick();
		waitUntil("the chip gone", () -> t.chips(R.id.book_linearLayoutMenu).equals("未分类,技术"));
		// After the delete, 活着 falls back to typeId -1, the value stored for 未分类.
		assertEquals("-1", Data.find("marks", "userId", "10001", "isbn", "9787506365437").optString("typeId"));
	}

	/** A long press on a read book offers 标记想读 (back under 想读) and 删除. */
	@Test
	public void readBookMarks() {
		BookTab t = new BookTab();
		t.click(R.id.book_readed_btn);
		t.waitForNames("百年孤独");
		t.longPress(0);
		clickText("标记想读");
		waitUntil("the row gone", () -> t.list.getCount() == 0);
		// 百年孤独 has left 已读; chip 2, 技术, still holds the Java book.
		t.chip(R.id.book_linearLayoutMenu, 2).performClick();
		t.waitForNames("Java编程思想（第4版）");
		t.longPress(0);
		clickText("删除");
		waitUntil("the row gone", () -> t.list.getCount() == 0);
		assertNull(Data.find("marks", "userId", "10001", "isbn", "9787111213826"));
		t.click(R.id.book_wangread_btn);
		t.waitForNames("百年孤独", "解忧杂货店", "围城");
	}

	/** 分享 — the store chips, each listing that store's shared books; reopened, the first chip and its store's books. */
	@Test
	public void sharedStores() {
		BookTab t = new BookTab();
		t.click(R.id.book_share_btn);
		t.waitForNames("活着");
		assertEquals("书香网点（中关村店）,阳光公益书屋", t.chips(R.id.book_share_class));
		// The first store's row reads 1本 with fxb 2.00; the second store's reads 2本 with 3.80.
		assertEquals("1本|2.00", text(t.row(0), R.id.bookfragment_share_number) + "|" + text(t.row(0), R.id.bookfragment_share_fxb));
		t.chip(R.id.book_share_class, 1).performClick();
		t.waitForNames("围城");
		assertEquals("2本|3.80", text(t.row(0), R.id.bookfragment_share_number) + "|" + text(t.row(0), R.id.bookfragment_share_fxb));

		t.click(R.id.book_wangread_btn);
		t.waitForNames("解忧杂货店", "围城");
		t.click(R.id.book_share_btn);
		t.waitForNames("活着");
		// Gives a late reply for the earlier chip time to land; the list must still show only 活着.
		AppTestSupport.settle();
		assertEquals("活着", t.names());
		int zhuse = t.fragment.getResources().getColor(R.color.reading_zhuse);
		// The first chip, reselected on reopening, carries the highlight colour.
		assertEquals(zhuse, ((TextView) t.chip(R.id.book_share_class, 0).findViewById(R.id.linearlayoutmenu_text)).getCurrentTextColor());
	}

	/** 书评 — like once (a second like is refused), share, and a reply posted through 评论 shows in the list. */
	@Test
	public void myReviews() {
		BookTab t = new BookTab();
		t.click(R.id.book_comment_btn);
		t.waitForNames("《活着》", "《百年孤独》");
		// Row 1 starts at one like; a second one is added and a third refused.
		assertEquals("(1)", text(t.row(1), R.id.gz_first_item_praiseNumber));
		t.clickInRow(1, R.id.gz_first_item_praise_btn);
		waitUntil("the like counted", () -> text(t.row(1), R.id.gz_first_item_praiseNumber).equals("(2)"));
		t.clickInRow(1, R.id.gz_first_item_praise_btn);
		waitUntil("the refusal", () -> inDialog(R.id.dialog_titleName) != null);
		assertEquals("亲，您已经点过赞喽！", ((TextView) inDialog(R.id.dialog_titleName)).getText().toString());
		// Comment 302 ends with two likes in the server, the seed's and this one.
		assertEquals(2, Data.findAll("likes", "commentId", "302").size());

		// Cleared before each share so the wait sees only this share's parameters.
		ShareSDK.lastShareParams = null;
		t.clickInRow(0, R.id.gz_first_item_share_btn);
		inDialog(R.id.share_wx_img).performClick();
		waitUntil("the share", () -> ShareSDK.lastShareParams != null);
		// Row 0 is the 活着 review, comment 304, so the share link is url_share followed by 304.
		assertEquals("Wechat|快来看我写的《活着》的书评|阅分享，让分享成为一种阅读方式|" + Data.book("9787506365437").optString("bookPic") + "|"
				+ t.fragment.getString(R.string.url_share) + "304", ShareSDK.lastPlatformName + "|" + ShareSDK.lastShareParams.getTitle() + "|"
				+ ShareSDK.lastShareParams.getText() + "|" + ShareSDK.lastShareParams.getImageUrl() + "|" + ShareSDK.lastShareParams.getUrl());

		t.clickInRow(0, R.id.gz_first_item_pinlun);
		reply(t, "第二遍也想读");
		waitUntil("the reply in the list", () -> texts(t.row(0)).contains("书虫小王 : 第二遍也想读"));
	}

	/** 全文 expands and collapses; a reply to a reply names whom it answers (whose card the name opens); 删除 deletes. */
	@Test
	public void reviewExpandReplyToReplyAndDelete() throws Exception {
		// new char[110] gives 110 NULs, turned into 读, so the comment is long enough to collapse.
		Data.find("comments", "commentId", "304").put("comment", new String(new char[110]).replace('\0', '读'));
		BookTab t = new BookTab();
		t.click(R.id.book_comment_btn);
		t.waitForNames("《活着》", "《百年孤独》");
		t.clickInRow(0, R.id.gz_first_item_ckqw);
		assertEquals("收起|" + Integer.MAX_VALUE, text(t.row(0), R.id.gz_first_item_ckqw) + "|" + ((TextView) t.row(0).findViewById(R.id.gz_first_item_comment)).getMaxLines());
		t.clickInRow(0, R.id.gz_first_item_ckqw);
		// Collapsed again, the comment keeps to four lines.
		assertEquals("全文|4", text(t.row(0), R.id.gz_first_item_ckqw) + "|" + ((TextView) t.row(0).findViewById(R.id.gz_first_item_comment)).getMaxLines());

		// Clicking an existing reply line of row 1 starts a reply to that reply, which carries
		// commentReplyId 403.
		t.row(1).findViewById(R.id.bookdetail_second_member_comment).performClick();
		Activity comment = reply(t, "好的，周末去借");
		assertEquals("403", comment.getIntent().getStringExtra("commentReplyId"));
		waitUntil("the reply to the reply", () -> texts(t.row(1)).contains("书虫小王 回复 爱读书的小李 : 好的，周末去借"));
		// Child 1 of the reply strip is the new reply. Its text holds one ClickableSpan per name,
		// and span 1 is the answered member, 10002.
		TextView line = (TextView) ((android.view.ViewGroup) t.row(1).findViewById(R.id.gz_second_relative_btn)).getChildAt(1).findViewById(R.id.bookdetail_second_member_comment);
		ClickableSpan[] names = ((Spanned) line.getText()).getSpans(0, line.length(), ClickableSpan.class);
		names[1].onClick(line);
		android.content.Intent detail = BookTab.startedIntent();
		assertEquals(GoodPeopleDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("10002|880110002", detail.getStringExtra("FriendId") + "|" + detail.getStringExtra("cardNo"));

		// 删除 asks for confirmation; delete_yes removes comment 304 on the server.
		t.clickInRow(0, R.id.gz_first_item_delete);
		inDialog(R.id.delete_yes).performClick();
		t.waitForNames("《百年孤独》");
		assertEquals("删除书评成功", toast());
		assertNull(Data.find("comments", "commentId", "304"));
	}

	/** When the cover does not answer 200, every platform shares the app's image (url_uploadImgs) instead. */
	@Test
	public void shareWithoutCover() throws Exception {
		// The cover now points at a server path with no file, so it does not answer 200.
		Data.book("9787506365437").put("bookPic", Data.url("images/none.png"));
		BookTab t = new BookTab();
		t.click(R.id.book_comment_btn);
		t.waitForNames("《活着》", "《百年孤独》");
		int[] buttons = { R.id.share_wx_img, R.id.share_pyq, R.id.share_xlwb, R.id.share_QQ, R.id.share_qzone };
		String[] platforms = { "Wechat", "WechatMoments", "SinaWeibo", "QQ", "QZone" };
		// The five buttons and platform names are parallel arrays, tried in turn on row 0.
		for (int i = 0; i < buttons.length; i++) {
			ShareSDK.lastShareParams = null;
			t.clickInRow(0, R.id.gz_first_item_share_btn);
			inDialog(buttons[i]).performClick();
			waitUntil("the share to " + platforms[i], () -> ShareSDK.lastShareParams != null);
			assertEquals(platforms[i] + "|" + t.fragment.getString(R.string.url_uploadImgs), ShareSDK.lastPlatformName + "|" + ShareSDK.lastShareParams.getImageUrl());
		}
	}

	/**
	 * The title bar — the message dot follows unreadNum ("0" hides it), the cart badge the local cart, and
	 * 私信, 搜索 and 购物车 open their screens. (unreadNum is the messages area's endpoint.)
	 */
	@Test
	public void titleBar() {
		BookTab t = new BookTab();
		// The seed's unread messages show the dot; the local cart starts empty, so its badge is
		// gone.
		waitUntil("the message dot", () -> t.root.findViewById(R.id.title_message_text).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, t.root.findViewById(R.id.title_gwc_text).getVisibility());

		// Leaving the tab and coming back makes the tab reread the title bar. In between, every
		// message to 10001 gets status 2 and one row goes into the local cart.
		AppTestSupport.click(t.main.get(), R.id.radio1);
		for (JSONObject m : Data.findAll("messages", "toId", "10001"))
			Data.update(m, "status", "2");
		DatabaseAdapter cart = new DatabaseAdapter(t.main.get());
		cart.updateGWCInfo("10001", "1", "201", "书香网点（中关村店）", "", "活着", "9787506365437", "余华", "作家出版社", "20.00", "1", "10", "-1", "0");
		cart.close();
		AppTestSupport.click(t.main.get(), R.id.radio2);
		waitUntil("the dot gone", () -> t.root.findViewById(R.id.title_message_text).getVisibility() == View.GONE);
		assertEquals("1", text(t.root, R.id.title_gwc_text));

		t.click(R.id.title_message);
		// The message list is told it was opened from FragmentBook.
		assertEquals("FragmentBook", AppTestSupport.next(MessageListActivity.class).getIntent().getStringExtra("fragment"));
		t.click(R.id.title_query);
		AppTestSupport.next(QueryActivity.class);
		t.click(R.id.title_gwc);
		AppTestSupport.next(ShoppingActivity.class);
	}

	/** Posts text through the CommentActivity the row opened, the main screen stopped meanwhile and back after it closes. */
	private static Activity reply(BookTab t, String text) {
		// The main screen is stopped before next builds CommentActivity, and brought back only
		// after the comment screen is finishing, the order Android would follow.
		t.main.pause().stop();
		Activity comment = AppTestSupport.next(CommentActivity.class);
		AppTestSupport.type(comment, R.id.privatechaty_context, text);
		AppTestSupport.click(comment, R.id.title_right_text);
		// The post counts as done when the comment screen is finishing.
		waitUntil("the post", comment::isFinishing);
		t.main.restart().resume();
		return comment;
	}
}
