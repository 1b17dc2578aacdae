/*
 * Builds a dialog from a layout resource given by the caller, styled with style_setting_dialog and
 * centred on screen. createDialog only returns it, so the caller must find its views, attach
 * listeners and call show.
 */
package com.weltemex.tripawaySp.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;

import com.weltemex.tripawaySp.R;

public class FindPassWordResultByPhoneDialog extends Dialog {

	public FindPassWordResultByPhoneDialog(Context context) {
		super(context);
	}

	public FindPassWordResultByPhoneDialog(Context context, int theme) {
		super(context, theme);
	}

	public static FindPassWordResultByPhoneDialog createDialog(Context context,
			int layout) {
		FindPassWordResultByPhoneDialog dialog = new FindPassWordResultByPhoneDialog(
				context, R.style.style_setting_dialog);
		dialog.setContentView(layout);
		dialog.getWindow().setGravity(Gravity.CENTER);
		return dialog;
	}

}
