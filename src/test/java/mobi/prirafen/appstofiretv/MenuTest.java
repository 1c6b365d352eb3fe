/*
 * Opens MainActivity after its first load of the TV's apps and picks main menu entries. It checks
 * the started activity and what it shows: debug actions with adb reset and version, the info text,
 * the help URL, the Samsung multi-window picker and exit. openFromMenu takes the intent
 * MainActivity started and builds that activity from it.
 */
package mobi.prirafen.appstofiretv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.selterix.util.adbconnect.executer.AdbExecuter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import mobi.prirafen.appstofiretv.common.Utils;

/** The main menu's debug, info, help, multi-window and exit. */
public class MenuTest extends AppTestBase {
	private MainActivity main;

	/** MainActivity once its start-up load of the TV's apps is over. */
	private MainActivity openMain() {
		// startOn(0) returns only once the apps tab has its list adapter, so the menu runs after
		// the start-up load.
		main = startOn(0);
		return main;
	}

	private <T extends Activity> T openFromMenu(int item, Class<T> type) {
		main.onOptionsItemSelected(new RoboMenuItem(item));
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(type.getName(), started.getComponent().getClassName());
		// Building from the captured intent gives the activity whatever MainActivity put into it.
		return Robolectric.buildActivity(type, started).setup().get();
	}

	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void debugResetsAdbShowsVersionAndOpensAppInfo() {
		openMain();
		List<Object> events = new ArrayList<>();
		// The observer records what the executor publishes. A reset is expected to publish exactly
		// one disconnect for the saved IP.
		AdbExecuter.getExecutor().addObserver((o, arg) -> events.add(arg));
		DebugActivity debug = openFromMenu(R.id.debug, DebugActivity.class);
		click(debug, R.id.button_debug_reset_adb);
		assertEquals("kill-server successful", ShadowToast.getTextOfLatestToast());
		assertEquals("[disconnected from 127.0.0.1]", events.toString());

		// The version text is already filled when the screen opens, before its button is clicked.
		assertEquals("[adbsim 0.2]", ((TextView) debug.findViewById(R.id.textView_adb_version)).getText().toString());
		click(debug, R.id.button_debug_get_local_adb_version);
		assertEquals("[adbsim 0.2]", ShadowToast.getTextOfLatestToast());
		// The change-adb button and the adb type label are both hidden.
		assertEquals(View.GONE, debug.findViewById(R.id.button_debug_change_adb).getVisibility());
		assertEquals(View.GONE, debug.findViewById(R.id.textView_adb_type).getVisibility());

		click(debug, R.id.buttonAppInfo);
		Intent settings = shadowOf(debug).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
		assertEquals("package:mobi.prirafen.appstofiretv", settings.getDataString());
	}

	@Test
	public void infoShowsNameAndVersion() {
		openMain();
		InfoActivity info = openFromMenu(R.id.info, InfoActivity.class);
		assertEquals("Apps to Fire TV 1.0", ((TextView) info.findViewById(R.id.textView_info)).getText().toString());
	}

	@Test
	public void helpLoadsWebHelp() {
		openMain();
		HelpActivity help = openFromMenu(R.id.help, HelpActivity.class);
		assertEquals(Utils.APPS2FIRE_HELP_LINK, shadowOf((WebView) help.findViewById(R.id.webView_help)).getLastLoadedUrl());
	}

	@Test
	public void multiWindowOnSamsungStartsPickedAppBeside() {
		String maker = Build.MANUFACTURER;
		// Build.MANUFACTURER is set by reflection so the app sees a Samsung device. The finally
		// block restores it for later tests in the same JVM.
		ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "samsung");
		try {
			ResolveInfo notes = new ResolveInfo();
			notes.activityInfo = new ActivityInfo();
			notes.activityInfo.packageName = "com.example.notes";
			notes.activityInfo.name = "com.example.notes.Main";
			// The label "aaa notes" is expected to list ahead of the app's own launcher entry, as
			// the assertion below checks.
			notes.nonLocalizedLabel = "aaa notes";
			shadowOf(app.getPackageManager()).addResolveInfoForIntent(
					new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), notes);
			openMain();
			Toolbar toolbar = main.findViewById(R.id.toolbar);
			// The item is taken from the inflated toolbar menu rather than from a RoboMenuItem.
			main.onOptionsItemSelected(toolbar.getMenu().findItem(R.id.action_multiwindow));

			ListAdapter apps = dialog().getListView().getAdapter();
			assertEquals("Choose", shadowOf(dialog()).getTitle());
			assertEquals("[aaa notes, Apps to Fire TV]", "[" + apps.getItem(0) + ", " + apps.getItem(1) + "]");
			chooseInDialog(0);
			Intent started = shadowOf(main).getNextStartedActivity();
			assertEquals("com.example.notes.Main", started.getComponent().getClassName());
			// Picking row 0 starts the notes activity by class name with the adjacent-launch flag
			// set.
			assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_LAUNCH_ADJACENT) != 0);
		} finally {
			ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", maker);
		}
	}

	@Test
	public void exitFinishesMain() {
		openMain().onOptionsItemSelected(new RoboMenuItem(R.id.exit));
		// Exit finishes MainActivity.
		assertTrue(main.isFinishing());
	}
}
