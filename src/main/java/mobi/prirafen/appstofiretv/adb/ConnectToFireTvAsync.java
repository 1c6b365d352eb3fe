/*
 * Asynchronous variant of ConnectToFireTv with a progress dialog. onPreExecute reads the IP and
 * shows a cancellable progress dialog on the UI thread. doInBackground kills the adb server if
 * adbsim is active, runs the connect and stores the output in resultConnect. onPostExecute
 * dismisses the dialog and judges that output with the same text tests ConnectToFireTv uses. The
 * fields carry state between these steps, so one instance serves one execution.
 */
package mobi.prirafen.appstofiretv.adb;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import com.selterix.util.adbconnect.AdbUtils;
import com.selterix.util.adbconnect.executer.AdbExecuter;

import java.util.ArrayList;
import java.util.List;

import mobi.prirafen.appstofiretv.R;
import mobi.prirafen.appstofiretv.common.AnalyticsUtil;
import mobi.prirafen.appstofiretv.common.Utils;

public class ConnectToFireTvAsync extends AsyncTask<Void, Void, Boolean> {
	private static final String TAG = "ConnectToFireTvAsync";

	/**
	 * Stays false until onPostExecute sees a successful connect output.
	 */
	boolean connected = false;
	/**
	 * Starts as an empty list, so when doInBackground returns early for a missing IP,
	 * onPostExecute takes the empty-output branch and adds no second message.
	 */
	List<String> resultConnect = new ArrayList<String>();
	Activity activity;
	String ip;
	ProgressDialog progress;
	boolean showAlertDialog;

	/**
	 * With this constructor showAlertDialog keeps its default of false, so results are shown as
	 * toasts.
	 */
	public ConnectToFireTvAsync(Activity activity) {
		this.activity = activity;
	}

	public ConnectToFireTvAsync(Activity activity, boolean showAlertDialog) {
		this.activity = activity;
		this.showAlertDialog = showAlertDialog;
	}

	protected void onPreExecute() {
		super.onPreExecute();
		// The IP is read here on the UI thread and kept for doInBackground; a preference change
		// after this point is not seen by this run.
		ip = Utils.getIpFromPrefs(activity);
		Utils.log(TAG, "ip=" + ip);

		progress = new ProgressDialog(activity);
		progress.setTitle(activity.getString(R.string.pleaseWait));
		progress.setMessage(activity.getString(R.string.connectingTo) + " IP: " + ip);
		progress.setCancelable(false);
		// Cancel calls cancel(true); AsyncTask then calls onCancelled instead of onPostExecute, so
		// the dialog has to be dismissed here.
		progress.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				cancel(true);
				Utils.log(TAG, "cancel");
				dialog.dismiss();
			}
		});
		progress.show();
		super.onPreExecute();
	};

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	@Override
	protected Boolean doInBackground(Void... arg0) {
		// Missing IP: report it and return without running adb; resultConnect stays empty.
		if (ip == null || ip.trim().isEmpty()) {
			AnalyticsUtil.sendEvent("error", "connect", "try to connect with empty IP");
			Utils.log(TAG, "ip=" + ip);
			if (showAlertDialog) {
				Utils.showAlertDialogRunOnUiThread(activity, R.string.error, R.string.noFireIpDefined);
			} else {
				Utils.showToast(activity, activity.getString(R.string.noFireIpDefined));
			}				

			return connected;
		}

		// kill the adb server first when adbsim is active
		if (AdbUtils.isAdbsimActive()) {
			AdbExecuter.killServer();
		}

		resultConnect = AdbExecuter.connect(ip.trim());

		// Returns the connected field at its initial value; the verdict is reached in
		// onPostExecute from resultConnect.
		return connected;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// Dismissal is guarded because the dialog's window may already be gone, for example after
		// the activity was closed.
		if (progress != null && progress.isShowing()) {
			try {
				progress.dismiss();
			} catch (Exception e) {
				Log.e(TAG, "Error while progress.dismiss()", e);
			}
		}

		// check if connected
		if ((resultConnect != null) && !(resultConnect.toString().contains("Not connected to")) && !(resultConnect.toString().contains("unable to"))
				&& resultConnect.toString().contains("connected to")) {
			connected = true;
			// On success with showAlertDialog set, the user gets both a dialog and a toast.
			if (showAlertDialog) {
				Utils.showAlertDialogRunOnUiThread(activity, R.string.connected, R.string.connected);
			}
			Utils.showToast(activity, activity.getString(R.string.connected));
		} else if ((resultConnect != null) && (resultConnect.isEmpty())) {
			// no output: nothing to report
		} else {
			AnalyticsUtil.sendEvent("error", "connect", "error result='" + resultConnect + "'");

			// The failure dialog includes the raw adb output so the user can see why the connect
			// failed.
			activity.runOnUiThread(new Runnable() {
				public void run() {
					if (showAlertDialog) {
						Utils.showAlertDialog(activity, activity.getString(R.string.error),
								activity.getString(R.string.failedConnectFireTV) + "\n\n" + String.valueOf(resultConnect));
					} else {
						Utils.showToast(activity, activity.getString(R.string.failedConnectFireTV));
					}
				}
			});
		}

		AnalyticsUtil.sendEvent("ui_action", "connect", "" + resultConnect);

		super.onPostExecute(result);
	};
}
