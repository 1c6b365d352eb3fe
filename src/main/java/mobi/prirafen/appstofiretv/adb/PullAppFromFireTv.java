/*
 * Downloads a file or folder from the device reached through ConnectToFireTv into the phone's
 * public Downloads directory, running as an AsyncTask. onPreExecute shows a progress dialog on the
 * UI thread. doInBackground connects and calls AdbExecuter.download with a target folder from
 * getDownloadDir. onPostExecute closes the dialog and picks a result dialog by searching the text
 * of adbResult. adbResult is the only state handed from the background step to the UI step.
 */
package mobi.prirafen.appstofiretv.adb;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import com.selterix.util.adbconnect.executer.AdbExecuter;

import java.io.File;
import java.util.List;

import mobi.prirafen.appstofiretv.R;
import mobi.prirafen.appstofiretv.common.Utils;

public class PullAppFromFireTv extends AsyncTask<Void, Void, Void> {

    private static final String TAG = "PullAppFromFireTv";

    private final Context context;
    private final Activity activity;

    /**
     * Created in onPreExecute and null before it, which is why each dismiss path checks it for
     * null first.
     */
    private ProgressDialog progress = null;

    /**
     * Set by doInBackground and read by onPostExecute; it stays null when the connection fails.
     */
    private List<String> adbResult;
    private String filePath;
    /**
     * When true, the download goes into a subfolder of Downloads named after the last segment of
     * filePath, not into Downloads itself.
     */
    private boolean isDir;

    public PullAppFromFireTv(final Activity activity, final String filePath, final boolean isDir) {
        super();

        this.context = activity;
        this.activity = activity;
        this.filePath = filePath;
        Utils.log(TAG, "filePath=" + filePath);
        this.isDir = isDir;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected Void doInBackground(Void... params) {
        Utils.log(TAG, "in doBackground()");

        // The transfer runs only after a successful connect; otherwise the task cancels itself.
        if (ConnectToFireTv.connect(activity)) {

            String addFolder = "";
            if (isDir) {
                // The substring keeps the leading slash, so "/sdcard/Movies" gives "/Movies",
                // which getDownloadDir resolves under Downloads as Downloads/Movies.
                addFolder = filePath.substring(filePath.lastIndexOf("/"), filePath.length());
                Utils.log(TAG, "addFolder=" + addFolder);
            }
            adbResult = AdbExecuter.download(filePath, getDownloadDir(addFolder));

        } else {

            // cancelation
            cancel(true);
            // Once cancel(true) has been called, AsyncTask runs onCancelled instead of
            // onPostExecute, so no result dialog appears and the progress dialog has to be closed
            // here.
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
        if (adbResult != null && (adbResult.toString().contains("Transferring:") || adbResult.toString().contains("building file list") ||
                adbResult.toString().contains("bytes in") || adbResult.toString().contains("Download successful"))) {
            // The success markers are tested first, so output that contains both a marker and
            // "does not exist" still counts as success.
            Utils.showAlertDialog(context, context.getString(R.string.info), context.getString(R.string.downloadSuccessful) + ":\n\n " + filePath);
        } else if (adbResult != null && adbResult.toString().contains("does not exist")) {
            Utils.showAlertDialog(context, context.getString(R.string.error), context.getString(R.string.downloadFailedFileNotFound) + "\n\n " + adbResult);
        } else {
            // Also reached when adbResult is null or matches no marker; the list is printed as-is,
            // so null shows as "null".
            Utils.showAlertDialog(context, context.getString(R.string.error), context.getString(R.string.downloadFailed) + ":\n\n " + adbResult);
        }

        super.onPostExecute(unused);
    }

    @Override
    protected void onPreExecute() {
        progress = new ProgressDialog(context);
        progress.setTitle(context.getString(R.string.pleaseWait));
        // The message names only the Downloads root, even when a subfolder is added for a
        // directory download.
        progress.setMessage(
                context.getString(R.string.downloading) + "\n" + filePath + "\n\n" +
                context.getString(R.string.to) + "\n" + android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DOWNLOADS).toString()
        );
        // Back and outside taps cannot close the dialog, so only the Cancel button or the end of
        // the task removes it.
        progress.setCancelable(false);

        progress.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                // Interrupts the background work, and AsyncTask then skips onPostExecute, so no
                // result dialog is shown after a user cancel.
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
     * Returns Downloads for an empty or blank addFolder and Downloads/addFolder otherwise,
     * creating the folder with mkdirs when it does not exist yet.
     */
    private String getDownloadDir(String addFolder) {
        File directory = null;
        if (addFolder == null || "".equals(addFolder.trim())) {
            directory = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DOWNLOADS);
        } else {
            directory = new File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DOWNLOADS), addFolder);
        }

        Utils.log(TAG, "directory=" + directory);

        if (!directory.exists()) {
            Utils.log(TAG, "dir not existing -> creating");
            directory = new File(directory + "");
            directory.mkdirs();
        }
        return directory.toString();
    }
}
