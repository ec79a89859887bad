/*
 * Checks the feedback screen. A whitespace-only text is stopped on the client with a toast. A real
 * text is trimmed, stored by the server under the member, and closes the screen. A server refusal
 * leaves the screen open and shows the server's message.
 */
package com.cyvaza.readingshare.hy;

import static com.cyvaza.readingshare.AppTestSupport.click;
import static com.cyvaza.readingshare.AppTestSupport.text;
import static com.cyvaza.readingshare.AppTestSupport.toast;
import static com.cyvaza.readingshare.AppTestSupport.type;
import static com.cyvaza.readingshare.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.cyvaza.readingshare.AppTestSupport;
import com.cyvaza.readingshare.R;
import com.cyvaza.readingshare.server.Data;

@RunWith(RobolectricTestRunner.class)
public class OpinionActivityTest {

	@Before
	public void setUp() {
		AppTestSupport.startServer();
	}

	/** A blank text gets its toast; feedback is stored and the screen closes. */
	@Test
	public void feedback() {
		final OpinionActivity a = Centre.open(R.id.hy_opinion_lin, OpinionActivity.class);
		// Three spaces must count as empty, so the blank check applies to the trimmed text.
		type(a, R.id.opinion_edit, "   ");
		click(a, R.id.opinion_btn);
		assertEquals("请输入内容", toast());
		type(a, R.id.opinion_edit, " 希望多进些科幻书 ");
		// The counter shows 10 for the padded input because the spaces are counted as typed: 8
		// characters plus 2 spaces, out of 200.
		assertEquals("10/200", text(a.getWindow().getDecorView(), R.id.opinion_text));
		click(a, R.id.opinion_btn);
		waitUntil("the feedback", a::isFinishing);
		assertEquals("意见提交成功", toast());
		// The stored value has no surrounding spaces, so trimming happens before the text is sent.
		assertEquals("希望多进些科幻书", Data.find("feedback", "userId", "10001").optString("feedback"));
	}

	/** A feedback that the server refuses shows the server's message, and the screen stays. */
	@Test
	public void refusalShowsItsMessage() {
		OpinionActivity a = Centre.open(R.id.hy_opinion_lin, OpinionActivity.class);
		// Deleting the member after the screen has opened makes the server refuse the submit with
		// its own message.
		Data.delete("members", "userId", "10001");
		type(a, R.id.opinion_edit, "希望多进些科幻书");
		click(a, R.id.opinion_btn);
		waitUntil("the refusal", () -> "无该会员信息".equals(toast()));
		assertFalse(a.isFinishing());
	}
}
