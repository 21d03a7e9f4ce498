/*
 * Logs seeded users in through the real login screen and supplies the polling helper the other
 * tests share. The email and password overloads all lead to one method, which starts the backend,
 * fills the login form, clicks and polls until an activity start is recorded. idleUntil drives
 * that polling by running the main looper repeatedly while replies arrive on other threads.
 */
package com.tallalin.taskme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.tallalin.taskme.Activity.HomeActivity.DrawerActivity;
import com.tallalin.taskme.Activity.HomeActivity.LoginActivity;
import com.tallalin.taskme.backend.BackendStub;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

/**
 * For Robolectric tests: starts the backend stand-in and logs a seeded worker in through
 * LoginActivity as a person would, so the default prefs and the OrderStatus and
 * AppCompanySettings tables are what the app itself leaves. Call it in each test (Robolectric
 * clears prefs and databases between tests); it returns the intent that started DrawerActivity.
 */
public final class LogInThroughApp {

    private LogInThroughApp() {
    }

    public static Intent driver() throws Exception {
        return worker("driver@taskme.example", "driver123");
    }

    /** The warehouse user: isWMS and isManPower are true. */
    public static Intent warehouseWorker() throws Exception {
        return worker("warehouse@taskme.example", "warehouse123");
    }

    public static Intent worker(String email, String password) throws Exception {
        return worker(new Intent(), email, password);
    }

    /** Starts LoginActivity with the given intent, fills the form, clicks and waits for DrawerActivity. */
    public static Intent worker(Intent loginIntent, String email, String password) throws Exception {
        // The backend is started before the activity is built so the login request has a server to
        // reach.
        BackendStub.start();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
        ((EditText) login.findViewById(R.id.editTextEmail)).setText(email);
        ((EditText) login.findViewById(R.id.editTextPassword)).setText(password);
        login.findViewById(R.id.buttonLogin).performClick();
        // A one-slot array lets the lambda store the started intent, because a lambda can only
        // capture effectively final locals.
        Intent[] started = new Intent[1];
        idleUntil(() -> {
            // A SweetAlertDialog seen on any poll means the login was refused, so the test fails
            // at once instead of waiting for the timeout.
            assertFalse("login refused", ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
            return (started[0] = shadowOf(login).getNextStartedActivity()) != null;
        });
        // The login must lead to DrawerActivity and to no other screen; the returned intent is
        // what tests use to build the drawer.
        assertEquals(DrawerActivity.class.getName(), started[0].getComponent().getClassName());
        return started[0];
    }

    /** Runs the main looper until done holds (OkHttp replies arrive on its threads), 30 s at most. */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // The condition is checked before each idle, so one that already holds returns without
        // idling. Between checks the thread sleeps 10 ms so other threads can deliver, and once
        // 30000 ms have passed the assertion fails with "timed out".
        for (long end = System.currentTimeMillis() + 30000; !done.getAsBoolean(); Thread.sleep(10)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
