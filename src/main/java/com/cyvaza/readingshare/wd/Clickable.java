/*
 * A ClickableSpan that hands each click on its stretch of text to the given listener, passing
 * along the clicked view.
 */
package com.cyvaza.readingshare.wd;

import android.text.style.ClickableSpan;
import android.view.View;

/**
 * 文字中可点击的一段，点击交给listener
 */
public class Clickable extends ClickableSpan {

	private final View.OnClickListener mListener;

	public Clickable(View.OnClickListener listener) {
		mListener = listener;
	}

	@Override
	public void onClick(View v) {
		mListener.onClick(v);
	}
}
