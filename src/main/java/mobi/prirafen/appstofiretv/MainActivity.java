/*
 * Hosts the main screen: a toolbar, a scrollable tab strip and a ViewPager whose five pages come
 * from the inner SectionsPagerAdapter, plus an options menu that opens other activities or acts on
 * the current page. During onCreate it registers itself with App and probes for a local adb
 * binary. When that probe returns nothing or throws, it switches AdbExecuter to AdbExecutorSocket
 * and stores KEY_USE_ADBSIM as true in the shared preferences file. The reload menu item chooses
 * its action from the pager's current index, so the page order in getItem and in
 * onOptionsItemSelected must stay the same.
 */
package mobi.prirafen.appstofiretv;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.selterix.util.adbconnect.AdbUtils;
import com.selterix.util.adbconnect.executer.AdbExecuter;
import com.selterix.util.adbconnect.executer.socket.AdbExecutorSocket;
import com.samsung.android.sdk.SsdkUnsupportedException;

import java.util.List;

import mobi.prirafen.appstofiretv.common.AnalyticsUtil;
import mobi.prirafen.appstofiretv.common.App;
import mobi.prirafen.appstofiretv.common.MultiWindowFunction;
import mobi.prirafen.appstofiretv.common.Utils;
import mobi.prirafen.appstofiretv.filechooser.FileChooserActivity;
import mobi.prirafen.appstofiretv.sqlitedb.DbService;

public class MainActivity extends AppCompatActivity {
    private final static String TAG = "MainActivity";

    /**
     * Created once in onCreate; its page order (0 local apps up to 4 setup) is what the reload
     * branch in onOptionsItemSelected casts against.
     */
    private SectionsPagerAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;

    /**
     * Stays null unless onCreateOptionsMenu built it without an SsdkUnsupportedException; the menu
     * handler checks for null before using it.
     */
    private MultiWindowFunction multiWindow;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Registers this activity with App before the views are set up, so code elsewhere can
        // reach it through App.
        App.setMainActivity(this);

