/*
 * Deletes a file or folder on the device reached through ConnectToFireTv, running as an AsyncTask.
 * onPreExecute shows a progress dialog. doInBackground connects and stores the output of
 * AdbExecuter.remove in adbResult. onPostExecute treats an empty output list as success and
 * anything else as an error.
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

public class RemoveFileOnFireTv extends AsyncTask<Void, Void, Void> {

    private static final String TAG = "RemoveFileOnFireTv";

    private final Context context;
    private final Activity activity;

    private ProgressDialog progress = null;

    private List<String> adbResult;
    /**
     * The path on the device passed unchanged to AdbExecuter.remove and shown in both the progress
     * and the success dialog.
     */
    private String fileDirName;

    public RemoveFileOnFireTv(final Activity activity, final String fileDirName) {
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
            // Stays null if the connection fails, which onPostExecute would treat as a failure.
            adbResult = AdbExecuter.remove(fileDirName);
        } else {

            // cancelation
            cancel(true);
            // Because of cancel(true), AsyncTask calls onCancelled instead of onPostExecute, so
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

        // if adbResult == 0 items list -> successful
        if (adbResult != null && (adbResult.size() == 0)) {
            // An empty list counts as success; one output line, such as an error message, makes
            // the list size 1 and leads to the error branch.
            Utils.showAlertDialog(context, context.getString(R.string.info), context.getString(R.string.deleteSuccessful) + ":\n\n " + fileDirName);
        } else {
            // The error dialog shows every output line in the form "[line1, line2]", or "null"
            // when there was no result.
            Utils.showAlertDialog(context, context.getString(R.string.error), context.getString(R.string.deleteFailed) + ":\n\n " + adbResult);
        }

        super.onPostExecute(unused);
    }

    @Override
    protected void onPreExecute() {
        progress = new ProgressDialog(context);
        progress.setTitle(context.getString(R.string.pleaseWait));
        progress.setMessage(context.getString(R.string.deleteFromFireTV) + "\n" + fileDirName);
        // Only the Cancel button or the end of the task can close this dialog.
        progress.setCancelable(false);

        progress.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                // cancel(true) interrupts the removal, and onPostExecute is then skipped, so no
                // result dialog appears.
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
