/*
 * Tests of the profile screen HuiYuanDetailActivity for seed member 10001: loading its fields from
 * the server, saving edits, the order of its save checks, and choosing and uploading a photo. Each
 * test reaches the screen through the member centre and profile, which waits for the loaded name
 * before returning. Saved values are checked twice: in the server's member record, and again by
 * opening the screen anew, so a save and the next load must agree. The photo test registers
 * MediaScanner as the media content provider so the camera path can resolve its output file.
 */
package com.cyvaza.readingshare.hy;

import static com.cyvaza.readingshare.AppTestSupport.click;
import static com.cyvaza.readingshare.AppTestSupport.next;
import static com.cyvaza.readingshare.AppTestSupport.text;
import static com.cyvaza.readingshare.AppTestSupport.toast;
import static com.cyvaza.readingshare.AppTestSupport.type;
import static com.cyvaza.readingshare.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvaza.readingshare.AppTestSupport;
import com.cyvaza.readingshare.IndexFragment;
import com.cyvaza.readingshare.R;
import com.cyvaza.readingshare.server.Data;

@RunWith(RobolectricTestRunner.class)
public class HuiYuanDetailActivityTest {

	/** The twelve book-type boxes, codes 1-12. */
	private static final int[] BOOK_TYPES = { R.id.check_jdwx, R.id.check_lxwx, R.id.check_history, R.id.check_sh_science,
			R.id.check_nature_science, R.id.check_art, R.id.check_jingji, R.id.check_education, R.id.check_child,
			R.id.check_heart, R.id.check_life, R.id.check_other_booktype };

	@Before
	public void setUp() {
		AppTestSupport.startServer();
	}

	/**
	 * Opens the profile from the centre's entry and waits for the seed name, so the fields are
	 * filled before anything reads them.
	 */
	private static HuiYuanDetailActivity profile(IndexFragment index) {
		click(index, R.id.hy_detail_lin);
		final HuiYuanDetailActivity a = next(HuiYuanDetailActivity.class);
		waitUntil("the profile", () -> text(a.getWindow().getDecorView(), R.id.detail_name_text).equals("王小明"));
		return a;
	}

	private static String bookTypes(Activity a) {
		StringBuilder sb = new StringBuilder();
		// Codes are the 1-based positions in BOOK_TYPES joined by semicolons; for example, boxes
		// 1, 3 and 5 checked give "1;3;5".
		for (int i = 0; i < BOOK_TYPES.length; i++)
			if (((CheckBox) a.findViewById(BOOK_TYPES[i])).isChecked())
				sb.append(sb.length() == 0 ? "" : ";").append(i + 1);
		return sb.toString();
	}

	/** The profile loads from getUserById, 保存 posts perfectMemberInfo, and the next load shows the new values. */
	@Test
	public void editAndSave() {
		IndexFragment index = Centre.open();
		HuiYuanDetailActivity a = profile(index);
		assertEquals("会员资料", text(a.getWindow().getDecorView(), R.id.title_title));
		assertEquals("13800138001", text(a.getWindow().getDecorView(), R.id.detail_phone_text));
		// The seed member likes types 1, 3 and 5, and has check_weixin as the way they found the
		// app.
		assertEquals("1;3;5", bookTypes(a));
		assertTrue(((CheckBox) a.findViewById(R.id.check_weixin)).isChecked());
		type(a, R.id.detail_nichen_text, "小明同学");
		type(a, R.id.detail_mailbox_text, "xm@example.org");
		click(a, R.id.detail_radio_girl);
		// The month is passed as 1-12, and the birthday is saved in the 年月日 text form checked
		// below.
		Centre.pickDate(a, R.id.detail_birthday_lin, 1991, 6, 1);
		// Clicks toggle, so history (3) is unchecked and art (6) checked, turning 1;3;5 into
		// 1;5;6; check_friend is then the chosen way, stored as knowWay "1".
		click(a, R.id.check_history);
		click(a, R.id.check_art);
		click(a, R.id.check_friend);
		click(a, R.id.title_right_text);
		waitUntil("the save", () -> "修改会员信息成功".equals(toast()));
		// A successful save closes the screen.
		assertTrue(a.isFinishing());
		assertEquals("{\"nickName\":\"小明同学\",\"email\":\"xm@example.org\",\"sex\":\"2\",\"birthday\":\"1991年06月01日\","
				+ "\"knowWay\":\"1\",\"likeBookType\":\"1;5;6\"}", Data.pick(Data.member("10001"), "nickName", "email",
						"sex", "birthday", "knowWay", "likeBookType").toString());
		// Opening the profile again reloads it from the server, which shows the saved values come
		// back intact.
		a = profile(index);
		assertEquals("小明同学", text(a.getWindow().getDecorView(), R.id.detail_nichen_text));
		assertEquals("1991年06月01日", text(a.getWindow().getDecorView(), R.id.detail_birthday_text));
		assertEquals("1;5;6", bookTypes(a));
		assertTrue(((CheckBox) a.findViewById(R.id.check_friend)).isChecked());
	}

