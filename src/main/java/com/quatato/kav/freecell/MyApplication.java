/*
 * Keeps the one running application object in a static field set in onCreate, sets up
 * TrackerManager with it, and hands out the app-wide analytics Tracker through getTracker.
 */
package com.quatato.kav.freecell;

import android.app.Application;

import com.google.android.gms.analytics.Tracker;

public class MyApplication extends Application {

    public static final String TAG = MyApplication.class.getSimpleName();

    private static MyApplication instance;

    public static synchronized MyApplication getInstance() {
        return instance;
    }

    public synchronized Tracker getTracker() {
        return TrackerManager.getInstance().getTracker(TrackerName.APP);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance returns null until this line has run.
        instance = this;
        TrackerManager.init(this);
        TrackerManager.getInstance().getTracker(TrackerName.APP);

    }

}
