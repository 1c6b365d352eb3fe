/*
 * Tests the Fire TV SD card tab, which lists folders of the device folder `tv` as JSON rows with
 * name, path and isDir, with a "..." row first for going up. Before each test the tab's static
 * path is reset to /sdcard/ and two entries are written. openTab starts on tab 3 and waits for an
 * adapter, and later steps spot a new listing when the adapter object changes. Tapping a file
 * opens four actions (download first, rename third, open fourth), and long-tapping a folder opens
 * three (download first, delete second). The last test feeds ls output straight to AdbUtils.
 */
package mobi.prirafen.appstofiretv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.selterix.util.adbconnect.AdbUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The Fire TV SD card tab (MainActivity's tab 3) on the TV stand-in's /sdcard. */
public class TvFilesTest extends AppTestBase {
	private MainActivity main;
	private FireTvFilesystemFragment tab;

	@Before
	public void fillSdCard() throws Exception {
		// path is static and keeps its value across tests; resetting it stops a folder opened in
		// one test from becoming the next test's starting folder.
		FireTvFilesystemFragment.path = "/sdcard/";
		write(new File(tv, "sdcard/notes.txt"), "hello");
		// The space in this name must survive listing, download and opening on the TV.
		write(new File(tv, "sdcard/Movies/film one.mp4"), "video");
	}

	/** Starts the app, lets the TV apps tab load, then opens the SD card tab and waits for its list. */
	private void openTab() {
		main = startOn(3);
		tab = fragment(main, FireTvFilesystemFragment.class);
		// The adapter stays null until the first listing arrives.
		waitUntil(() -> tab.getListAdapter() != null);
	}

	/** The names of the rows shown. */
	private String rows() throws Exception {
		ListAdapter list = tab.getListAdapter();
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < list.getCount(); i++) {
			// Each item is a JSON string, and only its name is joined, for example "..., Download,
			// Movies, notes.txt".
			s.append(i == 0 ? "" : ", ").append(new JSONObject((String) list.getItem(i)).getString("name"));
		}
		return s.toString();
	}

	/** Taps a folder row (or "...") and waits for the new listing. */
	private void open(int row, String expectedRows) throws Exception {
		ListAdapter old = tab.getListAdapter();
		tap(tab.getListView(), row);
		// A new listing replaces the adapter object, so a changed reference shows that it arrived.
		waitUntil(() -> tab.getListAdapter() != old);
		assertEquals(expectedRows, rows());
	}

	private void longTap(int row) {
		ListView list = tab.getListView();
		// Calls the list's long-click listener directly, with the row as both position and id,
		// then idles so its dialog is shown.
		list.getOnItemLongClickListener().onItemLongClick(list, null, row, row);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void sdCardTabBrowsesFoldersAndCachesTheListing() throws Exception {
		openTab();
		assertEquals("..., Download, Movies, notes.txt", rows());
		// Row 2 is Movies, which lists its one file below the up row; row 0 ("...") then returns
		// to /sdcard/.
		open(2, "..., film one.mp4");
		open(0, "..., Download, Movies, notes.txt");

		// A file added on the TV shows up only once Reload asks for a fresh listing.
		write(new File(tv, "sdcard/new.txt"), "");
		ListAdapter old = tab.getListAdapter();
		main.onOptionsItemSelected(new RoboMenuItem(R.id.reloadList));
		waitUntil(() -> tab.getListAdapter() != old);
		assertEquals("..., Download, Movies, new.txt, notes.txt", rows());

		// the next start shows the cached listing without asking the TV
		new File(tv, "sdcard/new.txt").delete();
		openTab();
		assertEquals("..., Download, Movies, new.txt, notes.txt", rows());
	}

	@Test
	public void cancelledFolderLoadKeepsTheRowsShownAndTapped() throws Exception {
		openTab();
		// Opening Movies is cancelled from its dialog before the listing arrives.
		shadowOf(tab.getListView()).performItemClick(2);
		dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitForBackgroundSteps();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("..., Download, Movies, notes.txt", rows());
		// Row 3 still opens the dialog for notes.txt, so the rows and what a tap acts on agree
		// after the cancel.
		tap(tab.getListView(), 3);
		assertEquals("notes.txt", shadowOf(dialog()).getTitle());
	}

	@Test
	public void downloadsFileAndFolderIntoDownloads() throws Exception {
		File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		openTab();
		tap(tab.getListView(), 3);
		assertEquals("notes.txt", shadowOf(dialog()).getTitle());
		// A file's dialog offers four actions; the folder's dialog below offers three.
		assertEquals(4, shadowOf(dialog()).getAdapter().getCount());
		chooseInDialog(0);
		// The message names the TV path, and the copy lands in the phone's Downloads under the
		// same name.
		assertTrue(waitForDialog("Download successful").contains("/sdcard/notes.txt"));
		assertEquals("hello", read(new File(downloads, "notes.txt")));

		longTap(2);
		assertEquals("Movies", shadowOf(dialog()).getTitle());
		assertEquals(3, shadowOf(dialog()).getAdapter().getCount());
		chooseInDialog(0);
		waitForDialog("Download successful");
		// A folder download recreates the folder, Movies, with its files inside Downloads.
		assertEquals("video", read(new File(downloads, "Movies/film one.mp4")));
	}

	@Test
	public void deletesFolderAfterConfirming() throws Exception {
		openTab();
		longTap(2);
		chooseInDialog(1);
		// Delete asks first and shows the folder name; the folder is still there until the
		// positive button.
		assertEquals("Movies", shadowOf(dialog()).getMessage());
		assertTrue(new File(tv, "sdcard/Movies").exists());
		clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		assertTrue(waitForDialog("deleted").contains("/sdcard/Movies"));
		assertFalse(new File(tv, "sdcard/Movies").exists());
	}

	@Test
	public void renamesFile() throws Exception {
		openTab();
		tap(tab.getListView(), 3);
		chooseInDialog(2);
		EditText name = dialog().findViewById(R.id.editRename);
		assertEquals("notes.txt", name.getText().toString());
		// The trailing space is trimmed, so the file becomes memo.txt.
		name.setText("memo.txt ");
		clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		waitForDialog("Renamed");
		assertEquals("hello", read(new File(tv, "sdcard/memo.txt")));
		assertFalse(new File(tv, "sdcard/notes.txt").exists());
	}

	@Test
	public void renameRefusesBlankOrUnchangedName() throws Exception {
		openTab();
		tap(tab.getListView(), 3);
		chooseInDialog(2);
		AlertDialog rename = dialog();
		((EditText) rename.findViewById(R.id.editRename)).setText(" ");
		clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		assertSame(rename, dialog());

		tap(tab.getListView(), 3);
		chooseInDialog(2);
		// Confirming the unchanged prefilled name gets past the dialog but ends in Rename failed,
		// and the file keeps its content and name.
		clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		assertTrue(waitForDialog("Rename failed").contains("The new name is empty or unchanged."));
		assertEquals("hello", read(new File(tv, "sdcard/notes.txt")));
	}

	@Test
	public void opensFileOnTv() throws Exception {
		openTab();
		open(2, "..., film one.mp4");
		// Row 1 is film one.mp4 in Movies; action 3 opens it on the TV by its full path.
		tap(tab.getListView(), 1);
		chooseInDialog(3);
		assertTrue(waitForDialog("was started on the Fire TV").contains("/sdcard/Movies/film one.mp4"));
	}

	@Test
	public void tabActionsNeedWifiAndIp() throws Exception {
		openTab();
		// With Wi-Fi off, a tap gives an Info dialog but Reload gives an Error dialog with the
		// same text.
		setWifi(false);
		tap(tab.getListView(), 3);
		assertEquals("Info\nWi-Fi is not connected.", dialogText());
		main.onOptionsItemSelected(new RoboMenuItem(R.id.reloadList));
		assertEquals("Error\nWi-Fi is not connected.", dialogText());
		// Wi-Fi is still off here, yet the missing IP is what the tap reports, so the IP check
		// comes before the Wi-Fi check.
		saveIp("");
		tap(tab.getListView(), 3);
		assertTrue(dialogText().contains("No Fire TV IP address saved"));
	}

	@Test
	public void lsLinesBecomeEntriesAfterTheFolderUp() throws Exception {
		List<String> list = new ArrayList<>();
		// Covers both ls -l layouts (with and without the links and size columns), a symlink, the
		// . and .. lines, the total line and an error line.
		for (String line : new String[] { "total 8",
				"drwxrwx--x 3 root sdcard_rw 4096 2020-01-02 10:00 .",
				"drwxr-xr-x 4 root root 4096 2020-01-02 10:00 ..",
				"-rw-rw---- 1 root sdcard_rw 12 2020-01-02 10:00 my film.mp4",
				"drwxrwx--- root sdcard_rw 2015-05-06 07:08 Music",
				"lrwxrwxrwx root root 2015-05-06 07:08 sdcard -> /storage/emulated/legacy",
				"ls: /x: Permission denied" }) {
			AdbUtils.addJsonObjects("/sdcard/", line, list);
		}
		// Only Music, my film.mp4 and sdcard survive parsing: ., .., the total line and the error
		// line are dropped, the symlink counts as a folder, and the "..." up row comes first.
		AdbUtils.sortAndAddDirUp("/sdcard/", list);
		assertEquals("[{\"name\":\"...\",\"path\":\"\\/sdcard\\/\",\"isDir\":true}, "
				+ "{\"name\":\"Music\",\"path\":\"\\/sdcard\\/\",\"isDir\":true}, "
				+ "{\"name\":\"my film.mp4\",\"path\":\"\\/sdcard\\/\",\"isDir\":false}, "
				+ "{\"name\":\"sdcard\",\"path\":\"\\/sdcard\\/\",\"isDir\":true}]", list.toString());

		// Spaces in the path are percent-encoded in the file URL.
		assertEquals("file:///sdcard/my%20film.mp4", AdbUtils.getFileUrl("/sdcard/my film.mp4"));
		// The MIME lookup ignores the case of the extension: .MP4 still maps to a video/ type.
		assertTrue(AdbUtils.getMimeType("/sdcard/my film.MP4").startsWith("video/"));
		assertEquals("application/vnd.android.package-archive", AdbUtils.getMimeType("a.apk"));
	}
}
