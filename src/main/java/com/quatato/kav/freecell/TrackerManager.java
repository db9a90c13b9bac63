/*
 * Keeps one process-wide instance, replaced on each init, with a map from tracker name to a Google
 * Analytics tracker that is created on first request and reused afterwards. getInstance returns
 * null until init has run. All three methods synchronize, so concurrent callers share one tracker
 * per name.
 */
package com.quatato.kav.freecell;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.EnumMap;
import java.util.Map;

/**
 * Creates each analytics tracker once and hands back the same one after that.
 */
public final class TrackerManager {
    private static TrackerManager instance;
    private final Context context;
    private final Map<TrackerName, Tracker> trackers = new EnumMap<>(TrackerName.class);

    private TrackerManager(Context context) {
        this.context = context;
    }

    public static synchronized void init(Context context) {
        instance = new TrackerManager(context);
    }

    public static synchronized TrackerManager getInstance() {
        return instance;
    }

    public synchronized Tracker getTracker(TrackerName name) {
        if (!trackers.containsKey(name)) {
            trackers.put(name, GoogleAnalytics.getInstance(context).newTracker("UA-XXXXXXXX-X"));
        }
        return trackers.get(name);
    }
}
