/*
 * On start the list is taken from the shared cache when it has entries; otherwise a background
 * task queries the package manager, stores its result in the cache and then binds it. A
 * swipe-to-refresh always runs that task again. setTheListAdapter replaces applist together with
 * the adapter rows, so a tapped position maps back to its ApplicationInfo. The ad banner is
 * refreshed on resume, when the tab becomes visible and after each reload.
 */
package mobi.prirafen.appstofiretv;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mobi.prirafen.appstofiretv.adb.InstallAppToFireTv;
import mobi.prirafen.appstofiretv.common.AdMob;
import mobi.prirafen.appstofiretv.common.AnalyticsUtil;
import mobi.prirafen.appstofiretv.common.App;
import mobi.prirafen.appstofiretv.common.Utils;
import mobi.prirafen.appstofiretv.network.NetUtils;

/**
 * Shows the apps the user installed on the phone (system apps are left out), sorted by label. A tap
 * installs the tapped app on the Fire TV. The list is kept in App's app list cache and the icons
 * in App.getPackageIcons(), keyed by package name.
 */
public class LocalAppsListFragment extends ListFragment {

    private static final String TAG = "LocalAppsListFragment";

    private Context context;
    private Activity activity;
    /**
     * The apps in the order shown, so a list position is also a position here.
     */
    private List<ApplicationInfo> applist = new ArrayList<>();
    /**
     * Holds only the most recently started task; onDestroy cancels that one.
     */
    private LoadApplications loadApplicationsTask;
    SwipeRefreshLayout mSwipeRefreshLayout;


    public static LocalAppsListFragment newInstance() {
        LocalAppsListFragment fragment = new LocalAppsListFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_firetv_apps_list, container, false);
        context = getActivity();
        activity = getActivity();
        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);

        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        Utils.log(TAG, "onRefresh");
                        // The fallback activity serves only the ad banner in reloadAppList; the
                        // task itself uses context.
                        if (activity == null) {
                            activity = App.getMainActivity();
                        }
                        reloadAppList(activity);
                    }
                }
        );

        return rootView;
    }

    @Override
    public void onStart() {
        Utils.log(TAG, "onStart()");
        AnalyticsUtil.sendScreen("Apps List Local");
        // An empty cache counts as missing, so a phone with no user apps queries the package
        // manager again on every start.
        if (App.getAppListCache() == null || App.getAppListCache().isEmpty()) {
            loadApplicationsTask = new LoadApplications();
            loadApplicationsTask.execute();
        } else {
            setTheListAdapter(App.getAppListCache());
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
            if (loadApplicationsTask != null) {
                // A cancelled AsyncTask does not run onPostExecute, so nothing is bound to a
                // destroyed fragment. The cache may still be filled if doInBackground had already
                // reached that point.
                loadApplicationsTask.cancel(true);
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
        // The banner is refreshed only when the tab turns visible, not when it is hidden.
        if (isVisibleToUser) {
            // Display of Google Ad-Banner:
            AdMob adMob = new AdMob();
            adMob.showRemoveAds(getActivity());
        }
    }

    /**
     * Checks the IP before Wi-Fi, as the other tabs do, then installs the tapped app on the Fire
     * TV.
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // The IP check comes first, then Wi-Fi, and the install starts only when both pass.
        if (!Utils.isIpDefined(context)) {
            Utils.showAlertDialog(context, R.string.info, R.string.noFireIpDefined);
        } else if (!NetUtils.isWifiConnected(context)) {
            Utils.showAlertDialog(context, R.string.info, R.string.wifiNotConnected);
        } else {
            // This is valid only because applist and the adapter rows are built from the same list
            // in the same order.
            ApplicationInfo applicationInfo = applist.get(position);
            String label = applicationInfo.loadLabel(context.getPackageManager()).toString();
            Utils.log(TAG, "install " + label + " from " + applicationInfo.sourceDir);
            // sourceDir is the path of the installed app's base APK, which is the file sent to the
            // TV.
            new InstallAppToFireTv(getActivity(), label, applicationInfo.sourceDir).execute();
        }
    }

    /**
     * Reads the apps again and replaces the cache. The activity argument is only used for the ad
     * banner.
     */
    public void reloadAppList(Activity activity) {
        // A new task is started on every call, even while an earlier one runs; the reference to
        // the earlier task is overwritten.
        loadApplicationsTask = new LoadApplications();
        loadApplicationsTask.execute();
        // Display Google-Ad-Banner:
        AdMob adMob = new AdMob();
        adMob.showRemoveAds(activity);
    }

    /**
     * Shows each app as "label=package", the row format FireTvAppsAdapter reads.
     */
    private void setTheListAdapter(List<ApplicationInfo> apps) {
        // In the cache path this is the cached list object itself, not a copy.
        applist = apps;
        PackageManager pm = context.getPackageManager();
        List<String> rows = new ArrayList<>();
        for (ApplicationInfo info : apps) {
            // The row is the label, "=", then the package name, for example "Notes=com.foo.notes".
            rows.add(info.loadLabel(pm) + "=" + info.packageName);
        }
        FireTvAppsAdapter listadaptor = new FireTvAppsAdapter(context, R.layout.apps_list_item, rows);
        setListAdapter(listadaptor);
        listadaptor.notifyDataSetChanged();
    }

    /**
     * Async task reading the user's apps and their icons from the package manager
     */
    private class LoadApplications extends AsyncTask<Void, Void, List<ApplicationInfo>> {

        private ProgressDialog progress = null;

        @Override
        protected List<ApplicationInfo> doInBackground(Void... params) {
            PackageManager pm = context.getPackageManager();
            List<ApplicationInfo> apps = new ArrayList<>();
            for (ApplicationInfo info : pm.getInstalledApplications(PackageManager.GET_META_DATA)) {
                // Apps with the FLAG_SYSTEM bit set are skipped, including system apps that were
                // updated, since those keep the bit.
                if ((info.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                    apps.add(info);
                    // Icons are loaded on the background thread and written into the shared map
                    // keyed by package name. Entries are only added or overwritten, never removed
                    // here.
                    App.getPackageIcons().put(info.packageName, info.loadIcon(pm));
                }
            }
            Collections.sort(apps, new ApplicationInfoComparator(pm));
            // The cache is filled before onPostExecute runs, so a later onStart can bind it
            // without a new query.
            App.setAppListCache(apps);
            return apps;
        }

        @Override
        protected void onPostExecute(List<ApplicationInfo> result) {
            // The list is bound first; exceptions from dismissing the dialog or stopping the
            // refresh spinner are caught and ignored.
            setTheListAdapter(result);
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
            // This runs on the UI thread before doInBackground and needs context, which
            // onCreateView sets.
            progress = new ProgressDialog(context);
            progress.setMessage(context.getString(R.string.pleaseWait));
            progress.show();
            super.onPreExecute();
        }
    }

}
