/*
 * Application subclass that records the application context at startup and picks the ADB executor
 * implementation for the whole process. It also holds process-wide static state: the main
 * activity, a cached list of installed applications and a map of icons keyed by package string.
 * Other classes reach the context through the static getters, which return null until onCreate has
 * run. Analytics trackers are built lazily, one per TrackerName, and kept for reuse on this
 * instance.
 */
package mobi.prirafen.appstofiretv.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.selterix.util.adbconnect.executer.AdbExecuter;
import com.selterix.util.adbconnect.executer.socket.AdbExecutorSocket;

import java.util.HashMap;
import java.util.List;

import mobi.prirafen.appstofiretv.R;
import mobi.prirafen.appstofiretv.adb.AdbExecutorAdb;

public class App extends Application {
	/**
	 * Set in onCreate; getContext, getAppContext and getApplication all read this same field.
	 */
	private static Context mContext;
    private static Activity mainActivity;

	public static Context getContext() {
		return mContext;
	}
	
	public static Context getAppContext() {
		return App.mContext;
	}
	
	/**
	 * The cast holds because mContext is the application context, which is this App instance when
	 * App is the declared application class. Before onCreate this returns null.
	 */
	public static App getApplication() {
		return (App)getAppContext();
	}
	
	public static List<ApplicationInfo> getAppListCache() {
		return appListCache;
	}

	public static void setAppListCache(List<ApplicationInfo> appListCache) {
		App.appListCache = appListCache;
	}

	public static HashMap<String, Drawable> getPackageIcons() {
		// Created lazily so callers can put icons without setting a map first.
		if (packageIcons==null) {
			packageIcons = new HashMap<String,Drawable>();
		}
		return packageIcons;
	}

	public static void setPackageIcons(HashMap<String, Drawable> packageIcons) {
		App.packageIcons = packageIcons;
	}

	/**
	 * Public as well as reachable through the getters and setters, so both routes read and write
	 * the same shared value.
	 */
	public static List<ApplicationInfo> appListCache;
	public static HashMap<String,Drawable> packageIcons;
	
	public static Activity getMainActivity() {
		return mainActivity;
	}

	public static void setMainActivity(Activity mainActivity) {
		App.mainActivity = mainActivity;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Must run before other code uses the static context getters.
		mContext = getApplicationContext();
		
		// setup application: 
		SharedPreferences prefs = getSharedPreferences("Apps2FirePrefs", 0);
		// adbsim
		boolean useAdbSim = prefs.getBoolean("KEY_USE_ADBSIM", false);
		// The socket executor is used when the KEY_USE_ADBSIM pref is set, below Android 3.0, or
		// on 6.0 and later. Otherwise the Adb executor is used, which happens only on API 11 to 22
		// with the pref off. Example: API 21 with the pref off picks AdbExecutorAdb; API 23 picks
		// AdbExecutorSocket whatever the pref.
		if (useAdbSim || Utils.isPlatformBelow_3_0() || !Utils.isPlatformBelow_6()) {
			AdbExecuter.setExecutor(new AdbExecutorSocket());
		} else {
			AdbExecuter.setExecutor(new AdbExecutorAdb());
		}
		
	}

	public enum TrackerName {
		APP_TRACKER, GLOBAL_TRACKER, 
	}

	HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

	/**
	 * Synchronized so two threads asking for the same TrackerName share one Tracker instead of
	 * each creating one. The first call per name builds and stores it; later calls return the
	 * stored one.
	 */
	synchronized public Tracker getTracker(TrackerName trackerId) {
		if (!mTrackers.containsKey(trackerId)) {

			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			Tracker t;
			if (trackerId == TrackerName.APP_TRACKER) {
				// APP_TRACKER is built from a property ID string; the other names use the
				// global_tracker XML configuration.
				t = analytics.newTracker("UA-00000000-0");
			} else if (trackerId == TrackerName.GLOBAL_TRACKER) {
				t = analytics.newTracker(R.xml.global_tracker);
			} else {
				t = analytics.newTracker(R.xml.global_tracker);
			}
			mTrackers.put(trackerId, t);
		}
		
		return mTrackers.get(trackerId);
	}
}
