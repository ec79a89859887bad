/*
 * Tests the private chat screen reached from a review in the 书库 tab's 书评 list. openFromMyReview
 * clicks through to the first review's 私信 button and returns the chat screen that starts. One test
 * sends a message and follows it into the server's messages and the message list. The other checks
 * the blank-text refusal and the 200-character limit on the input.
 */
package com.cyvaza.readingshare.other;

import static com.cyvaza.readingshare.AppTestSupport.*;
import static com.cyvaza.readingshare.other.MessageScreens.*;
import static org.junit.Assert.*;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.cyvaza.readingshare.IndexFragment;
import com.cyvaza.readingshare.R;
import com.cyvaza.readingshare.server.Data;

@RunWith(RobolectricTestRunner.class)
public class PrivateChatActivityTest {

	@Before
	public void setUp() {
		startServer();
	}

	/** 书库 → 书评 → a review's 私信: the screen of the review's member; the chosen tab's title bar. */
	private static PrivateChatActivity openFromMyReview(IndexFragment main) {
		// radio2 selects the 书库 tab; bookTab then finds its fragment by the tag "BOOK".
		click(main, R.id.radio2);
		View book = bookTab(main);
		book.findViewById(R.id.book_comment_btn).performClick();
		ListView reviews = loaded(book, R.id.book_listview, 2);
		// Rows can exist before their review text is filled in, so the test waits for row 0's
		// comment before pressing its 私信 image.
		waitUntil("the reviews", () -> !text(row(reviews, 0), R.id.gz_first_item_comment).isEmpty());
		row(reviews, 0).findViewById(R.id.gz_first_item_sl_img).performClick();
		return next(PrivateChatActivity.class);
	}

	private static View bookTab(IndexFragment main) {
		// The tagged fragment may not be added yet just after the tab click, so the lookup is
		// polled before getView is used.
		waitUntil("the 书库 tab", () -> main.getSupportFragmentManager().findFragmentByTag("BOOK") != null);
		return ((Fragment) main.getSupportFragmentManager().findFragmentByTag("BOOK")).getView();
	}

	/** A private message from a review is sent from the member to the review's member, who sees it in the message list. */
	@Test
	public void privateMessageReachesTheReviewsMember() {
		IndexFragment main = loginFromStart();
		PrivateChatActivity chat = openFromMyReview(main);
		String to = chat.getIntent().getStringExtra("memberId");
		assertEquals("书虫小王", text(chat.getWindow().getDecorView(), R.id.privatechaty_nickname));
		type(chat, R.id.privatechaty_context, "这篇书评写得真好，能借我看看吗？");
		click(chat, R.id.title_right_text);
		// A successful send finishes the chat. Exactly one stored message must then match this
		// sender and text, addressed to the memberId extra.
		waitUntil("sent", () -> chat.isFinishing());
		assertEquals("发送成功", toast());
		List<JSONObject> sent = Data.findAll("messages", "fromId", USER_ID, "msg", "这篇书评写得真好，能借我看看吗？");
		assertEquals(1, sent.size());
		assertEquals(to, sent.get(0).optString("toId"));

		// The message list is opened from the 书库 tab's own title bar, and the new conversation is
		// expected as row 0.
		bookTab(main).findViewById(R.id.title_message).performClick();
		ListView list = loaded(next(MessageListActivity.class).getWindow().getDecorView(), R.id.my_message_list, 1);
		assertEquals("这篇书评写得真好，能借我看看吗？", text(row(list, 0), R.id.message_content_item));
	}

	/**
	 * A blank text is refused; typing past 200 characters takes the last one back and keeps the cursor at the end; a
	 * word committed past the limit (a Chinese input method commits several characters at once) is taken back whole.
	 */
	@Test
	public void blankAndOverlongTexts() {
		PrivateChatActivity chat = openFromMyReview(loginFromStart());
		type(chat, R.id.privatechaty_context, " ");
		click(chat, R.id.title_right_text);
		assertEquals("内容不能为空！", toast());
		EditText input = (EditText) chat.findViewById(R.id.privatechaty_context);
		StringBuilder full = new StringBuilder();
		for (int i = 0; i < 200; i++)
			full.append('书');
		// 200 characters fill the limit exactly. Inserting one more at position 200 shows the
		// toast, leaves the original 200 characters and puts the cursor back at 200.
		input.setText(full);
		input.setSelection(200);
		input.getText().insert(200, "x");
		assertEquals("你输入的字数已经超过了限制！", toast());
		assertEquals(full.toString(), input.getText().toString());
		assertEquals(200, input.getSelectionStart());
		input.setSelection(200);
		// Inserting 阅读 in one edit would make 202 characters, and both are removed, not just the
		// last one.
		input.getText().insert(200, "阅读");
		assertEquals(full.toString(), input.getText().toString());
	}
}
