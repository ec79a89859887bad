/*
 * Sets the span's text color from its type string: "blue" and "red" pick fixed colors, and any
 * other value keeps the paint's color. Clicking does nothing.
 */
package com.cyvaza.readingshare.hy;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class LoanRecordClickableSpan extends ClickableSpan {

	private String mContent;
	private String type;

	public LoanRecordClickableSpan(String content, String type) {
		super();
		this.mContent = content;
		this.type = type;
	}

	@Override
	public void onClick(View widget) {
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		if (type.equals("blue")) {
			ds.setColor(Color.parseColor("#18B4ED"));
		} else if (type.equals("red")) {
			ds.setColor(Color.parseColor("#FF0000"));
		}
	}
}
