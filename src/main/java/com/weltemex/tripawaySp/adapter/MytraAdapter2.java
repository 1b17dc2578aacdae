package com.weltemex.tripawaySp.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.weltemex.tripawaySp.bean.*;

import java.util.ArrayList;
import java.util.List;

public class MytraAdapter2 extends BaseAdapter {
	public MytraAdapter2(Activity activity, List<MySchedule> list) {
	}

	@Override
	public int getCount() {
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return null;
	}
}
