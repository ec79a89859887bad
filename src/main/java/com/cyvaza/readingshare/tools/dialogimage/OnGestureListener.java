/*
 * Callback contract for drag offsets, scale factor with focus point, and fling start with
 * velocity.
 */
package com.cyvaza.readingshare.tools.dialogimage;

public interface OnGestureListener {

    public void onDrag(float dx, float dy);

    public void onScale(float scaleFactor, float fx, float fy);
    
    
    public void onFling(float startX, float startY, float velocityX, float velocityY);
}
