package com.jd.lib.incomingcall.service;

import android.support.annotation.NonNull;

import com.weltetia.corelib.utils.Log;

/**
 * Stops the owning service with the start id of the intent that ends, so the service stays for
 * intents started later. It is run directly on early exits or passed to a download so that
 * stopping follows it.
 */
final class StopServiceRunnable implements Runnable {

    private final DownloadIncomingStaffService service;

    /* package */ StopServiceRunnable(@NonNull DownloadIncomingStaffService service) {
        this.service = service;
    }

        @Override
        public final void run() {
            service.stopSelf(service.startIds.poll());
            if (Log.D) {
                Log.d(DownloadIncomingStaffService.class.getSimpleName(), "DownloadIncomingStaffService" + "\t is stopped");
            }
        }
}
