/*
 * Browses a device folder as a list, starting at the public Downloads folder, and lets the user
 * install, upload or delete a chosen file on a Fire TV over Wi-Fi. onCreate sets up the toolbar,
 * pull-to-refresh and preferences, then checkPermissionAndShowList either lists the folder at once
 * or asks for storage permissions, whose answer arrives later in onRequestPermissionsResult.
 * showFileList sets the row click handler and calls getFileList, which reads the folder, builds
 * sorted Option rows and swaps in a new adapter. currentDir is the state all of these share: taps,
 * refresh, reload and delete read or update it.
 */
package mobi.prirafen.appstofiretv.filechooser;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.selterix.util.adbconnect.AdbUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mobi.prirafen.appstofiretv.R;
import mobi.prirafen.appstofiretv.adb.InstallAppToFireTv;
import mobi.prirafen.appstofiretv.adb.PushAppToFireTv;
import mobi.prirafen.appstofiretv.common.AdMob;
import mobi.prirafen.appstofiretv.common.AnalyticsUtil;
import mobi.prirafen.appstofiretv.common.Utils;
import mobi.prirafen.appstofiretv.network.NetUtils;

public class FileChooserActivity extends ActionBarListActivity {
    /**
     * Runtime class name, used as the tag for every log line here.
     */
    private final String TAG = getClass().getName();
    /**
     * Kept so the anonymous listeners below can pass the activity without qualifying this.
     */
    private final Activity activity = this;
    /**
     * Folder shown now; set to the Downloads folder in onCreate and changed by showFileList and by
     * folder or ".." taps.
     */
    private File currentDir;
    SwipeRefreshLayout mSwipeRefreshLayout;
    private FileArrayAdapter adapter;
    /**
     * Resolved once when the class loads; despite the name it is the public Downloads folder, so
     * its name is not "sdcard" and the ".." row still appears at the top level.
     */
    private static final File SD_CARD_PATH = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    private Context context;
    /**
     * Holds the SHOW_UPLOAD_HELP flag that decides whether the upload help dialog appears before a
     * listing.
     */
    private SharedPreferences prefs;
    /**
     * Request code matched in onRequestPermissionsResult to recognise the storage permission
     * answer.
     */
    private static final int REQUEST_WRITE_STORAGE = 7007;


    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_list);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayUseLogoEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
        }

        // Context used by the inner listeners for dialogs and Utils calls.
        context = this;

        AnalyticsUtil.sendScreen("FileChooser screen");

        AdMob admob = new AdMob();
        admob.showRemoveAds(this);

        // Pull down to refresh
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh...
                Utils.log(TAG, "onRefresh");

                // Refresh goes through the permission check, so a revoked permission leads to a
                // new request rather than a failed listing.
                checkPermissionAndShowList(currentDir);
            }
        });

        prefs = getSharedPreferences("Apps2FirePrefs", Context.MODE_PRIVATE);

        currentDir = SD_CARD_PATH;

        checkPermissionAndShowList(currentDir);
    }


    private void checkPermissionAndShowList(File dir) {
        Utils.log(TAG, "dir=" + dir);

        // A null folder only shows the not-found dialog, with "null" as the path text.
        if (dir == null) {
            pathNotValidDialog(dir);
        } else {
            try {
                // Below Android 6 permissions are granted at install time, so the folder is listed
                // without any runtime check.
                if (Utils.isPlatformBelow_6()) {
                    showFileList(dir);
                } else {
                    boolean hasReadPermission =
                        ContextCompat.checkSelfPermission(activity,
                            Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
                    Utils.log(TAG, "hasReadPermission" + hasReadPermission);

                    boolean hasWritePermission =
                        ContextCompat.checkSelfPermission(activity,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
                    Utils.log(TAG, "hasWritePermission" + hasWritePermission);

                    // Both permissions are needed; otherwise both are requested together and the
                    // answer comes back asynchronously, so nothing is listed here in that case.
                    if (hasReadPermission && hasWritePermission) {
                        showFileList(dir);
                    } else {
                        // Request permissions
                        ActivityCompat.requestPermissions(
                            this,
                            new String[]{
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE},
                            REQUEST_WRITE_STORAGE);
                    }
                }
            } catch (Exception e) {
                Utils.log(TAG, "onCreate - Exception! dir=" + dir + "\nException=\n" + e);

                // Reports currentDir rather than dir; the callers pass currentDir, so the two
                // match.
                pathNotValidDialog(currentDir);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_WRITE_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Utils.log(TAG, "PERMISSION_GRANTED");
                    // Falls back to the Downloads folder so showFileList never gets a null folder
                    // from here.
                    if (currentDir == null) {
                        currentDir = SD_CARD_PATH;
                    }
                    showFileList(currentDir);
                } else {
                    Utils.log(TAG, "PERMISSION NOT GRANTED");
                    // showFileList is not reached on denial, so the refresh spinner must be
                    // stopped here.
                    mSwipeRefreshLayout.setRefreshing(false);

                    showNoPermissionAlertDialog();
                }
                // Other request codes fall through the switch untouched.
                return;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops the spinner if the activity is destroyed while a refresh is still running.
        if (mSwipeRefreshLayout != null) {
            // Stop refreshing
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    private void showFileList(File dir) {
        if (mSwipeRefreshLayout != null) {
            // Stop refreshing
            mSwipeRefreshLayout.setRefreshing(false);
        }

        Utils.log(TAG, "showFileList()");

        // The help dialog shows on each listing until the user taps the got-it button; cancelling
        // it keeps the flag true.
        if (prefs.getBoolean("SHOW_UPLOAD_HELP", true)) {
            showDontShowAgainAlertDialog();
        }

        currentDir = dir;
        ListView listView = (ListView) findViewById(android.R.id.list);

        getFileList(currentDir);

        // Replaced on each call; it reads the adapter field at click time, so positions map to the
        // list built by the latest getFileList.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
                Option o = FileChooserActivity.this.adapter.getItem(position);
                try {
                    // Rows are told apart by their data text: folder and ".." rows carry the
                    // localized folder or up label, file rows carry a size text. Navigating calls
                    // getFileList directly, skipping the permission check and the help dialog.
                    if (o.getData().equalsIgnoreCase(getString(R.string.folder))
                        || o.getData().equalsIgnoreCase(getString(R.string.up))) {
                        currentDir = new File(o.getPath());
                        getFileList(currentDir);
                    } else {
                        // A file action needs a Fire TV IP address in the settings and a Wi-Fi
                        // connection before the action dialog is offered.
                        if (!Utils.isIpDefined(context)) {
                            Utils.showAlertDialog(activity, R.string.info,
                                R.string.noFireIpDefined);
                        } else {
                            if (NetUtils.isWifiConnected(activity)) {
                                showChooseAlertDialog(o);
                            } else {
                                Utils.showAlertDialog(activity, R.string.info,
                                    R.string.wifiNotConnected);
                            }
                        }
                    }
                } catch (Exception e) {
                    Utils.log(TAG, "onListItemClick - Exception! currentDir=" +
                        currentDir + "\nException=\n" + e);

                    pathNotValidDialog(currentDir);
                }
            }
        });
    }

    private void getFileList(File folder) {
        List<Option> dir = new ArrayList<>();
        List<Option> fls = new ArrayList<>();
        try {
            Utils.log(TAG, "f=" + folder);

            // listFiles returns null if the path is not a readable directory; the loop then
            // throws, the catch shows the not-found dialog, and the list keeps only the ".." row.
            File[] dirs = folder.listFiles();

            Utils.log(TAG, "dirs=" + dirs);

            setTitle(getString(R.string.folder) + ": " + folder.getName());

            for (File ff : dirs) {
                Utils.log(TAG, "ff=" + ff);
                // Folders whose names start with a dot fall to the else branch and are listed as
                // file rows with a size.
                if (ff.isDirectory() && !ff.getName().startsWith(".")) {
                    dir.add(new Option(R.mipmap.icon_folder, ff.getName(), getString(R.string.folder),
                        ff.getAbsolutePath()));
                } else {
                    // Size is whole kilobytes by integer division by 1000: 1,536,000 bytes gives
                    // 1536 KB, and anything under 1000 bytes shows 0 KB.
                    long fileSize = 0;
                    if (ff.length() > 0)
                        fileSize = ff.length() / 1000;
                    int icon = Utils.getIcon(ff.getName());
                    fls.add(new Option(icon, ff.getName(), getString(R.string.size) + ": " + fileSize + " KB",
                        ff.getAbsolutePath()));
                }
            }
        } catch (Exception e) {
            Utils.log(TAG, "fill - Exception! f=" + folder + "\nException=\n" + e);

            pathNotValidDialog(folder);
        }

        // Folders and files are sorted separately by Option's ordering, then files are appended so
        // all folders come first.
        Collections.sort(dir);
        Collections.sort(fls);
        dir.addAll(fls);

        // The ".." row goes at index 0 with the parent's path, so tapping it opens the parent
        // folder; only a folder named "sdcard" (any case) gets no such row.
        if (!folder.getName().equalsIgnoreCase("sdcard"))
            dir.add(0, new Option(R.mipmap.icon_folder_up, "..", getString(R.string.up), folder
                .getParent()));

        // Reports the folder name and the number of file rows, not counting folders.
        AnalyticsUtil.sendEvent("ui_action", "FileChooser",
            "currentDir: " + folder.getName());
        AnalyticsUtil.sendEvent("ui_action", "FileChooser",
            "No. files: " + fls.size());

        // A new adapter replaces the old one on each listing; the click handler picks it up
        // through the field.
        adapter = new FileArrayAdapter(this, R.layout.file_list_item, dir);
        setListAdapter(adapter);

        if (mSwipeRefreshLayout != null) {
            // Stop refreshing
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Posted to the UI thread by the Utils helper, so callers need not be on it.
     */
    private void pathNotValidDialog(File path) {
        Utils.showAlertDialogRunOnUiThread(this, "",
            getString(R.string.folderNotFound) + "\n" + path);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_file_chooser, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar home arrow behaves like the back key.
                onBackPressed();
                handled = true;
                break;

            case R.id.zurueck:
                this.finish();
                handled = true;
                break;

            case R.id.reloadList:
                // Reload takes the same permission-checked path as pull-to-refresh.
                checkPermissionAndShowList(currentDir);
                handled = true;
                break;

            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    private void showDontShowAgainAlertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.help);
        builder.setMessage(R.string.uploadInstallFromCardText);
        // Cancel only closes the dialog; just the neutral button stores false, and apply writes it
        // in the background.
        builder.setPositiveButton(android.R.string.cancel, null)
            .setNeutralButton(
                getString(R.string.gotIt),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean("SHOW_UPLOAD_HELP", false);
                        editor.apply();
                    }
                });
        builder.show();
    }

    private void showNoPermissionAlertDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.permissionDenied);
        builder.setMessage(R.string.permissionDeniedPleaseAllow);
        builder.setNegativeButton(android.R.string.cancel, null)
            .setNeutralButton(
                getString(R.string.permissions),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // Opens the app's system info screen, where the user can grant the storage
                        // permissions.
                        Utils.showAppInfo(context);
                    }
                });
        builder.show();
    }

    public void showChooseAlertDialog(final Option o) {
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        ArrayAdapter<String> arrayAdapter;

        arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_item);
        // The install entry is offered only for APK file names, so the list has either three
        // entries or two.
        if (AdbUtils.isApkFile(o.getName())) {
            arrayAdapter.add(getString(R.string.install));
        }

        arrayAdapter.add(getString(R.string.upload));
        arrayAdapter.add(getString(R.string.delete));

        b.setCancelable(true);
        b.setTitle(R.string.choose);
        b.setIcon(android.R.drawable.ic_dialog_info);
        b.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    Log.e(TAG, "Error while progress.dismiss()", e);
                }
            }
        });
        b.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int position) {

                // Without the install entry the list starts at "upload"
                if (!AdbUtils.isApkFile(o.getName())) {
                    // For a non-APK file the list is upload, delete; tapping delete gives position
                    // 1, shifted to 2, which matches the delete case below.
                    position++;
                }

                switch (position) {
                    case 0:
                        // Install and push run as separate tasks started by execute; this dialog
                        // returns at once.
                        new InstallAppToFireTv(activity, o.getName(), o.getPath()).execute();
                        break;

                    case 1:
                        new PushAppToFireTv(activity, o.getPath()).execute();
                        break;

                    case 2:
                        try {
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setTitle(getString(R.string.delete) + "?\n")
                                .setMessage(o.getName())
                                .setCancelable(true)
                                .setIcon(android.R.drawable.ic_delete)
                                .setPositiveButton(getString(R.string.delete),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            // The file is built from currentDir and the row name
                                            // rather than the row path; for rows listed from
                                            // currentDir both point to the same file.
                                            File file = new File(currentDir + "/" + o.getName());
                                            Utils.log(TAG, "File=" + file.getName());
                                            // A file or folder that can't be removed, such as
                                            // a dot-folder with content, is reported as failed.
                                            if (!file.delete()) {
                                                Utils.showAlertDialogRunOnUiThread(activity,
                                                    R.string.error, R.string.deleteFailed);
                                                return;
                                            }

                                            // getFileList right after builds and sets a fresh
                                            // adapter, so the list reflects the deletion.
                                            adapter.notifyDataSetChanged();
                                            getFileList(currentDir);
                                            Utils.showToast(activity,
                                                o.getName() + " " + getString(R.string.deleteSuccessful));
                                        }
                                    })
                                .setNegativeButton(getString(android.R.string.no),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });
                            builder.create().show();
                        } catch (Exception e) {
                            // Any failure while building or showing the confirm dialog is reported
                            // as a failed delete.
                            Utils.showAlertDialogRunOnUiThread(activity,
                                R.string.error, R.string.deleteFailed);
                        }
                        break;
                }
            }
        });

        b.show();
    }
}
