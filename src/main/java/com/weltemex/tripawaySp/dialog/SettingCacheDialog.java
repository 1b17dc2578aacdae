/*
 * Provides a centred dialog for a layout chosen by the caller, themed with style_setting_dialog.
 * The caller wires its views and shows it.
 */
package com.weltemex.tripawaySp.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;

import com.weltemex.tripawaySp.R;

public class SettingCacheDialog extends Dialog {

	public SettingCacheDialog(Context context) {
		super(context);
	}

	public SettingCacheDialog(Context context, int theme) {
		super(context, theme);
	}

	public static SettingCacheDialog createDialog(Context context, int layout) {
		SettingCacheDialog dialog = new SettingCacheDialog(context,
				R.style.style_setting_dialog);
		dialog.setContentView(layout);
		dialog.getWindow().setGravity(Gravity.CENTER);
		return dialog;
	}

}
