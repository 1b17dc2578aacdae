/*
 * Same rows and status display as MytraAdapter; this subclass adds no behaviour of its own.
 */
package com.weltemex.tripawaySp.adapter;

import android.app.Activity;

import com.weltemex.tripawaySp.bean.MySchedule;

import java.util.List;

/**
 * 已接受的行程：状态为未出行、出行中、出行结束
 */
public class MyaccAdapter3 extends MytraAdapter {

	public MyaccAdapter3(Activity activity, List<MySchedule> list) {
		super(activity, list);
	}
}
