/*
 * Starts MainActivity on a 900 by 500 dp screen with native graphics and checks the first screen:
 * the adb simulation flag is on, the toolbar title and menu are right, and the five tab titles
 * come in order. The whole window is then drawn into target/screen.png.
 */
package mobi.prirafen.appstofiretv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.Toolbar;
import android.os.Looper;
import android.view.Menu;
import android.view.View;

import com.selterix.util.adbconnect.AdbUtils;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

/** The README's start command: App and MainActivity as Robolectric builds them. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w900dp-h500dp")
public class StartTest extends AppTestBase {

	@Test
	public void startShowsToolbarMenuAndFiveTabs() throws Exception {
		MainActivity main = startMain();
		assertTrue(AdbUtils.isAdbsimActive());

		Toolbar toolbar = main.findViewById(R.id.toolbar);
		assertEquals("Apps to Fire TV", toolbar.getTitle());
		// Idling the main looper runs any posted work before the menu items are looked up.
		shadowOf(Looper.getMainLooper()).idle();
		Menu menu = toolbar.getMenu();
		assertNotNull(menu.findItem(R.id.uploadInstallFromCard));
		assertNull(menu.findItem(R.id.action_multiwindow));

		TabLayout tabs = main.findViewById(R.id.tabs);
		StringBuilder titles = new StringBuilder();
		for (int i = 0; i < tabs.getTabCount(); i++) {
			titles.append(i == 0 ? "" : ", ").append(tabs.getTabAt(i).getText());
		}
		System.out.println("Tabs: " + titles);
		assertEquals("Local apps, Fire TV apps, Favorites, Fire TV SD card, Setup", titles.toString());

		View screen = main.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size, which the qualifiers fix; NATIVE
		// graphics mode is what lets draw fill in real pixels.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// target/ is resolved against the working directory the test runs in.
		try (OutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
