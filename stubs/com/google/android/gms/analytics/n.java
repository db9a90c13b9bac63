// Stand-in for the analytics service's event hit builder, under the name the app calls.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public final class n {
    private final Map<String, String> hit = new HashMap<>();

    public n() {
        hit.put("type", "event");
    }

    /** Sets the category. */
    public n a(String category) {
        hit.put("category", category);
        return this;
    }

    /** Sets the action. */
    public n c(String action) {
        hit.put("action", action);
        return this;
    }

    /** Sets the label. */
    public n b(String label) {
        hit.put("label", label);
        return this;
    }

    public Map<String, String> a() {
        return new HashMap<>(hit);
    }
}
