package com.weltemex.tripawaySp.view.image;

import android.content.Context;
import android.util.AttributeSet;

public class RoundImageViewold extends RoundImageView {

	public RoundImageViewold(Context context) {
		super(context);
	}

	public RoundImageViewold(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundImageViewold(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
