package com.selterix.util.adbconnect.executer;

import java.util.List;
import java.util.Observer;

/**
 * One way of talking to the Fire TV: the local adb binary (AdbExecutorAdb) or ADB over a socket
 * (AdbExecutorSocket). Every call returns the output lines.
 */
public interface IAdbExecutor {
	List<String> connect(String ip);

	List<String> install(String filePath);

	List<String> uninstall(String packageName);

	List<String> download(String filePath, String downloadDir);

	List<String> uploadFile(String filePath, String uploadDir);

	List<String> launch(String packageName);

	List<String> getPackageList();

	List<String> listDirectory(String directoryPath);

	List<String> start(String fileName);

	List<String> remove(String fileName);

	List<String> killServer();

	List<String> getLocalAdbVersion();

	List<String> listFilesystem(String path);

	List<String> rename(String oldName, String newName);

	List<String> getConnectedDevices();

	boolean setDebug(boolean debug);

	void addObserver(Observer observer);

	void deleteObserver(Observer observer);
}
