/*
 * Finds the package most recently brought to the foreground by scanning the last minute of system
 * usage events.
 */
package com.syvinor.applocker.packagedetector;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;

public class AppChecker {
    /**
     * One minute in milliseconds; an app that came forward before this and stayed there is not
     * seen, so the result is null.
     */
    private static final long WINDOW = 60 * 1000;

    /** The package last moved to the foreground in the recent usage events, or null. */
    public String getForegroundApp(Context context) {
        UsageStatsManager usm = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        long now = System.currentTimeMillis();
        UsageEvents events = usm.queryEvents(now - WINDOW, now);
        UsageEvents.Event event = new UsageEvents.Event();
        String foreground = null;
        // The loop keeps overwriting, so the last matching event read wins; one Event object is
        // refilled on each step, and null events give null.
        while (events != null && events.hasNextEvent()) {
            events.getNextEvent(event);
            if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                foreground = event.getPackageName();
            }
        }
        return foreground;
    }
}
