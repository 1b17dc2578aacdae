/*
 * Factory-built dialog that inflates whatever layout resource the caller passes, applies the
 * style_setting_dialog theme and centres the window. Showing it and wiring its views are left to
 * the caller.
 */
package com.weltemex.tripawaySp.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;

import com.weltemex.tripawaySp.R;

public class FindPassWordResultDialog extends Dialog {

	public FindPassWordResultDialog(Context context) {
		super(context);
	}

	public FindPassWordResultDialog(Context context, int theme) {
		super(context, theme);
	}

	public static FindPassWordResultDialog createDialog(Context context,
			int layout) {
		FindPassWordResultDialog dialog = new FindPassWordResultDialog(context,
				R.style.style_setting_dialog);
		dialog.setContentView(layout);
		dialog.getWindow().setGravity(Gravity.CENTER);
		return dialog;
	}

}
