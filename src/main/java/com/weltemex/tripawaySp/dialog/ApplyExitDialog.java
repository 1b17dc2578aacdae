/*
 * Creates a dialog in the shared setting-dialog style, fills it with any layout resource and
 * centers its window. createDialog hands it back unshown, so the caller must call show().
 */
package com.weltemex.tripawaySp.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;

import com.weltemex.tripawaySp.R;

/**
 * 确认对话框：居中，内容为给定布局，返回时未显示
 */
public class ApplyExitDialog extends Dialog {

	public ApplyExitDialog(Context context, int theme) {
		super(context, theme);
	}

	public static ApplyExitDialog createDialog(Context context, int layout) {
		ApplyExitDialog dialog = new ApplyExitDialog(context,
				R.style.style_setting_dialog);
		dialog.setContentView(layout);
		dialog.getWindow().setGravity(Gravity.CENTER);
		return dialog;
	}
}
