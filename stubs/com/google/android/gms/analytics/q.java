// Stand-in for the analytics service's screen-view hit builder, under the name the app calls.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public final class q {
    public Map<String, String> a() {
        Map<String, String> hit = new HashMap<>();
        hit.put("type", "screenview");
        return hit;
    }
}
