/*
 * Runs staff-number downloads on the IntentService worker thread, one intent at a time, and picks
 * the download from the intent's DownloadType extra. onStartCommand queues each start id in the
 * same order the intents are later handled. Every path through onHandleIntent either runs the
 * shared StopServiceRunnable or hands it to StaffNumDownloader.
 */
package com.jd.lib.incomingcall.service;

import android.app.IntentService;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.jd.lib.incomingcall.manager.ServiceEnabler;
import com.jd.lib.incomingcall.manager.StaffNumDownloader;
import com.weltetia.corelib.utils.Log;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Service that downloads staff phone numbers for incoming calls
 */
public class DownloadIncomingStaffService extends IntentService {

    private final Runnable stopRunnable = new StopServiceRunnable(this);

    /**
     * Start ids in the order their intents are handled. stopRunnable takes the one of the intent
     * it ends, so intents started after it are still handled.
     */
    /* package */ final Queue<Integer> startIds = new ConcurrentLinkedQueue<>();

    public DownloadIncomingStaffService() {
        super(DownloadIncomingStaffService.class.getSimpleName());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // onCreate runs before any onStartCommand, so the downloader singleton is set up with the
        // application context before the first intent reaches it.
        StaffNumDownloader.getInstance().init(getApplicationContext());
    }

    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
        // The id is queued before super enqueues the intent for the worker, so queue order matches
        // handling order and the id is present before any run polls it.
        startIds.add(startId);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // A null intent still has a queued start id, so the runnable runs to consume it.
        if (intent == null) {
            stopRunnable.run();
            return;
        }
        // init is called on every intent, before isEnabled is read.
        ServiceEnabler.init();
        if (!ServiceEnabler.isEnabled()) {
            stopRunnable.run();
            return;
        }
        // The value is -1 when the extra is absent. That value, and any value other than 1, 2 or
        // 3, only stops the service. Type 1 calls download(false), type 3 calls download(true) and
        // type 2 calls downloadMobile.
        int downloadType = intent.getIntExtra("DownloadType", -1);
        if (Log.D) {
            Log.d(DownloadIncomingStaffService.class.getSimpleName(), "DownloadIncomingStaffService\t is stared");
        }
        switch (downloadType) {
            case -1:
                stopRunnable.run();
                break;
            case 1:
                if (Log.D) {
                    Log.d(DownloadIncomingStaffService.class.getSimpleName(), "DownloadIncomingStaffService" + "going to download landline num");
                }

                StaffNumDownloader.getInstance().download(false, stopRunnable);
                break;
            case 2:
                if (Log.D) {
                    Log.d(DownloadIncomingStaffService.class.getSimpleName(), "DownloadIncomingStaffService" + "going to download mobile num");
                }
                StaffNumDownloader.getInstance().downloadMobile(stopRunnable);
                break;
            case 3:
                if (Log.D) {
                    Log.d(DownloadIncomingStaffService.class.getSimpleName(), "DownloadIncomingStaffService" + "going to download all num");
                }
                StaffNumDownloader.getInstance().download(true, stopRunnable);
                break;
            default:
                stopRunnable.run();
                break;
        }

    }
}
