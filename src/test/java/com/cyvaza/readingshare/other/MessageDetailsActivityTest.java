/*
 * Tests the one-to-one message screen, reached from the message list and from a review's private
 * message button in the feed. The first test checks the rows' sides and order, a long own message
 * that wraps inside its bubble, the read mark the server records, and the avatar opening the
 * friend's profile. It also checks that a blank reply is refused, a sent reply is appended, and
 * the other member then sees it. The second test covers a draft kept across a back press and
 * cleared by sending, and a friend conversation kept apart from system messages. ownBubbleRoom
 * lays out one row to measure where the own bubble sits.
 */
package com.cyvaza.readingshare.other;

import static com.cyvaza.readingshare.AppTestSupport.*;
import static com.cyvaza.readingshare.other.MessageScreens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.ListView;

import com.cyvaza.readingshare.IndexFragment;
import com.cyvaza.readingshare.R;
import com.cyvaza.readingshare.gz.GoodPeopleDetailActivity;
import com.cyvaza.readingshare.server.Data;

@RunWith(RobolectricTestRunner.class)
public class MessageDetailsActivityTest {

	@Before
	public void setUp() {
		startServer();
	}

	/** A conversation from the list: both sides oldest first (a long own message wrapped), read marks, the avatar, a reply the other member then sees. */
	@Test
	public void conversationShowsBothSidesAndAReplyReachesTheOtherMember() throws Exception {
		// The second text is a short sentence repeated 24 times, long enough to wrap. It replaces
		// message 502 in the server data before login, so the screen shows it.
		String[] texts = { "周末一起去书香网点看书吗？", "好啊，周六上午见。".repeat(24), "记得带上《百年孤独》，我想借来看看。" };
		Data.find("messages", "msgId", "502").put("msg", texts[1]);
		IndexFragment main = loginFromStart();
		click(main, R.id.title_message);
		MessageListActivity screen = next(MessageListActivity.class);
		ListView conversations = loaded(screen.getWindow().getDecorView(), R.id.my_message_list, 2);
		// Row 1 of the list is the conversation with the other member; its position is passed as
		// both position and id.
		conversations.performItemClick(row(conversations, 1), 1, 1);
		MessageDetailsActivity details = next(MessageDetailsActivity.class);
		assertEquals("爱读书的小李", text(details.getWindow().getDecorView(), R.id.title_title));
		assertEquals(View.VISIBLE, details.findViewById(R.id.view_talk).getVisibility());
		final ListView list = loaded(details.getWindow().getDecorView(), R.id.message_details_listview, 3);
		// Rows marked "send" are the other member's and rows marked "receiver" are the member's
		// own. So rows 0 and 2 are the other side, and row 1 is the long own message.
		String[] sides = { "send", "receiver", "send" };
		for (int i = 0; i < 3; i++) {
			View r = row(list, i);
			boolean received = sides[i].equals("send");
			assertEquals(received ? View.VISIBLE : View.GONE, r.findViewById(R.id.send_linlayout).getVisibility());
			assertEquals(received ? View.GONE : View.VISIBLE, r.findViewById(R.id.receiver_linlayout).getVisibility());
			assertEquals(texts[i], text(r, received ? R.id.message_details_sendPerson_content : R.id.message_details_receiverPerson_content));
		}
		// A room of 0 means the long bubble filled the row up to its padding and wrapped rather
		// than being cut off.
		assertEquals(0, ownBubbleRoom(list, 1));
		// Opening the conversation makes the server record unread message 503 with status "2".
		waitUntil("the unread message read", () -> Data.find("messages", "msgId", "503").optString("status").equals("2"));

		// Row 2's avatar belongs to the other member, so it opens that member's profile with their
		// fields as extras.
		row(list, 2).findViewById(R.id.message_details_sendPerson_img).performClick();
		Intent friend = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(GoodPeopleDetailActivity.class.getName(), friend.getComponent().getClassName());
		assertEquals("10002", friend.getStringExtra("FriendId"));
		assertEquals("爱读书的小李", friend.getStringExtra("NickName"));
		assertEquals("2", friend.getStringExtra("LevelType"));
		assertEquals("120.00", friend.getStringExtra("Fxb"));
		assertEquals("880110002", friend.getStringExtra("cardNo"));
		assertTrue(friend.getStringExtra("Avatar").endsWith("avatar_10002.png"));

		// Text made only of spaces counts as empty.
		type(details, R.id.sendMessage_content, "  ");
		click(details, R.id.sendMessage_replay);
		assertEquals("请输入回复内容", toast());
		type(details, R.id.sendMessage_content, "好的，周六带给你。");
		click(details, R.id.sendMessage_replay);
		waitUntil("the reply at the end", () -> list.getAdapter().getCount() == 4);
		assertEquals("好的，周六带给你。", text(row(list, 3), R.id.message_details_receiverPerson_content));
		// A short own message leaves more than half the list's width to the left of its bubble, so
		// the bubble hugs the avatar at the right.
		assertTrue(ownBubbleRoom(list, 3) > list.getWidth() / 2);
		assertEquals("", text(details.getWindow().getDecorView(), R.id.sendMessage_content));

		// Logged in as the other member, the list holds one conversation whose latest text is the
		// reply, with an unread count of 1.
		IndexFragment other = loginAs("13800138002", "654321");
		click(other, R.id.title_message);
		ListView theirs = loaded(next(MessageListActivity.class).getWindow().getDecorView(), R.id.my_message_list, 1);
		View latest = row(theirs, 0);
		assertEquals("书虫小王", text(latest, R.id.message_nickName_item));
		assertEquals("好的，周六带给你。", text(latest, R.id.message_content_item));
		assertEquals("1", text(latest, R.id.message_msgNums_item));
	}

