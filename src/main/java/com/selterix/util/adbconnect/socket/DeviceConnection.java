package com.selterix.util.adbconnect.socket;

import android.content.Context;
import android.util.Base64;

import com.selterix.util.adbconnect.executer.socket.MessageFactory;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;

import javax.crypto.Cipher;

import mobi.prirafen.appstofiretv.common.App;
import mobi.prirafen.appstofiretv.common.Utils;

/**
 * ADB over TCP to port 5555 of the Fire TV: connect with RSA auth, then one stream at a time for
 * shell: and sync: (upload, download). Observers get a status string on connect and disconnect.
 */
public class DeviceConnection extends Observable {
	private static final String TAG = "DeviceConnection";
	private static final int CONNECT_TIMEOUT = 5000;
	private static final int READ_TIMEOUT = 10000;
	// time for the user to allow the key on the TV
	private static final int AUTH_TIMEOUT = 30000;
	// long enough for e.g. pm install of a big app
	private static final int STREAM_TIMEOUT = 300000;
	private static final int SYNC_DATA_MAX = 64 * 1024;
	private static final int S_IFMT = 0170000, S_IFDIR = 0040000, S_IFREG = 0100000, S_IFLNK = 0120000;
	// DigestInfo prefix of a SHA-1 hash, signed together with the token as adb does
	private static final byte[] SHA1_PREFIX = { 0x30, 0x21, 0x30, 0x09, 0x06, 0x05, 0x2b, 0x0e, 0x03, 0x02, 0x1a,
			0x05, 0x00, 0x04, 0x14 };
	private static final Charset UTF8 = Charset.forName("UTF-8");
	// used while there is no App context to keep the key file in
	private static KeyPair memoryKey;

	private final String ip;
	private final boolean isDebug;
	private Socket socket;
	private DataInputStream in;
	private OutputStream out;
	private boolean connected = false;
	private int maxPayload = Constants.MAX_PAYLOAD_V1;

	// the stream in use: ids, OKAY/CLSE seen, and received bytes not yet consumed
	private int lastLocalId = 0;
	private int localId = 0;
	private int remoteId = 0;
	private boolean okay;
	private boolean closed;
	private byte[] input = new byte[0];
	private int inputPos = 0;

	public DeviceConnection(String ip, boolean isDebug) {
		this.ip = ip;
		this.isDebug = isDebug;
	}

	/**
	 * Returns "connected to ip:5555". Refused, timed out, closed or rejected connections throw
	 * IllegalStateException with the reason.
	 */
	public synchronized String connect() {
		try {
			socket = new Socket();
			socket.connect(new InetSocketAddress(ip, Constants.ADB_LOCAL_TRANSPORT_PORT), CONNECT_TIMEOUT);
			socket.setSoTimeout(READ_TIMEOUT);
			in = new DataInputStream(socket.getInputStream());
			out = socket.getOutputStream();
			send(MessageFactory.getConnectMsg());
			KeyPair key = null;
			int tokens = 0;
			Message message = read();
			while (message.getCommand() != Constants.A_CNXN) {
				if (message.getCommand() != Constants.A_AUTH || message.getArg0() != Constants.ADB_AUTH_TOKEN) {
					throw new IllegalStateException("unexpected " + message);
				}
				tokens++;
				if (tokens == 1) {
					key = getKey();
					send(MessageFactory.getAuthSignatureMsg(sign(key, message.getData())));
				} else if (tokens == 2) {
					// key unknown to the TV: offer it and wait while the user allows it
					send(getPublicKeyMsg((RSAPublicKey) key.getPublic()));
					socket.setSoTimeout(AUTH_TIMEOUT);
				} else {
					throw new IllegalStateException("key rejected by " + ip);
				}
				message = read();
			}
			maxPayload = message.getArg1();
			socket.setSoTimeout(STREAM_TIMEOUT);
			connected = true;
		} catch (IllegalStateException e) {
			close();
			throw e;
		} catch (Exception e) {
			close();
			throw new IllegalStateException(e.toString(), e);
		}
		String status = "connected to " + getSerial();
		setChanged();
		notifyObservers(status);
		return status;
	}

