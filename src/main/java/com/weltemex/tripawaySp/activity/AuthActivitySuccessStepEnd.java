/*
 * Shows the last screen of an authentication flow, with an optional dialog about the organization
 * the user has joined. onCreate finds the views, copies the organization extras (id, name, phone,
 * logo) into fields, and opens joinClubPickerDialog only when an id is present. The dialog reads
 * those fields, so the extras must be stored before it is built. The "from" extra picks the second
 * title and hides the top bar for every value except "driver". The next-step button leaves for
 * HomeActivity.
 */
package com.weltemex.tripawaySp.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltemex.tripawaySp.AppConfig;
import com.weltemex.tripawaySp.R;
import com.weltemex.tripawaySp.net.Url;
import com.weltemex.tripawaySp.utils.AppManager;
import com.weltemex.tripawaySp.utils.StringUtils;
import com.weltemex.tripawaySp.view.TopBar;
import com.nostra13.universalimageloader.core.ImageLoader;

public class AuthActivitySuccessStepEnd extends BaseActivity implements
		OnClickListener {

	private AlertDialog joinClubDialog;
	private TopBar topBar;
	private String tel;
	private String logo;
	private String orgId;
	private String orgName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_driver_authentication_step_end);
		AppManager.getAppManager().addActivity(this);
		init();
		Intent intent = getIntent();
		orgId = intent.getStringExtra("orgId");
		orgName = intent.getStringExtra("orgName");
		tel = intent.getStringExtra("tel");
		logo = intent.getStringExtra("logo");
		if (!StringUtils.isEmpty(orgId)) {
			joinClubPickerDialog();
		}
		String from = intent.getStringExtra("from");
		// With no "from" extra no title is set and the top bar stays visible; any value other than
		// the three named ones falls into the last branch.
		if (!StringUtils.isEmpty(from)) {
			if (from.equals("driver")) {
				setSecondTitle("司机认证");
			} else if (from.equals("leader")) {
				setSecondTitle("领队认证");
				topBar.setVisibility(View.GONE);
			} else if (from.equals("enterprise")) {
				setSecondTitle("企业认证");
				topBar.setVisibility(View.GONE);
			} else {
				setSecondTitle("导游认证");
				topBar.setVisibility(View.GONE);
			}
		}
	}

	private LinearLayout mPersonalLy, mCompanyLy, nextStep;

	private void init() {
		topBar = (TopBar) findViewById(R.id.top_bar);
		nextStep = (LinearLayout) findViewById(R.id.nextStep);
		nextStep.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nextStep:
			// finish() takes this screen off the back stack, so pressing back from the home screen
			// does not return here.
			Intent intentForMain = new Intent(this, HomeActivity.class);
			startActivity(intentForMain);
			finish();
			activityAnimationOpen();
			break;
		default:
			break;
		}

	}

	private void joinClubPickerDialog() {
		joinClubDialog = new AlertDialog.Builder(this).create();
		// The dialog is shown before its window is changed, because show() installs the dialog's
		// own content; the custom layout set below then replaces it.
		joinClubDialog.show();
		Window window = joinClubDialog.getWindow();
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		int width = 0;
		// Both branches yield the full display width in pixels; getSize is used on API levels from
		// HONEYCOMB_MR2 up.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
			width = windowManager.getDefaultDisplay().getWidth();
		} else {
			Point outSize = new Point();
			windowManager.getDefaultDisplay().getSize(outSize);
			width = outSize.x;
		}
		window.setGravity(Gravity.BOTTOM);

		// Copying the current attributes keeps everything else as it is and changes only the
		// width, so the dialog spans the screen along the bottom edge.
		android.view.WindowManager.LayoutParams layoutParams = new android.view.WindowManager.LayoutParams();
		layoutParams.copyFrom(joinClubDialog.getWindow().getAttributes());
		layoutParams.width = width;
		joinClubDialog.getWindow().setAttributes(layoutParams);
		window.setContentView(R.layout.join_club_sucess);
		TextView club_name = (TextView) window.findViewById(R.id.club_name);
		TextView desc = (TextView) window.findViewById(R.id.desc);
		// Any empty field leaves that view with its layout default, so a partial set of extras
		// still produces a dialog.
		if (!StringUtils.isEmpty(orgName)) {
			club_name.setText(orgName);
			desc.setText("你已成功挂靠" + orgName + "，你将共享该组织资源；同时你也成为了该组织成员之一，由组织统一安排接单");
		}
		TextView club_tel = (TextView) window.findViewById(R.id.club_tel);
		if (!StringUtils.isEmpty(tel)) {
			club_tel.setText(tel);
		}
		ImageView club_icon = (ImageView) window.findViewById(R.id.club_icon);
		if (!StringUtils.isEmpty(logo)) {
			// The logo extra is a path appended to Url.imgHost, not a full address.
			ImageLoader.getInstance().displayImage(Url.imgHost + logo,
					club_icon, AppConfig.options(R.drawable.user_defult_photo));
		}

		ImageView cancel = (ImageView) window.findViewById(R.id.cancel_button);
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancelling only closes the dialog; the user stays on this screen with the
				// next-step button.
				joinClubDialog.cancel();
			}
		});
	}

}
