/*
 * Maps a status key string to a Status pairing a display label with a color int. "init" and "wait"
 * use fixed red and never touch the Context, while the other keys resolve their color from the
 * Context's resources at call time. Unknown keys get an empty label and the transparent resource
 * color.
 */
package com.weltemex.tripawaySp.utils;

import android.content.Context;
import android.graphics.Color;

import com.weltemex.tripawaySp.R;

public class EnumUtil {
	/**
	 * 不同状态的状态颜色值
	 */
	public static Status getStatus(String key,Context mContext){
		Status status=new Status();
		// Switching on a String calls its hashCode, so a null key throws NullPointerException
		// before any case is tried.
		switch (key){
			case "init":
				status.setValue("待处理");
				status.setColor(Color.RED);
				break;
			case "wait":
				status.setValue("未出行");
				status.setColor(Color.RED);
				break;
			case "process":
				status.setValue("出行中");
				// mContext must be non-null from this branch onward, including the default branch.
				status.setColor(mContext.getResources().getColor(R.color.title_bg));
				break;
			case "end":
				status.setValue("出行结束");
				status.setColor(mContext.getResources().getColor(R.color.alone_bg));
				break;
			case "cancel":
				status.setValue("派单取消");
				status.setColor(mContext.getResources().getColor(R.color.alone_bg));
				break;
			default:
				status.setValue("");
				status.setColor(mContext.getResources().getColor(R.color.transparent));
				break;
		}
		return status;
	}
	public static class Status {
		/**
		 * 状态名称
		 */
		String value;
		/**
		 * 状态颜色值
		 */
		int color;

		public int getColor() {
			return color;
		}

		public void setColor(int color) {
			this.color = color;
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}
	}
}
