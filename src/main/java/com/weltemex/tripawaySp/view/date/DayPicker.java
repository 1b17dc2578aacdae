package com.weltemex.tripawaySp.view.date;

import java.util.Calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.DatePicker;
import android.widget.FrameLayout;

import com.weltemex.tripawaySp.R;

public class DayPicker extends FrameLayout {

	private DatePicker mDatePicker;

	public DayPicker(Context context) {
		super(context);
		initView(context);
	}

	public DayPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public DayPicker(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		LayoutInflater.from(context).inflate(R.layout.view_day_picker, this, true);
		mDatePicker = (DatePicker) findViewById(R.id.day_picker_date);
		Calendar today = Calendar.getInstance();
		mDatePicker.updateDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
	}

	public Calendar getCalendar() {
		mDatePicker.clearFocus();
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(mDatePicker.getYear(), mDatePicker.getMonth(), mDatePicker.getDayOfMonth());
		return calendar;
	}
}
