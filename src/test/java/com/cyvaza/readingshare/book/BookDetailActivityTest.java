/*
 * Drives BookDetailActivity from the two routes a member takes to it, against the replacement
 * server's seed data. One route is a row of the 书库 want-to-read list; the other is a store's book
 * in 网点. Tests edit seed tables through Data before or during a flow, such as adding a long
 * comment with replies or lowering a store's donation limit. They then check what the screen shows
 * and what the server stored. Settlement is checked through the extras of the intent that starts
 * it, which assertSettlement joins in a fixed key order.
 */
package com.cyvaza.readingshare.book;

import static com.cyvaza.readingshare.AppTestSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvaza.readingshare.IndexFragment;
import com.cyvaza.readingshare.R;
import com.cyvaza.readingshare.bean.GwcListInfoBean;
import com.cyvaza.readingshare.db.DatabaseAdapter;
import com.cyvaza.readingshare.server.Data;
import com.cyvaza.readingshare.tools.dialog.CannotDoanteDialog;
import com.cyvaza.readingshare.tools.dialog.HasSubscribeDialog;
import com.cyvaza.readingshare.tools.dialog.IsDeleteDialog;
import com.cyvaza.readingshare.tools.dialogimage.ImagePagerActivity;

@RunWith(RobolectricTestRunner.class)
public class BookDetailActivityTest {

	/**
	 * The ISBNs of 解忧杂货店 and 活着, the two seed books the tests edit.
	 */
	private static final String JYZHD = "9787544270878", HUOZHE = "9787506365437";

	@Before
	public void setUp() {
		startServer();
	}

