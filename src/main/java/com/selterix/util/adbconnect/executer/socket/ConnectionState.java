package com.selterix.util.adbconnect.executer.socket;

/**
 * Plain int codes rather than an enum. kCsOffline is 0 although declared last. kCsAny (-1) is only
 * for filtering and is never a state a device is in.
 */
public interface ConnectionState {
	/** Any state. Used only for filtering, never for initial state. */
	public static final int kCsAny = -1;
	/** Device is in bootloader. */
	public static final int kCsBootloader = 1;
	/** Device is connected (online). */
	public static final int kCsDevice = 2;
	/** The device is actively interacting with the host. */
	public static final int kCsHost = 3;
	/** Device is in recovery state. */
	public static final int kCsRecovery = 4;
	/**
	 * Device touch failed due to permissions.
	 */
	public static final int kCsNoPerm = 5;
	/** Device is in sideload state. */
	public static final int kCsSideload = 6;
	/** Device is Unauthorized.*/
	public static final int kCsUnauthorized = 7;
	/** Device is not connected (offline). */
	public static final int kCsOffline = 0;

}
