/*
 * Turns lines of adb command output into list entries and sorts file names into kinds by
 * extension. addJsonObjects converts each line of a directory listing into a JSON string holding
 * the name, the path and a folder flag. sortAndAddDirUp is then called once on the filled list to
 * order it and put the up entry first. Every extension check goes through getExtension, which
 * lowercases the text after the last dot, so the extension arrays hold lowercase entries only.
 */
package com.selterix.util.adbconnect;

import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.selterix.util.adbconnect.executer.AdbExecuter;
import com.selterix.util.adbconnect.executer.socket.AdbExecutorSocket;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AdbUtils {
	private static final String USER_APP = "package:/data/app/";

	// type letter, permissions, then anything up to the first "yyyy-mm-dd hh:mm" and the name
	private static final Pattern LS_LINE = Pattern
			.compile("^([-dlcbsp])[-rwxsStT]{9}\\S*\\s+.*?\\d{4}-\\d{2}-\\d{2}\\s+\\d{2}:\\d{2}\\s(.+)$");

	private static final String[] VIDEO = { "mp4", "mkv", "avi", "mov", "wmv", "flv", "webm", "3gp", "m4v", "mpg",
			"mpeg", "ts" };
	private static final String[] AUDIO = { "mp3", "wav", "ogg", "flac", "m4a", "aac", "wma" };
	private static final String[] IMAGE = { "jpg", "jpeg", "png", "gif", "bmp", "webp" };
	private static final String[] COMPRESSED = { "zip", "rar", "7z", "gz", "tgz", "tar", "bz2" };

	public static boolean isAdbsimActive() {
		// This is also false while no executor has been set yet, because instanceof on null is
		// false.
		return AdbExecuter.getExecutor() instanceof AdbExecutorSocket;
	}

	/**
	 * "package:/data/app/com.foo-1/base.apk=com.foo" adds "com.foo-1/base.apk=com.foo", other
	 * "package:" lines (system apps) are dropped, any other non-empty line is added as it is.
	 */
	public static void addNonSystemAppsNames(String line, List<String> list) {
		if (line == null || line.trim().isEmpty()) {
			return;
		}
		if (line.startsWith(USER_APP)) {
			list.add(line.substring(USER_APP.length()));
		} else if (!line.startsWith("package:")) {
			list.add(line);
		}
	}

	public static String getMimeType(String fileName) {
		String extension = getExtension(fileName);
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
		if (type == null) {
			if (isApkFile(fileName)) {
				type = "application/vnd.android.package-archive";
			} else if (isVideoFile(fileName)) {
				type = "video/*";
			} else if (isAudioFile(fileName)) {
				type = "audio/*";
			} else if (isImageFile(fileName)) {
				type = "image/*";
			} else {
				type = "*/*";
			}
		}
		return type;
	}

	public static String getFileUrl(String fileName) {
		return "file://" + Uri.encode(fileName, "/");
	}

	/**
	 * One line of "ls -al path" becomes {"name","path","isDir"}; "total", ".", ".." and lines that
	 * are no entries are skipped. A symlink counts as a folder named by the part before " -> ".
	 */
	public static void addJsonObjects(String path, String line, List<String> list) {
		Matcher matcher = LS_LINE.matcher(line);
		if (!matcher.matches()) {
			return;
		}
		String type = matcher.group(1);
		String name = matcher.group(2);
		if ("l".equals(type) && name.contains(" -> ")) {
			name = name.substring(0, name.indexOf(" -> "));
		}
		if (!".".equals(name) && !"..".equals(name)) {
			// Only "d" and "l" entries count as folders; regular files, devices, sockets and pipes
			// get isDir false.
			list.add(toJson(name, path, "d".equals(type) || "l".equals(type)));
		}
	}

	/** The "..." entry (folder up) comes first, the rest is sorted ignoring case. */
	public static void sortAndAddDirUp(String path, List<String> list) {
		// The comparison runs over the whole JSON text of each entry, not over the name value
		// alone.
		Collections.sort(list, String.CASE_INSENSITIVE_ORDER);
		// The up entry is inserted after sorting, so it always stays at index 0.
		list.add(0, toJson("...", path, true));
	}

	public static String getPathWithSlash(String dir) {
		// Any run of trailing slashes is collapsed to one: "/sdcard//" gives "/sdcard/" and ""
		// gives "/".
		return dir.replaceAll("/+$", "") + "/";
	}

	public static boolean isApkFile(String name) {
		return hasExtension(name, "apk");
	}

	public static boolean isVideoFile(String name) {
		return hasExtension(name, VIDEO);
	}

	public static boolean isAudioFile(String name) {
		return hasExtension(name, AUDIO);
	}

	public static boolean isImageFile(String name) {
		return hasExtension(name, IMAGE);
	}

	public static boolean isCompessedFile(String name) {
		return hasExtension(name, COMPRESSED);
	}

	private static boolean hasExtension(String name, String... extensions) {
		String extension = getExtension(name);
		for (String e : extensions) {
			// The comparison is exact and case-sensitive, which works only because getExtension
			// has already lowercased the text.
			if (e.equals(extension)) {
				return true;
			}
		}
		return false;
	}

	private static String getExtension(String name) {
		// For null or a name without a dot the result is "", which matches no array entry.
		if (name == null || name.lastIndexOf('.') < 0) {
			return "";
		}
		// "archive.tar.gz" gives "gz". A dot in a folder name counts too: "/a.b/file" gives
		// "b/file". Locale.US keeps the lowercasing independent of the device language.
		return name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US);
	}

	private static String toJson(String name, String path, boolean isDir) {
		try {
			return new JSONObject().put("name", name).put("path", path).put("isDir", isDir).toString();
		} catch (JSONException e) {
			// On failure an empty string is returned, and callers add it to the list as it is.
			return "";
		}
	}
}
