package com.weltemex.tripawaySp.view.scrollview;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class MicroBlogScrollView extends ScrollView {

	private Activity mActivity;

	public MicroBlogScrollView(Context context) {
		super(context);
	}

	public MicroBlogScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MicroBlogScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setmActivity(Activity activity) {
		this.mActivity = activity;
	}
}
