/*
 * Contract for a touch gesture detector: it takes MotionEvents, reports to a listener and says
 * whether scaling is in progress.
 */
package com.cyvaza.readingshare.tools.dialogimage;

import android.view.MotionEvent;


public interface GestureDetector {

    public abstract boolean onTouchEvent(MotionEvent ev);

    public abstract void setOnGestureListener(OnGestureListener listener);

    public abstract boolean isScaling();

}
