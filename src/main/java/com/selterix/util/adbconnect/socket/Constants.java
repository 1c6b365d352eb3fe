package com.selterix.util.adbconnect.socket;

public interface Constants {
	/**
	 * Terminates the service names sent in OPEN, such as "shell:" and "sync:".
	 */
	public final static String NUL = "\0";
	public final static String CR = "\r";
	public final static String LF = "\n";
	public final static String CRLF = CR + LF;
	/**
	 * Passed as fileSize to getSyncDataMsg to send a block without a DATA wrapper.
	 */
	public static final int NO_MESSAGE = -1;
	
	public static final int ADB_VERSION_MAJOR = 1; // Used for help/version
	public static final int ADB_VERSION_MINOR = 0; // information.
	/**
	 * Declared as char, so these are unsigned 16-bit values rather than bytes.
	 */
	public static final char ADB_CLASS = 0xff;
	public static final char ADB_SUBCLASS = 0x42;
	public static final char ADB_PROTOCOL = 0x01;
	public static final int ADB_LOCAL_TRANSPORT_PORT = 5555;

	// constants for message types
	public final static int A_SYNC = 0x434e5953;
	public final static int A_CNXN = 0x4e584e43; // transport
	public final static int A_AUTH = 0x48545541; // transport
	public final static int A_OPEN = 0x4e45504f; // stream
	public final static int A_OKAY = 0x59414b4f; // stream
	public final static int A_CLSE = 0x45534c43; // stream
	public final static int A_WRTE = 0x45545257; // stream

	// constants for various commands (special)
	public final static int A_VERSION = 0x01000000; // A_VERSION version
	// connection options
	public final static int MAX_PAYLOAD_V1 = 4096; // max payload v1 (data
	// length)
	public final static int MAX_PAYLOAD = 256 * 1024; // max payload v2
	// (data length)
	public final static int DEFAULT_ADB_PORT = 5038;
	public final static int DEFAULT_ADBD_PORT = 5037;

	/**
	 * Same value as MAX_PAYLOAD, which the connect message advertises.
	 */
	public static final int MAX_PAYLOAD_V2 = 256 * 1024;

	// authentication types
	public final static int ADB_AUTH_TOKEN = 1; // auth type
	public final static int ADB_AUTH_SIGNATURE = 2; // auth type
	public final static int ADB_AUTH_RSAPUBLICKEY = 3; // auth type

	// sync commands
	public static final int ID_LIST = 0x5453494c;// Files on the device are
													// listed similar to UNIX
													// ls command.
	public static final int ID_DATA = 0x41544144;// Data being transferred.
	public static final int ID_DONE = 0x454e4f44;// Data transfer is over.
	public static final int ID_QUIT = 0x54495551;// Sync connection is over.
	public static final int ID_STAT = 0x54415453;// Get file metadata
													// (file_mode,
													// file_size,
													// last_modified_time)
	public static final int ID_DENT = 0x544e4544;// List a directory
													// instead of just a file.

	public static final int ID_RECV = 0x56434552;// Receive a file.
	public static final int ID_SEND = 0x444e4553;// Send a file.
	public static final int ID_FAIL = 0x4c494146;// Failure

	/**
	 * Same value as A_OKAY.
	 */
	public static final int ID_OKAY = 0x59414b4f;
	public final static int DOWNLOAD = 2;
	public final static int UPLOAD = 1;
}