        // get the toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // show the title
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.app_name));
        }

        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        mViewPager = (ViewPager) findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        // Give the TabLayout the ViewPager
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        // Scrollable mode lets the five titles scroll sideways instead of sharing a fixed width.
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        // setupWithViewPager takes the tab labels from the adapter's getPageTitle and keeps the
        // selected tab in step with the pager.
        tabLayout.setupWithViewPager(mViewPager);

        // This is the same private preferences file, named by Prefs.KEY_PREFSFILE, that
        // SetupFragment reads and writes for the stored IP.
        SharedPreferences prefs = getSharedPreferences(Prefs.KEY_PREFSFILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        try {
            // When AdbUtils already reports the simulator as active, the probe is skipped and
            // neither the executor nor the preference is changed.
            if (!AdbUtils.isAdbsimActive()) {
                List<String> localAdbVersion = AdbExecuter.getLocalAdbVersion();
                AnalyticsUtil.sendEvent("ADB check", "localAdbVersion", localAdbVersion + "");
                Utils.log(TAG, "localAdbVersion = " + localAdbVersion);
                // A null result and an empty list both count as no local adb; any non-empty list
                // keeps the current executor and writes nothing.
                if (localAdbVersion == null || localAdbVersion.size() == 0) {
                    // no local adb available -> we use the simulator
                    AdbExecuter.setExecutor(new AdbExecutorSocket());
                    // force usage of ADBSIM
                    editor.putBoolean(Prefs.KEY_USE_ADBSIM, true);
                    editor.apply();
                    AnalyticsUtil.sendEvent("ADB check", "localAdbVersion=isEmpty", "change to AdbExecutorSocket()");
                    Utils.log(TAG, "localAdbVersion=isEmpty, change to AdbExecutorSocket");

                }
            }
        } catch (Exception e) {
            // Any exception in the try block lands here, including one from the analytics or log
            // calls, and leads to the same simulator setup as the empty-result branch.
            AnalyticsUtil.sendEvent("ADB check", "Exception", "" + e);

            Utils.log(TAG, "Exception while getLocalAdbVersion: \n" + e);

            // use ADBSim instead
            AdbExecuter.setExecutor(new AdbExecutorSocket());
            editor.putBoolean(Prefs.KEY_USE_ADBSIM, true);
            editor.apply();
        }
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);


        // multi window possible?
        if (Utils.isSamsungDevice() && !Utils.isPlatformBelow_4_0()) {

            // The multi-window helper is only built on devices that pass both checks; its
            // constructor reports lack of support by throwing SsdkUnsupportedException, and the
            // menu entry is then removed.
            try {
                multiWindow = new MultiWindowFunction(this);

            } catch (SsdkUnsupportedException e) {
                // hide this unsupported option
                menu.removeItem(R.id.action_multiwindow);
                Utils.log(TAG, "" + e);
            }

        } else {
            // if not a Samsung device or Android before 4.0
            menu.removeItem(R.id.action_multiwindow);
        }

        return true;
    }


    /**
     * {@inheritDoc}
     */
    @SuppressWarnings("deprecation")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // Each case breaks out to the superclass call at the end, and that call's result is
        // returned for every item, handled or not.
        switch (id) {

            case R.id.exit:
                finish();
                break;
            case R.id.info:
                // Show info screen
                startActivity(new Intent(MainActivity.this, InfoActivity.class));
                break;

            case R.id.debug:
                // Show debug screen
                startActivity(new Intent(MainActivity.this, DebugActivity.class));
                break;

            case R.id.help:
                // Show web help
                startActivity(new Intent(MainActivity.this, HelpActivity.class));
                break;

            case R.id.action_multiwindow:
                // Does nothing when multi-window setup failed or was skipped.
                if (multiWindow != null)
                    multiWindow.displayAppList();
                break;

            case R.id.uploadInstallFromCard:
                // enter file browser view
                startActivity(new Intent(MainActivity.this, FileChooserActivity.class));
                break;

            case R.id.reloadList:

                // Each cast depends on SectionsPagerAdapter order: 0 local apps, 1
                // FireTvAppsListFragment, 2 favorites, 3 filesystem. Page 4 (setup) has no branch,
                // and SetupFragment hides this menu item anyway.
                if (mViewPager.getCurrentItem() == 0) {
                    // talk to the fragment and tell him to reload the list
                    LocalAppsListFragment frag = (LocalAppsListFragment) mViewPager.getAdapter().instantiateItem(mViewPager, mViewPager.getCurrentItem());
                    frag.reloadAppList(this);

                } else if (mViewPager.getCurrentItem() == 1) {
                    // talk to the fragment and tell him to reload the list
                    FireTvAppsListFragment frag = (FireTvAppsListFragment) mViewPager.getAdapter().instantiateItem(mViewPager, mViewPager.getCurrentItem());
                    frag.reloadAppList(this, true);

                } else if (mViewPager.getCurrentItem() == 2) {

                    Utils.log(TAG, "" + "mViewPager.getCurrentItem() = " + mViewPager.getCurrentItem());

                    // talk to the fragment and tell him to reload the list from the database
                    FireTvFavoriteListFragment frag = (FireTvFavoriteListFragment) mViewPager.getAdapter().instantiateItem(mViewPager, mViewPager.getCurrentItem());
                    // Favorites are rebuilt from the list that DbService reads from the database,
                    // then handed to the fragment's list adapter.
                    frag.setTheListAdapter(DbService.getFavListFromDb(this));

                } else if (mViewPager.getCurrentItem() == 3) {
                    // talk to the fragment and tell him to reload the list
                    FireTvFilesystemFragment frag = (FireTvFilesystemFragment) mViewPager.getAdapter().instantiateItem(mViewPager, mViewPager.getCurrentItem());
                    frag.reloadAppList(this, true);
                }
                break;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * A {@link FragmentPagerAdapter} that returns a fragment corresponding to one of the sections/tabs/pages.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }


        /**
         * Builds a fresh fragment for a page index from 0 to 4; FragmentPagerAdapter calls this
         * only when no fragment for that index is attached yet.
         */
        @Override
        public Fragment getItem(int position) {
            Utils.log(TAG, "" + "getItem position=" + position);
            Fragment fragment = null;

            switch (position) {
                case 0:
                    fragment = LocalAppsListFragment.newInstance();
                    break;
                case 1:
                    fragment = FireTvAppsListFragment.newInstance();
                    break;

                case 2:
                    fragment = FireTvFavoriteListFragment.newInstance();

                    break;

                case 3:
                    // FireTV filesystem
                    fragment = FireTvFilesystemFragment.newInstance();
                    break;

                case 4:
                    fragment = SetupFragment.newInstance();
                    break;
            }

            return fragment;
        }

        /**
         * Must match the number of cases in getItem and getPageTitle.
         */
        @Override
        public int getCount() {
            // Show 5 total pages.
            return 5;
        }

        /**
         * Titles come from string resources, so they follow the device language.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            Utils.log(TAG, "" + "getPageTitle position=" + position);

            CharSequence sequence = null;
            switch (position) {
                case 0:
                    sequence = getString(R.string.localApps);
                    break;
                case 1:
                    sequence = getString(R.string.fireTvApps);
                    break;
                case 2:
                    sequence = getString(R.string.favorites);
                    break;

                case 3:
                    sequence = getString(R.string.fireTvSdCard);
                    break;

                case 4:
                    sequence = getString(R.string.setup);
                    break;

            }
            return sequence;
        }
    }


}
