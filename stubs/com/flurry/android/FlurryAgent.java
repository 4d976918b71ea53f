// Stand-in for Flurry's FlurryAgent: an analytics service that is not served here. It logs each event with its parameters.
package com.flurry.android;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public final class FlurryAgent {
    private FlurryAgent() {
    }

    public static void logEvent(String eventId, Map<String, String> parameters) {
        // sorted, so that one event always reads the same
        Log.i("FlurryAgent", eventId + " " + new TreeMap<>(parameters));
    }
}
