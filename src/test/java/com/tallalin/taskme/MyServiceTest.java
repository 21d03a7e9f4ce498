/*
 * Checks that MyService, which DrawerActivity starts after login, sends the updates queued in
 * DatabaseHandlerJobs, keeps the one that fails and schedules itself on a repeating alarm. The
 * test queues two updates and creates the drawer to capture the service intent. It then runs the
 * service with that intent and waits until the queue has shrunk and no RestManager call is still
 * running.
 */
package com.tallalin.taskme;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import app.daldeto.httpService.services.RestManager;

import com.tallalin.taskme.Activity.HomeActivity.DrawerActivity;
import com.tallalin.taskme.Database.DatabaseHandlerJobs;
import com.tallalin.taskme.backend.BackendStub;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Arrays;

/** MyService, which the drawer starts, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MyServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @AfterClass
    public static void stopBackend() {
        BackendStub.stop();
    }

    /**
     * Scans every live thread's stack for a RestManager frame and takes any match as a sign that a
     * request is still in progress.
     */
    private static boolean sending() {
        return Thread.getAllStackTraces().values().stream().anyMatch(stack -> Arrays.stream(stack)
                .anyMatch(frame -> frame.getClassName().startsWith(RestManager.class.getName())));
    }

    @Test
    public void sendsTheQueuedUpdatesKeepsAFailedOneAndSetsItsFiveMinuteAlarm() throws Exception {
        Intent drawerIntent = LogInThroughApp.driver();
        DatabaseHandlerJobs queue = new DatabaseHandlerJobs(app);
        // Orders 103 and 999 get the same update; the final assertions expect only 999 to remain,
        // so its send is the one that fails.
        queue.addOrder(new JSONArray().put("103"), new JSONObject("{\"data\":[{\"id\":[\"103\"],\"order_status_id\":4}]}"));
        queue.addOrder(new JSONArray().put("999"), new JSONObject("{\"data\":[{\"id\":[\"999\"],\"order_status_id\":4}]}"));
        // create alone is enough, because the drawer starts the service there, and the shadow
        // application records the start instead of running the service.
        Robolectric.buildActivity(DrawerActivity.class, drawerIntent).create();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(MyService.class.getName(), started.getComponent().getClassName());

        // Running startCommand with flags 0 and start id 1 calls onStartCommand, which must
        // schedule the alarm checked next and begin sending.
        Robolectric.buildService(MyService.class, started).create().startCommand(0, 1);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        // 5 * 60 * 1000 = 300000 ms, five minutes, and the alarm's PendingIntent starts MyService
        // again.
        assertEquals(5 * 60 * 1000, alarm.getIntervalMs());
        assertEquals(MyService.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // Waiting for one entry to leave the queue and for no RestManager frame to remain ensures
        // the failed send has finished before the queue is counted.
        LogInThroughApp.idleUntil(() -> queue.getAllJobs().size() < 2 && !sending());
        // A final idle runs any main-thread callbacks the replies posted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, queue.getAllJobs().size());
        assertEquals("[\"999\"]", queue.getAllJobs().get(0).getOrderId());
    }
}
