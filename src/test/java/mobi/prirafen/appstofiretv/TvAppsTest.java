/*
 * Drives the Local apps, Fire TV apps and Favorites tabs against the device folder `tv`, where
 * each user app is an APK under data/app/<package>-1/base.apk. Each test starts MainActivity on a
 * tab, finds its list fragment, taps a row and picks an action in the dialog that opens. Index 0
 * downloads, 1 launches, 2 uninstalls, and 3 adds a favourite on the TV list or removes it on the
 * Favorites list. The test then checks the result dialog and what the action left on the TV or the
 * phone. Loads are awaited with waitUntil on the adapter's contents.
 */
package mobi.prirafen.appstofiretv;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import mobi.prirafen.appstofiretv.common.App;
import mobi.prirafen.appstofiretv.common.Utils;
import mobi.prirafen.appstofiretv.sqlitedb.DbService;

/** The phone's apps, the TV's apps and favourites, and the actions on them. */
public class TvAppsTest extends AppTestBase {

	/** A user-installed app on the TV. */
	private File tvApp(String pkg, String apk) throws Exception {
		// A user app's folder is <package>-1; the TV list reports such an app as
		// <package>-1/base.apk=<package>.
		File file = new File(tv, "data/app/" + pkg + "-1/base.apk");
		write(file, apk);
		return file;
	}

	private static void showTab(MainActivity main, int tab) {
		((ViewPager) main.findViewById(R.id.container)).setCurrentItem(tab);
		// Idles the main looper so work posted by the page change has run before the caller goes
		// on.
		ShadowLooper.idleMainLooper();
	}

	/** Taps a row and picks an action in the dialog it opens. */
	private static void act(ListFragment list, int row, int action) {
		tap(list.getListView(), row);
		chooseInDialog(action);
	}

	private static int indexOf(ListAdapter adapter, String item) {
		// A null adapter, before the first load, counts as not found (-1) instead of failing.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			if (item.equals(adapter.getItem(i))) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void localAppsTabInstallsATappedAppOnTheTv() throws Exception {
		// The phone app's sourceDir must name a real file so the install has bytes to push to the
		// TV.
		File apk = new File(app.getFilesDir(), "com.bar.apk");
		Files.write(apk.toPath(), "bar apk".getBytes());
		MainActivity main = startOn(0);
		PackageInfo info = new PackageInfo();
		info.packageName = "com.bar";
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = "com.bar";
		info.applicationInfo.nonLocalizedLabel = "Bar";
		info.applicationInfo.sourceDir = apk.getPath();
		shadowOf(app.getPackageManager()).installPackage(info);
		// Reload makes the Local tab list the newly registered package; its entries read
		// label=package, here Bar=com.bar.
		main.onOptionsItemSelected(new RoboMenuItem(R.id.reloadList));
		LocalAppsListFragment local = fragment(main, LocalAppsListFragment.class);
		waitUntil(() -> indexOf(local.getListAdapter(), "Bar=com.bar") >= 0);
		int row = indexOf(local.getListAdapter(), "Bar=com.bar");
		View view = local.getListAdapter().getView(row, null, local.getListView());
		assertEquals("Bar", ((TextView) view.findViewById(R.id.app_name)).getText().toString());
		assertEquals("com.bar", ((TextView) view.findViewById(R.id.app_paackage)).getText().toString());
		// The row shows the very Drawable cached in App's package icon map, not a fresh copy.
		Drawable icon = App.getPackageIcons().get("com.bar");
		assertNotNull(icon);
		assertSame(icon, ((ImageView) view.findViewById(R.id.app_icon)).getDrawable());

		tap(local.getListView(), row);
		// After the install, the APK sits both in the TV's sdcard/Download and under
		// data/app/com.bar-1.
		assertEquals("Info\nInstalled successfully:\n\n Bar", waitForDialog("Installed successfully"));
		assertTrue(new File(tv, "sdcard/Download/com.bar.apk").isFile());
		assertEquals("bar apk", read(new File(tv, "data/app/com.bar-1/base.apk")));
	}

	@Test
	public void fireTvAppsTabListsUserAppsCachesAndReloads() throws Exception {
		tvApp("com.foo", "foo");
		// A system app under system/priv-app; the list below still holds only com.foo, so system
		// apps are left out.
		new File(tv, "system/priv-app/com.amazon.tv").mkdirs();
		new File(tv, "system/priv-app/com.amazon.tv/base.apk").createNewFile();
		startOn(1);
		// Loading the tab also stores the list in preferences, and a later start reads it from
		// there.
		assertEquals(Collections.singletonList("com.foo-1/base.apk=com.foo"), Utils.getFireTVappListPrefs(app));

		tvApp("com.bar", "bar");
		// com.bar is added before this second start, so a fresh load would show two rows.
		MainActivity main = startMain();
		FireTvAppsListFragment apps = fragment(main, FireTvAppsListFragment.class);
		// the cached list, without asking the TV
		assertEquals(1, apps.getListAdapter().getCount());
		assertEquals("com.foo-1/base.apk=com.foo", apps.getListAdapter().getItem(0));
		showTab(main, 1);
		// Reload on the current tab asks the TV again; com.bar now takes row 0, ahead of com.foo.
		main.onOptionsItemSelected(new RoboMenuItem(R.id.reloadList));
		waitUntil(() -> apps.getListAdapter().getCount() == 2);
		assertEquals("com.bar-1/base.apk=com.bar", apps.getListAdapter().getItem(0));
	}

