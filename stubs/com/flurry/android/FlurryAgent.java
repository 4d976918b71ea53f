// Stand-in for Flurry's FlurryAgent: an analytics service that is not served here. It logs each event with its parameters and keeps a copy, so a run can read what was reported.
package com.flurry.android;

import android.util.Log;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FlurryAgent {
    private static final List<Map.Entry<String, Map<String, String>>> events = new ArrayList<>();

    private FlurryAgent() {
    }

    public static synchronized void logEvent(String eventId, Map<String, String> parameters) {
        // Copied: callers go on filling the same map after logging it.
        Map<String, String> copy = parameters == null ? new HashMap<String, String>() : new HashMap<>(parameters);
        Log.i("FlurryAgent", eventId + " " + copy);
        events.add(new AbstractMap.SimpleImmutableEntry<>(eventId, copy));
    }

    /** The events logged so far (name, parameters), oldest first. */
    public static synchronized List<Map.Entry<String, Map<String, String>>> getLoggedEvents() {
        return new ArrayList<>(events);
    }
}
