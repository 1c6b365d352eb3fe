/*
 * A plain stand-in for a Fire TV's adbd, for tests and tries; not a real device. It speaks the ADB
 * wire protocol (CNXN, RSA AUTH, OPEN/WRTE/OKAY/CLSE, shell: and sync:) on 127.0.0.1 and keeps the
 * "TV's" files in a folder: device path /sdcard/x is <folder>/sdcard/x, user apps are
 * <folder>/data/app/<package>-1/base.apk, system apps <folder>/system/priv-app/<package>/base.apk,
 * allowed host keys <folder>/adb_keys. Start: java -cp <classes> firetv.FireTvDevice <folder> [port]
 * (port 5555 by default), or FireTvDevice.start(folder, port) ... stop() in tests.
 */
package firetv;

import java.io.*;
import java.math.BigInteger;
import java.net.*;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.RSAPublicKeySpec;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.crypto.Cipher;

public class FireTvDevice {
	static final int CNXN = 0x4e584e43, AUTH = 0x48545541, OPEN = 0x4e45504f, OKAY = 0x59414b4f,
			CLSE = 0x45534c43, WRTE = 0x45545257, MAX = 4096;
	static final int STAT = 0x54415453, LIST = 0x5453494c, RECV = 0x56434552, SEND = 0x444e4553,
			DATA = 0x41544144, DONE = 0x454e4f44, QUIT = 0x54495551, DENT = 0x544e4544, FAIL = 0x4c494146;
	static final int DIR_MODE = 040771, FILE_MODE = 0100660;
	static final byte[] SHA1_PREFIX = {0x30, 0x21, 0x30, 0x09, 0x06, 0x05, 0x2b, 0x0e, 0x03, 0x02, 0x1a, 0x05, 0x00, 0x04, 0x14};
	static final byte[] CLOSE = new byte[0];
	static final String BANNER = "device::ro.product.name=firetv_standin;ro.product.model=AFTMM;ro.product.device=firetv;";

	private final File root;
	private final ServerSocket server;
	private final List<PublicKey> keys = new CopyOnWriteArrayList<>();
	private final Set<Socket> open = Collections.synchronizedSet(new HashSet<>());

	private FireTvDevice(File folder, int port) throws IOException {
		root = folder;
		File keyFile = new File(root, "adb_keys");
		if (keyFile.exists()) {
			for (String line : Files.readAllLines(keyFile.toPath())) {
				if (!line.trim().isEmpty()) keys.add(parseKey(line));
			}
		}
		server = new ServerSocket();
		server.setReuseAddress(true);
		// Binds to the loopback address only, so only this machine can connect; a Fire TV's adbd
		// in network mode listens on all of its interfaces.
		server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
	}

	public static FireTvDevice start(File folder, int port) throws IOException {
		FireTvDevice device = new FireTvDevice(folder, port);
		Thread t = new Thread(device::acceptLoop, "firetv-accept");
		t.setDaemon(true);
		t.start();
		return device;
	}

	public void stop() {
		try { server.close(); } catch (IOException ignored) { }
		synchronized (open) {
			for (Socket s : open) try { s.close(); } catch (IOException ignored) { }
			open.clear();
		}
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 5555;
		start(new File(args[0]), port);
		System.out.println("Fire TV stand-in on 127.0.0.1:" + port + ", files in " + args[0]);
		Thread.currentThread().join();
	}

