/*
 * Drives MyFirebaseMessagingService with a message map and follows the notification tap into
 * DrawerActivity, reporting which order DrawerActivity then opens in ManyJobStepsActivity. notice
 * builds the data and tapNotice posts it and checks the shown notification. openedOrder then
 * builds the drawer from the tapped intent and scans what the drawer started. A third path hands
 * the same data to SplashActivity as launch extras, as if the app had been closed, and waits for
 * the splash to pass them on.
 */
package com.tallalin.taskme.Activity.HomeActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.firebase.messaging.RemoteMessage;
import com.tallalin.taskme.Activity.JobStepActivity.ManyJobStepsActivity;
import com.tallalin.taskme.LogInThroughApp;
import com.tallalin.taskme.MyFirebaseMessagingService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/** A push notice, tapped while the app runs or after it was closed, opens its order. */
@RunWith(RobolectricTestRunner.class)
public class PushNoticeTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void logIn() throws Exception {
        LogInThroughApp.driver();
    }

    private Map<String, String> notice(String orderId) {
        Map<String, String> data = new HashMap<>();
        // The notification entry is itself JSON text; its title and body must come out as the
        // shown notification's title and text.
        data.put("notification", "{\"title\":\"New job\",\"body\":\"Deliver R-101 today\"}");
        data.put("reference_no", "R-101");
        // Passing null leaves order_id out, which is how the second test checks that a notice with
        // no order opens none.
        if (orderId != null) {
            data.put("order_id", orderId);
        }
        return data;
    }

    /** Posts the notice, checks what it shows, taps it and returns the order DrawerActivity opens. */
    private Integer tapNotice(Map<String, String> data) throws Exception {
        // Built through Robolectric so the service is created with a context before
        // onMessageReceived runs.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data, null));
        NotificationManager notices = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Takes the first posted notification, so each test must post exactly one.
        Notification shown = shadowOf(notices).getAllNotifications().get(0);
        // The notification's channel must exist on the manager, since from Android 8 a
        // notification without a registered channel is not shown.
        assertNotNull(notices.getNotificationChannel(shown.getChannelId()));
        assertEquals("New job", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Deliver R-101 today", shown.extras.getString(Notification.EXTRA_TEXT));

        // Sending the content PendingIntent records its activity start on the application's
        // shadow, which is where the next line reads it.
        shown.contentIntent.send();
        return openedOrder(shadowOf(app).getNextStartedActivity());
    }

    private Integer openedOrder(Intent drawerIntent) {
        assertEquals(DrawerActivity.class.getName(), drawerIntent.getComponent().getClassName());
        DrawerActivity drawer = Robolectric.buildActivity(DrawerActivity.class, drawerIntent).setup().get();
        // Walks every activity the drawer started during setup and returns the first
        // ManyJobStepsActivity's OrderId, 0 if that extra is missing; null means no order screen
        // was started at all.
        for (Intent started; (started = shadowOf(drawer).getNextStartedActivity()) != null; ) {
            if (new ComponentName(app, ManyJobStepsActivity.class).equals(started.getComponent())) {
                return started.getIntExtra("OrderId", 0);
            }
        }
        return null;
    }

    @Test
    public void tappedNoticeOpensItsOrder() throws Exception {
        assertEquals(Integer.valueOf(101), tapNotice(notice("101")));
    }

    @Test
    public void noticeWithoutOrderIdOpensNoOrder() throws Exception {
        assertNull(tapNotice(notice(null)));
    }

    @Test
    public void noticeTappedWhileTheAppWasClosedOpensItsOrderThroughTheSplash() throws Exception {
        // Marks onboarding as done so the splash moves on toward the drawer instead of onboarding.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("firstTimeUserOnBoarding", false).commit();
        Intent launch = new Intent(app, SplashActivity.class);
        // Each data entry becomes a string extra on the launch intent, which is how the notice's
        // fields reach the splash in this path.
        for (Map.Entry<String, String> extra : notice("101").entrySet()) {
            launch.putExtra(extra.getKey(), extra.getValue());
        }
        // the push service's own extras come with it; collapse_key is iterated after order_id
        launch.putExtra("google.message_id", "0:1");
        launch.putExtra("collapse_key", "com.tallalin.taskme");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();

        Intent next = null;
        // Bounded by 30 s of wall time; each round moves the looper 100 ms and sleeps 10 ms,
        // because the splash waits off the main thread.
        for (long end = System.currentTimeMillis() + 30000; next == null && System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            next = shadowOf(splash).getNextStartedActivity();
        }
        // The drawer is built from the intent the splash started, so order 101 must survive both
        // hand-offs.
        assertEquals(Integer.valueOf(101), openedOrder(next));
    }
}