	/** ip:port, the name adb lists the device under. */
	public String getSerial() {
		return ip + ":" + Constants.ADB_LOCAL_TRANSPORT_PORT;
	}

	public synchronized boolean isConnected() {
		return connected && !socket.isClosed();
	}

	public synchronized void disconnect() {
		try {
			if (connected && localId != 0) {
				closeStream();
			}
		} catch (IOException e) {
			Utils.log(TAG, "closing stream: " + e);
		}
		close();
		setChanged();
		notifyObservers("disconnected from " + ip);
	}

	/** Runs the command in shell: and returns all it printed. */
	public synchronized String runShell(String command) throws IOException {
		try {
			open(MessageFactory.getShellMsg(command));
			while (!closed) {
				pump();
			}
			return new String(input, inputPos, input.length - inputPos, UTF8);
		} finally {
			closeStream();
		}
	}

	/** Sends the file to uploadDir/its name; true when the device answers OKAY. */
	public synchronized boolean uploadFile(String filePath, String uploadDir) throws IOException {
		File file = new File(filePath);
		InputStream fileIn = new FileInputStream(file);
		try {
			open(MessageFactory.getSyncMsg());
			write(MessageFactory.getSyncCmdMsg(Constants.ID_SEND,
					MiscUtil.createDestinationPath(filePath, uploadDir) + ",33206"));
			// each WRTE holds one DATA block: 8 bytes of sync header plus the bytes
			byte[] block = new byte[Math.min(maxPayload, SYNC_DATA_MAX + 8) - 8];
			int length;
			// a device that failed (e.g. no write access) sends FAIL, read after DONE
			while (!closed && (length = fileIn.read(block)) > 0) {
				write(MessageFactory.getSyncDataMsg(length, Arrays.copyOf(block, length)));
			}
			write(MessageFactory.getSyncDoneMsg((int) (file.lastModified() / 1000)));
			boolean success = readSync(false).getSyncCommand() == Constants.ID_OKAY;
			quit();
			return success;
		} finally {
			fileIn.close();
			closeStream();
		}
	}

	/**
	 * A file goes to downloadDir/its name, the content of a folder into downloadDir (sub-folders
	 * into sub-folders). False when the path does not exist or a file fails.
	 */
	public synchronized boolean downloadFile(String filePath, String downloadDir) throws IOException {
		try {
			open(MessageFactory.getSyncMsg());
			int mode = stat(filePath);
			if ((mode & S_IFMT) == S_IFLNK) {
				// a link to a folder (e.g. /sdcard) stats as a folder with a trailing slash
				int target = stat(filePath + "/");
				mode = target != 0 ? target : mode;
			}
			boolean success;
			if (mode == 0) {
				success = false;
			} else if ((mode & S_IFMT) == S_IFDIR) {
				success = pullFolder(filePath, new File(downloadDir));
			} else {
				success = receive(filePath, new File(downloadDir, new File(filePath).getName()));
			}
			quit();
			return success;
		} finally {
			closeStream();
		}
	}

	// sync requests

	private int stat(String path) throws IOException {
		write(MessageFactory.getSyncCmdMsg(Constants.ID_STAT, path));
		return readSync(false).getMode();
	}

	private boolean pullFolder(String path, File folder) throws IOException {
		folder.mkdirs();
		write(MessageFactory.getSyncCmdMsg(Constants.ID_LIST, path));
		List<SyncMessage> entries = new ArrayList<SyncMessage>();
		SyncMessage entry;
		while ((entry = readSync(true)).getSyncCommand() == Constants.ID_DENT) {
			entries.add(entry);
		}
		String parent = path.endsWith("/") ? path : path + "/";
		boolean success = true;
		for (SyncMessage e : entries) {
			String name = new String(e.getData(), UTF8);
			int type = e.getMode() & S_IFMT;
			if (type == S_IFDIR && !".".equals(name) && !"..".equals(name)) {
				success &= pullFolder(parent + name, new File(folder, name));
			} else if (type == S_IFREG) {
				success &= receive(parent + name, new File(folder, name));
			}
		}
		return success;
	}

