/*
 * Common base for the app's screens. It records the screen size at creation and supplies one
 * shared click listener that handles back, forgot-password, filter and close buttons by view id.
 * It also wraps the transition animations used when opening and closing screens. Subclasses set
 * their content view and then call setSecondTitle, which fills the title text and wires the back
 * button to that listener. goLoginActivity finishes every activity tracked by AppManager before
 * showing login.
 */
package com.weltemex.tripawaySp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.weltemex.tripawaySp.R;
import com.weltemex.tripawaySp.utils.AppManager;

/**
 * Activity 基类：标题栏、公共点击事件和界面切换动画
 */
public class BaseActivity extends Activity {
	protected int screenWidth;
	protected int screenHeight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
	}

	/** 子类在 onCreate 中自行调用 */
	protected void initView() {
	}

	/**
	 * A button only reacts if a screen registers this listener on it, and ids not listed here are
	 * ignored.
	 */
	protected View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.layout_back_button:
				finish();
				activityAnimationClose();
				break;
			case R.id.login_forgetpwd_tv:
				startActivity(new Intent(BaseActivity.this,
						FindPassWordActivity.class));
				activityAnimationOpen();
				break;
			case R.id.second_title_right_line:
			case R.id.second_title_right_iv:
				// Request code 250 comes back to the calling subclass's onActivityResult; the
				// filter screen slides up over a page that stays still.
				startActivityForResult(new Intent(BaseActivity.this,
						MyAccountDetailFilterActivity.class), 250);
				overridePendingTransition(R.anim.activity_up_in, R.anim.activity_stay);
				break;
			case R.id.my_order_operate_closed_iv:
				finish();
				break;
			}
		}
	};

	/**
	 * Either view may be missing from a layout, so each is null-checked and the other still gets
	 * set.
	 */
	protected void setSecondTitle(String title) {
		TextView titleText = (TextView) findViewById(R.id.second_title_text);
		if (titleText != null) {
			titleText.setText(title);
		}
		View back = findViewById(R.id.layout_back_button);
		if (back != null) {
			back.setOnClickListener(mOnClickListener);
		}
	}

	protected void setSecondTitle(int resId) {
		setSecondTitle(getString(resId));
	}

	protected void activityAnimationOpen() {
		overridePendingTransition(R.anim.activity_new, R.anim.activity_out);
	}

	protected void activityAnimationClose() {
		overridePendingTransition(R.anim.activity_back, R.anim.activity_finish);
	}

	protected void activityAnimationCloseUpDown() {
		overridePendingTransition(R.anim.activity_stay, R.anim.activity_down_out);
	}

	/** 登录失效：回到登录界面 */
	protected void goLoginActivity() {
		AppManager.getAppManager().finishAllActivity();
		Intent intent = new Intent(this, LoginActivity.class);
		// NEW_TASK with CLEAR_TASK empties the task, so back cannot return to screens of the
		// expired session.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		finish();
	}

	protected void hideInputManager(EditText editText) {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}
}
