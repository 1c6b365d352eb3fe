/*
 * Fills the adsLayout container of a fragment's or activity's view with an AdMob smart banner when
 * the network is available, and empties and hides that container when it is not. The two
 * showRemoveAds overloads run the same steps. They differ only in where they get the Context and
 * look up the layout: through the fragment's activity and root view, or directly on the activity.
 * The view with id adsLayout must exist in the caller's layout and be a LinearLayout.
 */
package mobi.prirafen.appstofiretv.common;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import mobi.prirafen.appstofiretv.R;
import mobi.prirafen.appstofiretv.network.NetUtils;

public class AdMob {
	
	private static final String TAG = "AdMob";
	/**
	 * These device IDs are registered below as test devices, so ad requests from them are served
	 * test ads.
	 */
	private static final String TESTDEVICE_SGS3 = "F9CBBC0DC8FCC3F5A008C104A16153DD";
	private static final String TESTDEVICE_SGS5 = "7DFCEEE0FE6614FF483279C2FDC163C0";
	private static final String TESTDEVICE_NEXUS_5X  = "A862EAAAF76F3EDEE7513E32BAD90F92";
	private static final String TESTDEVICE_DUOS = "464C823B01A4B424159166DC9448D37D";
	/**
	 * Every banner created in this class loads from this ad unit.
	 */
	private static final String AD_ID = "ca-app-pub-0000000000000000/0000000000";

	/**
	 * The fragment must be attached and its view created, since both getActivity() and getView()
	 * are used. Any exception thrown in the body is caught and dropped, so the caller sees no
	 * error and the steps after the failing one do not run.
	 */
	public void showRemoveAds (Fragment frag) {
		try {
			Context context = frag.getActivity();
			if (!NetUtils.isNetworkAvailable(context)) {
				// Offline: clearing the old banner before hiding leaves no stale AdView in the
				// hierarchy.
				LinearLayout ll = (LinearLayout)frag.getView().findViewById(R.id.adsLayout);
				ll.removeAllViews();
				ll.setVisibility(View.GONE);
			} else {
					final AdView adView = new AdView(frag.getActivity());
					adView.setAdUnitId(AD_ID);
					adView.setAdSize(AdSize.SMART_BANNER);
					LinearLayout ll = (LinearLayout)frag.getView().findViewById(R.id.adsLayout);
					// Removing existing children first keeps repeated calls from stacking one
					// banner per call.
					ll.removeAllViews();
					ll.addView(adView);
					
					// Requests from the emulator and the four listed devices are flagged as test
					// requests.
					AdRequest adRequest = new AdRequest.Builder()
		            .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
		            .addTestDevice(TESTDEVICE_SGS5)
		            .addTestDevice(TESTDEVICE_SGS3)
		            .addTestDevice(TESTDEVICE_DUOS)
		            .addTestDevice(TESTDEVICE_NEXUS_5X)
		            .build();
					adView.loadAd(adRequest);
			}
		} catch (Exception e) {}
	}
			
	/**
	 * Same steps as the fragment overload, with the activity itself as Context and adsLayout
	 * looked up in its content view.
	 */
	public void showRemoveAds (Activity activity) {
		try {
			Context context = activity;
			if (!NetUtils.isNetworkAvailable(context)) {
				LinearLayout ll = (LinearLayout)activity.findViewById(R.id.adsLayout);
				ll.removeAllViews();
				ll.setVisibility(View.GONE);
			} else {
					final AdView adView = new AdView(activity);
					adView.setAdUnitId(AD_ID);
					adView.setAdSize(AdSize.SMART_BANNER);
					LinearLayout ll = (LinearLayout)activity.findViewById(R.id.adsLayout);
					ll.removeAllViews();
					ll.addView(adView);
					
					AdRequest adRequest = new AdRequest.Builder()
		            .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
		            .addTestDevice(TESTDEVICE_SGS5)
		            .addTestDevice(TESTDEVICE_SGS3)
		            .addTestDevice(TESTDEVICE_DUOS)
		            .addTestDevice(TESTDEVICE_NEXUS_5X)
		            .build();
					adView.loadAd(adRequest);
			}
		} catch (Exception e) {}
	}
}
