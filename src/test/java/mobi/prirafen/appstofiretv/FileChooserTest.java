/*
 * Runs FileChooserActivity on the phone's Downloads folder, which each test refills with a folder
 * apks holding app.apk and a file b.txt. Tests grant or deny storage, tap list rows and
 * action-dialog entries, then check rows(), dialogs, toasts and the TV folder from AppTestBase.
 * Row order seen here is ".." first, then folders, then files, with a dot-folder placed by name
 * among the files.
 */
package mobi.prirafen.appstofiretv;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Comparator;

import mobi.prirafen.appstofiretv.filechooser.FileChooserActivity;
import mobi.prirafen.appstofiretv.filechooser.Option;

/** The phone file chooser (menu "upload/install from card") on the phone's Downloads. */
public class FileChooserTest extends AppTestBase {
	private File downloads;
	private FileChooserActivity chooser;

	@Before
	public void fillDownloads() throws Exception {
		// the chooser keeps, in a static, the Downloads folder of the test that first loaded it
		Field folder = FileChooserActivity.class.getDeclaredField("SD_CARD_PATH");
		folder.setAccessible(true);
		downloads = (File) folder.get(null);
		if (downloads.exists()) {
			// Reverse order visits children before their parents, so each folder is empty when
			// deleted. The Downloads folder itself goes too and is recreated by the mkdirs below.
			Files.walk(downloads.toPath()).sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
		}
		new File(downloads, "apks").mkdirs();
		Files.write(new File(downloads, "apks/app.apk").toPath(), "apk".getBytes());
		Files.write(new File(downloads, "b.txt").toPath(), "text".getBytes());
	}

	private void grant() {
		shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
	}

	/** Opens the chooser with storage allowed and its help dismissed with "got it". */
	private void startChooser() {
		// Granting before the activity is built lets it go straight to the help and the list, with
		// no permission request to answer.
		grant();
		chooser = Robolectric.buildActivity(FileChooserActivity.class).setup().get();
		// Neutral is the "got it" button. Positive only closes the help, which then returns on
		// reload.
		clickDialogButton(DialogInterface.BUTTON_NEUTRAL);
	}

	private ListView list() {
		return chooser.findViewById(android.R.id.list);
	}

