/*
 * Launches a file or app on the device reached through ConnectToFireTv, running as an AsyncTask.
 * onPreExecute shows a progress dialog. doInBackground connects and stores the output of
 * AdbExecuter.start. onPostExecute decides the outcome from two text markers. On success,
 * showSuccessAlertDialog offers a neutral button that either opens a given package on this phone
 * or opens its store page in a browser.
 */
package mobi.prirafen.appstofiretv.adb;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.widget.Toast;

import com.selterix.util.adbconnect.executer.AdbExecuter;

import java.util.List;

import mobi.prirafen.appstofiretv.R;
import mobi.prirafen.appstofiretv.common.Utils;

public class StartFileOnFireTv extends AsyncTask<Void, Void, Void> {

    private static final String TAG = "StartFileOnFireTv";

    private final Context context;
    private final Activity activity;

    private ProgressDialog progress = null;

    private List<String> adbResult;
    /**
     * Passed unchanged to AdbExecuter.start and inserted into the progress message and the success
     * text.
     */
    private String fileDirName;

    public StartFileOnFireTv(final Activity activity, final String fileDirName) {
        super();

        this.context = activity;
        this.activity = activity;
        this.fileDirName = fileDirName;
        Utils.log(TAG, "fileDirName=" + fileDirName);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected Void doInBackground(Void... params) {
        Utils.log(TAG, "in doBackground()");

        if (ConnectToFireTv.connect(activity)) {
            // Stays null if the connection fails; the else branch cancels instead.
            adbResult = AdbExecuter.start(fileDirName);
        } else {

            // cancelation
            cancel(true);
            // Once cancel(true) has been called, onPostExecute is skipped, so the progress dialog
            // has to be dismissed here.
            if (progress != null && progress.isShowing()) {
                try {
                    progress.dismiss();
                } catch (Exception e) {
                    Utils.showToast(activity, "Ups. Cannot close dialog."); // this should not happen ...
                }
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(final Void unused) {
        if (progress != null && progress.isShowing()) {
            try {
                progress.dismiss();
            } catch (final Exception ignored) {
            }
        }

        // a started intent counts as success unless a SecurityException was reported
        if (adbResult != null && (adbResult.toString().contains("Starting: Intent"))) {
            // Output can report a started intent and still hold a SecurityException, so that case
            // is checked inside the success branch and reported as a not-installed failure.
            if (adbResult.toString().contains("SecurityException")) {
                Utils.showAlertDialog(context, context.getString(R.string.error), context.getString(R.string.launchFailedNotInstalled) + "\n\n " + adbResult);
            } else {
                showSuccessAlertDialog();
            }
        } else {
            // Any output without "Starting: Intent", including a null result, counts as a launch
            // failure.
            Utils.showAlertDialog(context, context.getString(R.string.error), context.getString(R.string.launchFailed) + ".\n\n " + adbResult);
        }

        super.onPostExecute(unused);
    }

    @Override
    protected void onPreExecute() {
        progress = new ProgressDialog(context);
        progress.setTitle(context.getString(R.string.pleaseWait));
        progress.setMessage(context.getString(R.string.launchingOnFireTV) + "\n" + fileDirName);
        // Only the Cancel button or the end of the task can close this dialog.
        progress.setCancelable(false);

        progress.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                // cancel(true) interrupts the launch, and the task then ends through onCancelled
                // without any result dialog.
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
     * Builds and shows the success dialog on the caller's thread, which is the UI thread when
     * onPostExecute calls it.
     */
    public void showSuccessAlertDialog() {
        final AlertDialog.Builder b = new AlertDialog.Builder(context);
        b.setCancelable(true);
        b.setTitle(R.string.info);
        // fileDirName fills the format argument of the launchSuccessfulUseApp string.
        b.setMessage(context.getString(R.string.launchSuccessfulUseApp, fileDirName));
        // A null listener means OK only closes the dialog.
        b.setPositiveButton(android.R.string.ok, null);
        b.setNeutralButton(R.string.getremoteapp, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                final String packageName = "com.amazon.storm.lightning.client.aosp";
                // If the package is installed on this phone, its launch intent is started;
                // otherwise its store page is opened in a browser.
                if (Utils.isAppInstalled(context, packageName)) {
                    try {
                        PackageManager pm;
                        pm = context.getPackageManager();
                        Intent i;
                        i = pm.getLaunchIntentForPackage(packageName);
                        context.startActivity(i);
                    } catch (final Exception e) {
                        Toast.makeText(context, "Error ! Ohhh sorry...", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Utils.startBrowserActivity(context, "https://play.google.com/store/apps/details?id=" + packageName);
                }
            }
        });
        b.show();
    }
}
