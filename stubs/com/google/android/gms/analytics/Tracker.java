/* A plain stand-in for Google Analytics' Tracker, not the real SDK: hits go nowhere. */
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {
    Tracker() {
    }

    public void setScreenName(String screenName) {
    }

    public void send(Map<String, String> hit) {
    }
}
