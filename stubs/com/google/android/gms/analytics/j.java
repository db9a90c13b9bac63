// Stand-in for the analytics service's entry point, under the name the app calls: no network.
package com.google.android.gms.analytics;

import android.content.Context;

public final class j {
    private static j instance;

    public static synchronized j a(Context context) {
        if (instance == null) {
            instance = new j();
        }
        return instance;
    }

    /** Creates a tracker for the given tracking id. */
    public t a(String trackingId) {
        return new t();
    }

    /** Dispatches the hits: they stay with the tracker that sent them, as there is no network. */
    public void i() {
    }
}
