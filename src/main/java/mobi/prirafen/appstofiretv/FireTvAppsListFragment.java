/*
 * Shows the apps installed on a Fire TV and lets the user download, launch, uninstall or favorite
 * one. The list is either loaded over ADB by the inner AsyncTask or taken from the copy cached in
 * shared preferences. onStart picks between cache and load, and a swipe calls reloadAppList, which
 * checks Wi-Fi and the Fire TV IP before starting a new task. Each task writes its result into
 * appList and rebuilds the adapter in onPostExecute. A tap parses the chosen "path=package" entry
 * into the filePath and packageName fields, which the action dialog reads later when an option is
 * picked.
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
import android.widget.ListView;
import android.widget.Toast;

import com.selterix.util.adbconnect.executer.AdbExecuter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mobi.prirafen.appstofiretv.adb.ConnectToFireTv;
import mobi.prirafen.appstofiretv.adb.LaunchAppOnFireTv;
import mobi.prirafen.appstofiretv.adb.PullAppFromFireTv;
import mobi.prirafen.appstofiretv.adb.UninstallAppOnFireTv;
import mobi.prirafen.appstofiretv.common.AdMob;
import mobi.prirafen.appstofiretv.common.AnalyticsUtil;
import mobi.prirafen.appstofiretv.common.App;
import mobi.prirafen.appstofiretv.common.Utils;
import mobi.prirafen.appstofiretv.network.NetUtils;
import mobi.prirafen.appstofiretv.sqlitedb.DbService;

public class FireTvAppsListFragment extends ListFragment {

    private static final String TAG = "P1AppsListFireTvFragmen";

    private Context context;
    private Activity activity;
    /**
     * Holds entries in the "path=package" form parsed by handleClick. The same list object is
     * handed to the adapter, and clicks index it by position, so it must stay the list the adapter
     * shows. onStart and onPostExecute replace it as a whole.
     */
    private List<String> appList = new ArrayList<>();
    /**
     * Set by handleClick from the tapped entry and read later by the action dialog's click
     * handler, so they always hold the last tapped entry.
     */
    private String filePath, packageName;
    /**
     * Only the most recently started load is kept here. onDestroy and the progress dialog's Cancel
     * button cancel this task, not earlier ones that may still be running.
     */
    private LoadFireTVApplications loadFireTvApplicationsTask;
    private FireTvAppsAdapter listadaptor;
    SwipeRefreshLayout mSwipeRefreshLayout;


    public static FireTvAppsListFragment newInstance() {
        FireTvAppsListFragment fragment = new FireTvAppsListFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_firetv_apps_list, container, false);
        context = getActivity();
        activity = getActivity();
        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);

        // A swipe always reloads with alerts enabled. The activity fallback is passed to
        // reloadAppList, which uses it only for the ad banner.
        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        Utils.log(TAG, "onRefresh");
                        if (activity == null) {
                            activity = App.getMainActivity();
                        }
                        reloadAppList(activity, true);
                    }
                }
        );

        return rootView;
    }

    @Override
    public void onStart() {
        Utils.log(TAG, "onStart()");
        AnalyticsUtil.sendScreen("Apps List Fire TV");
        // Note: if the platform is below 3.0 we do not cache the app list in SharedPrefs
        if (Utils.isPlatformBelow_3_0() || Utils.getFireTVappListPrefs(context).isEmpty()) {
            // Runs when the platform is below 3.0 or the cached list is empty. It starts a fresh
            // ADB load and passes showAlert false through to ConnectToFireTv.connect.
            loadFireTvApplicationsTask = new LoadFireTVApplications(false);
            loadFireTvApplicationsTask.execute();
        } else {
            // The cached list is shown without any connection to the Fire TV. setTheListAdapter
            // then sorts this list in place.
            appList = Utils.getFireTVappListPrefs(context);
            setTheListAdapter(appList);
        }
        super.onStart();
    }

    @Override
	public void onResume() {
        Utils.log(TAG, "onResume()");
        // Display of Google Ad-Banner:
        AdMob adMob = new AdMob();
        adMob.showRemoveAds(getActivity());
		super.onResume();
	}

    @Override
    public void onDestroy() {
        try {
            // Cancelling interrupts the background thread and, by AsyncTask rules, makes
            // onCancelled run instead of onPostExecute, so the list is not rebuilt. The progress
            // dialog is dismissed here because onCancelled does not dismiss it.
            if (loadFireTvApplicationsTask != null) {
                loadFireTvApplicationsTask.cancel(true);
                if (loadFireTvApplicationsTask.progress != null) {
                    loadFireTvApplicationsTask.progress.dismiss();
                }
            }
            if (mSwipeRefreshLayout != null) {
                mSwipeRefreshLayout.setRefreshing(false);
            }
        } catch (Exception e) {
            Log.e(TAG, "Error in onDestroy", e);
        }
        super.onDestroy();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Display of Google Ad-Banner:
            AdMob adMob = new AdMob();
            adMob.showRemoveAds(getActivity());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedState) {
        super.onActivityCreated(savedState);
        // A long press does the same as a tap. Returning true consumes the event, so no normal
        // click follows.
        getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> adapterView,
                                           View view, int position, long id) {
                handleClick(position);
                return true;
            }
        });
    }

    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        handleClick(position);
    }

    /**
     * Checks the IP setting first, then Wi-Fi, and only then parses the entry at position, so only
     * the IP alert shows when both are missing. Example: "x.apk=pkg.a" gives filePath
     * "/data/app/x.apk" and packageName "pkg.a", while "/data/app/x.apk=pkg.b" keeps its path as
     * is.
     */
    private void handleClick(int position) {
        if (!Utils.isIpDefined(context)) {
            Utils.showAlertDialog(context, R.string.info, R.string.noFireIpDefined);
        } else if (!NetUtils.isWifiConnected(context)) {
            Utils.showAlertDialog(context, R.string.info, R.string.wifiNotConnected);
        } else {
            String appInfo = appList.get(position);
            Utils.log(TAG, "appInfo=" + appInfo);

            // This check skips the empty row that setTheListAdapter adds at the end, so tapping it
            // opens no dialog.
            if (appInfo != null && !appInfo.equals("")) {
                // An entry without "=" gets the placeholder text as its path. "=pkg.a" has an
                // empty first part and so gives filePath "/data/app/".
                if (appInfo.contains("=") && appInfo.split("=").length > 0)
                    if (appInfo.split("=")[0].startsWith("/data/app/")) {
                        filePath = appInfo.split("=")[0];
                    } else {
                        filePath = "/data/app/" + appInfo.split("=")[0];
                    }
                else
                    filePath = "No file. Clear data/cache";
                Utils.log(TAG, "filePath=" + filePath);

                // String.split drops trailing empty parts, so "x.apk=" yields one part and the
                // package falls back to the placeholder text. Only the second part is used, so
                // "a=b=c" gives "b".
                if (appInfo.contains("=") && appInfo.split("=").length > 1) {
                    packageName = appInfo.split("=")[1];
                } else
                    packageName = "No package. Clear data/cache";
                Utils.log(TAG, "packageName=" + packageName);

                showFireTvChooseAlertDialog();
            }
        }
    }

    /**
     * Starts a new load only when both Wi-Fi and the IP are present. Otherwise it reports what is
     * missing, IP first: an alert for the IP, and for Wi-Fi an error alert or, when showAlert is
     * false, a toast. It then stops the swipe spinner itself, since no task will. The activity
     * argument is used only for the ad banner.
     */
    public void reloadAppList(Activity activity, boolean showAlert) {
        if (NetUtils.isWifiConnected(context) && Utils.isIpDefined(context)) {
            loadFireTvApplicationsTask = new LoadFireTVApplications(showAlert);
            loadFireTvApplicationsTask.execute();
        } else {
            if (!Utils.isIpDefined(context)) {
                Utils.showAlertDialog(context, R.string.info, R.string.noFireIpDefined);
            } else if (showAlert) {
                Utils.showAlertDialog(context, R.string.error, R.string.wifiNotConnected);
            } else {
                Toast.makeText(context, context.getString(R.string.wifiNotConnected), Toast.LENGTH_SHORT).show();
            }
            mSwipeRefreshLayout.setRefreshing(false);
        }
        // Display Google-Ad-Banner:
        AdMob adMob = new AdMob();
        adMob.showRemoveAds(activity);
    }

    /**
     * Choose what to do on Fire TV:
     */
    public void showFireTvChooseAlertDialog() {
        final AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getActivity(),
                android.R.layout.select_dialog_item);
        // The add order fixes the switch positions below (0 download, 1 launch, 2 uninstall, 3 add
        // favorite), so reordering these calls requires reordering the cases.
        arrayAdapter.add(getString(R.string.download));
        arrayAdapter.add(getString(R.string.launch));
        arrayAdapter.add(getString(R.string.uninstall));
        arrayAdapter.add(getString(R.string.addFavorite));
        b.setCancelable(true);
        b.setTitle(R.string.choose);
        b.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    Log.e(TAG, "Error while progress.dismiss()", e);
                }
            }
        });
        b.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int position) {

                // filePath and packageName are read when an item is picked, not when the dialog
                // was built.
                switch (position) {

                    case 0:
                        new PullAppFromFireTv(getActivity(), filePath, false).execute();
                        break;
                    case 1:
                        new LaunchAppOnFireTv(getActivity(), packageName).execute();
                        break;
                    case 2:
                        // Uninstall first shows a confirmation with the package name. Only the
                        // positive button starts the ADB uninstall task.
                        try {
                            final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            final AlertDialog alert;
                            builder.setTitle(getString(R.string.delete) + "?\n")
                                    .setMessage(packageName)
                                    .setCancelable(true)
                                    .setIcon(android.R.drawable.ic_delete)
                                    .setPositiveButton(getString(R.string.delete),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            new UninstallAppOnFireTv(getActivity(), packageName).execute();
                                        }
                                    })
                                    .setNegativeButton(getString(android.R.string.no),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });
                            alert = builder.create();
                            alert.show();
                        } catch (Exception e) {
                            Utils.showAlertDialogRunOnUiThread(getActivity(), R.string.error, R.string.deleteFailed);
                        }
                        break;
                    case 3:
                        // The favorite is stored in the same "path=package" form that handleClick
                        // parses. Because filePath already starts with "/data/app/", parsing it
                        // again keeps the path unchanged. Placeholder texts from a malformed entry
                        // are stored as well.
                        DbService.insertFav(context, filePath + "=" + packageName);
                        break;
                    default:
                        break;
                }
            }
        });
        b.show();
    }

    /**
     * Sorts the given list in place, case-insensitively, so the caller's list changes order. With
     * more than five entries it removes the first empty string, if any, and appends one, so the
     * list ends in an empty row even if it had none. With five or fewer, any empty entry sorts to
     * the front. A null list leaves the current adapter unchanged.
     */
    private void setTheListAdapter(List<String> appList) {
        if (appList != null) {
            Collections.sort(appList, String.CASE_INSENSITIVE_ORDER);
            // Move the empty entry to the end of the list
            if (appList.size() > 5) {
                appList.remove("");
                appList.add(appList.size(), "");
            }
            listadaptor = new FireTvAppsAdapter(context, R.layout.apps_list_item, appList);
            setListAdapter(listadaptor);
            listadaptor.notifyDataSetChanged();
        }
    }

    /**
     * Async task loading the list of installed apps from the Fire TV via ADB
     */
    private class LoadFireTVApplications extends AsyncTask<Void, Void, Void> {

        /**
         * Created in onPreExecute only when Wi-Fi and the IP are present, so it stays null
         * otherwise. onDestroy reads it through the outer class.
         */
        private ProgressDialog progress = null;
        private boolean showAlert;
        /**
         * Stays null when the connection fails. onPostExecute turns null into an empty list.
         */
        private List<String> loaded;

        public LoadFireTVApplications(boolean showAlert) {
            this.showAlert = showAlert;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs on the background thread. On success the package list is fetched and, unless
            // the platform is below 3.0, cached in preferences for the next onStart.
            if (ConnectToFireTv.connect(getActivity(), showAlert)) {
                loaded = AdbExecuter.getPackageList();
                if (!Utils.isPlatformBelow_3_0()) {
                    Utils.setFireTVappListPrefs(context, loaded);
                }
            } else {
                // Connection failed
                try {
                    // UI work is posted to the main thread. Calling cancel(true) there makes
                    // onCancelled run instead of onPostExecute, so the list on screen is kept. Any
                    // exception here, such as getActivity() returning null after the fragment
                    // detaches, is ignored.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            cancel(true);
                            if (progress != null && progress.isShowing()) {
                                progress.dismiss();
                            }
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                    });
                } catch (Exception e) {
                }
            }
            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Void result) {
            // A null result becomes an empty list, which clears the entries on screen.
            appList = loaded;
            if (appList == null) {
                appList = new ArrayList<>();
            }
            // Falls back to the main activity when context was never set, because the adapter
            // needs a context.
            if (context == null) {
                context = App.getMainActivity();
            }
            setTheListAdapter(appList);
            try {
                if (progress != null && progress.isShowing()) {
                    progress.dismiss();
                }
                if (mSwipeRefreshLayout != null) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            } catch (Exception e) {
            }
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            // Check, if wifi is enabled:
            if (NetUtils.isWifiConnected(context) && Utils.isIpDefined(context)) {
                progress = new ProgressDialog(context);
                progress.setMessage(context.getString(R.string.loadingFireTVAppList));
                progress.setCancelable(false);
                // The dialog cannot be dismissed by back press. Its Cancel button cancels
                // whichever task loadFireTvApplicationsTask currently holds and stops the spinner.
                progress.setButton(DialogInterface.BUTTON_NEGATIVE, getString(android.R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (loadFireTvApplicationsTask != null) {
                                    loadFireTvApplicationsTask.cancel(true);
                                }
                                if (mSwipeRefreshLayout != null) {
                                    mSwipeRefreshLayout.setRefreshing(false);
                                }
                            }
                        });

                progress.show();
            } else {
                Utils.log(TAG, "WIFI not enabled");
                // The cancel is posted, so it runs after onPreExecute returns and does not keep
                // doInBackground from starting. It only marks the task cancelled, so onPostExecute
                // is skipped. The toast names the missing IP before a missing Wi-Fi connection.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cancel(true);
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
