/*
 * Holds a static list shared by the whole process, to which addActivity appends every activity
 * passed to it, duplicates included.
 */
package com.quanevik.qqdistrict;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用对象：记下每个打开的界面（BaseActivity.onCreate 时登记）。
 */
public class QianqianApplication extends Application {

	private static List<Activity> activities = new ArrayList<Activity>();

	public static void addActivity(Activity activity) {
		activities.add(activity);
	}
}
