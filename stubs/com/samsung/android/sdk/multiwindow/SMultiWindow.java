/*
 * A plain stand-in for the Samsung Mobile SDK's SMultiWindow, not the real SDK: multi window
 * counts as supported only where Build.MANUFACTURER is "samsung" (any case).
 */
package com.samsung.android.sdk.multiwindow;

import android.content.Context;
import android.os.Build;

import com.samsung.android.sdk.SsdkUnsupportedException;

public class SMultiWindow {

    public void initialize(Context context) throws SsdkUnsupportedException {
        if (!"samsung".equalsIgnoreCase(Build.MANUFACTURER)) {
            throw new SsdkUnsupportedException(Build.MANUFACTURER + " is not a Samsung device");
        }
    }
}
