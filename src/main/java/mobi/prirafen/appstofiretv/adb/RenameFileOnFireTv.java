/*
 * Renames a file on the device reached through ConnectToFireTv from oldName to newName, running as
 * an AsyncTask. onPreExecute shows a progress dialog and starts adbResult as an empty list.
 * doInBackground connects, checks the names, and then either records a validation message or
 * stores the output of AdbExecuter.rename. onPostExecute treats an empty list as success and any
 * entries as an error, and asks the user to reload the list in both cases.
 */
package mobi.prirafen.appstofiretv.adb;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.selterix.util.adbconnect.executer.AdbExecuter;

import java.util.ArrayList;
import java.util.List;

import mobi.prirafen.appstofiretv.R;
import mobi.prirafen.appstofiretv.common.Utils;

public class RenameFileOnFireTv extends AsyncTask<Void, Void, Void> {

    private static final String TAG = "RenameFileOnFireTv";

    private final Context context;
    private final Activity activity;

    private ProgressDialog progress = null;

    /**
     * Must be created before doInBackground runs, because the validation branch adds to it instead
     * of replacing it.
     */
    private List<String> adbResult;
    private String oldName;
    private String newName;

    public RenameFileOnFireTv(final Activity activity, final String oldName, final String newName) {
        super();

        this.context = activity;
        this.activity = activity;
        this.oldName = oldName;
        this.newName = newName;
        Utils.log(TAG, "oldName=" + oldName + ", newName=" + newName);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected Void doInBackground(Void... params) {
        Utils.log(TAG, "in doBackground()");

        if (ConnectToFireTv.connect(activity)) {
            // The check rejects a null name, a blank new name, or an unchanged name before any
            // rename is sent; for example, "a.apk" to "a.apk" adds one message and sends nothing.
            if (oldName == null || newName == null || newName.trim().length() <= 0 || oldName.equals(newName)) {
                adbResult.add(activity.getString(R.string.sameNameOrEmpty));
            } else {
                // Replaces the empty list from onPreExecute with the rename output.
                adbResult = AdbExecuter.rename(oldName, newName);
            }
        } else {

            // cancelation
            cancel(true);
            // cancel(true) leads to onCancelled instead of onPostExecute, so the progress dialog
            // is closed here.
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
            // An empty list means no validation message and no output from the rename.
            Utils.showAlertDialog(context, context.getString(R.string.info), context.getString(R.string.renameSuccessful) + ":\n\n " + newName + "\n\n" + context.getString(R.string.reloadList) + "!");
        } else {
            // Reached for the validation message too, since that single entry makes the size 1.
            Utils.showAlertDialog(context, context.getString(R.string.error), context.getString(R.string.renameFailed) + ":\n\n " + adbResult + "\n\n" + context.getString(R.string.reloadList) + "!");
        }

        super.onPostExecute(unused);
    }

    @Override
    protected void onPreExecute() {
        progress = new ProgressDialog(context);

        progress.setTitle(context.getString(R.string.pleaseWait));
        progress.setMessage(context.getString(R.string.rename) + "\n" + oldName + "\n" + newName);
        progress.setCancelable(false);

        progress.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                cancel(true);
                Utils.log(TAG, "cancel");
                dialog.dismiss();
            }
        });
        progress.show();

        // onPreExecute runs before doInBackground, so this list is ready when the validation
        // branch adds to it.
        adbResult = new ArrayList<>();

        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        super.onProgressUpdate(values);
    }
}
