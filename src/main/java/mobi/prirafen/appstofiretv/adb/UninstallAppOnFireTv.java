/*
 * Uninstalls a package from the device reached through ConnectToFireTv, running as an AsyncTask.
 * onPreExecute shows a progress dialog. doInBackground connects and stores the output of
 * AdbExecuter.uninstall in adbResult. onPostExecute closes the dialog and reports success only
 * when that output contains "Success".
 */
package mobi.prirafen.appstofiretv.adb;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.selterix.util.adbconnect.executer.AdbExecuter;

import java.util.List;

import mobi.prirafen.appstofiretv.R;
import mobi.prirafen.appstofiretv.common.Utils;

public class UninstallAppOnFireTv extends AsyncTask<Void, Void, Void> {

    private static final String TAG = "UninstallAppOnFireTv";

    private final Context context;
    private final Activity activity;

    private ProgressDialog progress = null;

    private List<String> adbResult;
    /**
     * The package id passed to AdbExecuter.uninstall and shown in the progress and success
     * dialogs.
     */
    private String packageName;

    public UninstallAppOnFireTv(final Activity activity, final String packageName) {
        super();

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
    protected Void doInBackground(Void... params) {
        Utils.log(TAG, "in doBackground()");

        if (ConnectToFireTv.connect(activity)) {
            // Stays null if the connection fails; that branch cancels the task instead.
            adbResult = AdbExecuter.uninstall(packageName);
        } else {

            // cancelation
            cancel(true);
            // Because of cancel(true), AsyncTask calls onCancelled rather than onPostExecute, so
            // the progress dialog is closed here.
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

        // "Success" in the adb output -> successful
        if (adbResult != null && (adbResult.toString().contains("Success"))) {
            // The match is a case-sensitive substring test on the joined list, so any line
            // containing "Success" is enough.
            Utils.showAlertDialog(context, context.getString(R.string.info), context.getString(R.string.uninstallSuccessful) + ":\n\n " + packageName);
        } else {
            // A null result or output without "Success" both land here, with the raw list shown to
            // the user.
            Utils.showAlertDialog(context, context.getString(R.string.error), context.getString(R.string.uninstallFailed) + ":\n\n " + adbResult);
        }

        super.onPostExecute(unused);
    }

    @Override
    protected void onPreExecute() {
        progress = new ProgressDialog(context);
        progress.setTitle(context.getString(R.string.pleaseWait));
        progress.setMessage(context.getString(R.string.uninstallingOnFireTV) + "\n" + packageName);
        // Only the Cancel button or the end of the task can close this dialog.
        progress.setCancelable(false);

        progress.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                // cancel(true) interrupts the uninstall, and onPostExecute is then skipped, so no
                // result dialog is shown.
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
