/*
 * Tests the Setup tab: saving and checking the typed IP, the help WebView and how it routes links,
 * and the device search. The search button starts DeviceSearchActivity for a result, and the IP
 * from the chosen row is written back into the field. openSetup keeps the activity in `main` so
 * later steps can read the intents it started. Clicks go through click, so work they post to the
 * main looper has run before anything is asserted.
 */
package mobi.prirafen.appstofiretv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ListView;

import com.selterix.util.adbconnect.executer.AdbExecuter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import mobi.prirafen.appstofiretv.network.NetUtils;

/** The Setup tab's IP field, its help page and the search for the TV. */
public class SetupTest extends AppTestBase {
	/**
	 * Set by openSetup; the help and search tests read the activities it started from here.
	 */
	private MainActivity main;

	private View openSetup() {
		main = startOn(4);
		return fragment(main, SetupFragment.class).getView();
	}

	/**
	 * Reads the stored IP straight from the app's preferences file, null when none is stored, to
	 * check what the Save button wrote.
	 */
	private String savedIp() {
		return app.getSharedPreferences(Prefs.KEY_PREFSFILE, Context.MODE_PRIVATE).getString(Prefs.KEY_FIRETV_IP, null);
	}

	private static void click(View root, int id) {
		root.findViewById(id).performClick();
		// Idling the main looper runs what the click posted (toasts, dialogs, started activities)
		// before the test looks for it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void savesTypedIpAndClosesOldConnection() {
		View setup = openSetup();
		List<Object> events = new ArrayList<>();
		// Collects every argument the shared executor hands its observers, so the disconnect from
		// the previous address can be checked.
		AdbExecuter.getExecutor().addObserver((o, arg) -> events.add(arg));
		EditText field = setup.findViewById(R.id.editTextIpAddress);
		assertEquals("127.0.0.1", field.getText().toString());
		click(setup, R.id.buttonClear);
		assertEquals("", field.getText().toString());

		// Spaces inside and around the text are dropped on save: " 10.0.0. 7" is stored as
		// 10.0.0.7.
		field.setText(" 10.0.0. 7");
		click(setup, R.id.buttonSaveIp);
		assertEquals("10.0.0.7", savedIp());
		assertEquals("IP address saved", ShadowToast.getTextOfLatestToast());
		// Saving a new address sends exactly one event, the disconnect from the old 127.0.0.1.
		assertEquals("[disconnected from 127.0.0.1]", events.toString());
	}

	@Test
	public void emptyOrInvalidIpIsNotSaved() {
		View setup = openSetup();
		EditText field = setup.findViewById(R.id.editTextIpAddress);
		// Empty, blank, an octet above 255 and a host name are each refused with the same error
		// dialog.
		for (String ip : new String[] { "", "  ", "10.0.0.256", "firetv" }) {
			field.setText(ip);
			click(setup, R.id.buttonSaveIp);
			assertEquals(ip, "Error\nNot saved: please enter a valid IP address.", dialogText());
			dialog().dismiss();
		}
		// None of the four attempts replaced the stored address.
		assertEquals("127.0.0.1", savedIp());
	}

	@Test
	public void helpPageShowsAssetAndOpensWebLinksOutside() throws Exception {
		WebView help = openSetup().findViewById(R.id.helpImages);
		// Opening the asset as well shows that helpEN.html really ships with the app, which the
		// loaded URL alone does not prove.
		assertEquals("file:///android_asset/helpEN.html", shadowOf(help).getLastLoadedUrl());
		app.getAssets().open("helpEN.html").close();

		WebViewClient client = shadowOf(help).getWebViewClient();
		// Web links return true and are opened outside the app as an ACTION_VIEW intent; a link
		// back into the asset returns false and starts nothing, so the WebView follows it itself.
		assertTrue(client.shouldOverrideUrlLoading(help, "https://www.example.org/x"));
		Intent web = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("https://www.example.org/x", web.getDataString());
		assertFalse(client.shouldOverrideUrlLoading(help, "file:///android_asset/helpEN.html#top"));
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	private DeviceSearchActivity startSearch(View setup) {
		click(setup, R.id.buttonSearch);
		// peek leaves the search intent queued, so a later step can pop it to hand back the
		// result; Robolectric only records the start, so the activity is built here from that
		// intent.
		Intent started = shadowOf(main).peekNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(DeviceSearchActivity.class, started).setup().get();
	}

	/** Position of the row for the IP, once the scan has listed it. */
	private static int waitForRow(DeviceSearchActivity search, String ip) {
		// A one-element array lets the lambda store the row; -1 means the IP is not listed yet,
		// and when several rows match, the last one wins.
		int[] row = { -1 };
		waitUntil(() -> {
			ListView list = search.getListView();
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				// Each adapter item is a map, with the row's IP under the key devIp.
				if (ip.equals(((Map<?, ?>) list.getAdapter().getItem(i)).get("devIp"))) {
					row[0] = i;
				}
			}
			return row[0] >= 0;
		});
		return row[0];
	}

