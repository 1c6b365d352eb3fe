/*
 * Implements the executor operations on top of a DeviceConnection that talks to the device over a
 * socket. Most operations build a shell command string, single-quote each argument with quote, run
 * it through sendShellCommand and split the output into one list entry per line. File transfer
 * goes straight to the connection's uploadFile and downloadFile. connect must run first, because
 * the connection field is the only shared state and killServer clears it. Caught IOException and
 * IllegalStateException failures come back as text entries in the returned list and are not
 * thrown.
 */
package com.selterix.util.adbconnect.executer.socket;

import com.selterix.util.adbconnect.AdbUtils;
import com.selterix.util.adbconnect.executer.IAdbExecutor;
import com.selterix.util.adbconnect.socket.DeviceConnection;
import com.selterix.util.adbconnect.socket.MiscUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Observer;

public class AdbExecutorSocket implements IAdbExecutor {
	private static final String version = "adbsim 0.2";
	/**
	 * Null until connect runs and again after killServer; while it is null, isConnected is false
	 * and every shell-based method returns an empty list.
	 */
	private DeviceConnection connection = null;
	/**
	 * Only read when connect creates a DeviceConnection, so setDebug changes only the next
	 * connection, not the current one.
	 */
	private boolean isDebug = false;

	@Override
	public List<String> connect(String ip) {
		List<String> response = new ArrayList<>();
		try {
			// The field is assigned before the handshake runs, so after a failed connect() the
			// catch calls killServer to disconnect it and set it back to null.
			connection = new DeviceConnection(ip, isDebug);
			response.add(connection.connect());
		} catch (IllegalStateException e) {
			// Either branch adds exactly one entry, so the caller always gets a one-line status or
			// error.
			response.add("Not connected to " + ip + "\nError: " + e);
			killServer(); // to reset everything
		}
		return response;
	}

	@Override
	public List<String> install(String filePath) {
		String destinationPath = MiscUtil.createDestinationPath(filePath,
				"/sdcard/Download");
		// The upload result comes first in the list, followed by the pm install output; pm install
		// runs even when the upload reported failure.
		List<String> response = uploadFile(filePath, "/sdcard/Download");
		List<String> shellResponse = sendShellCommand("pm install "
				+ quote(destinationPath));
		response.addAll(shellResponse);
		return response;
	}

	@Override
	public List<String> uninstall(String packageName) {
		return sendShellCommand("pm uninstall " + quote(packageName));
	}

	@Override
	public List<String> download(String filePath, String downloadDir) {
		List<String> response = new ArrayList<>();
		try {
			boolean success = connection.downloadFile(filePath, downloadDir);
			response.add(success ? "Download successful" : "Download failed");
		} catch (IOException e) {
			response.add(e.getMessage());
		}
		return response;
	}

	@Override
	public List<String> uploadFile(String filePath, String uploadDir) {
		List<String> response = new ArrayList<>();
		try {
			boolean success = connection.uploadFile(filePath, uploadDir);
			response.add(success ? "Upload successful" : "Upload failed");
		} catch (IOException e) {
			response.add(e.getMessage());
		}
		return response;
	}

	@Override
	public List<String> launch(String packageName) {
		String command = "monkey -p " + quote(packageName)
				+ " -c android.intent.category.LAUNCHER 1";
		return sendShellCommand(command);
	}

	@Override
	public List<String> getPackageList() {
		List<String> packageListresult = new ArrayList<>();
		// still contains the 'package:' prefix from lines
		List<String> packageList = sendShellCommand("pm list packages -f ");
		for (String line : packageList) {
			// Parsing and filtering of each raw line is left to AdbUtils, which writes into
			// packageListresult in place.
			AdbUtils.addNonSystemAppsNames(line, packageListresult);
		}
		return packageListresult;
	}

	@Override
	public List<String> listDirectory(String directoryPath) {
		// A null path runs a bare ls, because quote would turn null into the literal argument
		// 'null'.
		return directoryPath == null ? sendShellCommand("ls")
				: sendShellCommand("ls " + quote(directoryPath));
	}

