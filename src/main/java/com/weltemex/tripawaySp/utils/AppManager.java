/*
 * Keeps every registered Activity on a lazily created singleton stack so they can all be finished
 * at once. finishAllActivity skips those already finishing, then empties the stack and drops its
 * references.
 */
package com.weltemex.tripawaySp.utils;

import android.app.Activity;

import java.util.Stack;

/**
 * 应用的界面栈
 */
public class AppManager {
	private static AppManager instance;
	private Stack<Activity> activityStack = new Stack<Activity>();

	public static AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	/** 关闭所有登记的界面 */
	public void finishAllActivity() {
		for (Activity activity : activityStack) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activityStack.clear();
	}
}
