/*
 * Draws a 270-degree grey arc inside a centered square and can spin it endlessly around its
 * center, one turn every 800 ms. Without size constraints it measures 24 dp square, and its stroke
 * is 2.5 dp wide with round caps.
 */
package com.weltemex.tripawaySp.view.MBProgressHUD;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

public class rotateProgressHUD extends View {

	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF mRect = new RectF();
	private int mDefaultSize;

	public rotateProgressHUD(Context context) {
		super(context);
		initView(context);
	}

	public rotateProgressHUD(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public rotateProgressHUD(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		mDefaultSize = (int) (24 * density);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeWidth(2.5f * density);
		mPaint.setColor(Color.parseColor("#999999"));
	}

	/**
	 * This no-argument overload builds the RotateAnimation and passes it to
	 * View.startAnimation(Animation); endAnimation stops it with clearAnimation.
	 */
	public void startAnimation() {
		RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotate.setDuration(800);
		rotate.setRepeatCount(Animation.INFINITE);
		rotate.setInterpolator(new LinearInterpolator());
		startAnimation(rotate);
	}

	public void endAnimation() {
		clearAnimation();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// resolveSize keeps the 24 dp default unless the parent sets an exact size or a smaller
		// maximum.
		setMeasuredDimension(resolveSize(mDefaultSize, widthMeasureSpec),
				resolveSize(mDefaultSize, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float half = mPaint.getStrokeWidth() / 2;
		float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
				getHeight() - getPaddingTop() - getPaddingBottom());
		float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2;
		float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2;
		// The square takes the smaller padded side and is centered, then inset by half the stroke
		// so the stroke is not clipped. A 40×30 px view without padding and a 5 px stroke gives
		// size 30, left 5 and a rectangle from 7.5, 2.5 to 32.5, 27.5.
		mRect.set(left + half, top + half, left + size - half, top + size - half);
		canvas.drawArc(mRect, 0, 270, false, mPaint);
	}
}
