package com.garvetia.waterever.activity.base;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;

/** The stack of open screens, so that all of them can be closed at once. */
public class ActivityManager {

	private static ActivityManager instance;
	private final List<Activity> activities = new ArrayList<Activity>();

	public static synchronized ActivityManager getInstance() {
		if (instance == null) {
			instance = new ActivityManager();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	public void finishAllActivity() {
		for (Activity activity : new ArrayList<Activity>(activities)) {
			activity.finish();
		}
		activities.clear();
	}
}
