/*
 * Lists the files in one directory on a Fire TV over ADB and lets the user open folders, go up, or
 * download, delete, rename or launch entries. The current directory is kept in the static path
 * field. handleClick rewrites it from the tapped entry and then starts a FilesystemOnFireTv task,
 * which connects in the background, lists and sorts the directory, caches the result and hands the
 * list to setTheListAdapter on the UI thread. appList and the adapter share one list object, so
 * click positions index the same entries the rows show. File actions build their target as
 * removeSlashes(path) + "/" + name and pass it to separate tasks.
 */
package mobi.prirafen.appstofiretv;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.selterix.util.adbconnect.executer.AdbExecuter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mobi.prirafen.appstofiretv.adb.ConnectToFireTv;
import mobi.prirafen.appstofiretv.adb.PullAppFromFireTv;
import mobi.prirafen.appstofiretv.adb.RemoveFileOnFireTv;
import mobi.prirafen.appstofiretv.adb.RenameFileOnFireTv;
import mobi.prirafen.appstofiretv.adb.StartFileOnFireTv;
import mobi.prirafen.appstofiretv.common.AdMob;
import mobi.prirafen.appstofiretv.common.AnalyticsUtil;
import mobi.prirafen.appstofiretv.common.Utils;
import mobi.prirafen.appstofiretv.network.NetUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class FireTvFilesystemFragment extends ListFragment {

    private static final String TAG = "FireTvFilesystemFragmen";
    private List<String> appList = new ArrayList<String>();
    private Context context;

    /**
     * Being static, this directory survives fragment recreation and is shared by every instance.
     * onStart and onResume reset it to "/sdcard/" only when it is null.
     */
    public static String path = "/sdcard/";
    /**
     * Holds the most recent listing task; onDestroy and the progress dialog's Cancel button act on
     * it.
     */
    private FilesystemOnFireTv filesystemOnFireTvTask;
    SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Kept so that showRenameDialog can pass it to getLayoutInflater.
     */
    private Bundle savedInstanceState;

    public static FireTvFilesystemFragment newInstance() {

        FireTvFilesystemFragment fragment = new FireTvFilesystemFragment();
        return fragment;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_firetv_filesystem_list,
                container, false);

        context = getActivity();
        this.savedInstanceState = savedInstanceState;

        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        // Pull-to-refresh relists the current path, showing a progress dialog, and reports
        // problems with alert dialogs.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Utils.log(TAG, "onRefresh");
                Utils.log(TAG, "reload path:"+path);
                reloadAppList(getActivity(), true);
            }
        });

        return rootView;
    }

    @Override
    public void onStart() {
        Utils.log(TAG, "onStart()");

        if (path == null) {
            path = "/sdcard/";
        }

        AnalyticsUtil.sendScreen("Fire Tv Filesystem");

        // On 3.0 and later, a non-empty cached listing is shown without contacting the device.
        // Otherwise a listing starts that shows a toast instead of a progress dialog.
        if (!Utils.isPlatformBelow_3_0() && !Utils.getFireTVFilesystemListPrefs(context).isEmpty()) {
            appList = Utils.getFireTVFilesystemListPrefs(context);
            setTheListAdapter(appList);

        } else {
            filesystemOnFireTvTask = new FilesystemOnFireTv(false, path);
            filesystemOnFireTvTask.execute((Void) null);
        }

        super.onStart();
    }

    @Override
    public void onResume() {
        Utils.log(TAG, "onResume()");

        if (path == null) {
            path = "/sdcard/";
        }
        AdMob adMob = new AdMob();
        adMob.showRemoveAds(getActivity());

        super.onResume();
    }

    @Override
    public void onDestroy() {
        try {
            // A cancelled AsyncTask gets onCancelled instead of onPostExecute, and onCancelled
            // does no cleanup, so the dialog and spinner are closed here.
            if (filesystemOnFireTvTask != null) {
                filesystemOnFireTvTask.cancel(true);
                if (filesystemOnFireTvTask.progress != null) {
                    filesystemOnFireTvTask.progress.dismiss();
                }
            }

            if (mSwipeRefreshLayout != null) {
                mSwipeRefreshLayout.setRefreshing(false);
            }

        } catch(Exception e) {
            Log.e(TAG, "Error in onDestroy", e);
        }

        super.onDestroy();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            AdMob adMob = new AdMob();
            adMob.showRemoveAds(getActivity());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedState) {
        super.onActivityCreated(savedState);

        ListView lv = getListView();
        // Returning true consumes the long press, so onListItemClick does not also run. The false
        // flag lets handleClick offer the action dialog for directories too.
        lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {
                handleClick(pos, false);
                return true;
            }
        });
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        handleClick(position, true);
    }

    /**
     * Requires a configured IP and Wi-Fi. Every click first sets the static path to the entry's
     * path field. A simple tap on a directory lists it. A simple tap on a file, or a long press on
     * any entry other than "..." or a blank name, opens the action dialog. A long press on "..."
     * only changes path. Blank "" rows fail JSON parsing, and the failure is only logged.
     */
    private void handleClick(int position, boolean isSimpleClick) {

        if (!Utils.isIpDefined(context)) {
            Utils.showAlertDialog(context, R.string.info, R.string.noFireIpDefined);

        } else if (!NetUtils.isWifiConnected(context)) {
            Utils.showAlertDialog(context, R.string.info, R.string.wifiNotConnected);

        } else {
            String listItem = appList.get(position);
            Utils.log(TAG, "listItem:"+listItem);
            try {
                JSONObject json = new JSONObject(listItem);
                String name = json.getString("name");
                Utils.log(TAG, "name="+name);
                path = json.getString("path");
                Utils.log(TAG, "clicked path="+path);
                boolean isDir = json.getBoolean("isDir");
                Utils.log(TAG, "isDir=" + String.valueOf(isDir));

                // A simple tap goes up from the item's path and clears the name so the listing
                // below opens the parent itself. For example, path "/sdcard/Movies/" becomes
                // "/sdcard", and the new path is "/sdcard/".
                if ("...".equals(name) && isSimpleClick) {
                    path = goUp(path);
                    name = "";
                }

                // For example, tapping directory "Movies" whose path is "/sdcard/" lists
                // "/sdcard/Movies". removeSlashes drops the trailing slash so that only one
                // separator is added.
                if (isDir && isSimpleClick) {
                    path = removeSlashes(path)+"/"+name;
                    Utils.log(TAG, "new Path="+path);
                    filesystemOnFireTvTask = new FilesystemOnFireTv(true, path);
                    filesystemOnFireTvTask.execute((Void) null);

                } else if (!"...".equals(name) && !"".equals(name)) {
                    showFireTvChooseAlertDialog(name, isDir);
                }

            } catch (JSONException je) {
                Utils.log(TAG, "JSONException: "+je.getCause());
            }
        }
    }

    /**
     * Removes one trailing slash, then drops the last segment. "/" maps to "/sdcard/". "/sdcard/"
     * gives "" because lastIndexOf finds index 0, and handleClick then turns that into "/". Null,
     * or a string without "/", is returned unchanged.
     */
    private String goUp(String thePath) {
        String s;
        if ("/".equals(thePath)) {
            s = "/sdcard/";

        } else {
            if (thePath != null && thePath.contains("/")) {
                if (thePath.endsWith("/")) {
                    thePath = thePath.substring(0, thePath.length() - 1);
                }
                int pos = thePath.lastIndexOf("/");
                thePath = thePath.substring(0, pos);
            }
            s = thePath;
        }
        return s;
    }

    /**
     * Collapses "//" to "/" and then removes one trailing slash, so callers can append "/" + name.
     * For example, "/sdcard//Movies/" becomes "/sdcard/Movies".
     */
    private String removeSlashes(String thePath) {
        if (thePath != null) {
            thePath = thePath.replace("//", "/");
            if (thePath.endsWith("/")) {
                thePath = thePath.substring(0, thePath.length() - 1);
            }
        }
        return thePath;
    }

    /**
     * A missing IP always shows an alert. Otherwise missing Wi-Fi shows an alert or a toast,
     * depending on showAlertDialog. In both failure cases the spinner is stopped here, because no
     * task runs to stop it. The ad call runs either way.
     */
    public void reloadAppList(Activity activity, boolean showAlertDialog) {
        if (!NetUtils.isWifiConnected(context) || !Utils.isIpDefined(context)) {
            if (!Utils.isIpDefined(context)) {
                Utils.showAlertDialog(context, R.string.info, R.string.noFireIpDefined);
            } else if (showAlertDialog) {
                Utils.showAlertDialog(context, R.string.error, R.string.wifiNotConnected);
            } else {
                Toast.makeText(context, context.getString(R.string.wifiNotConnected), Toast.LENGTH_SHORT).show();
            }
            mSwipeRefreshLayout.setRefreshing(false);
        } else {
            Utils.log(TAG, "reload path:"+path);
            filesystemOnFireTvTask = new FilesystemOnFireTv(true, path);
            filesystemOnFireTvTask.execute((Void) null);
        }
        AdMob adMob = new AdMob();
        adMob.showRemoveAds(activity);
    }

    /**
     * Options by index are 0 download, 1 delete, 2 rename and 3 launch. Launch is added only for
     * files, so which == 3 never occurs for a directory. The static path is read when an option is
     * picked, so path "/sdcard/Movies/" and "a.apk" give "/sdcard/Movies/a.apk".
     */
    public void showFireTvChooseAlertDialog(final String fileName, final boolean isDir) {

        AlertDialog.Builder b = new AlertDialog.Builder(getActivity());

        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.select_dialog_item);

        arrayAdapter.add(getString(R.string.download));
        arrayAdapter.add(getString(R.string.delete));
        arrayAdapter.add(getString(R.string.rename));
        if (!isDir) {
            arrayAdapter.add(getString(R.string.launch));
        }

        b.setCancelable(true);
        b.setTitle(fileName);
        b.setIcon(android.R.drawable.ic_dialog_info);
        b.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try {
                    dialog.dismiss();
                } catch(Exception e) {
                    Log.e(TAG, "Error while progress.dismiss()", e);
                }
            }
        });

        b.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        new PullAppFromFireTv(getActivity(), removeSlashes(path)+"/"+fileName, isDir).execute((Void) null);
                        break;
                    case 1:
                        try {
                            // Deleting needs a second confirmation; only its positive button
                            // starts RemoveFileOnFireTv.
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setTitle(getString(R.string.delete) + "?\n")
                                    .setMessage(fileName)
                                    .setCancelable(true)
                                    .setIcon(android.R.drawable.ic_delete)
                                    .setPositiveButton(getString(R.string.delete), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            new RemoveFileOnFireTv(getActivity(), removeSlashes(path)+"/"+fileName).execute((Void) null);
                                        }
                                    })
                                    .setNegativeButton(getString(android.R.string.no), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });

                            builder.create().show();
                        } catch (Exception e) {
                            Utils.showAlertDialogRunOnUiThread(getActivity(), R.string.error, R.string.deleteFailed);
                        }
                        break;
                    case 2:
                        showRenameDialog(fileName);
                        break;
                    case 3:
                        new StartFileOnFireTv(getActivity(), removeSlashes(path)+"/"+fileName).execute((Void) null);
                        break;
                }
            }
        });
        b.show();
    }

    /**
     * Sorts the given list in place, ignoring case, so the object held in appList is reordered
     * too. Because "" sorts first, remove("") takes the first blank entry and it is re-added last.
     * For example, 7 entries with one "" end with the 6 names and then "". Without any blank
     * entry, the list grows by one. A new adapter is built on each call.
     */
    private void setTheListAdapter(List<String> appList) {
        if (appList != null) {
            Collections.sort(appList, String.CASE_INSENSITIVE_ORDER);

            // longer lists get a single empty entry at the end
            if (appList.size() > 6) {
                appList.remove("");
                appList.add(appList.size(), "");
            }

            FireTvFilesystemAdapter listadaptor = new FireTvFilesystemAdapter(context,
                    R.layout.apps_list_item, appList);
            setListAdapter(listadaptor);

            listadaptor.notifyDataSetChanged();
        }
    }

    private void showRenameDialog(final String oldName) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        final View dialogView = getLayoutInflater(savedInstanceState).inflate(R.layout.dialog_rename, null);
        dialogBuilder.setView(dialogView);

        final EditText editText = (EditText) dialogView.findViewById(R.id.editRename);
        editText.setText(oldName);
        editText.requestFocus();

        dialogBuilder.setTitle(R.string.rename);
        dialogBuilder.setPositiveButton(R.string.rename, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Names that are blank after trimming are ignored. The name is passed on
                // trimmed.
                if (editText.getText().toString().trim().length() > 0) {
                    // The old and new paths are both built from the same directory, so only the
                    // last name changes.
                    new RenameFileOnFireTv(getActivity(), removeSlashes(path) + "/" +oldName, removeSlashes(path) + "/" +editText.getText().toString().trim()).execute((Void) null);
                }
            }
        });
        dialogBuilder.setNegativeButton(android.R.string.cancel, null);
        AlertDialog b = dialogBuilder.create();
        b.show();
    }

    /**
     * Handles one listing run for a fixed directory. onPreExecute checks Wi-Fi and the IP and
     * shows a progress dialog or a toast. doInBackground connects, lists, sorts and caches.
     * onPostExecute installs the result and clears the dialog and spinner. An AsyncTask runs only
     * once, so every listing creates a new instance.
     */
    private class FilesystemOnFireTv extends AsyncTask<Void, Void, Void> {

        private ProgressDialog progress = null;
        private boolean showDialog;
        /**
         * Shadows the fragment's static path. The directory is fixed at construction, so later
         * clicks do not change what this run lists.
         */
        private String path;
        /**
         * Written on the background thread and read in onPostExecute; it stays null when the
         * connection fails.
         */
        private List<String> loaded;

        public FilesystemOnFireTv(boolean showDialog, String path) {
            this.showDialog = showDialog;
            this.path = path;
        }

        @Override
        protected Void doInBackground(Void... params) {

            boolean connected = ConnectToFireTv.connect(getActivity(), showDialog);
            if (connected) {
                // Kept in the task. appList and the adapter only get the new list in onPostExecute.
                loaded = AdbExecuter.listFilesystem(path);
                Collections.sort(loaded, String.CASE_INSENSITIVE_ORDER);

                // onStart shows this cached listing next time instead of asking the device again.
                if (!Utils.isPlatformBelow_3_0()) {
                    Utils.setFireTVFilesystemListPrefs(context, loaded);
                }
            } else {
                try {
                    // On a failed connection the task cancels itself on the UI thread, which makes
                    // AsyncTask run onCancelled instead of onPostExecute and leaves appList as it
                    // was. Errors while posting are ignored.
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            FilesystemOnFireTv.this.cancel(true);
                            if (progress != null && progress.isShowing()) {
                                progress.dismiss();
                            }
                            if (mSwipeRefreshLayout != null) {
                                mSwipeRefreshLayout.setRefreshing(false);
                            }
                        }
                    });

                } catch (Exception e) {
                }
            }

            return null;
        }

        /**
         * This only calls super; cancelled runs are cleaned up where cancel is called.
         */
        protected void onCancelled() {
            super.onCancelled();
        }

        protected void onPostExecute(Void result) {
            // appList is replaced rather than filled. setTheListAdapter then mutates this same
            // object, which keeps appList and the adapter aligned.
            appList = loaded;
            setTheListAdapter(appList);

            if (progress != null && progress.isShowing()) {
                try {
                    progress.dismiss();
                } catch (Exception e) {
                    Log.e(TAG, "Error while progress.dismiss()", e);
                }
            }

            if (mSwipeRefreshLayout != null) {
                mSwipeRefreshLayout.setRefreshing(false);
            }

            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {

            // The check is repeated here because onStart starts a listing without testing Wi-Fi or
            // the IP.
            if (NetUtils.isWifiConnected(context) && Utils.isIpDefined(context)) {

                if (showDialog) {
                    progress = new ProgressDialog(context);
                    progress.setMessage(context.getString(R.string.loadingSdCardFiles));
                    // Back and outside touches cannot close the dialog. Only its Cancel button
                    // does, which cancels the task in filesystemOnFireTvTask and stops the
                    // spinner.
                    progress.setCancelable(false);
                    progress.setButton(ProgressDialog.BUTTON_NEGATIVE, getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (filesystemOnFireTvTask != null) {
                                filesystemOnFireTvTask.cancel(true);
                            }
                            if (mSwipeRefreshLayout != null) {
                                mSwipeRefreshLayout.setRefreshing(false);
                            }
                        }
                    });
                    progress.show();

                } else {
                    Utils.showToast(getActivity(), getString(R.string.loadingSdCardFiles));
                }

            } else {
                Utils.log(TAG, "WIFI not enabled");

                // Called on the UI thread, runOnUiThread runs the block at once. Cancelling before
                // doInBackground finishes means onPostExecute will not run.
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        FilesystemOnFireTv.this.cancel(true);
                        if (progress != null) {
                            try {
                                progress.dismiss();
                            } catch (Exception e) {
                                Log.e(TAG, "Error while progress.dismiss()", e);
                            }
                        }
                        mSwipeRefreshLayout.setRefreshing(false);

                        if (!Utils.isIpDefined(context)) {
                            Toast.makeText(context, context.getString(R.string.noFireIpDefined), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, context.getString(R.string.wifiNotConnected), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }
    }
}
