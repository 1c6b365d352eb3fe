/*
 * Starts an installed app on the device by package name in the background behind a progress
 * dialog. doInBackground connects through ConnectToFireTv.connect and runs AdbExecuter.launch,
 * which sends one monkey event. onPostExecute reads the monkey output and shows either an error
 * dialog or showSuccessAlertDialog, which offers to open a remote-control app on the phone or its
 * store page.
 */
package mobi.prirafen.appstofiretv.adb;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.selterix.util.adbconnect.executer.AdbExecuter;

import java.util.List;

import mobi.prirafen.appstofiretv.R;
import mobi.prirafen.appstofiretv.common.Utils;

public class LaunchAppOnFireTv extends AsyncTask<Void, Void, Void> {
	private static final String TAG = "LaunchAppOnFireTv";

	private final Context context;
	private final Activity activity;
	private String packageName;
	private List<String> adbResult;

	private ProgressDialog progress = null;

	public LaunchAppOnFireTv(Activity activity, String packageName) {
		this.context = activity;
		this.activity = activity;
		this.packageName = packageName;
		Utils.log(TAG, "packageName=" + packageName);
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	@Override
	protected Void doInBackground(Void... arg0) {
		Utils.log(TAG, "in doBackground()");

		// On connect failure the task cancels itself, so onPostExecute is skipped and only the
		// messages from ConnectToFireTv appear.
		if (ConnectToFireTv.connect(activity)) {
			adbResult = AdbExecuter.launch(packageName);
		} else {
			cancel(true);
			if (progress != null && progress.isShowing()) {
				try {
					progress.dismiss();
				} catch (Exception e) {
					Utils.showToast(activity, "Ups. Cannot close dialog.");
				}
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		try {
			if (progress != null && progress.isShowing()) {
				progress.dismiss();
			}
		} catch (Exception e) {
			// ignore
		}

		// Output counts as success when its text contains "Events injected" and no
		// "SecurityException"; for example "[Events injected: 1]" passes. Output with both shows
		// the not-installed message; anything else, including a null result, gives the general
		// launch failure with the raw output.
		if (adbResult != null && adbResult.toString().contains("Events injected")) {
			if (adbResult.toString().contains("SecurityException")) {
				Utils.showAlertDialog(context, context.getString(R.string.error), context.getString(R.string.launchFailedNotInstalled) + "\n\n " + adbResult);
			} else {
				showSuccessAlertDialog();
			}
		} else {
			Utils.showAlertDialog(context, context.getString(R.string.error), context.getString(R.string.launchFailed) + ".\n\n " + adbResult);
		}

		super.onPostExecute(result);
	}

	@Override
	protected void onPreExecute() {
		progress = new ProgressDialog(context);
		progress.setTitle(context.getString(R.string.pleaseWait));
		progress.setMessage(context.getString(R.string.launchingOnFireTV) + "\n" + packageName);
		progress.setCancelable(false);
		progress.setButton(AlertDialog.BUTTON_NEGATIVE, context.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				cancel(true);
				Utils.log(TAG, "cancel");
				dialog.dismiss();
			}
		});
		progress.show();

		super.onPreExecute();
	}

	@Override
	protected void onProgressUpdate(Void... values) {
		super.onProgressUpdate(values);
	}

	/**
	 * Builds a cancelable info dialog naming the package. OK only closes it; the neutral button
	 * opens a fixed remote-control app when Utils.isAppInstalled finds it, otherwise it opens that
	 * app's store page in a browser.
	 */
	public void showSuccessAlertDialog() {
		AlertDialog.Builder b = new AlertDialog.Builder(context);
		b.setCancelable(true);
		b.setTitle(R.string.info);
		// The package name fills the placeholder in the launchSuccessfulUseApp string.
		b.setMessage(context.getString(R.string.launchSuccessfulUseApp, packageName));
		b.setPositiveButton(android.R.string.ok, null);
		b.setNeutralButton(R.string.getremoteapp, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				final String appPackageName = "com.amazon.storm.lightning.client.aosp";
				String url = "https://play.google.com/store/apps/details?id=" + appPackageName;

				if (Utils.isAppInstalled(context, appPackageName)) {
					// start remote app
					try {
						// getLaunchIntentForPackage returns null when the app has no launcher
						// entry; startActivity then throws and the catch shows a toast instead.
						Intent i = context.getPackageManager().getLaunchIntentForPackage(appPackageName);
						context.startActivity(i);
					} catch (Exception e) {
						Toast.makeText(context, "Error ! Ohhh sorry...", Toast.LENGTH_SHORT).show();
					}
				} else {
					// start installation
					Utils.startBrowserActivity(context, url);
				}
			}
		});
		b.show();
	}
}
