/* A plain stand-in for the Samsung Mobile SDK's SsdkUnsupportedException, not the real SDK. */
package com.samsung.android.sdk;

public class SsdkUnsupportedException extends Exception {

    public SsdkUnsupportedException(String message) {
        super(message);
    }
}