	@Test
	public void searchFindsTvAndTappedRowFillsField() {
		View setup = openSetup();
		// Clearing the field first shows that the address comes from the search result and not
		// from the earlier value.
		click(setup, R.id.buttonClear);
		DeviceSearchActivity search = startSearch(setup);
		assertEquals("Scanning 127.0.0.0 - 255", ShadowToast.getTextOfLatestToast());
		int row = waitForRow(search, "127.0.0.1");
		assertEquals("", ((Map<?, ?>) search.getListView().getAdapter().getItem(row)).get("vendor"));

		tap(search.getListView(), row);
		assertTrue(search.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
		// Delivers the search result to MainActivity by hand, paired with the request intent still
		// queued from startSearch.
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				shadowOf(search).getResultIntent());
		assertEquals("127.0.0.1", ((EditText) setup.findViewById(R.id.editTextIpAddress)).getText().toString());
	}

	/** Runs what the (serial) AsyncTask executor holds, then what it posted to the main thread. */
	private static void drainTasks() {
		// A latch countdown queued behind the serial executor only runs once every task queued
		// before it has finished, because that executor runs its tasks one at a time in order.
		CountDownLatch done = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		waitUntil(() -> done.getCount() == 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void searchCancelReloadBackAndNoWifi() throws Exception {
		View setup = openSetup();
		CountDownLatch hold = new CountDownLatch(1);
		// Blocks the serial executor so the search's work cannot start until hold is released,
		// leaving time to press Cancel first.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				hold.await();
			} catch (InterruptedException e) {
			}
		});
		DeviceSearchActivity search = startSearch(setup);
		View screen = search.getWindow().getDecorView();
		View reload = search.findViewById(R.id.buttonReload);
		// Reload is hidden while a search runs; cancelling shows both Reload and Back.
		assertEquals(View.GONE, reload.getVisibility());
		click(screen, R.id.buttonCancelSearch);
		assertEquals(View.VISIBLE, reload.getVisibility());
		assertEquals(View.VISIBLE, search.findViewById(R.id.buttonBack).getVisibility());
		hold.countDown();
		drainTasks();
		// Once the blocked work is released, the cancelled search still adds no rows.
		assertEquals(0, search.getListView().getCount());

		// With Wi-Fi off, Reload reports it in an Info dialog and stays visible for another try.
		setWifi(false);
		click(screen, R.id.buttonReload);
		drainTasks();
		assertEquals("Info\nWi-Fi is not connected.", dialogText());
		dialog().dismiss();
		assertEquals(View.VISIBLE, reload.getVisibility());
		click(screen, R.id.buttonBack);
		assertTrue(search.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(search).getResultCode());

		// Drops the search intent still queued from startSearch, so the null check below sees only
		// what the second click starts.
		shadowOf(main).getNextStartedActivityForResult();
		click(setup, R.id.buttonSearch);
		// With Wi-Fi off, the Setup tab's own Search button shows the dialog and starts no search.
		assertEquals("Info\nWi-Fi is not connected.", dialogText());
		assertNull(shadowOf(main).getNextStartedActivityForResult());
	}

	@Test
	public void vendorComesFromMacPrefix() {
		// f0:27:2d counts as an Amazon prefix and not as a Samsung one; an all-zero MAC matches no
		// vendor.
		assertTrue(NetUtils.isAmazonDevice("f0:27:2d:12:34:56"));
		assertFalse(NetUtils.isSamsungDevice("f0:27:2d:12:34:56"));
		assertFalse(NetUtils.isAmazonDevice("00:00:00:00:00:00"));
	}
}
