// Stand-in for Google Play Services' analytics Logger: keeps the log level it is given.
package com.google.android.gms.analytics;

public class Logger {
    private int logLevel = 1;

    /**
     * Only stored; this stub logs nothing at any level.
     */
    public void setLogLevel(int level) {
        this.logLevel = level;
    }

    public int getLogLevel() {
        return logLevel;
    }
}
