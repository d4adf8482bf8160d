// Stands in for Google Analytics v4's Logger: the service's log verbosity.
package com.google.android.gms.analytics;

/** Keeps the level it is given. */
public class Logger {
    private int mLogLevel;

    public void setLogLevel(int level) {
        mLogLevel = level;
    }
}
