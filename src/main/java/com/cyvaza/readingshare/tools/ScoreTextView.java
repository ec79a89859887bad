/*
 * A TextView subclass with no behaviour of its own; its three constructors only forward to
 * TextView, so it can be built from code or inflated from XML with or without a default style.
 */
package com.cyvaza.readingshare.tools;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 借书记录中显示价格的TextView
 */
public class ScoreTextView extends TextView {

	public ScoreTextView(Context context) {
		super(context);
	}

	public ScoreTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScoreTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
