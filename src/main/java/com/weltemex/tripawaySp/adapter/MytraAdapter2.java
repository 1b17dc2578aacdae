/*
 * Rejected trip rows are identical to MytraAdapter, except that setStatus always shows 已拒绝 in the
 * alone_bg colour and ignores the schedule's type.
 */
package com.weltemex.tripawaySp.adapter;

import android.app.Activity;
import android.widget.TextView;

import com.weltemex.tripawaySp.R;
import com.weltemex.tripawaySp.bean.MySchedule;

import java.util.List;

/**
 * 已拒绝的行程
 */
public class MytraAdapter2 extends MytraAdapter {

	public MytraAdapter2(Activity activity, List<MySchedule> list) {
		super(activity, list);
	}

	@Override
	protected void setStatus(TextView status, MySchedule schedule) {
		status.setText("已拒绝");
		status.setTextColor(mActivity.getResources().getColor(R.color.alone_bg));
	}
}
