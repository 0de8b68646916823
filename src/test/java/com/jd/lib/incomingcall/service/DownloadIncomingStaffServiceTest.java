/*
 * Runs DownloadIncomingStaffService under Robolectric against a local HTTP server that serves the
 * files map by path. Each test goes through start, which hands intents to onStartCommand and then
 * drains the service's worker looper, and checks the incoming_call_staff preferences. The
 * CountedStops shadow lets tests tell a plain stopSelf() from a stop by start id.
 */
package com.jd.lib.incomingcall.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.jd.lib.incomingcall.config.IncomingCallSwitch;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowIntentService;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DownloadIncomingStaffServiceTest.CountedStops.class)
public class DownloadIncomingStaffServiceTest {

    /** Counts stopSelf() calls, which end the service even while a later start waits. */
    @Implements(IntentService.class)
    public static class CountedStops extends ShadowIntentService {
        int unconditionalStops;

        @Implementation
        protected void stopSelf() {
            unconditionalStops++;
            super.stopSelf();
        }
    }

    /** What the server serves, by path; a missing path answers 404. */
    private final Map<String, String> files = new TreeMap<>();
    private HttpServer server;
    private SharedPreferences store;

    @Before
    public void setUp() throws Exception {
        IncomingCallSwitch.getInstance().setEnabled(true);
        // The same preferences file the downloader writes; mode 0 is MODE_PRIVATE.
        store = RuntimeEnvironment.getApplication().getSharedPreferences("incoming_call_staff", 0);
        files.put("/landline", "010-1234\n\n010-5678\n");
        files.put("/mobile", "13800000000\n");
        // Fixed port; the tests pass only if the downloader's base URL reaches this server.
        server = HttpServer.create(new InetSocketAddress("localhost", 8089), 0);
        server.createContext("/", exchange -> {
            String body = files.get(exchange.getRequestURI().getPath());
            byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
            // A length of -1 means no body follows, so a missing file gives 404 with no body,
            // which the downloader treats as a failure.
            exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /** Starts the service with each intent in turn, as startService does, and waits for them. */
    private DownloadIncomingStaffService start(Intent... intents) {
        // create() runs onCreate, which sets up the worker looper that the intents are queued on.
        DownloadIncomingStaffService service = Robolectric.buildIntentService(DownloadIncomingStaffService.class).create().get();
        for (int i = 0; i < intents.length; i++) {
            // Start ids count from 1, so the last intent's id equals intents.length.
            service.onStartCommand(intents[i], 0, i + 1);
        }
        // Reads the IntentService's private worker looper by reflection and drains it, so every
        // queued intent is handled before this returns.
        shadowOf((Looper) ReflectionHelpers.getField(service, "mServiceLooper")).idle();
        return service;
    }

    private boolean run(Intent intent) {
        return shadowOf(start(intent)).isStoppedBySelf();
    }

    private boolean run(int downloadType) {
        // The extra DownloadType carries 1 for landline only, 2 for mobile only and 3 for both, as
        // the first test shows.
        return run(new Intent().putExtra("DownloadType", downloadType));
    }

    @Test
    public void eachDownloadTypeStoresItsNumbersAndStops() {
        Set<String> landline = Set.of("010-1234", "010-5678");
        Set<String> mobile = Set.of("13800000000");
        assertTrue(run(1));
        assertEquals(landline, store.getStringSet("landline", null));
        assertNull(store.getStringSet("mobile", null));
        // commit is synchronous, so the store is empty before the next run.
        store.edit().clear().commit();
        assertTrue(run(2));
        assertNull(store.getStringSet("landline", null));
        assertEquals(mobile, store.getStringSet("mobile", null));
        store.edit().clear().commit();
        assertTrue(run(3));
        assertEquals(landline, store.getStringSet("landline", null));
        assertEquals(mobile, store.getStringSet("mobile", null));
    }

    @Test
    public void stopsAtOnceWithoutAKnownTypeOrWithTheSwitchOff() {
        // In all three cases nothing is written, which the empty store at the end checks.
        assertTrue(run(new Intent()));
        assertTrue(run(4));
        IncomingCallSwitch.getInstance().setEnabled(false);
        assertTrue(run(3));
        assertTrue(store.getAll().isEmpty());
    }

    @Test
    public void anEarlyExitStopsOnlyWithItsOwnStartSoALaterOneIsHandled() {
        // The first intent has no type and exits early; the second is a full download. Both are
        // queued before the looper runs.
        DownloadIncomingStaffService service = start(new Intent(), new Intent().putExtra("DownloadType", 3));
        // No plain stopSelf(), which would end the service even with the second start still
        // pending.
        assertEquals(0, ((CountedStops) Shadow.extract(service)).unconditionalStops);
        // The last stop used start id 2, the second intent's, so the service ends only after the
        // final start is handled.
        assertEquals(2, shadowOf(service).getStopSelfId());
    }

    @Test
    public void aFailedRequestKeepsTheStoredNumbersAndStillStops() {
        // Old sets are committed first; the landline request then gets 404 while mobile returns a
        // new number.
        store.edit().putStringSet("landline", Set.of("old landline")).putStringSet("mobile", Set.of("old mobile")).commit();
        files.remove("/landline");
        files.put("/mobile", "13900000000\n");
        assertTrue(run(3));
        // Landline keeps its old set because a failed kind is not written, while mobile's old
        // entry is replaced.
        assertEquals(Set.of("old landline"), store.getStringSet("landline", null));
        assertEquals(Set.of("13900000000"), store.getStringSet("mobile", null));
    }
}