	@Test
	public void cancelledReloadKeepsTheRowsShownAndTapped() throws Exception {
		tvApp("com.b", "b");
		MainActivity main = startOn(1);
		FireTvAppsListFragment apps = fragment(main, FireTvAppsListFragment.class);
		tvApp("com.a", "a");
		main.onOptionsItemSelected(new RoboMenuItem(R.id.reloadList));
		// Cancels the reload from its dialog; com.a, added after the first load, must not appear.
		dialog().getButton(BUTTON_NEGATIVE).performClick();
		waitForBackgroundSteps();
		ShadowLooper.idleMainLooper();
		assertEquals(1, apps.getListAdapter().getCount());
		// The kept row still launches com.b, so the rows and what a tap acts on still match after
		// the cancel.
		act(apps, 0, 1);
		waitForDialog("com.b was started on the Fire TV");
	}

	@Test
	public void downloadAppApkIntoPhoneDownloads() throws Exception {
		tvApp("com.foo", "foo apk");
		act(fragment(startOn(1), FireTvAppsListFragment.class), 0, 0);
		assertEquals("Info\nDownload successful:\n\n /data/app/com.foo-1/base.apk", waitForDialog("Download successful"));
		// The copy in the phone's public Downloads folder keeps the file name from the TV path,
		// base.apk.
		File got = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "base.apk");
		assertEquals("foo apk", read(got));
	}

	@Test
	public void launchAppOffersTheRemoteApp() throws Exception {
		tvApp("com.foo", "foo");
		MainActivity main = startOn(1);
		act(fragment(main, FireTvAppsListFragment.class), 0, 1);
		waitForDialog("com.foo was started on the Fire TV");
		// The neutral button of the launch result dialog starts a view of the Play Store page
		// checked below.
		clickDialogButton(BUTTON_NEUTRAL);
		assertEquals("https://play.google.com/store/apps/details?id=com.amazon.storm.lightning.client.aosp",
				shadowOf(main).getNextStartedActivity().getDataString());
	}

	@Test
	public void uninstallAfterConfirm() throws Exception {
		File dir = tvApp("com.foo", "foo").getParentFile();
		act(fragment(startOn(1), FireTvAppsListFragment.class), 0, 2);
		// Uninstall asks first; nothing is removed until the positive button is pressed.
		assertEquals("Delete?\n\ncom.foo", dialogText());
		clickDialogButton(BUTTON_POSITIVE);
		assertEquals("Info\nUninstalled successfully:\n\n com.foo", waitForDialog("Uninstalled"));
		// The whole com.foo-1 folder is gone, not just the APK.
		assertFalse(dir.exists());
	}

	@Test
	public void favouritesAddListLaunchRemove() throws Exception {
		tvApp("com.foo", "foo");
		MainActivity main = startOn(1);
		FireTvAppsListFragment apps = fragment(main, FireTvAppsListFragment.class);
		act(apps, 0, 3);
		act(apps, 0, 3); // twice: still one favourite
		showTab(main, 2);
		FireTvFavoriteListFragment favs = fragment(main, FireTvFavoriteListFragment.class);
		assertEquals(1, favs.getListAdapter().getCount());
		assertEquals("com.foo-1/base.apk=com.foo", favs.getListAdapter().getItem(0));
		act(favs, 0, 1);
		waitForDialog("com.foo was started on the Fire TV");
		act(favs, 0, 3);
		assertEquals(0, favs.getListAdapter().getCount());
		// Removing a favourite also empties the favourites table in the database.
		assertTrue(DbService.getFavListFromDb(main).isEmpty());
	}

	@Test
	public void tvAppActionsReportMistakesAndFailures() throws Exception {
		File apk = tvApp("com.foo", "foo");
		FireTvAppsListFragment apps = fragment(startOn(1), FireTvAppsListFragment.class);
		// Each precondition is broken on its own, first the saved IP and then Wi-Fi, and each gets
		// its own dialog.
		saveIp("");
		tap(apps.getListView(), 0);
		waitForDialog("No Fire TV IP address saved yet");
		saveIp("127.0.0.1");
		setWifi(false);
		tap(apps.getListView(), 0);
		waitForDialog("Wi-Fi is not connected.");
		setWifi(true);

		// the app was removed from the TV since the list was read
		apk.delete();
		apk.getParentFile().delete();
		// Download, launch and uninstall of the vanished app each end in an Error dialog.
		act(apps, 0, 0);
		waitForDialog("Error\nDownload failed");
		act(apps, 0, 1);
		waitForDialog("Error\nLaunch failed");
		act(apps, 0, 2);
		clickDialogButton(BUTTON_POSITIVE);
		waitForDialog("Error\nUninstall failed");

		// With the device stopped, the launch cannot connect, and the message carries the socket's
		// Connection refused text.
		stopTv();
		act(apps, 0, 1);
		assertTrue(waitForDialog("Could not connect to the Fire TV").contains("Connection refused"));
	}
}
