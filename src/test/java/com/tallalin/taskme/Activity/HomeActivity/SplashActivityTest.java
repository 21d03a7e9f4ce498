/*
 * Checks which screen SplashActivity opens next: onboarding on a first run, and the login form
 * once onboarding is done with no stored user. It also checks that a launch extra with a null
 * value does not stop setup. SessionTest reuses nextScreen for the stored-user case.
 */
package com.tallalin.taskme.Activity.HomeActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.tallalin.taskme.Activity.OnBoarding.IntroOnBoardingActivity;
import com.tallalin.taskme.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /** Runs the splash until it starts its next screen, and returns that screen's intent. */
    static Intent nextScreen() {
        Application app = RuntimeEnvironment.getApplication();
        // Built with no extras, so only the preferences decide the next screen.
        Robolectric.buildActivity(SplashActivity.class).setup();
        // The splash waits on a background thread for its animation, so the bound is real time.
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; ) {
            // Each round moves the looper clock 100 ms; the loop has no sleep, so it spins until a
            // start is recorded or 30 s of wall time pass.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                return next;
            }
        }
        throw new AssertionError("the splash started no screen");
    }

    @Test
    public void firstRunGoesToOnBoarding() {
        // No preferences are written and nothing logs in here, so firstTimeUserOnBoarding is still
        // at its default.
        assertEquals(IntroOnBoardingActivity.class.getName(), nextScreen().getComponent().getClassName());
    }

    @Test
    public void aLaunchExtraWithoutAValueIsOnlyLogged() {
        // The cast picks the String overload, so the extra is present with a null value.
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class).putExtra("order_id", (String) null);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // Finding the subtitle view shows that setup finished with the splash layout despite the
        // null extra.
        assertNotNull(splash.findViewById(R.id.textViewSubTitle));
    }

    @Test
    public void onBoardingDoneWithoutUserGoesToLogin() {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("firstTimeUserOnBoarding", false).commit();
        assertEquals(LoginActivity.class.getName(), nextScreen().getComponent().getClassName());
    }
}
