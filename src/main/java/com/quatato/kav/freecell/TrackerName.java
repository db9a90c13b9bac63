package com.quatato.kav.freecell;

/**
 * The analytics trackers the app uses.
 */
public enum TrackerName {
    APP
}
