/*
 * Checks that the drawer's availability switch starts and stops LocationService, and that the
 * drawer stops a running LocationService for a worker stored as offline. It also checks that both
 * tracking services post fixes which the backend then holds. Each test first logs a driver in
 * through the app and grants fine location. Fixes are pushed through the shadow LocationManager by
 * feed, and received polls the backend's location list until the posted fix appears. The drawer's
 * own service starts and stops are read back from the application's shadow queues, and each read
 * consumes one entry.
 */
package com.tallalin.taskme.Activity.HomeActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import com.tallalin.taskme.Activity.Tracking.LocationService;
import com.tallalin.taskme.Activity.Tracking.SelfHostedGPSTrackerService;
import com.tallalin.taskme.LogInThroughApp;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLocationManager;

import java.time.Duration;
import java.util.Collections;

/** The online switch, LocationService and SelfHostedGPSTrackerService, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OnlineTrackingTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    /**
     * Shadow of the application's LocationManager: feed pushes every fix through it, and the
     * LocationService test reads its registered listeners after the service is destroyed.
     */
    private final ShadowLocationManager locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
    /**
     * Intent returned by the login helper; every drawer in these tests is built with it, so
     * DrawerActivity gets whatever extras the login passed on.
     */
    private Intent drawerIntent;

    @Before
    public void logIn() throws Exception {
        drawerIntent = LogInThroughApp.driver();
        // Granted before any service or drawer is built, so the location code under test is not
        // refused the permission when it asks for updates.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    private void feed(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        // a fix sooner than the asked interval after the last one is not delivered
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        // Read after the one-minute advance, so each fix's elapsed time is at least a minute past
        // the previous fix's; reading it before the advance would stamp the fix with the old
        // clock.
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        locations.simulateLocation(fix);
        // Runs the listener callbacks that simulateLocation queued on the main looper, so the
        // service has handled the fix by the time feed returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the backend stand-in received with the given latitude, once it is there. */
    private JSONObject received(double latitude) throws Exception {
        // Authenticates with the access token the login stored in the default preferences, the
        // same store the app reads.
        Request read = new Request.Builder().url("http://api.example/api/locations")
                .header("Authorization", "Bearer " + prefs.getString("access_token", "")).build();
        // The bound is wall time because the HTTP request is real; each round first idles the main
        // looper so work the app queued there can run, then asks again 50 ms later.
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
            try (Response response = new OkHttpClient().newCall(read).execute()) {
                // A reply without a result array throws a JSONException out of the test rather
                // than being retried.
                JSONArray all = new JSONObject(response.body().string()).getJSONArray("result");
                for (int i = 0; i < all.length(); i++) {
                    // Exact double comparison: the backend must return the very latitude literal
                    // given to feed, since a rounded value never matches and the loop would end in
                    // the AssertionError.
                    if (all.getJSONObject(i).getDouble("latitude") == latitude) {
                        return all.getJSONObject(i);
                    }
                }
            }
        }
        throw new AssertionError("the backend received no fix at " + latitude);
    }

    private String nextStarted() {
        // Each call removes one intent from the application's started-service queue, so repeated
        // calls walk the queue; null means it is empty.
        Intent started = shadowOf(app).getNextStartedService();
        return started == null ? null : started.getComponent().getClassName();
    }

    @Test
    public void switchOffStopsLocationServiceAndOnStartsIt() {
        DrawerActivity drawer = Robolectric.buildActivity(DrawerActivity.class, drawerIntent).setup().get();
        // Drains every service start the drawer made on setup, so the check after switching back
        // on sees only the start the switch caused.
        while (nextStarted() != null) {
        }

        drawer.switchAvaibility.setChecked(false);
        // The default is the opposite of the expected value, so a key that was never written fails
        // the check.
        assertFalse(prefs.getBoolean("isOnline", true));
        assertEquals(LocationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        drawer.switchAvaibility.setChecked(true);
        assertTrue(prefs.getBoolean("isOnline", false));
        assertEquals(LocationService.class.getName(), nextStarted());
    }

    @Test
    public void anOfflineWorkersRunningLocationServiceIsStoppedWhenTheDrawerOpens() {
        prefs.edit().putBoolean("isOnline", false).commit();
        // Makes ActivityManager report LocationService as running, the state the drawer must react
        // to when it opens with isOnline false.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, LocationService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));

        Robolectric.buildActivity(DrawerActivity.class, drawerIntent).setup();

        assertEquals(LocationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // Consumes every start the drawer made; none may be LocationService, otherwise the stop
        // just checked would be undone.
        for (String started; (started = nextStarted()) != null; ) {
            assertNotEquals(LocationService.class.getName(), started);
        }
    }

    @Test
    public void locationServiceSendsEachFixUntilStopped() throws Exception {
        // Started directly with flags 0 and start id 1, without any drawer, so only the service's
        // own listener can send the fix.
        ServiceController<LocationService> service = Robolectric.buildService(LocationService.class).create().startCommand(0, 1);
        feed(1.2901, 103.8501);

        JSONObject sent = received(1.2901);
        assertEquals(103.8501, sent.getDouble("longitude"), 0);
        // The time must be sent as a four-digit year, then month, day, hours, minutes and seconds
        // of two digits each, with no zone or fraction.
        assertTrue(sent.getString("time").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));

        service.destroy();
        // Destroying the service must unregister its listener from the LocationManager.
        assertTrue(locations.getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void trackerSessionAddsTheDistanceSendsTheSessionAndBroadcastsTheFix() throws Exception {
        // The drawer is kept for the whole test because its Latitude and Longitude fields are how
        // the tracker's broadcast fix is checked.
        DrawerActivity drawer = Robolectric.buildActivity(DrawerActivity.class, drawerIntent).setup().get();
        drawer.trackLocationEveryFiveMinute();
        // Session state the tracker reads from its own preferences file: tracking on, zero
        // distance, first position still pending, and a session id that every sent fix must carry.
        SharedPreferences session = app.getSharedPreferences("com.websmithing.gpstracker.prefs", Context.MODE_PRIVATE);
        session.edit().putBoolean("currentlyTracking", true).putFloat("totalDistanceInMeters", 0f)
                .putBoolean("firstTimeGettingPosition", true).putString("sessionID", "session-7").commit();
        ServiceController<SelfHostedGPSTrackerService> service =
                Robolectric.buildService(SelfHostedGPSTrackerService.class).create().startCommand(0, 1);

        // Two fixes 0.01 degree of latitude apart at the same longitude: at about 111.2 km per
        // degree that is about 1112 m, so the total expected within 10 m below counts only the leg
        // between them.
        feed(1.3001, 103.8601);
        feed(1.3101, 103.8601);

        // Waiting for the second fix also ensures the tracker handled both fixes before the
        // distance is read.
        assertEquals("session-7", received(1.3101).getString("session_id"));
        assertEquals(1112, session.getFloat("totalDistanceInMeters", 0f), 10);
        // The drawer must hold the last fix's coordinates, which shows the tracker's broadcast
        // reached it.
        assertEquals(1.3101, drawer.Latitude, 0);
        assertEquals(103.8601, drawer.Longitude, 0);

        // With currentlyTracking turned off, the next fix must make the tracker stop itself.
        session.edit().putBoolean("currentlyTracking", false).commit();
        feed(1.3201, 103.8601);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }
}
