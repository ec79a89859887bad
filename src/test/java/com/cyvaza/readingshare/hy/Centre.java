/*
 * Test helpers that reach the member centre tab after a full login and open the screens its
 * entries start. Both open methods follow one path, login then tab click then settle, and the
 * second also clicks an entry and takes the screen it starts. pickDate drives the DatePickerDialog
 * the way a user would, then runs the main looper so the picked date has landed when it returns.
 */
package com.cyvaza.readingshare.hy;

import static com.cyvaza.readingshare.AppTestSupport.click;
import static com.cyvaza.readingshare.AppTestSupport.next;

import static org.robolectric.Shadows.shadowOf;

import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.cyvaza.readingshare.AppTestSupport;
import com.cyvaza.readingshare.IndexFragment;
import com.cyvaza.readingshare.R;

/** The 会员中心 tab from the start, logged in as seed member 10001, its entries and the date picker its screens use. */
final class Centre {

	private Centre() {
	}

	/** Logs in from the start and clicks the 会员中心 tab. */
	static IndexFragment open() {
		IndexFragment index = AppTestSupport.loginFromStart();
		click(index, R.id.radio4);
		// Lets the tab switch finish before callers click inside the tab.
		AppTestSupport.settle();
		return index;
	}

	/** From the start, the screen that the centre's entry opens. */
	static <T extends Activity> T open(int entry, Class<T> screen) {
		IndexFragment index = open();
		click(index, entry);
		return next(screen);
	}

	/** Clicks the view that opens the date picker and picks the day (month 1-12). */
	static void pickDate(Activity activity, int id, int year, int month, int day) {
		click(activity, id);
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePickerDialog months run from 0, so month 6 is passed as 5.
		dialog.updateDate(year, month - 1, day);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the main looper's queued work so the date listener's update can be seen on return.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
