/*
 * Home screen showing the signed-in user's avatar and nickname from the local user database, plus
 * a grid of feature tiles. showUser also decides whether the user is an organization, which is
 * passed to the grid adapter and changes what some tiles open. A com.weltemex.modifyUserInfo
 * broadcast refreshes the header while the screen lives. The receiver is registered in onCreate
 * and removed in onDestroy.
 */
package com.weltemex.tripawaySp.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.weltemex.tripawaySp.AppConfig;
import com.weltemex.tripawaySp.R;
import com.weltemex.tripawaySp.adapter.HomeGridviewAdapter;
import com.weltemex.tripawaySp.bean.UserInfo;
import com.weltemex.tripawaySp.db.UserInfoDB;
import com.weltemex.tripawaySp.net.Url;
import com.weltemex.tripawaySp.utils.AppManager;
import com.weltemex.tripawaySp.utils.DensityUtil;
import com.weltemex.tripawaySp.utils.PreferenceUtil;
import com.weltemex.tripawaySp.view.image.RoundImageView;

/**
 * 首页：用户头像和昵称，以及功能格子
 */
public class HomeActivity extends BaseActivity implements View.OnClickListener {
	private RoundImageView avatarIv;
	private TextView nicknameTv;
	/**
	 * Set by showUser; stays false when no user record exists for the stored id.
	 */
	private boolean isOrg;

	private BroadcastReceiver modifyReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			showUser();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		AppManager.getAppManager().addActivity(this);

		avatarIv = (RoundImageView) findViewById(R.id.home_avatar_iv);
		nicknameTv = (TextView) findViewById(R.id.home_nickname_tv);
		findViewById(R.id.home_user_layout).setOnClickListener(this);
		findViewById(R.id.home_about_tv).setOnClickListener(this);
		// Must run before the adapter is built, because isOrg is passed to it.
		showUser();

		GridView gridView = (GridView) findViewById(R.id.home_gridview);
		gridView.setAdapter(new HomeGridviewAdapter(this, DensityUtil.dip2px(this, 400), "-1", isOrg));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				openTile(position);
			}
		});
		registerReceiver(modifyReceiver, new IntentFilter("com.weltemex.modifyUserInfo"));
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(modifyReceiver);
		super.onDestroy();
	}

	private void showUser() {
		UserInfo user = UserInfoDB.getInstance().queryUserInfoById(PreferenceUtil.getUserId());
		if (user == null) {
			return;
		}
		isOrg = "organization".equals(user.getUserType());
		nicknameTv.setText(user.getNickname());
		// The avatar path is appended to the image host; the default photo shows while loading,
		// for an empty path or on failure.
		ImageLoader.getInstance().displayImage(Url.imgHost + user.getAvatar(), avatarIv,
				AppConfig.options(R.drawable.user_defult_photo));
	}

	private void openTile(int position) {
		Class<?> screen = null;
		// Positions follow the tile order. Position 3 opens a different screen for organizations.
		// Position 2 has no screen, and neither does 7 for organizations, so those taps do
		// nothing.
		switch (position) {
		case 0:
			screen = MyProductActivity.class;
			break;
		case 1:
			screen = MyOrderActivity.class;
			break;
		case 3:
			screen = isOrg ? CustomerTravelAlone.class : LeadershipTralver.class;
			break;
		case 4:
			screen = ClubMebActivity.class;
			break;
		case 5:
			screen = CommunityActivity.class;
			break;
		case 6:
			screen = MyAccountDetailActivity.class;
			break;
		case 7:
			screen = isOrg ? null : ClubJoinActivity.class;
			break;
		}
		if (screen != null) {
			startActivity(new Intent(this, screen));
			activityAnimationOpen();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home_user_layout:
			startActivity(new Intent(this, EditUserInfoActivity.class));
			activityAnimationOpen();
			break;
		case R.id.home_about_tv:
			startActivity(new Intent(this, SettingAboutAppActivity.class));
			activityAnimationOpen();
			break;
		}
	}
}
