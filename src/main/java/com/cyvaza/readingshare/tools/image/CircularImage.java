/*
 * Clips all drawing, background included, to a circle centred in the view whose radius is half the
 * shorter side. A 200x100 view gets a radius-50 circle at (100, 50).
 */
package com.cyvaza.readingshare.tools.image;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像：图片和背景都裁成圆形
 */
public class CircularImage extends ImageView {

	private Path mClipPath = new Path();

	public CircularImage(Context context) {
		super(context);
	}

	public CircularImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircularImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void draw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		mClipPath.reset();
		// The path is rebuilt every frame from the current size, so it follows layout changes
		// without allocating a new Path.
		mClipPath.addCircle(width / 2f, height / 2f, Math.min(width, height) / 2f,
				Path.Direction.CW);
		// Saving and restoring keeps the clip from affecting anything drawn after this view.
		int save = canvas.save();
		canvas.clipPath(mClipPath);
		super.draw(canvas);
		canvas.restoreToCount(save);
	}
}