	private String rows() {
		ListAdapter a = list().getAdapter();
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < a.getCount(); i++) {
			// Joins row names with ", ", giving ".., apks, b.txt" for the refilled folder.
			s.append(i == 0 ? "" : ", ").append(((Option) a.getItem(i)).getName());
		}
		return s.toString();
	}

	@Test
	public void menuOpensChooserThatBrowsesDownloads() throws Exception {
		MainActivity main = startMain();
		FireTvAppsListFragment apps = fragment(main, FireTvAppsListFragment.class);
		waitUntil(() -> apps.getListAdapter() != null);
		main.onOptionsItemSelected(new RoboMenuItem(R.id.uploadInstallFromCard));
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(FileChooserActivity.class.getName(), intent.getComponent().getClassName());
		chooser = Robolectric.buildActivity(FileChooserActivity.class, intent).setup().get();

		// storage is asked for first; the list follows the user's yes, with the help
		PermissionsRequest request = shadowOf(chooser).getLastRequestedPermission();
		// The request asks for write storage first, then read.
		assertArrayEquals(new String[] { WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE }, request.requestedPermissions);
		grant();
		chooser.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
				new int[] { PERMISSION_GRANTED, PERMISSION_GRANTED });
		assertTrue(dialogText().startsWith("Help\nTap a file"));
		assertEquals("Folder: Download", chooser.getTitle());
		assertEquals(".., apks, b.txt", rows());

		// Row 1 is the apks folder: tapping it enters the folder, and row 0 ".." goes back up.
		tap(list(), 1);
		assertEquals(".., app.apk", rows());
		tap(list(), 0);
		assertEquals(".., apks, b.txt", rows());

		// the help comes back on reload until "got it" is tapped
		clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		AlertDialog help = dialog();
		chooser.onOptionsItemSelected(new RoboMenuItem(R.id.reloadList));
		// Reload shows a new help dialog because only positive was tapped.
		assertTrue(help != dialog() && dialogText().startsWith("Help"));
		clickDialogButton(DialogInterface.BUTTON_NEUTRAL);
		help = dialog();
		chooser.onOptionsItemSelected(new RoboMenuItem(R.id.reloadList));
		// After "got it", reload shows no new dialog, so the latest dialog is still the old help.
		assertSame(help, dialog());
		assertEquals(".., apks, b.txt", rows());
	}

	@Test
	public void deniedStorageOpensTheAppSettings() {
		chooser = Robolectric.buildActivity(FileChooserActivity.class).setup().get();
		PermissionsRequest request = shadowOf(chooser).getLastRequestedPermission();
		chooser.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
				new int[] { PERMISSION_DENIED, PERMISSION_DENIED });
		assertEquals("Permission denied\nPlease allow access to storage in the app settings.", dialogText());
		// Neutral in the denial dialog opens the system details page for this package.
		clickDialogButton(DialogInterface.BUTTON_NEUTRAL);
		Intent settings = shadowOf(chooser).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
		assertEquals("package:mobi.prirafen.appstofiretv", settings.getDataString());
	}

	@Test
	public void installsPhoneApkOnTv() throws Exception {
		startChooser();
		// Enters apks, then taps app.apk. An apk gets three actions, with install first.
		tap(list(), 1);
		tap(list(), 1);
		assertEquals(3, shadowOf(dialog()).getAdapter().getCount());
		chooseInDialog(0);
		assertTrue(waitForDialog("Installed successfully").contains("app.apk"));
		// The TV stores the installed package under data/app/app-1/base.apk with the phone file's
		// bytes.
		assertEquals("apk", read(new File(tv, "data/app/app-1/base.apk")));
	}

	@Test
	public void uploadsPhoneFileToTvDownload() throws Exception {
		startChooser();
		// Row 2 is b.txt. A non-apk file gets two actions, with upload first.
		tap(list(), 2);
		assertEquals(2, shadowOf(dialog()).getAdapter().getCount());
		chooseInDialog(0);
		assertTrue(waitForDialog("Upload successful").contains(new File(downloads, "b.txt").getPath()));
		// Uploads land in the TV's sdcard/Download, which AppTestBase creates.
		assertEquals("text", read(new File(tv, "sdcard/Download/b.txt")));
	}

	@Test
	public void deletesPhoneFileAfterConfirming() throws Exception {
		new File(downloads, ".cache").mkdir();
		Files.write(new File(downloads, ".cache/x").toPath(), "x".getBytes());
		startChooser();
		// With .cache added, the rows are .., apks, .cache, b.txt, since "." sorts before "b". Row
		// 3 is b.txt and action 1 is delete.
		tap(list(), 3);
		chooseInDialog(1);
		assertEquals("b.txt", shadowOf(dialog()).getMessage());
		// The confirmation shows the name, and nothing is deleted until positive is tapped.
		assertTrue(new File(downloads, "b.txt").exists());
		clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		assertFalse(new File(downloads, "b.txt").exists());
		assertEquals("b.txt deleted", ShadowToast.getTextOfLatestToast());
		assertEquals(".., apks, .cache", rows());

		// a dot-folder is offered like a file; with its content it can't go
		tap(list(), 2);
		chooseInDialog(1);
		clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		// Deleting a non-empty folder fails with an error dialog. The toast is still the earlier
		// one and the list is unchanged.
		assertEquals("Error\nDelete failed", dialogText());
		assertEquals("b.txt deleted", ShadowToast.getTextOfLatestToast());
		assertEquals(".., apks, .cache", rows());
	}

	@Test
	public void fileActionsNeedIpAndWifi() throws Exception {
		startChooser();
		setWifi(false);
		tap(list(), 2);
		// When a precondition fails, a tap shows an info dialog instead of the action dialog.
		assertEquals("Info\nWi-Fi is not connected.", dialogText());
		saveIp("");
		tap(list(), 2);
		// Wi-Fi is still off here, yet the IP message appears, so the saved IP is checked before
		// Wi-Fi.
		assertEquals("Info\nNo Fire TV IP address saved yet. Enter it in Setup.", dialogText());
	}
}