	/** With every field wrong, each 保存 stops at the next check in order with its toast, and nothing is posted. */
	@Test
	public void saveChecksInOrder() {
		HuiYuanDetailActivity a = profile(Centre.open());
		// The mailbox appears twice, once empty and once malformed, because the email check has
		// two toasts.
		int[] ids = { R.id.detail_name_text, R.id.detail_nichen_text, R.id.detail_birthday_text, R.id.detail_phone_text,
				R.id.detail_mailbox_text, R.id.detail_mailbox_text, R.id.detail_city_text };
		String[] bad = { "", "", "", "", "", "wang@", "" };
		String[] toasts = { "请输入姓名", "请输入昵称", "请输入出身年月", "请输入手机号", "请输入邮箱", "请输入正确的邮箱格式", "请输入常住城市" };
		String[] good = new String[ids.length];
		// The loop runs backwards so that index 5 reads the mailbox's real value before index 4
		// blanks it; good[5] therefore holds the original email.
		for (int i = ids.length - 1; i >= 0; i--) {
			TextView v = (TextView) a.findViewById(ids[i]);
			good[i] = v.getText().toString();
			v.setText(bad[i]);
		}
		// Unchecks the seed's way heard, so the last check fails too.
		click(a, R.id.check_weixin);
		// Each save must fail on the next field; that field is then corrected so the following
		// save moves on, except the mailbox, which is set to the malformed value after its empty
		// case.
		for (int i = 0; i < ids.length; i++) {
			click(a, R.id.title_right_text);
			assertEquals(toasts[i], toast());
			((TextView) a.findViewById(ids[i])).setText(i == 4 ? bad[5] : good[i]);
		}
		// With every text corrected, only the unchosen way heard remains.
		click(a, R.id.title_right_text);
		assertEquals("请选择获得阅分享途径", toast());
		AppTestSupport.settle();
		// The nickname is unchanged on the server, so none of the failed saves posted anything.
		assertEquals("书虫小王", Data.member("10001").optString("nickName"));
	}

	/**
	 * A member without a photo cannot save; a camera picture and then an album picture are uploaded (multipart), the
	 * server keeps each and getUserById answers its URL, so that the next load saves.
	 */
	@Test
	public void avatarFromCameraAndAlbum() throws Exception {
		// Registers MediaScanner under the media authority before the screen opens, so calls to
		// that authority reach this test provider.
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		// An empty avatar makes the first save fail with the photo toast.
		Data.update(Data.member("10001"), "avatar", "");
		IndexFragment index = Centre.open();
		HuiYuanDetailActivity a = profile(index);
		click(a, R.id.title_right_text);
		assertEquals("照片不能为空!", toast());

		click(a, R.id.hydetail_picture);
		// In the photo dialog, the title view picks the camera and the content view picks the
		// album.
		ShadowDialog.getLatestDialog().findViewById(R.id.title).performClick();
		IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The camera intent names its output file, and the test writes a red PNG there as a camera
		// would.
		picture(new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), Color.RED);
		// Returning RESULT_OK with no data for the same intent tells the screen the capture is
		// ready, which starts the upload.
		shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, null);
		assertEquals("开始上传", toast());
		// The server stores the upload under a name that holds the member id, and the member's
		// avatar becomes its URL.
		waitUntil("the camera upload", () -> Data.member("10001").optString("avatar").contains("/upload/avatar_10001_"));
		final String first = Data.member("10001").optString("avatar");

		click(a, R.id.hydetail_picture);
		ShadowDialog.getLatestDialog().findViewById(R.id.content).performClick();
		IntentForResult album = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, album.intent.getAction());
		File picked = new File(Environment.getExternalStorageDirectory(), "DCIM/album.png");
		picture(picked, Color.BLUE);
		// The album result carries the picked file's Uri as its data.
		shadowOf(a).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		final ImageView shown = (ImageView) a.findViewById(R.id.hydetail_picture);
		// Waits for both a new avatar URL and a picture shown on the screen.
		waitUntil("the album upload", () -> !Data.member("10001").optString("avatar").equals(first) && shown.getDrawable() != null);
		String avatar = Data.member("10001").optString("avatar");
		// A PNG file starts with byte 0x89 followed by "PNG"; ISO-8859-1 maps each byte to one
		// char, so the four bytes compare as a string.
		byte[] head = new byte[4];
		InputStream in = new URL(avatar).openStream();
		assertEquals(4, in.read(head));
		in.close();
		assertEquals("\u0089PNG", new String(head, "ISO-8859-1"));

		// Closing and reopening loads the new avatar URL, so this save passes the photo check.
		a.finish();
		a = profile(index);
		click(a, R.id.title_right_text);
		waitUntil("the save", () -> "修改会员信息成功".equals(toast()));
	}

	/** The device's media scanner, which Android asks about a camera's file output (targetSdk below 30): the file's Uri. */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public boolean onCreate() {
			// Returns true so the provider counts as loaded.
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			return null;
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
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}

	private static void picture(File file, int color) throws Exception {
		// Creates the parent folders, such as DCIM under external storage, before writing.
		file.getParentFile().mkdirs();
		// A 48x48 bitmap filled with one colour, so the camera and album pictures differ.
		Bitmap b = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		FileOutputStream out = new FileOutputStream(file);
		// PNG compression is lossless and ignores the quality value; 100 is passed only because
		// compress requires one.
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
