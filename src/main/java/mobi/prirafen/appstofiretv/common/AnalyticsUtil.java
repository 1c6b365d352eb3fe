package mobi.prirafen.appstofiretv.common;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Sends events and screen views through the app tracker. Nothing is sent while App has no context,
 * and no failure reaches the caller.
 */
public class AnalyticsUtil {
	private static final String TAG = "AnalyticsUtil";

	public static void sendEvent(String category, String action, String label) {
		try {
			if (App.getContext() == null) {
				return;
			}
			Tracker t = App.getApplication().getTracker(App.TrackerName.APP_TRACKER);
			t.send(new HitBuilders.EventBuilder(category, action).setLabel(label).build());
		} catch (Exception e) {
			Utils.log(TAG, "sendEvent: " + e);
		}
	}

	public static void sendScreen(String name) {
		try {
			if (App.getContext() == null) {
				return;
			}
			Tracker t = App.getApplication().getTracker(App.TrackerName.APP_TRACKER);
			t.setScreenName(name);
			t.send(new HitBuilders.ScreenViewBuilder().build());
		} catch (Exception e) {
			Utils.log(TAG, "sendScreen: " + e);
		}
	}
}
