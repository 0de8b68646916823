/*
 * Single shared instance whose only record, the drag count, is a debug log line under the tag
 * CallStatistics, written only while Log.D is set.
 */
package com.jd.lib.incomingcall.statistics;

import com.weltetia.corelib.utils.Log;

/**
 * Records the float window's usage. No analytics service is here, so the records go to the log.
 */
public final class CallStatistics {

    private static final CallStatistics INSTANCE = new CallStatistics();

    private CallStatistics() {
    }

    public static CallStatistics getInstance() {
        return INSTANCE;
    }

    public void recordDragCount(int count) {
        if (Log.D) {
            Log.d(CallStatistics.class.getSimpleName(), "drag count " + count);
        }
    }
}
