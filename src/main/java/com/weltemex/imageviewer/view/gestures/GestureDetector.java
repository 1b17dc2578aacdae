/*
 * Detector contract: feed it MotionEvents, ask whether a scale gesture is under way, and register
 * the listener that receives the gestures.
 */
package com.weltemex.imageviewer.view.gestures;

import android.view.MotionEvent;

import com.weltemex.imageviewer.listener.OnGestureListener;

public interface GestureDetector {
	boolean onTouchEvent(MotionEvent ev);

	boolean isScaling();

	void setOnGestureListener(OnGestureListener listener);
}