	private boolean receive(String path, File file) throws IOException {
		OutputStream fileOut = new FileOutputStream(file);
		try {
			write(MessageFactory.getSyncCmdMsg(Constants.ID_RECV, path));
			SyncMessage message;
			while ((message = readSync(false)).getSyncCommand() == Constants.ID_DATA) {
				fileOut.write(message.getData());
			}
			return message.getSyncCommand() == Constants.ID_DONE;
		} finally {
			fileOut.close();
		}
	}

	private void quit() throws IOException {
		// not acknowledged: the device closes the stream
		Message message = MessageFactory.getSyncCmdMsg(Constants.ID_QUIT, "");
		message.setArg0(localId);
		message.setArg1(remoteId);
		send(message);
	}

	/**
	 * Reads one whole sync reply, waiting for more WRTE packets as long as bytes are missing. In a
	 * LIST reply every entry, the closing DONE too, has a 20-byte header.
	 */
	private SyncMessage readSync(boolean inList) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] header = take(inList ? 20 : 8);
		bytes.write(header);
		ByteBuffer buffer = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
		int id = buffer.getInt(0);
		if (inList) {
			bytes.write(take(buffer.getInt(16)));
		} else if (id == Constants.ID_STAT) {
			bytes.write(take(8));
		} else if (id == Constants.ID_DATA || id == Constants.ID_FAIL) {
			bytes.write(take(buffer.getInt(4)));
		}
		SyncMessage message = new SyncMessage(bytes.toByteArray());
		if (isDebug) {
			Utils.log(TAG, "sync " + message.getCommandName() + " length=" + message.getDataLength());
		}
		return message;
	}

	// streams

	private void open(Message message) throws IOException {
		localId = ++lastLocalId;
		remoteId = 0;
		okay = false;
		closed = false;
		input = new byte[0];
		inputPos = 0;
		message.setArg0(localId);
		send(message);
		waitOkay();
		if (!okay) {
			throw new IOException("stream refused by " + ip);
		}
	}

	/** Sends a WRTE on the stream and waits for its OKAY (or the stream's end, see take). */
	private void write(Message message) throws IOException {
		message.setArg0(localId);
		message.setArg1(remoteId);
		okay = false;
		send(message);
		waitOkay();
	}

	private void waitOkay() throws IOException {
		while (!okay && !closed) {
			pump();
		}
	}

	private byte[] take(int length) throws IOException {
		while (input.length - inputPos < length) {
			if (closed) {
				throw new EOFException("stream closed by " + ip);
			}
			pump();
		}
		inputPos += length;
		return Arrays.copyOfRange(input, inputPos - length, inputPos);
	}

	/** Handles one packet for the stream: OKAY, WRTE (kept and acknowledged) or CLSE. */
	private void pump() throws IOException {
		Message message = read();
		if (message.getArg1() != localId) {
			return; // an earlier stream
		}
		if (message.getCommand() == Constants.A_OKAY) {
			remoteId = message.getArg0();
			okay = true;
		} else if (message.getCommand() == Constants.A_WRTE) {
			byte[] data = message.getData();
			int left = input.length - inputPos;
			byte[] joined = new byte[left + data.length];
			System.arraycopy(input, inputPos, joined, 0, left);
			System.arraycopy(data, 0, joined, left, data.length);
			input = joined;
			inputPos = 0;
			Message ack = MessageFactory.getOkayMsg();
			ack.setArg0(localId);
			ack.setArg1(remoteId);
			send(ack);
		} else if (message.getCommand() == Constants.A_CLSE) {
			closed = true;
		}
	}

	private void closeStream() throws IOException {
		if (localId != 0) {
			Message message = MessageFactory.getCloseMsg();
			message.setArg0(localId);
			message.setArg1(remoteId);
			localId = 0;
			send(message);
		}
	}

	// packets

	private void send(Message message) throws IOException {
		if (isDebug) {
			Utils.log(TAG, ">> " + message);
		}
		out.write(message.toByteArray());
		out.flush();
	}

	private Message read() throws IOException {
		byte[] header = new byte[Message.HEADER_LENGTH];
		in.readFully(header);
		ByteBuffer buffer = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
		Message message = new Message();
		message.setCommand(buffer.getInt());
		message.setArg0(buffer.getInt());
		message.setArg1(buffer.getInt());
		byte[] data = new byte[buffer.getInt()];
		in.readFully(data);
		message.setData(data);
		if (isDebug) {
			Utils.log(TAG, "<< " + message);
		}
		return message;
	}

	private void close() {
		connected = false;
		try {
			if (socket != null) {
				socket.close();
			}
		} catch (IOException e) {
			Utils.log(TAG, "closing socket: " + e);
		}
	}

	// auth

	/** The app's key, kept as PKCS#8 in files/adbkey so a TV that always allows it keeps doing so. */
	private static synchronized KeyPair getKey() throws IOException, GeneralSecurityException {
		Context context = App.getContext();
		if (context == null && memoryKey != null) {
			return memoryKey;
		}
		File file = context == null ? null : new File(context.getFilesDir(), "adbkey");
		KeyFactory factory = KeyFactory.getInstance("RSA");
		if (file != null && file.exists()) {
			byte[] encoded = new byte[(int) file.length()];
			DataInputStream keyIn = new DataInputStream(new FileInputStream(file));
			try {
				keyIn.readFully(encoded);
			} finally {
				keyIn.close();
			}
			RSAPrivateCrtKey privateKey = (RSAPrivateCrtKey) factory.generatePrivate(new PKCS8EncodedKeySpec(encoded));
			return new KeyPair(factory.generatePublic(
					new RSAPublicKeySpec(privateKey.getModulus(), privateKey.getPublicExponent())), privateKey);
		}
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		KeyPair key = generator.generateKeyPair();
		if (file == null) {
			memoryKey = key;
		} else {
			OutputStream keyOut = new FileOutputStream(file);
			try {
				keyOut.write(key.getPrivate().getEncoded());
			} finally {
				keyOut.close();
			}
		}
		return key;
	}

	/** RSA PKCS#1 v1.5 type 1 over the SHA-1 DigestInfo prefix and the token. */
	private static byte[] sign(KeyPair key, byte[] token) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, key.getPrivate());
		cipher.update(SHA1_PREFIX);
		return cipher.doFinal(token);
	}

	/**
	 * AUTH RSAPUBLICKEY: base64 of Android's RSAPublicKey struct (len, n0inv, n, rr = R^2 mod n,
	 * exponent; little-endian 32-bit words), a space, a name and NUL.
	 */
	private static Message getPublicKeyMsg(RSAPublicKey publicKey) {
		BigInteger n = publicKey.getModulus();
		int words = n.bitLength() / 32;
		BigInteger r32 = BigInteger.ONE.shiftLeft(32);
		BigInteger n0inv = r32.subtract(n.mod(r32).modInverse(r32));
		BigInteger rr = BigInteger.ONE.shiftLeft(64 * words).mod(n);
		ByteBuffer buffer = ByteBuffer.allocate(12 + 8 * words).order(ByteOrder.LITTLE_ENDIAN);
		buffer.putInt(words).putInt(n0inv.intValue());
		for (int i = 0; i < words; i++) {
			buffer.putInt(n.shiftRight(32 * i).intValue());
		}
		for (int i = 0; i < words; i++) {
			buffer.putInt(rr.shiftRight(32 * i).intValue());
		}
		buffer.putInt(publicKey.getPublicExponent().intValue());
		Message message = new Message();
		message.setCommand(Constants.A_AUTH);
		message.setArg0(Constants.ADB_AUTH_RSAPUBLICKEY);
		message.setData(Base64.encodeToString(buffer.array(), Base64.NO_WRAP) + " apps2fire@phone" + Constants.NUL);
		return message;
	}
}
