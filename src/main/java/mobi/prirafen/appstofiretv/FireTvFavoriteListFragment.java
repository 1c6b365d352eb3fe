/*
 * Shows the Fire TV favorites kept in the local database and offers the same download, launch and
 * uninstall actions as the apps list, plus removing the favorite. The list is read from DbService
 * on start, on each swipe and whenever the fragment becomes visible, then rebuilt through
 * setTheListAdapter. A tap parses the "path=package" entry into filePath and packageName, which
 * the action dialog reads when an option is picked. Removing a favorite deletes it by that same
 * rebuilt string and reloads the list.
 */
package mobi.prirafen.appstofiretv;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.Collections;
import java.util.List;

import mobi.prirafen.appstofiretv.adb.LaunchAppOnFireTv;
import mobi.prirafen.appstofiretv.adb.PullAppFromFireTv;
import mobi.prirafen.appstofiretv.adb.UninstallAppOnFireTv;
import mobi.prirafen.appstofiretv.common.AdMob;
import mobi.prirafen.appstofiretv.common.AnalyticsUtil;
import mobi.prirafen.appstofiretv.common.App;
import mobi.prirafen.appstofiretv.common.Utils;
import mobi.prirafen.appstofiretv.network.NetUtils;
import mobi.prirafen.appstofiretv.sqlitedb.DbService;

public class FireTvFavoriteListFragment extends ListFragment {

    private static final String TAG = "P2FavoriteListFireTvFra";

    private Context context = null;
    /**
     * Set by onListItemClick and read by the action dialog when an item is picked, so they hold
     * the last tapped entry.
     */
    private String filePath, packageName;
    SwipeRefreshLayout mSwipeRefreshLayout;

    public static FireTvFavoriteListFragment newInstance() {
        FireTvFavoriteListFragment fragment = new FireTvFavoriteListFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_firetv_favorites_list, container, false);
        context = getActivity();
        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);

        // A swipe rereads the database on the UI thread, so the spinner is stopped right after the
        // list is rebuilt.
        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        Utils.log(TAG, "onRefresh");
                        if (context == null)
                            context = App.getMainActivity();
                        setTheListAdapter(DbService.getFavListFromDb(context));
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                }
        );

        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The list is reread each time the fragment becomes visible, so favorites added through
        // DbService.insertFav elsewhere show up here.
        if (isVisibleToUser) {
            setTheListAdapter(DbService.getFavListFromDb(context));
            // Display of Google Ad-Banner:
            AdMob adMob = new AdMob();
            adMob.showRemoveAds(getActivity());
        }
    }

    @Override
    public void onStart() {
        Utils.log(TAG, "onStart()");
        AnalyticsUtil.sendScreen("Fav List Fire TV");
        List<String> appList = DbService.getFavListFromDb(context);

        // Nothing is set for an empty or null result. A swipe or becoming visible again still
        // reloads the list later.
        if (appList != null && appList.size() > 0) {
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
            if (mSwipeRefreshLayout != null) {
                mSwipeRefreshLayout.setRefreshing(false);
            }
        } catch (Exception e) {
            Log.e(TAG, "mSwipeRefreshLayout...", e);
        }
        super.onDestroy();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        // The IP is checked before Wi-Fi, so only the IP alert shows when both are missing. The
        // entry is read from the current adapter, which holds the list last passed to
        // setTheListAdapter.
        if (!Utils.isIpDefined(context)) {
            Utils.showAlertDialog(context, R.string.info, R.string.noFireIpDefined);
        } else if (!NetUtils.isWifiConnected(context)) {
            Utils.showAlertDialog(context, R.string.info, R.string.wifiNotConnected);
        } else {

            String appInfo = (String) this.getListAdapter().getItem(position);
            Log.i(TAG, "appInfo: " + appInfo);

            // This skips the empty row that setTheListAdapter appends. Parsing matches the apps
            // list: "x.apk=pkg.a" gives "/data/app/x.apk" and "pkg.a", and an entry without "="
            // yields the placeholder texts. "x.apk=" keeps the path but not the package, because
            // split drops trailing empty parts.
            if (appInfo != null && !appInfo.equals("")) {

                if (appInfo.contains("=") && appInfo.split("=").length > 0)
                    if (appInfo.split("=")[0].startsWith("/data/app/")) {
                        filePath = appInfo.split("=")[0];
                    } else {
                        filePath = "/data/app/" + appInfo.split("=")[0];
                    }
                else
                    filePath = "No file. Clear data/cache";
                Utils.log(TAG, "filePath=" + filePath);

                if (appInfo.contains("=") && appInfo.split("=").length > 1) {
                    packageName = appInfo.split("=")[1];
                } else
                    packageName = "No package. Clear data/cache";
                Utils.log(TAG, "packageName=" + packageName);

                showFireTvChooseAlertDialog();
            }
        }
    }

    public void showFireTvChooseAlertDialog() {
        final android.app.AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getActivity(),
                android.R.layout.select_dialog_item);
        // Positions 0 to 3 in the switch below follow this add order, so changing one requires
        // changing the other.
        arrayAdapter.add(getString(R.string.download));
        arrayAdapter.add(getString(R.string.launch));
        arrayAdapter.add(getString(R.string.uninstall));
        arrayAdapter.add(getString(R.string.removeFavorite));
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

                switch (position) {

                    case 0:
                        new PullAppFromFireTv(getActivity(), filePath, false).execute();
                        break;
                    case 1:
                        new LaunchAppOnFireTv(getActivity(), packageName).execute();
                        break;
                    case 2:
                        // Uninstall runs only after the confirmation dialog's positive button. The
                        // favorite entry itself stays in the database.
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
                        // Deletes by the string rebuilt in the same "path=package" form that
                        // insertFav stores. The list is then reloaded from the database so the row
                        // disappears.
                        DbService.deleteFav(context, filePath + "=" + packageName);
                        setTheListAdapter(DbService.getFavListFromDb(context));
                        break;
                    default:
                        break;
                }
            }
        });
        b.show();

    }

    /**
     * Sorts the list in place, case-insensitively. With more than five entries the first empty
     * string is moved to the end, or added there if there was none; with five or fewer, an empty
     * entry sorts first. A null list leaves the adapter unchanged, and a missing context falls
     * back to the main activity.
     */
    public void setTheListAdapter(List<String> appList) {
        if (appList != null) {
            Collections.sort(appList, String.CASE_INSENSITIVE_ORDER);

            if (context == null)
                context = App.getMainActivity();

            // Move the empty entry to the end of the list
            if (appList.size() > 5) {
                appList.remove("");
                appList.add(appList.size(), "");
            }

            Utils.log(TAG, "appList=" + appList);

            FireTvAppsAdapter listadaptor = new FireTvAppsAdapter(context, R.layout.apps_list_item, appList);
            setListAdapter(listadaptor);
            listadaptor.notifyDataSetChanged();
        }
    }

}
