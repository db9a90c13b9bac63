package com.quatato.kav.freecell;

import android.content.Context;

import com.google.android.gms.analytics.j;
import com.google.android.gms.analytics.t;

import java.util.EnumMap;
import java.util.Map;

/**
 * Creates each analytics tracker once and hands back the same one after that.
 */
public final class TrackerManager {
    private static TrackerManager instance;
    private final Context context;
    private final Map<TrackerName, t> trackers = new EnumMap<>(TrackerName.class);

    private TrackerManager(Context context) {
        this.context = context;
    }

    public static synchronized void init(Context context) {
        instance = new TrackerManager(context);
    }

    public static synchronized TrackerManager getInstance() {
        return instance;
    }

    public synchronized t getTracker(TrackerName name) {
        if (!trackers.containsKey(name)) {
            trackers.put(name, j.a(context).a("UA-XXXXXXXX-X"));
        }
        return trackers.get(name);
    }
}
