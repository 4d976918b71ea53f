// Stand-in for Crashlytics Answers: an analytics service that is not served here. It logs each event with its attributes and keeps it, so a run can read what was reported.
package com.crashlytics.android.answers;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Answers {
    private static final Answers INSTANCE = new Answers();
    private final List<CustomEvent> events = new ArrayList<>();

    public static Answers getInstance() {
        return INSTANCE;
    }

    public synchronized void logCustom(CustomEvent event) {
        Log.i("Answers", event.toString());
        events.add(event);
    }

    /** The events logged so far, oldest first. */
    public synchronized List<CustomEvent> getLoggedEvents() {
        return new ArrayList<>(events);
    }
}
