/*
 * Companion-trip detail screen that only sets its layout and title and registers with AppManager,
 * so it closes along with all the others.
 */
package com.weltemex.tripawaySp.activity;

import android.os.Bundle;

import com.weltemex.tripawaySp.R;
import com.weltemex.tripawaySp.utils.AppManager;

/**
 * 结伴详情
 */
public class GoWithDetailActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_go_with_detail);
		setSecondTitle(R.string.go_with_detail_title);
		AppManager.getAppManager().addActivity(this);
	}
}
