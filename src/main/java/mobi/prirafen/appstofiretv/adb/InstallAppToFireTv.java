/*
 * Installs an APK file on the device in the background behind a progress dialog. onPreExecute
 * shows the dialog with the app name and the size from Utils.getApkSize. doInBackground connects
 * through ConnectToFireTv.connect and runs AdbExecuter.install. onPostExecute dismisses the dialog
 * and shows a success or failure dialog based on adbResult.
 */
package mobi.prirafen.appstofiretv.adb;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import com.selterix.util.adbconnect.executer.AdbExecuter;

import java.util.List;

import mobi.prirafen.appstofiretv.R;
import mobi.prirafen.appstofiretv.common.Utils;

public class InstallAppToFireTv extends AsyncTask<Void, Void, Void> {
	private static final String TAG = "InstallAppToFireTv";

	private final Context context;
	private final Activity activity;
	private final String filePath;
	private final String appName;
	/**
	 * Assigned only after a successful connect; stays null otherwise.
	 */
	private List<String> adbResult;

	private ProgressDialog progress = null;

	public InstallAppToFireTv(Activity activity, String appName, String filePath) {
		this.context = activity;
		this.activity = activity;
		this.filePath = filePath;
		Utils.log(TAG, "filePath=" + filePath);
		this.appName = appName;
		Utils.log(TAG, "appName=" + appName);
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	@Override
	protected Void doInBackground(Void... arg0) {
		Utils.log(TAG, "in doBackground()");

		// The synchronous connect shows its own messages on failure; the task then cancels itself,
		// so onPostExecute does not run and no install result dialog follows.
		if (ConnectToFireTv.connect(activity)) {
			adbResult = AdbExecuter.install(filePath);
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

	protected void onPostExecute(Void result) {
		if (progress != null && progress.isShowing()) {
			try {
				progress.dismiss();
			} catch (Exception e) {
				Log.e(TAG, "Error while progress.dismiss()", e);
			}
		}

		// List.contains needs an output element exactly equal to "Success", not merely containing
		// it; a null result leads to the error dialog, which then shows "null".
		if (adbResult != null && adbResult.contains("Success")) {
			Utils.showAlertDialog(context, context.getString(R.string.info), context.getString(R.string.installSuccessful) + ":\n\n " + appName);
		} else {
			Utils.showAlertDialog(context, context.getString(R.string.error), context.getString(R.string.installFailed) + ":\n\n " + adbResult);
		}

		super.onPostExecute(result);
	}

	@Override
	protected void onPreExecute() {
		progress = new ProgressDialog(context);
		progress.setTitle(context.getString(R.string.pleaseWait));
		progress.setMessage(context.getString(R.string.installingOnFireTV) + " '" + appName + "' (" + Utils.getApkSize(filePath) + " MB)");
		progress.setCancelable(false);
		// Cancelling makes AsyncTask skip onPostExecute, so no result dialog appears for this run.
		progress.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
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
}
