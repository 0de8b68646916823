/*
 * Fetches staff numbers for each kind over HTTP and replaces the stored set for that kind. init
 * must run first, because every request builds its URL from the context's resources. Both public
 * methods call the private per-kind download, which catches IOException, and they run the callback
 * in finally, so it fires even if something else is thrown.
 */
package com.jd.lib.incomingcall.manager;

import android.content.Context;
import android.support.annotation.NonNull;

import com.jd.lib.incomingcall.R;
import com.weltetia.corelib.utils.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

/**
 * Downloads the staff phone numbers from the server that staff_num_url names, one number a line,
 * and stores each kind as a string set in the SharedPreferences file incoming_call_staff. The work
 * is synchronous: callers run it on a worker thread.
 */
public final class StaffNumDownloader {

    private static final StaffNumDownloader INSTANCE = new StaffNumDownloader();
    private static final String LANDLINE = "landline";
    private static final String MOBILE = "mobile";

    /**
     * Set by init; while it is null a download throws NullPointerException, which the IOException
     * catch does not take.
     */
    private Context context;

    private StaffNumDownloader() {
    }

    public static StaffNumDownloader getInstance() {
        return INSTANCE;
    }

    public void init(@NonNull Context context) {
        this.context = context;
    }

    /**
     * Downloads the landline numbers, and the mobile ones too when withMobile is true, then runs
     * onFinished.
     */
    public void download(boolean withMobile, @NonNull Runnable onFinished) {
        try {
            download(LANDLINE);
            if (withMobile) {
                download(MOBILE);
            }
        } finally {
            onFinished.run();
        }
    }

    public void downloadMobile(@NonNull Runnable onFinished) {
        try {
            download(MOBILE);
        } finally {
            onFinished.run();
        }
    }

    /**
     * A failed request leaves the numbers stored before.
     */
    private void download(String kind) {
        try {
            // The kind is appended straight to the base URL, with no separator added.
            HttpURLConnection connection = (HttpURLConnection) new URL(context.getString(R.string.staff_num_url) + kind).openConnection();
            try {
                // Any status but 200 becomes an IOException, so the catch below logs it and the
                // stored set is left alone.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new IOException("status " + connection.getResponseCode());
                }
                // Lines are trimmed, blank ones are skipped and repeats keep one entry;
                // "010-1234", "", "010-5678" gives two numbers.
                Set<String> numbers = new HashSet<>();
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));
                for (String line; (line = reader.readLine()) != null; ) {
                    if (!line.trim().isEmpty()) {
                        numbers.add(line.trim());
                    }
                }
                // Replaces the whole set for this kind, so numbers missing from the new response
                // are dropped; apply writes to disk in the background.
                context.getSharedPreferences("incoming_call_staff", Context.MODE_PRIVATE).edit().putStringSet(kind, numbers).apply();
                if (Log.D) {
                    Log.d(StaffNumDownloader.class.getSimpleName(), numbers.size() + " " + kind + " numbers are stored");
                }
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            if (Log.E) {
                Log.e(StaffNumDownloader.class.getSimpleName(), "download " + kind + " numbers comes exception \n" + e.getMessage());
            }
        }
    }
}
