/*
 * Builds a dialog of every launcher activity on the phone, sorted by ResolveInfoComperator, and
 * starts the tapped one in the window beside this activity. The constructor must succeed first. It
 * initializes the Samsung multi window SDK and throws when the device lacks support, so a caller
 * only ever holds an object whose list can be shown.
 */
package mobi.prirafen.appstofiretv.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.widget.ArrayAdapter;

import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.multiwindow.SMultiWindow;

import java.util.Collections;
import java.util.List;

import mobi.prirafen.appstofiretv.R;

/**
 * Samsung multi window: lists the phone's launchable apps and starts the chosen one beside this
 * app in a split window.
 */
public class MultiWindowFunction {
	private static final String TAG = "MultiWindowFunction";

	/**
	 * Used both to query the package manager and to start the chosen app, so the adjacent launch
	 * is made from this activity's window.
	 */
	private final Activity activity;

	/**
	 * Throws where the Samsung SDK reports multi window as unsupported.
	 */
	public MultiWindowFunction(Activity activity) throws SsdkUnsupportedException {
		this.activity = activity;
		new SMultiWindow().initialize(activity);
	}

	public void displayAppList() {
		final PackageManager pm = activity.getPackageManager();
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		final List<ResolveInfo> apps = pm.queryIntentActivities(mainIntent, 0);
		// The adapter below is filled in this same order, so a dialog position indexes straight
		// into apps. Sorting after the fill would start the wrong app.
		Collections.sort(apps, new ResolveInfoComperator(activity));

		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(activity, android.R.layout.select_dialog_item);
		for (ResolveInfo info : apps) {
			arrayAdapter.add(info.loadLabel(pm).toString());
		}

		AlertDialog.Builder b = new AlertDialog.Builder(activity);
		b.setCancelable(true);
		b.setTitle(R.string.choose);
		b.setNegativeButton(android.R.string.cancel, null);
		b.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int position) {
				ActivityInfo info = apps.get(position).activityInfo;
				Utils.log(TAG, "start " + info.packageName + "/" + info.name);
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_LAUNCHER);
				intent.setClassName(info.packageName, info.name);
				// LAUNCH_ADJACENT asks for the split window beside the current one, and Android
				// applies it together with NEW_TASK.
				intent.addFlags(Intent.FLAG_ACTIVITY_LAUNCH_ADJACENT | Intent.FLAG_ACTIVITY_NEW_TASK);
				activity.startActivity(intent);
			}
		});
		b.show();
	}
}
