/*
 * Presses the Debug screen's connection button and checks the dialog, the toast and the key left
 * on the TV. It then covers the three failures it reports: no Wi-Fi, no saved IP and a refused
 * connection.
 */
package mobi.prirafen.appstofiretv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** The Debug screen's connection test against the Fire TV stand-in. */
public class ConnectTest extends AppTestBase {

	/**
	 * Each call builds a new DebugActivity, so a test can change Wi-Fi, the IP or the TV between
	 * attempts. Idling the main looper runs the work the click posted.
	 */
	private void testConnection() {
		DebugActivity debug = Robolectric.buildActivity(DebugActivity.class).setup().get();
		debug.findViewById(R.id.button_debug_firetv_connection).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void testConnectionConnectsWithRsaAuth() throws Exception {
		testConnection();
		assertEquals("Connected to Fire TV\nConnected to Fire TV", waitForDialog("Connected to"));
		assertEquals("Connected to Fire TV", ShadowToast.getTextOfLatestToast());
		// the TV now knows the phone's key
		assertTrue(new String(Files.readAllBytes(new File(tv, "adb_keys").toPath())).contains("apps2fire@phone"));
	}

	@Test
	public void testConnectionReportsNoWifiNoIpAndRefusal() throws Exception {
		setWifi(false);
		testConnection();
		waitForDialog("Wi-Fi is not connected.");
		setWifi(true);
		saveIp("");
		testConnection();
		waitForDialog("No Fire TV IP address saved yet");
		saveIp("127.0.0.1");
		// With the TV's listener stopped, the connect fails and the dialog carries the socket
		// error text.
		stopTv();
		testConnection();
		assertTrue(waitForDialog("Could not connect to the Fire TV").contains("Connection refused"));
	}
}
