// Stand-in for the analytics service's tracker, under the name the app calls: it keeps the hits
// it sent instead of sending them over the network.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class t {
    public final List<Map<String, String>> hits = new ArrayList<>();
    private String screenName;

    /** Sets the screen name that the next hits carry. */
    public void a(String screenName) {
        this.screenName = screenName;
    }

    /** Sends a hit. */
    public void a(Map<String, String> hit) {
        Map<String, String> sent = new HashMap<>(hit);
        sent.put("screen", screenName);
        hits.add(sent);
    }
}