	@Override
	public List<String> start(String fileName) {
		return sendShellCommand("am start -t "
				+ quote(AdbUtils.getMimeType(fileName)) + " -d "
				+ quote(AdbUtils.getFileUrl(fileName)));
	}

	@Override
	public List<String> remove(String fileName) {
		return sendShellCommand("rm -r " + quote(fileName));
	}

	@Override
	public List<String> killServer() {
		List<String> response = new ArrayList<>();
		if (connection != null) {
			connection.disconnect();
		}
		connection = null;
		response.add("Connection closed.");
		return response;
	}

	@Override
	public List<String> getLocalAdbVersion() {
		List<String> response = new ArrayList<>();
		response.add(version);
		return response;
	}

	@Override
	public List<String> listFilesystem(String path) {
		List<String> response = new ArrayList<>();
		List<String> commandResult = sendShellCommand("ls -al " + quote(path));
		for (String line : commandResult) {
			AdbUtils.addJsonObjects(path, line, response);
		}
		// Sorting and adding the parent entry happen only after every ls -al line has been
		// converted, so the parent entry is not mixed into the parsed lines.
		AdbUtils.sortAndAddDirUp(path, response);
		return response;
	}

	@Override
	public List<String> rename(String oldName, String newName) {
		return sendShellCommand("mv " + quote(oldName) + " " + quote(newName));
	}

	private boolean isConnected() {
		// Both checks are needed: the field may be null, and a non-null connection may have
		// dropped.
		return (connection != null && connection.isConnected());
	}

	// Standard ADB commands

	@Override
	public List<String> getConnectedDevices() {
		// Lists the TV this executor is connected to, in the form of "adb devices"; the TV's
		// shell has no such command.
		List<String> response = new ArrayList<>();
		response.add("List of devices attached");
		if (isConnected()) {
			// Mirrors adb devices output as "<serial>\tdevice"; when not connected only the header
			// line is returned.
			response.add(connection.getSerial() + "\tdevice");
		}
		return response;
	}	

	@Override
	public boolean setDebug(boolean debug) {
		// Returns the previous value so a caller can restore it later.
		boolean beforeStatus = isDebug ;
		isDebug = debug;
		return beforeStatus;
	}

	// private methods

	private static String quote(String argument) {
		// Wraps the argument in single quotes and replaces each inner quote with '\'' (close,
		// escaped quote, reopen), so it's becomes 'it'\''s'; String.valueOf turns null into
		// 'null'.
		return "'" + String.valueOf(argument).replace("'", "'\\''") + "'";
	}

	private List<String> sendShellCommand(String command) {
		List<String> response = new ArrayList<>();
		try {
			// When not connected nothing is sent and the empty list is returned.
			if (isConnected()) {
				String list = connection.runShell(command);
				response = createStringArray(list);
			}
		} catch (IOException | IllegalStateException e) {
			// The exception is thrown before response is reassigned, so the list holds only this
			// message.
			response.add("ERROR listing packages: " + e.getMessage());
		}
		return response;
	}

	private List<String> createStringArray(String input) throws IOException {
		List<String> response = new ArrayList<>();

		BufferedReader reader = new BufferedReader(new StringReader(input));

		// readLine splits on \n, \r or \r\n and drops the terminators; empty input gives an empty
		// list.
		String line = reader.readLine();
		while (line != null) {
			response.add(line);
			line = reader.readLine();
		}
		return response;
	}

	@Override
	public void addObserver(Observer observer) {
		// Observers attach only to the current connection: they are dropped if this is called
		// before connect, and a later connect does not re-register them.
		if (connection != null) {
			connection.addObserver(observer);
		}
	}

	@Override
	public void deleteObserver(Observer observer) {
		if (connection != null) {
			connection.deleteObserver(observer);
		}
	}
}
