/*
 * Every static call is forwarded to the single IAdbExecutor held in a static field, and its output
 * lines are returned unchanged. The field is shared by all callers, so setExecutor must run before
 * any forwarding method is used.
 */
package com.selterix.util.adbconnect.executer;

import java.util.List;

/**
 * Static front over the executor chosen at startup; every call goes to the current one.
 */
public class AdbExecuter {
	private static IAdbExecutor executor;

	public static void setExecutor(IAdbExecutor adbExecutor) {
		// The new executor is used by every later call from any class; calls already running keep
		// the executor they started with.
		executor = adbExecutor;
	}

	public static IAdbExecutor getExecutor() {
		return executor;
	}

	public static List<String> connect(String ip) {
		// While setExecutor has not yet run, executor is null, so this method and every other
		// forwarding method throw NullPointerException.
		return executor.connect(ip);
	}

	public static List<String> killServer() {
		return executor.killServer();
	}

	public static List<String> install(String filePath) {
		return executor.install(filePath);
	}

	public static List<String> uninstall(String packageName) {
		return executor.uninstall(packageName);
	}

	public static List<String> download(String filePath, String downloadDir) {
		return executor.download(filePath, downloadDir);
	}

	public static List<String> uploadFile(String filePath, String uploadDir) {
		return executor.uploadFile(filePath, uploadDir);
	}

	public static List<String> launch(String packageName) {
		return executor.launch(packageName);
	}

	public static List<String> getPackageList() {
		return executor.getPackageList();
	}

	public static List<String> listFilesystem(String path) {
		return executor.listFilesystem(path);
	}

	public static List<String> start(String fileName) {
		return executor.start(fileName);
	}

	public static List<String> remove(String fileName) {
		return executor.remove(fileName);
	}

	public static List<String> rename(String oldName, String newName) {
		return executor.rename(oldName, newName);
	}

	public static List<String> getLocalAdbVersion() {
		return executor.getLocalAdbVersion();
	}
}
