package com.selterix.util.adbconnect;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.selterix.util.adbconnect.executer.socket.AdbExecutorSocket;
import com.selterix.util.adbconnect.executer.socket.MessageFactory;
import com.selterix.util.adbconnect.socket.Constants;
import com.selterix.util.adbconnect.socket.Message;
import com.selterix.util.adbconnect.socket.SyncMessage;

import org.junit.Test;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import mobi.prirafen.appstofiretv.AppTestBase;

/** The ADB client's rules, through its own classes and against the Fire TV stand-in. */
public class AdbClientTest extends AppTestBase {

	@Test
	public void packetHasLittleEndianHeaderChecksumAndMagic() {
		byte[] wire = MessageFactory.getConnectMsg().toByteArray();
		// The header is six little-endian ints: command, two arguments, payload length, payload
		// checksum and magic. The payload follows it.
		ByteBuffer header = ByteBuffer.wrap(wire).order(ByteOrder.LITTLE_ENDIAN);
		assertEquals("CNXN", new String(wire, 0, 4, UTF_8));
		assertEquals(0x01000000, header.getInt(4));
		assertEquals(256 * 1024, header.getInt(8));
		// 22 is the byte length of the payload "host::features=shell_2" checked below.
		assertEquals(22, header.getInt(12));
		assertEquals(2167, header.getInt(16));
		// The magic is the command with every bit flipped.
		assertEquals(Constants.A_CNXN ^ 0xffffffff, header.getInt(20));
		assertEquals("host::features=shell_2", new String(wire, 24, wire.length - 24, UTF_8));

		Message message = new Message();
		message.setData(new byte[] { (byte) 0xff, (byte) 0x80, 1 });
		// Bytes are summed as unsigned: 255 + 128 + 1 = 384, where signed bytes would give -128.
		assertEquals(0xff + 0x80 + 1, message.getDataChecksum());
		assertEquals("shell:ls\0", new String(MessageFactory.getShellMsg("ls").getData(), UTF_8));
	}

	@Test
	public void newKeyIsOfferedAndKeptThenItsSignatureSufficesAndTheTvIsListed() throws Exception {
		File keys = new File(tv, "adb_keys");
		AdbExecutorSocket adb = new AdbExecutorSocket();
		assertEquals("[connected to 127.0.0.1:5555]", adb.connect("127.0.0.1").toString());
		assertEquals("[List of devices attached, 127.0.0.1:5555\tdevice]", adb.getConnectedDevices().toString());
		// After killServer the device list is empty again, so the next connect starts a new
		// session.
		adb.killServer();
		assertEquals("[List of devices attached]", adb.getConnectedDevices().toString());
		List<String> lines = Files.readAllLines(keys.toPath());
		// The first connect leaves the phone's public key in the TV's adb_keys, ending with the
		// comment apps2fire@phone.
		assertTrue(lines.get(0).endsWith(" apps2fire@phone"));

		assertEquals("[connected to 127.0.0.1:5555]", adb.connect("127.0.0.1").toString());
		adb.killServer();
		// Reconnecting with the same key does not append it a second time.
		assertEquals(1, Files.readAllLines(keys.toPath()).size());

		String refused = adb.connect("127.0.0.2").toString();
		assertTrue(refused, refused.startsWith("[Not connected to 127.0.0.2\nError: "));
	}

	@Test
	public void syncRepliesChainedInOnePacketOrSplit() {
		// 21 bytes = DATA header (8) + "abc" (3) + FAIL header (8) + "no" (2): two sync replies
		// back to back in one packet.
		ByteBuffer chained = ByteBuffer.allocate(21).order(ByteOrder.LITTLE_ENDIAN);
		chained.putInt(Constants.ID_DATA).putInt(3).put("abc".getBytes(UTF_8));
		chained.putInt(Constants.ID_FAIL).putInt(2).put("no".getBytes(UTF_8));
		SyncMessage data = new SyncMessage(chained.array());
		assertEquals("abc", new String(data.getData(), UTF_8));
		// The chained FAIL makes the first message report failure, and its text is reached through
		// getExtraMessage.
		assertTrue(data.isFail());
		assertEquals("no", new String(data.getExtraMessage().getData(), UTF_8));

		ByteBuffer split = ByteBuffer.allocate(12).order(ByteOrder.LITTLE_ENDIAN);
		// The header announces 10 bytes but only 4 follow, as with a reply split over packets.
		// getData returns the 4 present and nothing is chained.
		split.putInt(Constants.ID_DATA).putInt(10).put("half".getBytes(UTF_8));
		SyncMessage part = new SyncMessage(split.array());
		assertEquals("half", new String(part.getData(), UTF_8));
		assertFalse(part.hasExtraMessage());
	}

	@Test
	public void downloadsBigFileAndFolderByteExact() throws Exception {
		byte[] big = new byte[70000];
		new Random(5).nextBytes(big);
		new File(tv, "sdcard/Movies/sub").mkdirs();
		Files.write(new File(tv, "sdcard/Movies/big.bin").toPath(), big);
		Files.write(new File(tv, "sdcard/Movies/sub/note.txt").toPath(), "hi".getBytes(UTF_8));
		File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		downloads.mkdirs();
		AdbExecutorSocket adb = new AdbExecutorSocket();
		adb.connect("127.0.0.1");

		assertEquals("[Download successful]", adb.download("/sdcard/Movies/big.bin", downloads.getPath()).toString());
		assertArrayEquals(big, Files.readAllBytes(new File(downloads, "big.bin").toPath()));
		File folder = new File(downloads, "Movies");
		// Pulling a folder recreates its tree under the target, including the sub folder and its
		// file.
		assertEquals("[Download successful]", adb.download("/sdcard/Movies", folder.getPath()).toString());
		assertArrayEquals(big, Files.readAllBytes(new File(folder, "big.bin").toPath()));
		assertEquals("[hi]", Files.readAllLines(new File(folder, "sub/note.txt").toPath()).toString());
		assertEquals("[Download failed]", adb.download("/sdcard/none", downloads.getPath()).toString());
		adb.killServer();
	}

	@Test
	public void packageLinesKeepUserAppsAndOtherOutput() {
		List<String> list = new ArrayList<>();
		for (String line : Arrays.asList("package:/data/app/com.foo-1/base.apk=com.foo",
				"package:/system/priv-app/com.amazon.tv/base.apk=com.amazon.tv", "", "Success")) {
			AdbUtils.addNonSystemAppsNames(line, list);
		}
		// The /data/app line keeps the part after "package:/data/app/". The /system line and the
		// empty line are dropped, and other output such as Success passes through unchanged.
		assertEquals("[com.foo-1/base.apk=com.foo, Success]", list.toString());
	}
}
