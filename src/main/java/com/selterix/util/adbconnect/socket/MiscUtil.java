/*
 * Builds an upload target path by joining a directory with a file's last path component.
 */
package com.selterix.util.adbconnect.socket;

import java.io.File;

public class MiscUtil {

	/** "/x/y/app.apk" and "/sdcard/Download" give "/sdcard/Download/app.apk". */
	public static String createDestinationPath(String filePath, String dir) {
		return dir + "/" + new File(filePath).getName();
	}
}
