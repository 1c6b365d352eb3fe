/*
 * Shows a debug screen whose buttons run diagnostic actions: a connection attempt when Wi-Fi is
 * connected, killing the ADB server, showing the local ADB version, switching the executor between
 * AdbExecutorAdb and AdbExecutorSocket, and opening app info. Each click first sends an analytics
 * event. The executor switch appears only when Utils.isPlatformBelow_3_0 is false and
 * Utils.isPlatformBelow_6 is true, and it stores its choice under KEY_USE_ADBSIM in the
 * Apps2FirePrefs preferences. The toolbar's home item and the zurueck menu item both leave the
 * screen.
 */
package mobi.prirafen.appstofiretv;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.selterix.util.adbconnect.AdbUtils;
import com.selterix.util.adbconnect.executer.AdbExecuter;
import com.selterix.util.adbconnect.executer.socket.AdbExecutorSocket;

import java.util.ArrayList;
import java.util.List;

import mobi.prirafen.appstofiretv.adb.AdbExecutorAdb;
import mobi.prirafen.appstofiretv.adb.ConnectToFireTvAsync;
import mobi.prirafen.appstofiretv.common.AdMob;
import mobi.prirafen.appstofiretv.common.AnalyticsUtil;
import mobi.prirafen.appstofiretv.common.Utils;
import mobi.prirafen.appstofiretv.network.NetUtils;

public class DebugActivity extends AppCompatActivity {

    private static final String TAG = "DebugActivity";

    private SharedPreferences prefs;

    /**
     * Outer reference used by the anonymous listeners; onCreate assigns it again.
     */
    private Activity activity = this;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        activity = this;

        // Preferences handle the executor switch below uses to store KEY_USE_ADBSIM.
        prefs = getSharedPreferences("Apps2FirePrefs", Context.MODE_PRIVATE);

        getSupportActionBar().setTitle(getString(R.string.debug));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);


        AdMob adMob = new AdMob();
        adMob.showRemoveAds(this);

        AnalyticsUtil.sendScreen("Debug");

        Button buttonDebugConnection = (Button) findViewById(R.id.button_debug_firetv_connection);

        buttonDebugConnection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsUtil.sendEvent("ui_action", "Click button", "Debug connection");

                // The connection attempt starts only on Wi-Fi; otherwise an alert is shown and
                // nothing runs.
                if (NetUtils.isWifiConnected(DebugActivity.this)) {
                    new ConnectToFireTvAsync(activity, true).execute();
                } else {
                    Utils.showAlertDialog(DebugActivity.this, R.string.info, R.string.wifiNotConnected);
                }
            }
        });

        Button buttonResetAdb = (Button) findViewById(R.id.button_debug_reset_adb);

        buttonResetAdb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AnalyticsUtil.sendEvent("ui_action", "Click button", "Reset ADB (kill-server)");
                try {
                    // An exception from killServer or the toast is caught and reported with a
                    // short toast instead of ending the activity.
                    AdbExecuter.killServer();
                    Toast.makeText(DebugActivity.this, "kill-server successful", Toast.LENGTH_SHORT).show();

                } catch (Exception e) {
                    Toast.makeText(DebugActivity.this, "Oh, oh....", Toast.LENGTH_SHORT).show();
                }
            }
        });

        final Button buttonLocalAdbVersion = (Button) findViewById(R.id.button_debug_get_local_adb_version);

        final TextView textAdbVersion = (TextView) findViewById(R.id.textView_adb_version);
        // Concatenation renders the returned list with its toString, or as "null" when it is null,
        // so the label shows the raw version lines as soon as the screen opens.
        textAdbVersion.setText("" + AdbExecuter.getLocalAdbVersion());

        buttonLocalAdbVersion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsUtil.sendEvent("ui_action", "Click button", "Local ADB Version");
                try {
                    List<String> result = AdbExecuter.getLocalAdbVersion();

                    // A null or empty result is replaced by a one-item list holding the
                    // adbNotAvailable string, so the toast always has text.
                    if (result == null || result.size() == 0) {
                        result = new ArrayList<>();
                        result.add(activity.getString(R.string.adbNotAvailable));
                    }
                    Toast.makeText(DebugActivity.this, "" + result, Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    Toast.makeText(DebugActivity.this, "Oh, oh....", Toast.LENGTH_SHORT).show();
                }
            }
        });


        final Button buttonChangeAdb = (Button) findViewById(R.id.button_debug_change_adb);
        final TextView textAdbType = (TextView) findViewById(R.id.textView_adb_type);

        if (!Utils.isPlatformBelow_3_0() && Utils.isPlatformBelow_6()) {
            // The label shows which executor is active right now, as reported by
            // AdbUtils.isAdbsimActive.
            if (AdbUtils.isAdbsimActive()) {
                textAdbType.setText("adbsim");
            } else {
                textAdbType.setText("ADB native");
            }

            buttonChangeAdb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AnalyticsUtil.sendEvent("ui_action", "Click button", "Change ADB (ADB or adbsim)");
                    try {
                        // The server is killed before the executors are swapped. If killServer
                        // throws, the catch skips the swap, the preference write and the label
                        // change, and the old executor stays in place.
                        AdbExecuter.killServer();

                        SharedPreferences.Editor editor = prefs.edit();

                        // Toggles to the executor that is not active now, then sets the preference
                        // and the label to match it.
                        if (AdbUtils.isAdbsimActive()) {
                            AdbExecuter.setExecutor(new AdbExecutorAdb());
                            Toast.makeText(DebugActivity.this, "ADB native activated.\n\nCheck " + "[LOCAL ADB VERSION]", Toast.LENGTH_LONG).show();
                            editor.putBoolean("KEY_USE_ADBSIM", false);

                            textAdbType.setText("ADB native");
                        } else {
                            AdbExecuter.setExecutor(new AdbExecutorSocket());
                            Toast.makeText(DebugActivity.this, "adbsim activated.\n\nCheck " + "[LOCAL ADB VERSION]", Toast.LENGTH_LONG).show();
                            editor.putBoolean("KEY_USE_ADBSIM", true);

                            textAdbType.setText("adbsim");
                        }
                        // apply writes the preference asynchronously and runs only when no earlier
                        // step threw.
                        editor.apply();
                    } catch (Exception e) {
                        Toast.makeText(DebugActivity.this, "Oh, oh....", Toast.LENGTH_SHORT).show();
                    }

                    // Runs after the try block whether or not the switch succeeded, so the version
                    // label is refreshed from whichever executor is now set.
                    textAdbVersion.setText("" + AdbExecuter.getLocalAdbVersion());
                }
            });
        } else {
            // On other platforms the switch button and its label are both hidden and no listener
            // is attached.
            buttonChangeAdb.setVisibility(View.GONE);
            textAdbType.setVisibility(View.GONE);
        }


        Button appInfoButton = (Button) findViewById(R.id.buttonAppInfo);
        appInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsUtil.sendEvent("ui_action", "Click button", "App Info");

                Utils.showAppInfo(DebugActivity.this);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.backmenu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        switch (item.getItemId()) {
            // The home arrow goes through onBackPressed, while zurueck calls finish directly; any
            // other item goes to the superclass, and its result is returned.
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.zurueck:
                finish();
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }
}
