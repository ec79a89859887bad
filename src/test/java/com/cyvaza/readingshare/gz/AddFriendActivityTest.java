/*
 * Tests the three ways to add a friend from the gz tab: a phone search, a scanned card number and
 * the device's contacts. Each test logs in through GZTests and opens AddFriendActivity. The chosen
 * path then leads to AddFriendListActivity, whose rows show each member's name and button state.
 * Additions are checked both on those rows and as friend records in Data. The nested Contacts
 * provider is registered for the contacts authority and serves a fixed set of people, so the
 * contacts path sees known numbers.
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

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.ListView;

import com.cyvaza.readingshare.IndexFragment;
import com.cyvaza.readingshare.AppTestSupport;
import com.cyvaza.readingshare.R;
import com.cyvaza.readingshare.server.Data;
import com.zijunlin.Zxing.Demo.MipcaActivityCapture;

@RunWith(RobolectricTestRunner.class)
public class AddFriendActivityTest {

	@Before
	public void setUp() throws Exception {
		AppTestSupport.startServer();
	}

	/** A search by phone lists the members (one's own row without a button, a friend 已添加); 添加 adds one, whom 书友 then holds. */
	@Test
	public void searchAndAdd() {
		// This login is member 10002, the userId the Data checks below use.
		ActivityController<IndexFragment> index = GZTests.login("13800138002", "654321");
		View gz = GZTests.gz(index.get());
		ListView friends = list(gz, R.id.gz_listview);
		gz.findViewById(R.id.gz_hy_btn).performClick();
		// Waits for the current friend list, which holds one friend, so the later reload can be
		// compared against it.
		waitRows(friends, "书虫小王");
		gz.findViewById(R.id.gz_friends_add).performClick();
		Activity add = GZTests.open(AddFriendActivity.class).get();
		// The main screen is paused and stopped while the add screen covers it. It is restarted
		// near the end, which makes the tab show the new friend.
		index.pause().stop();
		click(add, R.id.addfirend_query);
		// An empty query is refused with a toast, and no list screen opens.
		assertEquals("搜索条件不能为空！", toast());
		// The text has spaces around it and is one digit short of a full phone number, yet it must
		// list three members.
		type(add, R.id.addfirend_query_edit, " 1380013800 ");
		click(add, R.id.addfirend_query);
		final ListView list = list(root(GZTests.open(AddFriendListActivity.class).get()), R.id.addfriendlist_listview);
		// The middle row is the logged-in member and has no button text. Only the third row can
		// still be added.
		waitRows(list, "书虫小王 已添加", "爱读书的小李", "老张书屋 添加");
		row(list, 2).findViewById(R.id.addfriend_item_add_btn).performClick();
		// The button text changes only after the server has answered.
		waitUntil("已添加", () -> text(row(list, 2), R.id.addfriend_item_add_btn).equals("已添加"));
		// The friendship is stored once in each direction.
		assertNotNull(Data.find("friends", "userId", "10002", "friendId", "10003"));
		assertNotNull(Data.find("friends", "userId", "10003", "friendId", "10002"));
		index.restart().start().resume();
		// After the restart, 书友 holds the added member as well.
		waitRows(friends, "书虫小王", "老张书屋");
	}

	/** The scanner stand-in: a member's QR content (the card number) lists that member. */
	@Test
	public void scanListsTheMember() {
		GZTests.gz(GZTests.login(PHONE, PASSWORD).get()).findViewById(R.id.gz_friends_add).performClick();
		click(GZTests.open(AddFriendActivity.class).get(), R.id.addfirend_qr_btn);
		Activity scanner = GZTests.open(MipcaActivityCapture.class).get();
		// Types the card number into the scanner screen's text field, which it takes as the
		// scanned content on confirm.
		type(scanner, MipcaActivityCapture.ID_SCAN_TEXT, "880110003");
		click(scanner, MipcaActivityCapture.ID_CONFIRM);
		// The default member is already friends with this one, so the row reads 已添加.
		waitRows(list(root(GZTests.open(AddFriendListActivity.class).get()), R.id.addfriendlist_listview), "老张书屋 已添加");
	}

	/** 通讯录: the device's contacts go to the server, and the members among them are listed with the contact's name. */
	@Test
	public void contactsListMembers() {
		// Registers Contacts under ContactsContract.AUTHORITY, so the app's contact query is
		// answered by it.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		GZTests.gz(GZTests.login("13800138002", "654321").get()).findViewById(R.id.gz_friends_add).performClick();
		click(GZTests.open(AddFriendActivity.class).get(), R.id.addfriend_phone_btn);
		click(GZTests.open(MailListActivity.class).get(), R.id.maillist_btn);
		// Only members are listed, with the contact's name in brackets. The number written as +86
		// with spaces still matches, while the stranger and the person without a number are left
		// out.
		waitRows(list(root(GZTests.open(AddFriendListActivity.class).get()), R.id.addfriendlist_listview),
				"老张书屋 (张建国) 添加", "书虫小王 (王小明) 已添加");
	}

	/** The device's contacts: members' numbers written with a country code and spaces or plain, a stranger's, one without a number. */
	public static class Contacts extends ContentProvider {
		private static final String[][] PEOPLE = { { "张建国", "+86 138 0013 8003" }, { "路人甲", "13900000000" },
				{ "王小明", "13800138001" }, { "空号", null } };

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The cursor has exactly the requested columns, so the rows follow whatever projection
			// the app asks for.
			MatrixCursor cursor = new MatrixCursor(projection);
			for (String[] p : PEOPLE) {
				Object[] row = new Object[projection.length];
				for (int i = 0; i < projection.length; i++)
					row[i] = projection[i].equals(Phone.DISPLAY_NAME) ? p[0] : projection[i].equals(Phone.NUMBER) ? p[1] : 0;
				cursor.addRow(row);
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