	/**
	 * An own message's row laid out at the list's width, its bubble checked to sit beside the avatar at the right edge:
	 * the room left of the bubble inside the row's padding (0 for a message that wraps, negative for one cut off).
	 */
	private static int ownBubbleRoom(ListView list, int position) {
		View r = row(list, position);
		// The width is exact at the list's width and the height is unspecified, so the row takes
		// the height its wrapped text needs. Calling layout then sets the children's left and
		// right edges.
		r.measure(MeasureSpec.makeMeasureSpec(list.getWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		r.layout(0, 0, r.getMeasuredWidth(), r.getMeasuredHeight());
		View bubble = r.findViewById(R.id.message_details_receiverPerson_content), avatar = r.findViewById(R.id.message_details_receiverPerson_img);
		View side = (View) bubble.getParent();
		// The bubble's right edge plus its right margin meets the avatar's left edge, so the
		// bubble sits right beside the avatar.
		assertEquals(avatar.getLeft(), bubble.getRight() + ((ViewGroup.MarginLayoutParams) bubble.getLayoutParams()).rightMargin);
		// The bubble's container offset plus the avatar's right edge equals the full width of the
		// container's parent, so the pair ends at the row's right edge.
		assertEquals(((View) side.getParent()).getWidth(), side.getLeft() + avatar.getRight());
		// The bubble's left edge in row coordinates, less the container's left padding, is the
		// free room. A wrapped bubble starts at the padding and gives 0; a cut-off bubble starts
		// further left and gives a negative number.
		return side.getLeft() + bubble.getLeft() - side.getPaddingLeft();
	}

	/**
	 * From a review's 私信 in the 关注 feed: the friend conversation with the stores' member leaves out its system
	 * message; an unsent text is kept as a draft on back and cleared by the reply; the list then keeps both apart.
	 */
	@Test
	public void draftAndFriendConversationApartFromSystemMessages() {
		IndexFragment main = loginFromStart();
		ListView feed = loaded(main.getWindow().getDecorView(), R.id.gz_listview, 2);
		// The store's row is found by nickname rather than by a fixed position; store stays -1 if
		// no row matches.
		int store = -1;
		for (int i = 0; i < feed.getAdapter().getCount(); i++)
			if (text(row(feed, i), R.id.gz_first_item_nickname).equals("老张书屋"))
				store = i;
		row(feed, store).findViewById(R.id.gz_first_item_sl_img).performClick();
		MessageDetailsActivity details = next(MessageDetailsActivity.class);
		assertEquals("老张书屋", text(details.getWindow().getDecorView(), R.id.title_title));
		assertEquals(View.VISIBLE, details.findViewById(R.id.view_talk).getVisibility());
		// The conversation with the store shows no rows, because its system message is left out of
		// the friend conversation.
		ListView list = loaded(details.getWindow().getDecorView(), R.id.message_details_listview, 0);
		assertEquals(0, list.getAdapter().getCount());
		type(details, R.id.sendMessage_content, "下周去店里借《围城》");
		// Back is sent to the activity as a key event, so its key handling runs and keeps the
		// typed text as a draft before the screen finishes.
		details.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(details.isFinishing());

		row(feed, store).findViewById(R.id.gz_first_item_sl_img).performClick();
		details = next(MessageDetailsActivity.class);
		// The reopened screen restores the draft into the input.
		assertEquals("下周去店里借《围城》", text(details.getWindow().getDecorView(), R.id.sendMessage_content));
		final ListView again = loaded(details.getWindow().getDecorView(), R.id.message_details_listview, 0);
		click(details, R.id.sendMessage_replay);
		waitUntil("the reply", () -> again.getAdapter().getCount() == 1);
		// The default "?" makes the check fail if the key is absent rather than cleared to empty.
		assertEquals("", RuntimeEnvironment.getApplication().getSharedPreferences("ReadingShare", Context.MODE_PRIVATE)
				.getString("spmessage_content_10001_10003", "?"));

		click(main, R.id.title_message);
		// The list now has three conversations: the store's first, showing the new text, then a
		// separate 系统消息 row, so friend and system conversations stay apart.
		ListView conversations = loaded(next(MessageListActivity.class).getWindow().getDecorView(), R.id.my_message_list, 3);
		assertEquals("老张书屋", text(row(conversations, 0), R.id.message_nickName_item));
		assertEquals("下周去店里借《围城》", text(row(conversations, 0), R.id.message_content_item));
		assertEquals("系统消息", text(row(conversations, 1), R.id.message_nickName_item));
	}
}
