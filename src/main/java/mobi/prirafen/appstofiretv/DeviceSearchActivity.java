/*
 * Sweeps the addresses formed by appending 0 to 255 to the local address prefix, lists each host
 * that answers, and returns the tapped host's IP to the calling activity. onCreate binds the list
 * adapter and starts a ScanForIpNetwork task. The task probes addresses on a background thread and
 * reports the current index to the horizontal progress bar. It posts each host found to the UI
 * thread, where checks on its MAC pick a vendor label before addItem appends a row.
 * showProgressSpinner and showRefresh toggle two groups of footer controls, and leaving by back,
 * home, a row tap or destruction cancels the running task.
 */
package mobi.prirafen.appstofiretv;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import mobi.prirafen.appstofiretv.common.AdMob;
import mobi.prirafen.appstofiretv.common.AnalyticsUtil;
import mobi.prirafen.appstofiretv.common.Utils;
import mobi.prirafen.appstofiretv.network.NetUtils;

public class DeviceSearchActivity extends ListActivity implements View.OnClickListener {

    private static final String TAG = "DeviceSearchActivity";

    ListView          mListView      = null;

    /**
     * Rows shown by the SimpleAdapter, one map per host keyed by the DEVICE_* constants;
     * initListAdapter replaces the list rather than clearing it and binds a new adapter to the new
     * list.
     */
    ArrayList<Map<String, Object>> ipList = new ArrayList<>();
    ScanForIpNetwork scanNetworkTask = null;
    Activity activity = null;
    /**
     * Vendor label of the latest host found, written on the UI thread just before addItem copies
     * it into the new row.
     */
    String vendorName = "";

    /**
     * These four keys must match the from-array in initListAdapter, which maps them in order onto
     * the row's icon, name, IP and vendor views.
     */
    private static final String DEVICE_ICON = "devIcon";
    private static final String DEVICE_NAME = "devName";
    private static final String DEVICE_IP = "devIp";
    private static final String DEVICE_VENDOR = "vendor";

