package com.weltemex.tripawaySp.view.wheelview.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;

public class ArrayWheelAdapter<T> {

	private Context context;
	private T[] items;
	private int textColor = Color.BLACK;
	private int textSize = 18;

	public ArrayWheelAdapter(Context context, T[] items) {
		this.context = context;
		this.items = items;
	}

	public int getItemsCount() {
		return items == null ? 0 : items.length;
	}

	public CharSequence getItemText(int index) {
		if (index < 0 || index >= getItemsCount() || items[index] == null) {
			return "";
		}
		return items[index].toString();
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public int getTextColor() {
		return textColor;
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	public float getTextSizePx() {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize, context.getResources().getDisplayMetrics());
	}
}
