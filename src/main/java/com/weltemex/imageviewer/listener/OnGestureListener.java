/*
 * Receives drag deltas, fling start points with their velocities, and scale factors around a focus
 * point.
 */
package com.weltemex.imageviewer.listener;

public interface OnGestureListener {
	void onDrag(float dx, float dy);

	void onFling(float startX, float startY, float velocityX, float velocityY);

	void onScale(float scaleFactor, float focusX, float focusY);
}