    ProgressBar progressBar = null;
    TextView    textProgressBar = null;

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_search);

        this.activity = this;

        mListView = (ListView) findViewById(android.R.id.list);
        initListAdapter();

        AnalyticsUtil.sendScreen("DeviceSearchActivity screen");

        // AsyncTask.execute runs onPreExecute synchronously on this thread, so progressBar and
        // textProgressBar are already assigned when it returns.
        scanNetworkTask = new ScanForIpNetwork(NetUtils.getFirstPartOfLocalIp(this));
        scanNetworkTask.execute();

        showProgressSpinner();

        progressBar = (ProgressBar) findViewById(R.id.progressbarHorizontal);
        progressBar.setProgress(0);

        textProgressBar = (TextView) findViewById(R.id.textProgressbarHorizontal);

        Button cancelButton = (Button) findViewById(R.id.buttonCancelSearch);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick (View v) {
                // cancel(true) interrupts the worker, but the scan loop checks isCancelled only
                // after each probe, so the address in flight finishes first; showRefresh switches
                // the footer to the idle state at once.
                scanNetworkTask.cancel(true);
                showRefresh();
            }
        });

        Button reloadButton = (Button) findViewById(R.id.buttonReload);
        reloadButton.setOnClickListener(new View.OnClickListener() {
            public void onClick (View v) {
                // A new empty list drops earlier results, and a new task instance is needed
                // because an AsyncTask can be executed only once.
                initListAdapter();

                showProgressSpinner();
                scanNetworkTask = new ScanForIpNetwork(NetUtils.getFirstPartOfLocalIp(activity));
                scanNetworkTask.execute();
            }
        });

        Button backButton = (Button) findViewById(R.id.buttonBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick (View v) {
                cancelFinish();
            }
        });
    }

    /**
     * Must run on the UI thread because it changes the adapter's data; the vendor column is filled
     * from the vendorName field, which the scan sets just before calling this.
     */
    public void addItem(String host, String ip, String isAmazonDevice) {
        Map<String, Object> m = new HashMap<>();

        // Every row gets the same generic device drawable.
        int imageIndex = R.drawable.devices;
        m.put(DEVICE_ICON, imageIndex);
        m.put(DEVICE_NAME, host);
        m.put(DEVICE_IP, ip);
        m.put(DEVICE_VENDOR, this.vendorName);

        // Adding to the list does not redraw it; the adapter is notified next so the new row
        // appears.
        this.ipList.add(m);

        ((SimpleAdapter) mListView.getAdapter()).notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        AdMob am = new AdMob();
        am.showRemoveAds(this);

        super.onResume();
    }

    @Override
    public void onDestroy() {
        // The cancel is wrapped so that an exception from it cannot stop super.onDestroy from
        // running.
        try {
            if (scanNetworkTask != null) {
                scanNetworkTask.cancel(true);
            }
        } catch (Exception e) {
            Log.e(TAG, "Cannot cancel scanNetworkTask. This is OK here...", e);
        }

        super.onDestroy();
    }

    @Override
    public void onListItemClick (ListView l, View v, int position, long id) {
        // Stops probing before the screen closes so the background loop does not keep posting
        // rows.
        scanNetworkTask.cancel(true);

        Intent   returnIntent = new Intent();
        // The IP is read back from the tapped row's view, which the adapter filled from the
        // DEVICE_IP entry.
        TextView devIp        = (TextView) v.findViewById(R.id.device_ip);
        String   ip           = devIp.getText().toString();
        // The caller reads the chosen address from the "result" extra.
        returnIntent.putExtra("result", ip);

        setResult(RESULT_OK, returnIntent);
        finish();

        super.onListItemClick(l, v, position, id);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        cancelFinish();
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == android.R.id.home) {
            cancelFinish();
        }
    }

    /**
     * finish without setResult leaves the result as RESULT_CANCELED for the caller.
     */
    private void cancelFinish() {
        if (scanNetworkTask != null) scanNetworkTask.cancel(true);
        finish();
    }

    /**
     * Idle state: hides the spinner, searching text, cancel button and horizontal bar, and shows
     * reload and back; reached after a full sweep, when Wi-Fi is lost, and on cancel.
     */
    private void showRefresh() {
        // ProgressBar
        {
            ProgressBar p = (ProgressBar) findViewById(R.id.progressBarSpinner);
            p.setVisibility(View.INVISIBLE);
            p.setVisibility(View.GONE);
        }

        // TextView - Loading
        {
            TextView t = (TextView) findViewById(R.id.textSearching);
            t.setVisibility(View.INVISIBLE);
            t.setVisibility(View.GONE);
        }

        // Cancel Button
        {
            Button c = (Button) findViewById(R.id.buttonCancelSearch);
            c.setVisibility(View.INVISIBLE);
            c.setVisibility(View.GONE);
        }

        // Both fields stay null until a task's onPreExecute assigns them.
        if (progressBar != null && textProgressBar != null) {
            // Horizontal Progressbar
            progressBar.setVisibility(View.GONE);
            textProgressBar.setVisibility(View.GONE);
        }

        // Reload Button
        {
            Button r = (Button) findViewById(R.id.buttonReload);
            r.setVisibility(View.VISIBLE);
        }

        // Back Button
        {
            Button r = (Button) findViewById(R.id.buttonBack);
            r.setVisibility(View.VISIBLE);
        }

        LinearLayout layout = (LinearLayout) findViewById(R.id.searchProgressLayout);
        layout.refreshDrawableState();
    }

    /**
     * Scanning state, the inverse of showRefresh: spinner, searching text and cancel visible,
     * reload and back removed.
     */
    private void showProgressSpinner() {
        // ProgressBar
        {
            ProgressBar p = (ProgressBar) findViewById(R.id.progressBarSpinner);
            p.setVisibility(View.VISIBLE);
        }

        // TextView - Loading
        {
            TextView t = (TextView) findViewById(R.id.textSearching);
            t.setVisibility(View.VISIBLE);
        }

        // Cancel Button
        {
            Button c = (Button) findViewById(R.id.buttonCancelSearch);
            c.setVisibility(View.VISIBLE);
        }

        // Reload Button
        {
            Button r = (Button) findViewById(R.id.buttonReload);
            r.setVisibility(View.INVISIBLE);
            r.setVisibility(View.GONE);
        }

        // Back Button
        {
            Button r = (Button) findViewById(R.id.buttonBack);
            r.setVisibility(View.INVISIBLE);
            r.setVisibility(View.GONE);
        }

        LinearLayout layout = (LinearLayout) findViewById(R.id.searchProgressLayout);
        layout.refreshDrawableState();
    }

    /**
     * Builds a fresh list and adapter on every call, so a reload starts with no rows.
     */
    private void initListAdapter () {
        ipList = new ArrayList<>();

        SimpleAdapter adapter = new SimpleAdapter(this, ipList, R.layout.device_list_item,
                    new String[] { DEVICE_ICON, DEVICE_NAME, DEVICE_IP, DEVICE_VENDOR },
                    new int[] { R.id.device_icon, R.id.device_name, R.id.device_ip, R.id.device_vendor });

        setListAdapter(adapter);
    }

    /**
     * Inner task that reads and writes the activity's fields; its progress value is the last
     * address byte being probed, from 0 to 255.
     */
    private class ScanForIpNetwork extends AsyncTask<Void, Integer, Void> {

        private static final String TAG = "ScanNetwork";

        private final String ipPart;

        public ScanForIpNetwork(String ipPart) {
            this.ipPart = ipPart;
        }

        @Override
        protected Void doInBackground(Void... params) {
            scanNet(this.ipPart);

            // Cancelling here makes the framework call onCancelled instead of onPostExecute; the
            // footer is reset by the showRefresh that scanNet posts at the end.
            cancel(true);

            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Void result) {

            progressBar.setVisibility(View.GONE);
            textProgressBar.setVisibility(View.GONE);

            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread during execute; it resets the bar to 0 and clears the address
            // text for the new sweep.
            progressBar = (ProgressBar) findViewById(R.id.progressbarHorizontal);
            progressBar.setProgress(0);
            progressBar.setVisibility(View.VISIBLE);

            textProgressBar = (TextView) findViewById(R.id.textProgressbarHorizontal);
            textProgressBar.setVisibility(View.VISIBLE);
            textProgressBar.setText("");

            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            progressBar.setProgress(values[0]);
            textProgressBar.setText(ipPart + values[0]);

            super.onProgressUpdate(values);
        }

        private void scanNet(final String ipPart) {

            // scanNet runs on the worker thread, so the toast is posted to the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Utils.showToast(activity, "Scanning "+ipPart+"0 - " + "255");
                }
            });

            // One probe per index; with a 400 ms timeout, 256 silent addresses take about 102
            // seconds.
            for (int i = 0; i < 256; i++) {
                try {
                    Log.d(TAG, "Trying: " + ipPart + String.valueOf(i));

                    // Published before the probe, so the bar shows the address currently in
                    // progress.
                    publishProgress(i);

                    // Checked for each address; if Wi-Fi is off, the dialog and idle footer are
                    // posted and the sweep ends early.
                    if (!NetUtils.isWifiConnected(activity)) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utils.showAlertDialog(activity, R.string.info, R.string.wifiNotConnected);

                                showRefresh();
                            }
                        });

                        return;
                    }

                    // A numeric address string is parsed directly with no DNS lookup; isReachable
                    // then waits at most 400 ms.
                    InetAddress in = InetAddress.getByName(ipPart + String.valueOf(i));
                    if (in.isReachable(400)) { // 400 ms Timeout
                        // getHostName may do a reverse lookup and returns the address text when no
                        // name is found.
                        final String host = in.getHostName();

                        final String ip = NetUtils.getDottedDecimalIP(in.getAddress());
                        Utils.log(TAG, "ip=" + ip);
                        final String mac = NetUtils.getHardwareAddress(ip);
                        Utils.log(TAG, "mac=" + mac);

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run () {

                                // The first matching check wins, so the order matters; a MAC
                                // matching none leaves the label empty.
                                String vendor = "";
                                if (NetUtils.isAmazonDevice(mac)) {
                                    vendor = "Amazon";
                                } else if (NetUtils.isSamsungDevice(mac)) {
                                    vendor = "Samsung";
                                } else if (NetUtils.isSonyDevice(mac)) {
                                    vendor = "Sony";
                                } else if (NetUtils.isGoogleDevice(mac)) {
                                    vendor = "Google";
                                } else if (NetUtils.isAppleDevice(mac)) {
                                    vendor = "Apple";
                                } else if (NetUtils.isHuaweiDevice(mac)) {
                                    vendor = "Huawei";
                                } else if (NetUtils.isNvidiaDevice(mac)) {
                                    vendor = "Nvidia";
                                } else if (NetUtils.isAvmGmbHDevice(mac)) {
                                    vendor = "AVM GmbH";
                                }

                                // Written before addItem because addItem reads the field, not its
                                // vendor argument.
                                vendorName = vendor;
                                addItem(host, ip, vendor);
                            }
                        });

                        Log.d(TAG, host + " / IP: " + ip);
                    }

                    // Cancellation is seen only here, once the current probe has finished.
                    if (isCancelled()) return;

                } catch (UnknownHostException e) {
                    // A failure on one address is logged and the sweep moves on to the next index.
                    Log.e(TAG, "Error while scanNet()", e);
                } catch (IOException e) {
                    Log.e(TAG, "Error while scanNet()", e);
                } catch (Exception e) {
                    Log.e(TAG, "Error while scanNet()", e);
                }
            }

            // Reached only after all 256 indexes; the idle footer is posted to the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run () {
                    showRefresh();
                }
            });
        }
    }
}
