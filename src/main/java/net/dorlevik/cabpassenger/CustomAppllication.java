/*
 * Application subclass that publishes itself through a static instance when created and keeps a
 * list of activities. exit() finishes each listed activity, clears the list, then kills the app's
 * own process.
 */
package net.dorlevik.cabpassenger;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: keeps the activities that exit() finishes.
 */
public class CustomAppllication extends Application {
	/**
	 * Stays null until onCreate runs, so getInstance() returns null before then.
	 */
	private static CustomAppllication instance;
	private List<Activity> activities = new ArrayList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static CustomAppllication getInstance() {
		return instance;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	/**
	 * 退出程序
	 */
	public void exit() {
		for (Activity activity : activities) {
			activity.finish();
		}
		activities.clear();
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