	/** 书库 → a want-to-read row: the book, its comments with their replies (not dropped by 书库's onStop), 全文, the arrow, 已读, the cover. */
	@Test
	public void detailFromBookTabShowsBookAndComments() throws Exception {
		// The sentence is 34 characters long, so the loop adds it three times (34, 68, 102) and
		// stops at 102. That is long enough for the row to offer 全文.
		String text = "";
		while (text.length() <= 100)
			text += "一封封回信把过去和现在连在一起，每个迷路的人都在杂货店里找到了答案。";
		Data.insert("comments", new JSONObject().put("commentId", "390").put("memberId", "10002").put("isbn", JYZHD)
				.put("comment", text).put("commentTime", Data.now()));
		// Three replies to comment 390: 10001 to 10002, 10002 back to 10001 with type 2, and 10003
		// to 10002. The first two show at once; the third shows only after the arrow is tapped.
		reply("391", "10001", "10002", "1", "说得真好。");
		reply("392", "10002", "10001", "2", "谢谢你喜欢。");
		reply("393", "10003", "10002", "1", "店里还有一本。");
		IndexFragment index = loginFromStart();
		click(index, R.id.radio2);
		Steps.clickRow(Steps.rows(index, R.id.book_listview), "解忧杂货店");
		final BookDetailActivity detail = Steps.nextAfterStop(BookDetailActivity.class, index);
		final LinearLayout comments = (LinearLayout) detail.findViewById(R.id.bookdetail_book_comment_listview);
		// Waits for exactly one comment row and for the top progress bar to be gone, so both the
		// book and its comments are in.
		waitUntil("the book and its comments", () -> comments.getChildCount() == 1 && detail.findViewById(R.id.bookdetail_progressBar_top).getVisibility() == View.GONE);
		View page = detail.getWindow().getDecorView();
		assertEquals("解忧杂货店", text(page, R.id.bookdetail_book_bookName));
		assertEquals("ISBN号:" + JYZHD, text(page, R.id.bookdetail_book_isbn));
		assertEquals("￥39.50", text(page, R.id.bookdetail_book_price));
		// With no store behind the page, the list-price line is gone. The 想读 button of this
		// already-wanted book is INVISIBLE.
		assertEquals(View.GONE, detail.findViewById(R.id.bookdetail_jr_price).getVisibility());
		assertEquals(View.INVISIBLE, detail.findViewById(R.id.bookdetail_book_hasReading_btn).getVisibility());

		View row = comments.getChildAt(0);
		String shown = texts(row);
		// The row's texts are passed as the message, so a failure prints what was shown.
		assertTrue(shown, shown.contains("爱读书的小李\n") && shown.contains(text) && shown.contains("书虫小王 : 说得真好。")
				&& shown.contains("爱读书的小李 回复 书虫小王 : 谢谢你喜欢。") && !shown.contains("店里还有一本。"));
		tap(row, R.id.gz_first_item_ckqw);
		assertEquals("收起", text(row, R.id.gz_first_item_ckqw));
		// Expanded, the comment has no line limit.
		assertEquals(Integer.MAX_VALUE, ((TextView) row.findViewById(R.id.gz_first_item_comment)).getMaxLines());
		tap(row, R.id.gzcomment_second_relative_down);
		assertTrue(texts(row).contains("店里还有一本。"));

		click(detail, R.id.bookdetail_book_hasRead);
		Dialog confirm = Steps.dialog(IsDeleteDialog.class, null);
		assertEquals("确定添加《解忧杂货店》到已读列表吗?", text(confirm.getWindow().getDecorView(), R.id.content));
		confirm.findViewById(R.id.delete_yes).performClick();
		// The button hides once the server has answered; the stored markType 2 is the 已读 mark.
		waitUntil("the read mark", () -> detail.findViewById(R.id.bookdetail_book_hasRead).getVisibility() == View.INVISIBLE);
		assertEquals("2", Data.find("marks", "userId", USER_ID, "isbn", JYZHD).getString("markType"));

		click(detail, R.id.bookdetail_book_img);
		Intent image = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ImagePagerActivity.class.getName(), image.getComponent().getClassName());
		// The cover opens the image pager with one URL, the book's bookPic.
		assertArrayEquals(new String[] { Data.book(JYZHD).getString("bookPic") }, image.getStringArrayExtra("image_urls"));
	}

	/** 网点 → a subscription store's book: the store's price, the list price struck through; 想读; 认购分享 → 去结算. */
	@Test
	public void storeBookShowsDiscountAndGoesToSettlement() throws Exception {
		BookDetailActivity detail = Steps.fromStore(loginFromStart(), "书香网点（中关村店）", "挪威的森林");
		View page = detail.getWindow().getDecorView();
		assertEquals("￥15.04", text(page, R.id.bookdetail_book_price));
		TextView listPrice = (TextView) detail.findViewById(R.id.bookdetail_jr_price);
		assertEquals("￥18.80", listPrice.getText().toString());
		// The list price is struck through when the paint carries STRIKE_THRU_TEXT_FLAG.
		assertTrue((listPrice.getPaint().getFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);

		click(detail, R.id.bookdetail_book_hasReading_btn);
		Steps.dialog(IsDeleteDialog.class, null).findViewById(R.id.delete_yes).performClick();
		waitUntil("the want mark", () -> detail.findViewById(R.id.bookdetail_book_hasReading_btn).getVisibility() == View.INVISIBLE);
		// 9787532731077 is 挪威的森林, the same ISBN that the settlement extras carry. markType 1 is
		// the want mark.
		assertEquals("1", Data.find("marks", "userId", USER_ID, "isbn", "9787532731077").getString("markType"));

		assertEquals("认购分享", text(page, R.id.bookdetail_book_hasSubscribe));
		click(detail, R.id.bookdetail_book_hasSubscribe);
		HasSubscribeDialog dialog = Steps.dialog(HasSubscribeDialog.class, null);
		assertEquals("书香网点（中关村店）", text(dialog.getWindow().getDecorView(), R.id.storeName));
		tap(dialog.getWindow().getDecorView(), R.id.go_subscribe);
		// The fields are type 直接结算, storeType 1, store 201, number 1, fxbPercent 10, rjPayPercent
		// 0, price 18.80 and the ISBN. The price passed on is the list price, not the ￥15.04
		// shown.
		assertSettlement("直接结算 1 201 1 10 0 18.80 9787532731077");
		assertFalse(dialog.isShowing());
	}

	/** 网点 → a donation store's book: isCanDoante refuses over the store's limit with its message; within it the book goes to the cart; 去结算. */
	@Test
	public void donationIsCheckedAgainstTheStoreLimit() throws Exception {
		final BookDetailActivity detail = Steps.fromStore(loginFromStart(), "阳光公益书屋", "活着");
		View page = detail.getWindow().getDecorView();
		assertEquals("认捐分享", text(page, R.id.bookdetail_book_hasSubscribe));
		click(detail, R.id.bookdetail_book_hasSubscribe);
		HasSubscribeDialog dialog = Steps.dialog(HasSubscribeDialog.class, null);
		View form = dialog.getWindow().getDecorView();
		tap(form, R.id.storeName_number_jiah_img);
		tap(form, R.id.storeName_number_jiah_img);
		// Two taps on the plus take the count from 1 to 3.
		assertEquals("3", text(form, R.id.storeName_number));
		// The limit drops after the form is open, so add_subscribe checks the 3 asked for against
		// 2.
		Data.find("stock", "storeId", "202", "isbn", HUOZHE).put("canDaonteNum", "2"); // 其他会员刚认捐了8本
		tap(form, R.id.add_subscribe);
		CannotDoanteDialog refused = Steps.dialog(CannotDoanteDialog.class, null);
		assertEquals("《活着》在阳光公益书屋最多可认捐2本，请减少认捐数量", text(refused.getWindow().getDecorView(), R.id.cannotdoante_title));
		DatabaseAdapter db = new DatabaseAdapter(detail);
		// The refusal wrote nothing to the local cart.
		assertEquals(0, db.queryGWCNumbers(USER_ID));
		tap(refused.getWindow().getDecorView(), R.id.cannotdoante_btn);

		// One minus brings the count to 2, equal to the limit, which is accepted.
		tap(form, R.id.storeName_number_jianh_img);
		tap(form, R.id.add_subscribe);
		waitUntil("the cart", () -> "已添加到购物车".equals(toast()));
		// The badge counts cart rows, not copies: it shows 1, while that row's numbers is 2.
		assertEquals("1", text(page, R.id.title_gwc_text));
		List<GwcListInfoBean> cart = db.QueryGwcInfo(USER_ID, "2");
		db.close();
		assertEquals("202 " + HUOZHE + " 2", cart.get(0).getWdId() + " " + cart.get(0).getIsbn() + " " + cart.get(0).getNumbers());

		click(detail, R.id.bookdetail_book_hasSubscribe);
		tap(Steps.dialog(HasSubscribeDialog.class, dialog).getWindow().getDecorView(), R.id.go_subscribe);
		// The donation form carries storeType 2, store 202, number 1, fxbPercent 20, rjPayPercent
		// 50 and price 20.00 for 活着.
		assertSettlement("直接结算 2 202 1 20 50 20.00 " + HUOZHE);
	}

	/** SettlementActivity started with the direct form: type storeType wdId number fxbPercent rjPayPercent price isbn. */
	private static void assertSettlement(String extras) {
		// A one-slot array takes the intent out of the lambda; each one read is removed from the
		// queue.
		final Intent[] started = new Intent[1];
		waitUntil("settlement", () -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		assertEquals(SettlementActivity.class.getName(), started[0].getComponent().getClassName());
		String shown = "";
		for (String key : new String[] { "type", "storeType", "wdId", "number", "fxbPercent", "rjPayPercent", "price", "isbn" })
			shown += (shown.isEmpty() ? "" : " ") + started[0].getStringExtra(key);
		assertEquals(extras, shown);
	}

	private static void reply(String id, String memberId, String to, String type, String text) throws Exception {
		// The reply time is yesterday at 10:0X, with X the id's third character. So 391, 392 and
		// 393 get 10:01, 10:02 and 10:03, one minute apart in id order.
		Data.insert("replies", new JSONObject().put("commentReplyId", id).put("commentId", "390").put("memberId", memberId)
				.put("comment", text).put("replyTime", Data.today(-1) + " 10:0" + id.charAt(2) + ":00").put("reviewedMemberId", to)
				.put("commentType", type).put("replyId", ""));
	}

	private static void tap(View root, int id) {
		root.findViewById(id).performClick();
	}
}
