/*
 * Shows the "About us" screen with its title and registers itself with AppManager; it has no other
 * behavior.
 */
package com.weltemex.tripawaySp.activity;

import android.os.Bundle;

import com.weltemex.tripawaySp.R;
import com.weltemex.tripawaySp.utils.AppManager;

/**
 * 功能说明：关于我们界面
 */
public class SettingAboutAppActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_about_app);
		setSecondTitle(R.string.setting_aboutUs_title);
		AppManager.getAppManager().addActivity(this);
	}


}
