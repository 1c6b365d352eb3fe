package mobi.prirafen.appstofiretv;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import firetv.FireTvDevice;

/**
 * Starts the Fire TV stand-in on 127.0.0.1:5555 on a fresh folder, with Wi-Fi up and the TV's IP
 * saved, as a user who has done the setup has it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected Application app;
	protected File tv;
	private FireTvDevice device;

	@Before
	public void startTv() throws Exception {
		app = RuntimeEnvironment.getApplication();
		File target = new File("target");
		target.mkdirs();
		tv = Files.createTempDirectory(target.toPath(), "firetv").toFile();
		new File(tv, "sdcard/Download").mkdirs();
		device = FireTvDevice.start(tv, 5555);
		setWifi(true);
		saveIp("127.0.0.1");
	}

	@After
	public void stopTv() {
		device.stop();
	}

	protected void setWifi(boolean connected) throws Exception {
		NetworkInfo info = ShadowNetworkInfo.newInstance(
				connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true,
				connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setNetworkInfo(ConnectivityManager.TYPE_WIFI, info);
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setInetAddress(InetAddress.getByName("127.0.0.1"));
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
	}

	protected void saveIp(String ip) {
		app.getSharedPreferences(Prefs.KEY_PREFSFILE, Context.MODE_PRIVATE).edit()
				.putString(Prefs.KEY_FIRETV_IP, ip).commit();
	}

	protected MainActivity startMain() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** MainActivity showing the tab, once the Fire TV apps tab has loaded the TV's list at start. */
	protected MainActivity startOn(int tab) {
		MainActivity main = startMain();
		FireTvAppsListFragment apps = fragment(main, FireTvAppsListFragment.class);
		waitUntil(() -> apps.getListAdapter() != null);
		((ViewPager) main.findViewById(R.id.container)).setCurrentItem(tab);
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	protected static void write(File file, String text) throws Exception {
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes());
	}

	protected static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()));
	}

	/** Runs the main looper while background tasks work, until the condition holds. */
	protected static void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 60000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		fail("timed out; last dialog: " + dialogText() + "; last toast: " + ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Waits, without running the main looper, until the background steps of the tasks started so
	 * far have ended and queued their ends there.
	 */
	protected static void waitForBackgroundSteps() throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		assertTrue(done.await(60, TimeUnit.SECONDS));
	}

	protected static AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Title and message of the latest dialog, or "" when none is shown. */
	protected static String dialogText() {
		AlertDialog d = dialog();
		if (d == null || !d.isShowing()) {
			return "";
		}
		return shadowOf(d).getTitle() + "\n" + shadowOf(d).getMessage();
	}

	/** Waits for a dialog whose title or message holds the text. */
	protected static String waitForDialog(String text) {
		waitUntil(() -> dialogText().contains(text));
		return dialogText();
	}

	/** Taps an entry of the latest list dialog. */
	protected static void chooseInDialog(int item) {
		shadowOf(dialog()).clickOnItem(item);
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void clickDialogButton(int which) {
		dialog().getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@SuppressWarnings("unchecked")
	protected static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return (T) f;
			}
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	protected static void tap(ListView list, int position) {
		shadowOf(list).performItemClick(position);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
