/*
 * Uploads a local file to the fixed /sdcard/Download folder on the device reached through
 * ConnectToFireTv, running as an AsyncTask. onPreExecute shows a progress dialog. doInBackground
 * connects and calls AdbExecuter.uploadFile. onPostExecute closes the dialog and reports success
 * or failure by searching the text of the returned adbResult list.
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

public class PushAppToFireTv extends AsyncTask<Void, Void, Void> {

    private static final String TAG = "PushAppToFireTv";

    private final Context context;
    private final Activity activity;

    /**
     * Created in onPreExecute; the dismiss paths check it for null because it may not exist yet.
     */
    private ProgressDialog progress = null;

    /**
     * Filled by doInBackground and read only in onPostExecute; it stays null when the connection
     * fails.
     */
    private List<String> adbResult;
    private String filePath;

    public PushAppToFireTv(final Activity activity, final String filePath) {
        super();

        this.context = activity;
        this.activity = activity;
        this.filePath = filePath;
        Utils.log(TAG, "filePath=" + filePath);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected Void doInBackground(Void... params) {
        Utils.log(TAG, "in doBackground()");

        if (ConnectToFireTv.connect(activity)) {
            // The target folder is hard-coded and matches the path shown in the progress message
            // built in onPreExecute.
            adbResult = AdbExecuter.uploadFile(filePath, "/sdcard/Download");
        } else {

            // cancelation
            cancel(true);
            // After cancel(true), onPostExecute is skipped in favour of onCancelled, so the
            // progress dialog has to be closed here.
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
            } catch (final Exception e) {
                Log.e(TAG, "Error AlertDialog.dismiss ", e);
            }
        }

        // success is recognized by known transfer messages in the adb output
        if (adbResult != null && (adbResult.toString().contains(" bytes in ") || adbResult.toString().contains("Upload successful"))) {
            // Either marker anywhere in the joined output is enough; for example, a line holding
            // "12 bytes in 0.1s" matches " bytes in ".
            Utils.showAlertDialog(context, context.getString(R.string.info), context.getString(R.string.uploadSuccessful) + ":\n\n " + filePath);
        } else if (adbResult != null && adbResult.toString().contains("does not exist")) {
            // This branch and the next both use uploadFailed; they differ only in the colon in the
            // message.
            Utils.showAlertDialog(context, context.getString(R.string.error), context.getString(R.string.uploadFailed) + "\n\n " + adbResult);
        } else {
            Utils.showAlertDialog(context, context.getString(R.string.error), context.getString(R.string.uploadFailed) + ":\n\n " + adbResult);
        }

        super.onPostExecute(unused);
    }

    @Override
    protected void onPreExecute() {
        progress = new ProgressDialog(context);
        progress.setTitle(context.getString(R.string.pleaseWait));
        progress.setMessage(context.getString(R.string.uploading) + "\n" + filePath + "\n\n" +
                context.getString(R.string.to) + "\n/sdcard/Download");
        // Only the Cancel button or the end of the task can close this dialog.
        progress.setCancelable(false);

        progress.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                // cancel(true) interrupts the upload, and the task then ends through onCancelled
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
}
