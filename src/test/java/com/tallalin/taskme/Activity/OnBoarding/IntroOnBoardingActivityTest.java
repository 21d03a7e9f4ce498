/*
 * Drives the onboarding activity in Robolectric through its slides by clicking buttons found by
 * their visible text, and checks that the final DONE button refuses to leave until every requested
 * runtime permission is granted. The single test grants only two of three permissions and expects
 * a toast, no started activity and no finish. It then grants the third and expects LoginActivity
 * to start, the first-time preference to be cleared and the activity to finish.
 */
package com.tallalin.taskme.Activity.OnBoarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import com.tallalin.taskme.Activity.HomeActivity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class IntroOnBoardingActivityTest {

    /**
     * Collects views whose text matches, clicks the first one and advances the main looper by a
     * second so posted click handlers and slide changes run; if no view shows the text,
     * found.get(0) throws IndexOutOfBoundsException.
     */
    private static void press(IntroOnBoardingActivity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void permissionSlideBlocksUntilAllAreGrantedThenLoginOpens() {
        Application app = RuntimeEnvironment.getApplication();
        IntroOnBoardingActivity activity = Robolectric.buildActivity(IntroOnBoardingActivity.class).setup().get();
        // Five NEXT presses bring the pager to the slide where DONE is pressed below.
        for (int slide = 0; slide < 5; slide++) {
            press(activity, "NEXT");
        }

        // Camera and fine location are granted while storage is not, so this first DONE must be
        // refused.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
        press(activity, "DONE");
        assertEquals("You must allow all permission before you use TaskkMe", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(activity.isFinishing());

        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        press(activity, "DONE");
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The preference defaults to true when absent, so reading false proves the activity wrote
        // it.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("firstTimeUserOnBoarding", true));
        assertTrue(activity.isFinishing());
    }
}
