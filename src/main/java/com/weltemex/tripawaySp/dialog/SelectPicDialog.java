/*
 * Full-width dialog at the bottom of the screen that reports the user's choice of picture source
 * to an OperationListener as a number. Layout and click handlers are set up in onCreate, so the
 * views exist only once the dialog is shown. Every tap dismisses the dialog before the listener
 * runs.
 */
package com.weltemex.tripawaySp.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.weltemex.tripawaySp.R;

/**
 * 选择图片来源：相册（1）或拍照（2）
 */
public class SelectPicDialog extends Dialog implements View.OnClickListener {

	public interface OperationListener {
		void operationPhoto(int which);
	}

	private OperationListener listener;

	public SelectPicDialog(Context context, OperationListener listener) {
		super(context, R.style.style_setting_dialog);
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_select_pic);
		getWindow().setGravity(Gravity.BOTTOM);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		findViewById(R.id.select_pic_album).setOnClickListener(this);
		findViewById(R.id.select_pic_camera).setOnClickListener(this);
		findViewById(R.id.select_pic_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		dismiss();
		// The cancel button matches no case, so it only dismisses and never calls the listener.
		switch (v.getId()) {
		case R.id.select_pic_album:
			listener.operationPhoto(1);
			break;
		case R.id.select_pic_camera:
			listener.operationPhoto(2);
			break;
		}
	}
}