	private void acceptLoop() {
		while (!server.isClosed()) {
			try {
				Socket s = server.accept();
				open.add(s);
				Thread t = new Thread(() -> new Conn(s).run(), "firetv-conn");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	/** adb's key format: base64 of {u32 len, u32 n0inv, u32 n[len], u32 rr[len], u32 e}, then " name". */
	static PublicKey parseKey(String line) {
		try {
			ByteBuffer b = ByteBuffer.wrap(Base64.getDecoder().decode(line.trim().split("\\s")[0])).order(ByteOrder.LITTLE_ENDIAN);
			int len = b.getInt();
			b.getInt();
			byte[] n = new byte[len * 4];
			for (int i = n.length - 1; i >= 0; i--) n[i] = b.get();
			b.position(b.position() + len * 4);
			BigInteger e = BigInteger.valueOf(b.getInt() & 0xffffffffL);
			return KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(new BigInteger(1, n), e));
		} catch (Exception ex) {
			throw new IllegalArgumentException("bad adb key", ex);
		}
	}

	File file(String devicePath) {
		return new File(root, devicePath);
	}

	/** One stream: the bytes it still has to send (CLOSE ends it) and, for sync:, what came in. */
	static class Stream {
		int local, remote;
		boolean sync, waiting;
		ArrayDeque<byte[]> out = new ArrayDeque<>();
		ByteArrayOutputStream in = new ByteArrayOutputStream();
		String sendPath;
		ByteArrayOutputStream sendData;
	}

	class Conn {
		final Socket socket;
		final Map<Integer, Stream> streams = new HashMap<>();
		final SecureRandom random = new SecureRandom();
		byte[] token;
		boolean online;
		int nextId = 1;
		int hostVersion;
		OutputStream out;

		Conn(Socket socket) {
			this.socket = socket;
		}

		void run() {
			try (Socket s = socket) {
				DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
				out = new BufferedOutputStream(s.getOutputStream());
				byte[] header = new byte[24];
				while (true) {
					in.readFully(header);
					ByteBuffer h = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
					int cmd = h.getInt(), arg0 = h.getInt(), arg1 = h.getInt(), len = h.getInt(), sum = h.getInt();
					if (len < 0 || len > MAX) return; // larger than the 4096 we announced: drop
					byte[] data = new byte[len];
					in.readFully(data);
					if (cmd == CNXN) hostVersion = arg0;
					// like adbd, a host below version 0x01000001 must send right checksums, else the link drops
					if (hostVersion < 0x01000001 && sum != checksum(data)) return;
					handle(cmd, arg0, arg1, data);
				}
			} catch (IOException e) {
				// connection gone
			} finally {
				open.remove(socket);
			}
		}

		int checksum(byte[] data) {
			int sum = 0;
			for (byte b : data) sum += b & 0xff;
			return sum;
		}

		void send(int cmd, int arg0, int arg1, byte[] data) throws IOException {
			int sum = checksum(data);
			ByteBuffer h = ByteBuffer.allocate(24).order(ByteOrder.LITTLE_ENDIAN);
			h.putInt(cmd).putInt(arg0).putInt(arg1).putInt(data.length).putInt(sum).putInt(cmd ^ 0xffffffff);
			out.write(h.array());
			out.write(data);
			out.flush();
		}

		void sendToken() throws IOException {
			token = new byte[20];
			random.nextBytes(token);
			send(AUTH, 1, 0, token);
		}

		void goOnline() throws IOException {
			online = true;
			send(CNXN, 0x01000000, MAX, BANNER.getBytes(StandardCharsets.UTF_8));
		}

		void handle(int cmd, int arg0, int arg1, byte[] data) throws IOException {
			if (cmd == CNXN) {
				online = false;
				sendToken();
			} else if (cmd == AUTH && arg0 == 2) {
				if (verifies(data)) goOnline();
				else sendToken();
			} else if (cmd == AUTH && arg0 == 3) {
				String line = new String(data, StandardCharsets.UTF_8).replace("\0", "").trim();
				// This stub stores a new public key in adb_keys and goes online at once, while a
				// real device first asks the user on screen whether to allow that key.
				keys.add(parseKey(line));
				Files.write(new File(root, "adb_keys").toPath(), (line + "\n").getBytes(StandardCharsets.UTF_8),
						StandardOpenOption.CREATE, StandardOpenOption.APPEND);
				goOnline();
			} else if (!online) {
				// adbd ignores stream packets before the connection is up
			} else if (cmd == OPEN) {
				String service = new String(data, StandardCharsets.UTF_8).replaceAll("\0+$", "");
				// This stub serves only sync: and shell: and closes any other service at once;
				// adbd offers more, such as reboot: or tcpip:.
				if (!service.equals("sync:") && !service.startsWith("shell:")) {
					send(CLSE, 0, arg0, new byte[0]);
					return;
				}
				Stream st = new Stream();
				st.local = nextId++;
				st.remote = arg0;
				streams.put(st.local, st);
				send(OKAY, st.local, st.remote, new byte[0]);
				if (service.equals("sync:")) {
					st.sync = true;
				} else {
					queue(st, shell(service.substring(6)).getBytes(StandardCharsets.UTF_8));
					st.out.add(CLOSE);
					pump(st);
				}
			} else if (cmd == WRTE) {
				Stream st = streams.get(arg1);
				if (st == null) return;
				send(OKAY, st.local, st.remote, new byte[0]);
				// WRTE data on a shell: stream is acknowledged and then dropped, so commands get
				// no input; adbd passes such input to the running command.
				if (st.sync) {
					st.in.write(data);
					sync(st);
					pump(st);
				}
			} else if (cmd == OKAY) {
				Stream st = streams.get(arg1);
				if (st == null) return;
				st.waiting = false;
				pump(st);
			} else if (cmd == CLSE) {
				Stream st = streams.remove(arg1);
				if (st != null) send(CLSE, st.local, st.remote, new byte[0]);
			}
		}

		boolean verifies(byte[] signature) {
			byte[] expected = new byte[SHA1_PREFIX.length + 20];
			System.arraycopy(SHA1_PREFIX, 0, expected, 0, SHA1_PREFIX.length);
			System.arraycopy(token, 0, expected, SHA1_PREFIX.length, 20);
			for (PublicKey key : keys) {
				try {
					Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
					c.init(Cipher.DECRYPT_MODE, key);
					if (Arrays.equals(c.doFinal(signature), expected)) return true;
				} catch (Exception e) {
					// not this key
				}
			}
			return false;
		}

		/** Splits bytes into WRTE payloads of at most 4096. */
		void queue(Stream st, byte[] bytes) {
			for (int i = 0; i < bytes.length; i += MAX) {
				st.out.add(Arrays.copyOfRange(bytes, i, Math.min(bytes.length, i + MAX)));
			}
		}

		/** Sends the next WRTE once the host has acknowledged the last one. */
		void pump(Stream st) throws IOException {
			if (st.waiting || st.out.isEmpty()) return;
			byte[] next = st.out.poll();
			if (next == CLOSE) {
				streams.remove(st.local);
				send(CLSE, st.local, st.remote, new byte[0]);
			} else {
				st.waiting = true;
				send(WRTE, st.local, st.remote, next);
			}
		}

		/** Handles every whole sync request buffered so far. */
		void sync(Stream st) throws IOException {
			byte[] buf = st.in.toByteArray();
			int pos = 0;
			while (buf.length - pos >= 8) {
				ByteBuffer b = ByteBuffer.wrap(buf, pos, buf.length - pos).order(ByteOrder.LITTLE_ENDIAN);
				int id = b.getInt(), len = b.getInt();
				if (id == DATA && len > 65536) {
					fail(st, "oversize data message");
					pos = buf.length;
					break;
				}
				int need = id == DONE || id == QUIT ? 8 : 8 + len;
				if (buf.length - pos < need) break;
				String arg = new String(buf, pos + 8, need - 8, StandardCharsets.UTF_8);
				if (id == DATA && st.sendData != null) st.sendData.write(buf, pos + 8, len);
				pos += need;
				if (id == STAT) {
					File f = file(arg);
					queue(st, f.exists() ? ints(STAT, mode(f), (int) size(f), mtime(f)) : ints(STAT, 0, 0, 0));
				} else if (id == LIST) {
					ByteArrayOutputStream reply = new ByteArrayOutputStream();
					File dir = file(arg);
					List<String> names = new ArrayList<>(Arrays.asList(".", ".."));
					names.addAll(sorted(dir, true));
					if (dir.isDirectory()) {
						for (String name : names) {
							File f = name.equals("..") ? parentOf(dir) : new File(dir, name);
							byte[] n = name.getBytes(StandardCharsets.UTF_8);
							reply.write(ints(DENT, mode(f), (int) size(f), mtime(f), n.length));
							reply.write(n);
						}
					}
					reply.write(ints(DONE, 0, 0, 0, 0));
					queue(st, reply.toByteArray());
				} else if (id == RECV) {
					File f = file(arg);
					if (!f.isFile()) {
						fail(st, "open failed: " + (f.exists() ? "Is a directory" : "No such file or directory"));
						continue;
					}
					byte[] content = Files.readAllBytes(f.toPath());
					for (int i = 0; i < content.length; i += 65536) {
						int n = Math.min(65536, content.length - i);
						ByteArrayOutputStream block = new ByteArrayOutputStream();
						block.write(ints(DATA, n));
						block.write(content, i, n);
						queue(st, block.toByteArray());
					}
					queue(st, ints(DONE, 0));
				} else if (id == SEND) {
					int comma = arg.lastIndexOf(',');
					st.sendPath = comma < 0 ? arg : arg.substring(0, comma);
					st.sendData = new ByteArrayOutputStream();
				} else if (id == DONE && st.sendData != null) {
					File f = file(st.sendPath);
					try {
						Files.createDirectories(f.getParentFile().toPath());
						Files.write(f.toPath(), st.sendData.toByteArray());
						f.setLastModified(len * 1000L);
						queue(st, ints(OKAY, 0));
					} catch (IOException e) {
						fail(st, "couldn't create file: " + (f.isDirectory() ? "Is a directory" : "Not a directory"));
					}
					st.sendData = null;
				} else if (id == QUIT) {
					st.out.add(CLOSE);
				} else if (id != DATA) {
					fail(st, "unknown command");
				}
			}
			st.in.reset();
			st.in.write(buf, pos, buf.length - pos);
		}

		void fail(Stream st, String message) throws IOException {
			byte[] m = message.getBytes(StandardCharsets.UTF_8);
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			reply.write(ints(FAIL, m.length));
			reply.write(m);
			queue(st, reply.toByteArray());
			st.out.add(CLOSE); // adbd ends the sync service after a failure
		}
	}

	static byte[] ints(int... values) {
		ByteBuffer b = ByteBuffer.allocate(values.length * 4).order(ByteOrder.LITTLE_ENDIAN);
		for (int v : values) b.putInt(v);
		return b.array();
	}

	static int mode(File f) {
		return f.isDirectory() ? DIR_MODE : FILE_MODE;
	}

	static long size(File f) {
		return f.isDirectory() ? 4096 : f.length();
	}

	static int mtime(File f) {
		return (int) (f.lastModified() / 1000);
	}

	static File parentOf(File dir) {
		File p = dir.getAbsoluteFile().getParentFile();
		return p == null ? dir : p;
	}

	static List<String> sorted(File dir, boolean hidden) {
		List<String> names = new ArrayList<>();
		String[] list = dir.list();
		if (list != null) for (String n : list) if (hidden || !n.startsWith(".")) names.add(n);
		Collections.sort(names);
		return names;
	}

	/** Splits a command line into words the way sh does for quotes and backslashes. */
	static List<String> words(String s) {
		List<String> out = new ArrayList<>();
		StringBuilder w = null;
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (Character.isWhitespace(c)) {
				if (w != null) out.add(w.toString());
				w = null;
				continue;
			}
			if (w == null) w = new StringBuilder();
			if (c == '\'') {
				int end = s.indexOf('\'', i + 1);
				if (end < 0) end = s.length();
				w.append(s, i + 1, end);
				i = end;
			} else if (c == '"') {
				for (i++; i < s.length() && s.charAt(i) != '"'; i++) {
					if (s.charAt(i) == '\\' && i + 1 < s.length() && "\"\\$`".indexOf(s.charAt(i + 1)) >= 0) i++;
					w.append(s.charAt(i));
				}
			} else if (c == '\\') {
				if (i + 1 < s.length()) w.append(s.charAt(++i));
			} else {
				w.append(c);
			}
		}
		if (w != null) out.add(w.toString());
		return out;
	}

	/** Runs one shell: command on the folder and returns what it prints. */
	String shell(String command) throws IOException {
		List<String> w = words(command);
		StringBuilder out = new StringBuilder();
		if (w.isEmpty()) return "";
		List<String> args = new ArrayList<>();
		for (String a : w.subList(1, w.size())) if (!a.startsWith("-")) args.add(a);
		// This stub runs no real shell: it knows only pm list, install and uninstall, monkey, am
		// start, ls, rm and mv, and answers every other command with sh's not found message.
		String cmd = w.get(0), sub = w.size() > 1 ? w.get(1) : "";
		// pm list ignores its options and always prints package:<path>=<package> for system and
		// user apps, whereas Android prints that path form only with -f.
		if (cmd.equals("pm") && sub.equals("list")) {
			TreeMap<String, String> apps = new TreeMap<>();
			for (String p : sorted(file("/system/priv-app"), false)) apps.put(p, "/system/priv-app/" + p + "/base.apk");
			for (String d : sorted(file("/data/app"), false)) apps.put(d.replaceAll("-\\d+$", ""), "/data/app/" + d + "/base.apk");
			apps.forEach((p, path) -> out.append("package:").append(path).append('=').append(p).append('\n'));
		} else if (cmd.equals("pm") && sub.equals("install")) {
			File apk = args.size() > 1 ? file(args.get(1)) : null;
			if (apk == null || !apk.isFile()) return "Failure [INSTALL_FAILED_INVALID_URI]\n";
			// The package name comes from the APK's file name, not from the APK itself as
			// Android's installer reads it, so com.bar.apk installs as com.bar.
			File target = file("/data/app/" + apk.getName().replaceAll("\\.apk$", "") + "-1/base.apk");
			Files.createDirectories(target.getParentFile().toPath());
			Files.copy(apk.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
			out.append("Success\n");
		} else if (cmd.equals("pm") && sub.equals("uninstall")) {
			File dir = file("/data/app/" + (args.size() > 1 ? args.get(1) : "") + "-1");
			if (args.size() < 2 || !dir.isDirectory()) return "Failure [DELETE_FAILED_INTERNAL_ERROR]\n";
			delete(dir);
			out.append("Success\n");
		} else if (cmd.equals("monkey")) {
			for (String a : w.subList(1, w.size())) out.append("  bash arg: ").append(a).append('\n');
			int p = w.indexOf("-p");
			String pkg = p >= 0 && p + 1 < w.size() ? w.get(p + 1) : "";
			// monkey only checks that the package's folder exists and prints fixed output; nothing
			// is launched.
			if (!pkg.isEmpty() && (file("/data/app/" + pkg + "-1").isDirectory() || file("/system/priv-app/" + pkg).isDirectory())) {
				out.append("Events injected: 1\n## Network stats: elapsed time=12ms (0ms mobile, 0ms wifi, 12ms not connected)\n");
			} else {
				out.append("** No activities found to run, monkey aborted.\n");
			}
		} else if (cmd.equals("am") && sub.equals("start")) {
			int t = w.indexOf("-t"), d = w.indexOf("-d");
			String type = t >= 0 && t + 1 < w.size() ? w.get(t + 1) : "", url = d >= 0 && d + 1 < w.size() ? w.get(d + 1) : "";
			String path;
			try {
				path = new URI(url).getPath();
			} catch (URISyntaxException e) {
				path = url.replaceFirst("^file://", "");
			}
			String intent = "Intent { act=android.intent.action.VIEW dat=" + url + " typ=" + type + " }";
			// am start succeeds only for a file: URL naming an existing file; the type is echoed
			// but never used to find an app.
			if (path != null && url.startsWith("file:") && file(path).isFile()) out.append("Starting: ").append(intent).append('\n');
			else out.append("Error: Activity not started, unable to resolve ").append(intent).append('\n');
		} else if (cmd.equals("ls")) {
			boolean all = w.size() > 1 && w.get(1).startsWith("-") && w.get(1).contains("a");
			boolean longForm = w.size() > 1 && w.get(1).startsWith("-") && w.get(1).contains("l");
			String path = args.isEmpty() ? "/" : args.get(0);
			File f = file(path);
			if (!f.exists()) return "ls: " + path + ": No such file or directory\n";
			List<String> names = new ArrayList<>();
			List<File> files = new ArrayList<>();
			if (f.isDirectory()) {
				if (all) {
					names.add(".");
					files.add(f);
					names.add("..");
					files.add(parentOf(f));
				}
				for (String n : sorted(f, all)) {
					names.add(n);
					files.add(new File(f, n));
				}
			} else {
				names.add(path);
				files.add(f);
			}
			if (!longForm) {
				for (String n : names) out.append(n).append('\n');
				return out.toString();
			}
			int linksWidth = 1, sizeWidth = 1;
			long total = 0;
			for (File e : files) {
				linksWidth = Math.max(linksWidth, String.valueOf(links(e)).length());
				sizeWidth = Math.max(sizeWidth, String.valueOf(size(e)).length());
				total += (size(e) + 4095) / 4096 * 4;
			}
			if (f.isDirectory()) out.append("total ").append(total).append('\n');
			SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			for (int i = 0; i < files.size(); i++) {
				File e = files.get(i);
				// Owner, group and permissions are fixed text here rather than read from each file
				// as on a device.
				out.append(String.format("%s %" + linksWidth + "d root sdcard_rw %" + sizeWidth + "d %s %s\n",
						e.isDirectory() ? "drwxrwx--x" : "-rw-rw----", links(e), size(e),
						date.format(new Date(e.lastModified())), names.get(i)));
			}
		} else if (cmd.equals("rm")) {
			boolean recursive = w.size() > 1 && w.get(1).startsWith("-") && w.get(1).toLowerCase().contains("r");
			for (String a : args) {
				File f = file(a);
				if (!f.exists()) out.append("rm: ").append(a).append(": No such file or directory\n");
				else if (f.isDirectory() && !recursive) out.append("rm: ").append(a).append(": Is a directory\n");
				else delete(f);
			}
		} else if (cmd.equals("mv") && args.size() == 2) {
			File from = file(args.get(0)), to = file(args.get(1));
			if (!from.exists()) return "mv: bad '" + args.get(0) + "': No such file or directory\n";
			if (to.isDirectory()) to = new File(to, from.getName());
			try {
				Files.move(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
			} catch (IOException e) {
				out.append("mv: rename '").append(args.get(0)).append("' to '").append(args.get(1)).append("': No such file or directory\n");
			}
		} else {
			out.append("/system/bin/sh: ").append(cmd).append(": not found\n");
		}
		return out.toString();
	}

	static int links(File f) {
		File[] subs = f.listFiles(File::isDirectory);
		return f.isDirectory() ? 2 + (subs == null ? 0 : subs.length) : 1;
	}

	static void delete(File f) {
		File[] children = f.listFiles();
		if (children != null) for (File c : children) delete(c);
		f.delete();
	}
}
