/*
 * Installs one InputFilter that caps an EditText at max - 1 characters, trimming an oversized
 * insert and showing toastMsg whenever input is cut or rejected; setFilters replaces any filters
 * the view already had.
 */
package com.cyvaza.readingshare.tools;

import android.app.Activity;
import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;

/**
 * 输入长度限制：内容须少于max个字符，超出时截掉并提示toastMsg
 */
public class AddLengthFilter {

	public static void lengthFilter(final Activity activity, EditText editText,
			final int max, final String toastMsg) {
		editText.setFilters(new InputFilter[] { new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend) {
				// Room left after the replaced range: max 10 with 7 characters and no selection
				// gives 10 - 1 - 7 = 2, so a 4-character paste keeps only its first 2.
				int keep = max - 1 - (dest.length() - (dend - dstart));
				if (keep >= end - start) {
					return null;
				}
				Tools.toast(activity, toastMsg);
				if (keep <= 0) {
					return "";
				}
				return source.subSequence(start, start + keep);
			}
		} });
	}
}
