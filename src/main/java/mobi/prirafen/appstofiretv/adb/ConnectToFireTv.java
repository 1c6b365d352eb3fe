/*
 * Connects the adb client synchronously to the device IP stored in preferences and reports the
 * outcome to the user. It checks the IP, kills the adb server first when AdbUtils reports adbsim
 * active, calls AdbExecuter.connect and decides success by searching the joined output text. It
 * blocks on the adb process, so InstallAppToFireTv and LaunchAppOnFireTv call it from
 * doInBackground; the success toast and the failure dialog are therefore posted with
 * runOnUiThread.
 */
package mobi.prirafen.appstofiretv.adb;

import android.app.Activity;
import android.widget.Toast;

import com.selterix.util.adbconnect.AdbUtils;
import com.selterix.util.adbconnect.executer.AdbExecuter;

import java.util.List;

import mobi.prirafen.appstofiretv.R;
import mobi.prirafen.appstofiretv.common.AnalyticsUtil;
import mobi.prirafen.appstofiretv.common.Utils;

public class ConnectToFireTv {
	private static final String TAG = "ConnectToFireTv";

	public static boolean connect(final Activity activity) {
		return connect(activity, true);
	}

	public static boolean connect(final Activity activity, final boolean showAlertDialog) {
		boolean isConnected = false;
		
		String ip = Utils.getIpFromPrefs(activity);
		Utils.log(TAG, "ip=" + ip);
		
		// A null or blank IP ends the attempt before any adb command runs; false is returned after
		// the message.
		if (ip == null || ip.trim().isEmpty()) {
			AnalyticsUtil.sendEvent("error", "connect", "try to connect with empty IP");
			Utils.log(TAG, "ip=" + ip);
			if (showAlertDialog) {
				Utils.showAlertDialogRunOnUiThread(activity, R.string.error, R.string.noFireIpDefined);
			} else {
				Utils.showToast(activity, activity.getString(R.string.noFireIpDefined));
			}
							
			return isConnected;
		}
		
		// kill the adb server first when adbsim is active
		if (AdbUtils.isAdbsimActive()) {
			AdbExecuter.killServer();
		}
		
		List<String> resultConnect = AdbExecuter.connect(ip.trim());

		// check if connected
		if ((resultConnect != null) && !(resultConnect.toString().contains("Not connected to")) && !(resultConnect.toString().contains("unable to"))
				&& resultConnect.toString().contains("connected to")) {
			isConnected = true;
			activity.runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(activity, activity.getString(R.string.connected), Toast.LENGTH_SHORT).show();
				}
			});
		} else if ((resultConnect != null) && (resultConnect.isEmpty())) {
			isConnected = false;
		} else {
			isConnected = false;
			AnalyticsUtil.sendEvent("error", "connect", "error result='" + resultConnect + "'");

			final List<String> f_resultConnect = resultConnect;
			activity.runOnUiThread(new Runnable() {
				public void run() {
					if (showAlertDialog) {
						Utils.showAlertDialog(activity, activity.getString(R.string.error),
								activity.getString(R.string.failedConnectFireTV) + "\n\n" + String.valueOf(f_resultConnect));
					} else {
						Utils.showToast(activity, activity.getString(R.string.failedConnectFireTV));
					}						
				}
			});
		}

		// Every attempt that got past the IP check is logged to analytics with its raw output.
		AnalyticsUtil.sendEvent("ui_action", "connect", "" + resultConnect);

		return isConnected;
	}
}
