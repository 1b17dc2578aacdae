/*
 * Inflates a progress bar and a text line into a horizontal, centered layout and switches it
 * between loading, hidden, failed and empty states. setStart shows the spinner with loading text,
 * and setLoadSuccess hides the whole view. The failed and empty calls hide the spinner and show a
 * message, optionally with a toast. setTextGone is remembered, so later state changes keep the
 * text hidden.
 */
package com.weltemex.tripawaySp.view.MBProgressHUD;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.weltemex.tripawaySp.R;

public class MyMBProgressHUD extends LinearLayout {

	private ProgressBar mProgressBar;
	private TextView mTextView;
	private boolean mTextGone = false;

	public MyMBProgressHUD(Context context) {
		super(context);
		initView(context);
	}

	public MyMBProgressHUD(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public MyMBProgressHUD(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		LayoutInflater.from(context).inflate(R.layout.view_progress_hud, this, true);
		mProgressBar = (ProgressBar) findViewById(R.id.hud_progressbar);
		mTextView = (TextView) findViewById(R.id.hud_text);
	}

	public void setStart() {
		setVisibility(View.VISIBLE);
		mProgressBar.setVisibility(View.VISIBLE);
		// The loading text is set each time because a failed or empty call may have replaced it.
		mTextView.setText(R.string.hud_loading);
		mTextView.setVisibility(mTextGone ? View.GONE : View.VISIBLE);
	}

	public void setLoadSuccess() {
		setVisibility(View.GONE);
	}

	public void setLoadFailed() {
		showInfo(R.string.hud_load_failed);
	}

	public void setLoadEmptyInfo() {
		showInfo(R.string.hud_load_empty);
	}

	public void setLoadFailedToast(boolean show) {
		setLoadFailed();
		if (show) {
			Toast.makeText(getContext(), R.string.hud_load_failed, Toast.LENGTH_SHORT).show();
		}
	}

	public void setLoadEmptyInfoToast(boolean show) {
		setLoadEmptyInfo();
		if (show) {
			Toast.makeText(getContext(), R.string.hud_load_empty, Toast.LENGTH_SHORT).show();
		}
	}

	public void setTextGone() {
		mTextGone = true;
		mTextView.setVisibility(View.GONE);
	}

	private void showInfo(int resId) {
		mProgressBar.setVisibility(View.GONE);
		mTextView.setText(resId);
		// With the text hidden there is nothing left to show once the spinner goes, so the whole
		// view is hidden instead.
		if (mTextGone) {
			setVisibility(View.GONE);
		} else {
			mTextView.setVisibility(View.VISIBLE);
			setVisibility(View.VISIBLE);
		}
	}
}
