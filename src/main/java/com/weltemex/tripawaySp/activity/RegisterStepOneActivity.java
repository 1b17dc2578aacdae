/*
 * Shows the first registration step, where the user picks personal or enterprise registration or
 * opens a tips dialog. init looks up the views and routes all three clickable areas to the
 * activity's single onClick, which branches on the view id. Both registration choices open
 * RegisterStepTwoAcitvity with a "regType" extra and a "title" extra. The tip area builds a dialog
 * that sits at the bottom of the screen and spans its full width.
 */
package com.weltemex.tripawaySp.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.weltemex.tripawaySp.R;
import com.weltemex.tripawaySp.utils.AppManager;

/**
 * 功能说明：注册第一步
 */
public class RegisterStepOneActivity extends BaseActivity implements View.OnClickListener{
	private RelativeLayout mSecondTitle;
	private LinearLayout mPersonalLy, mCompanyLy;
	/**
	 * Holds the most recently built tips dialog so the cancel button's listener can reach it; each
	 * tap on the tip area replaces it with a new dialog.
	 */
	private AlertDialog registerTipDialog;
	private LinearLayout tipLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_step_one);
		AppManager.getAppManager().addActivity(this);
		init();
	}
	
	private void init(){
		mSecondTitle = (RelativeLayout)findViewById(R.id.second_title);
		mPersonalLy = (LinearLayout)findViewById(R.id.layout_personal_register);
		mCompanyLy = (LinearLayout)findViewById(R.id.layout_company_register);
		mPersonalLy.setOnClickListener(this);
		mCompanyLy.setOnClickListener(this);
		//注册温馨提示
		tipLayout = (LinearLayout)findViewById(R.id.tip_layout);
		tipLayout.setOnClickListener(this);
		
		setSecondTitle("注册远行合伙人");
	}

	@Override
	public void onClick(View v) {
		// The intent is built before the switch, so it is also created for the tip and default
		// cases, where it is never started.
		Intent intent = new Intent(this, RegisterStepTwoAcitvity.class);
		switch (v.getId()) {
		case R.id.layout_personal_register://注册--个人
			// The second step gets "personal" or "enterprise" as regType, plus the title it should
			// show.
			intent.putExtra("regType", "personal");
			intent.putExtra("title", "个人注册");
			startActivity(intent);
			break;
			
		case R.id.layout_company_register://注册--公司
			intent.putExtra("regType", "enterprise");
			intent.putExtra("title", "企业注册");
			startActivity(intent);
			break;
			
		case R.id.tip_layout:
			registerTipPickerDialog();
			break;
			
		default:
			break;
		}
		
	}

	/**
	 * 注册温馨提示dialog
	 */
	private void registerTipPickerDialog(){
		// The dialog is shown before its window is positioned, sized and filled, so every later
		// change applies to a window that already exists.
		registerTipDialog = new AlertDialog.Builder(this).create();
		registerTipDialog.show();
		Window window = registerTipDialog.getWindow();
		WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		int screenWidth = 0;
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
			screenWidth = windowManager.getDefaultDisplay().getWidth();
		} else {
			Point point = new Point();
			windowManager.getDefaultDisplay().getSize(point);
			screenWidth = point.x;
		}
		// Bottom gravity together with a width equal to the screen width makes the dialog span the
		// lower edge of the screen.
		window.setGravity(Gravity.BOTTOM);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		// Copying the current attributes first means only the width changes when they are set
		// back.
		lp.copyFrom(registerTipDialog.getWindow().getAttributes());
		lp.width = screenWidth;
		registerTipDialog.getWindow().setAttributes(lp);
		// The custom layout replaces the dialog's content, so the cancel button can only be found
		// in the window after this call.
		window.setContentView(R.layout.register_tip);
		ImageView cancel = (ImageView) window.findViewById(R.id.cancel_button);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				registerTipDialog.cancel();
			}
		});
		
	}
	
	
}
