package com.cyvaza.readingshare.book;

import static com.cyvaza.readingshare.AppTestSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvaza.readingshare.IndexFragment;
import com.cyvaza.readingshare.R;
import com.cyvaza.readingshare.server.Data;
import com.cyvaza.readingshare.tools.dialogimage.ImagePagerActivity;

@RunWith(RobolectricTestRunner.class)
public class BookDetailActivityTest {

	private static final String JYZHD = "9787544270878";

	@Before
	public void setUp() {
		startServer();
	}

	/** 书库 → a want-to-read row: the book, its comments with their replies (not dropped by 书库's onStop), 全文, the arrow, 已读, the cover. */
	@Test
	public void detailFromBookTabShowsBookAndComments() throws Exception {
		String text = "";
		while (text.length() <= 100)
			text += "一封封回信把过去和现在连在一起，每个迷路的人都在杂货店里找到了答案。";
		Data.insert("comments", new JSONObject().put("commentId", "390").put("memberId", "10002").put("isbn", JYZHD)
				.put("comment", text).put("commentTime", Data.now()));
		reply("391", "10001", "10002", "1", "说得真好。");
		reply("392", "10002", "10001", "2", "谢谢你喜欢。");
		reply("393", "10003", "10002", "1", "店里还有一本。");
		IndexFragment index = loginFromStart();
		click(index, R.id.radio2);
		Steps.clickRow(Steps.rows(index, R.id.book_listview), "解忧杂货店");
		final BookDetailActivity detail = Steps.nextAfterStop(BookDetailActivity.class, index);
		final LinearLayout comments = (LinearLayout) detail.findViewById(R.id.bookdetail_book_comment_listview);
		waitUntil("the comments", () -> comments.getChildCount() == 1);
		View page = detail.getWindow().getDecorView();
		assertEquals("解忧杂货店", text(page, R.id.bookdetail_book_bookName));
		assertEquals("ISBN号:" + JYZHD, text(page, R.id.bookdetail_book_isbn));
		assertEquals("￥39.50", text(page, R.id.bookdetail_book_price));
		assertEquals(View.GONE, detail.findViewById(R.id.bookdetail_jr_price).getVisibility());
		assertEquals(View.INVISIBLE, detail.findViewById(R.id.bookdetail_book_hasReading_btn).getVisibility());

		View row = comments.getChildAt(0);
		String shown = texts(row);
		assertTrue(shown, shown.contains("爱读书的小李\n") && shown.contains(text) && shown.contains("书虫小王 : 说得真好。")
				&& shown.contains("爱读书的小李 回复 书虫小王 : 谢谢你喜欢。") && !shown.contains("店里还有一本。"));
		tap(row, R.id.gz_first_item_ckqw);
		assertEquals("收起", text(row, R.id.gz_first_item_ckqw));
		assertEquals(Integer.MAX_VALUE, ((TextView) row.findViewById(R.id.gz_first_item_comment)).getMaxLines());
		tap(row, R.id.gzcomment_second_relative_down);
		assertTrue(texts(row).contains("店里还有一本。"));

		click(detail, R.id.bookdetail_book_hasRead);
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("确定添加《解忧杂货店》到已读列表吗?", text(confirm.getWindow().getDecorView(), R.id.content));
		confirm.findViewById(R.id.delete_yes).performClick();
		waitUntil("the read mark", () -> detail.findViewById(R.id.bookdetail_book_hasRead).getVisibility() == View.INVISIBLE);
		assertEquals("2", Data.find("marks", "userId", USER_ID, "isbn", JYZHD).getString("markType"));

		click(detail, R.id.bookdetail_book_img);
		Intent image = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ImagePagerActivity.class.getName(), image.getComponent().getClassName());
		assertArrayEquals(new String[] { Data.book(JYZHD).getString("bookPic") }, image.getStringArrayExtra("image_urls"));
	}

	private static void reply(String id, String memberId, String to, String type, String text) throws Exception {
		Data.insert("replies", new JSONObject().put("commentReplyId", id).put("commentId", "390").put("memberId", memberId)
				.put("comment", text).put("replyTime", Data.now() + id).put("reviewedMemberId", to).put("commentType", type)
				.put("replyId", ""));
	}

	private static void tap(View root, int id) {
		root.findViewById(id).performClick();
	}
}
