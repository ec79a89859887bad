/*
 * Drives the message list end to end against the test server, logging in from a fresh start and
 * opening the list with the title bar's message button. Each test first waits for the two fixture
 * conversations and then acts on the list. It checks the views and also the server's stored data
 * through Data: reading a conversation changes a message's status, and deleting one marks its
 * messages with deletedBy. A removed account, or a network that is gone, changes what a tap or
 * delete does, and each of these is checked against the views and the data.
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
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.cyvaza.pullrefresh.ui.PullToRefreshListView;

import com.cyvaza.readingshare.IndexFragment;
import com.cyvaza.readingshare.R;
import com.cyvaza.readingshare.server.Data;
import com.cyvaza.readingshare.tools.SConfig;
import com.cyvaza.readingshare.tools.Tools;

@RunWith(RobolectricTestRunner.class)
public class MessageListActivityTest {

	@Before
	public void setUp() {
		// Every test expects the fixture data that startServer sets up: message statuses,
		// deletedBy marks and the member row are all read or changed below.
		startServer();
	}

	/** 私信 on the 关注 title bar: conversations with unread counts; opening marks read, a long press deletes; the dot follows. */
	@Test
	public void listMarksReadDeletesAndTheDotFollows() {
		IndexFragment main = loginFromStart();
		final View dot = main.findViewById(R.id.title_message_text);
		// The dot view is kept so the last step can wait for the same view to turn GONE once
		// nothing is unread.
		waitUntil("the unread dot", () -> dot.getVisibility() == View.VISIBLE);
		click(main, R.id.title_message);
		MessageListActivity screen = next(MessageListActivity.class);
		// loaded waits for at least 2 rows, and the next line asks for exactly 2, so an extra row
		// fails here instead of being ignored.
		final ListView list = loaded(screen.getWindow().getDecorView(), R.id.my_message_list, 2);
		assertEquals(2, list.getAdapter().getCount());
		// row builds views straight from the adapter, so these are snapshots; later checks call
		// row again to see the state after a change.
		View system = row(list, 0), friend = row(list, 1);
		assertEquals("系统消息", text(system, R.id.message_nickName_item));
		assertEquals("1", text(system, R.id.message_msgNums_item));
		assertEquals("爱读书的小李", text(friend, R.id.message_nickName_item));
		assertEquals("记得带上《百年孤独》，我想借来看看。", text(friend, R.id.message_content_item));
		assertEquals(View.VISIBLE, friend.findViewById(R.id.message_msgNums_item).getVisibility());

		// Position 0 is the system conversation, so the details screen gets otherParty "10003" and
		// messageNums "1", the count its row showed.
		list.performItemClick(system, 0, 0);
		MessageDetailsActivity details = next(MessageDetailsActivity.class);
		assertEquals("10003", details.getIntent().getStringExtra("otherParty"));
		assertEquals("1", details.getIntent().getStringExtra("messageNums"));
		assertEquals("系统消息", text(details.getWindow().getDecorView(), R.id.title_title));
		assertEquals(View.GONE, details.findViewById(R.id.view_talk).getVisibility());
		// Marking read happens on the server, so the test polls message 504 until its status is
		// "2". It then polls a freshly built row until the badge is INVISIBLE, which keeps the
		// badge's space in the row.
		waitUntil("the system message read", () -> Data.find("messages", "msgId", "504").optString("status").equals("2"));
		waitUntil("the row read", () -> row(list, 0).findViewById(R.id.message_msgNums_item).getVisibility() == View.INVISIBLE);
		details.finish();

		// The long-click listener is called directly with the friend's row at position 1; the
		// confirmation sheet must name that conversation's nickname.
		list.getOnItemLongClickListener().onItemLongClick(list, friend, 1, 1);
		Dialog sheet = ShadowDialog.getLatestDialog();
		View root = sheet.getWindow().getDecorView();
		assertNotNull(withText(root, "确定删除与\"爱读书的小李\"之间的私信记录吗?"));
		withText(root, "删除").performClick();
		// Deleting removes the row from the adapter, but on the server messages 501 to 503 stay
		// and each gets deletedBy set to the member 10001.
		waitUntil("the row deleted", () -> list.getAdapter().getCount() == 1);
		for (String msgId : new String[] { "501", "502", "503" })
			assertEquals("10001", Data.find("messages", "msgId", msgId).optString("deletedBy"));

		// Back finishes the list and leaves SConfig.GZIsStart at "FragmentGZ"; switching tabs away
		// and back is how the test has the dot checked again.
		click(screen, R.id.title_back);
		assertTrue(screen.isFinishing());
		assertEquals("FragmentGZ", SConfig.GZIsStart);
		click(main, R.id.radio2);
		click(main, R.id.radio1);
		waitUntil("the dot gone with nothing unread", () -> dot.getVisibility() == View.GONE);
	}

	/** A pull-up asks for page 2, past the end: the rows stay, none twice, and paging stops. */
	@Test
	public void pullUpPastTheEndKeepsTheRows() {
		IndexFragment main = loginFromStart();
		click(main, R.id.title_message);
		MessageListActivity screen = next(MessageListActivity.class);
		PullToRefreshListView pull = (PullToRefreshListView) screen.findViewById(R.id.my_message_list);
		ListView list = loaded(pull, R.id.my_message_list, 2);
		// SCROLL_STATE_IDLE sent to the pull view stands for the list coming to rest at its end,
		// which asks for page 2. The server has nothing more, so the footer reads 没有更多数据了 and the
		// count stays 2, with no row added twice.
		pull.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitUntil("the last page", () -> withText(pull, "没有更多数据了") != null);
		assertEquals(2, list.getAdapter().getCount());
	}

	/** The member's account removed on the server: a delete is refused with its text, closing its progress dialog and leaving paging on. */
	@Test
	public void refusedDeleteClosesItsDialog() {
		IndexFragment main = loginFromStart();
		click(main, R.id.title_message);
		MessageListActivity screen = next(MessageListActivity.class);
		PullToRefreshListView pull = (PullToRefreshListView) screen.findViewById(R.id.my_message_list);
		ListView list = loaded(pull, R.id.my_message_list, 2);
		// The member is removed only after the list has loaded, so only the delete request is
		// refused, with 用户不存在 as its toast.
		Data.delete("members", "userId", USER_ID);
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, 1), 1, 1);
		withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除").performClick();
		waitUntil("the delete refused", () -> "用户不存在".equals(toast()));
		// Tools.progressDialog is static and shared, so a refused delete must still dismiss it.
		// The footer must not switch to its end text either, so paging stays on.
		assertFalse(Tools.progressDialog.isShowing());
		assertNull(withText(pull, "没有更多数据了"));
		assertEquals(2, list.getCount());
	}

	/** Offline, a tap on a conversation shows the connection dialog and neither opens nor marks it. */
	@Test
	public void offlineTapShowsTheConnectionDialog() {
		IndexFragment main = loginFromStart();
		click(main, R.id.title_message);
		MessageListActivity screen = next(MessageListActivity.class);
		ListView list = loaded(screen.getWindow().getDecorView(), R.id.my_message_list, 2);
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network info in the ConnectivityManager shadow, the app sees no
		// connection at all.
		shadowOf(cm).setActiveNetworkInfo(null);
		list.performItemClick(row(list, 1), 1, 1);
		// settle runs pending work, so a late dialog or activity start would show up in the checks
		// below.
		settle();
		assertNotNull(withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "当前网络不可用，请稍后再试！"));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		// Message 503 keeps status "1", unread, because the offline tap never reached the server.
		assertEquals("1", Data.find("messages", "msgId", "503").optString("status"));
	}
}
