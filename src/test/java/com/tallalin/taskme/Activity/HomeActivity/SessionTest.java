/*
 * Covers a stored login carrying through the splash, logging out from the drawer, and what a call
 * refused for a stale token leads to: either a repeated login with the stored password or a logout
 * from the error dialog. Dialogs are awaited by title through LogInThroughApp.idleUntil.
 * assertLoggedOutTo checks both the screen that was started and the preferences that were cleared.
 * The backend stub is stopped once after the whole class.
 */
package com.tallalin.taskme.Activity.HomeActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.tallalin.taskme.Activity.JobStepActivity.ManyJobStepsActivity;
import com.tallalin.taskme.Activity.WorkerDetailsActivity;
import com.tallalin.taskme.LogInThroughApp;
import com.tallalin.taskme.R;
import com.tallalin.taskme.backend.BackendStub;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Staying logged in, and the ways out: the drawer's Logout and a refused session. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    /**
     * Default preferences, where the tests read and overwrite the stored user name, token,
     * password and online flag.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    @AfterClass
    public static void stopBackend() {
        BackendStub.stop();
    }

    private static SweetAlertDialog dialogTitled(String title) throws Exception {
        // Waits until the latest dialog is a SweetAlertDialog with exactly this title, so an
        // earlier dialog with another title is not taken for it.
        LogInThroughApp.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog
                && title.equals(((SweetAlertDialog) ShadowDialog.getLatestDialog()).getTitleText()));
        return (SweetAlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void assertLoggedOutTo(Activity from, SharedPreferences prefs) {
        // Logging out must go to LoginActivity with EXIT set and leave user_name empty and
        // isOnline false; user_name defaults to null, so a removed key fails too, while a removed
        // isOnline would still pass.
        Intent login = shadowOf(from).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("EXIT", false));
        assertEquals("", prefs.getString("user_name", null));
        assertFalse(prefs.getBoolean("isOnline", false));
    }

    /** Clicks the drawer row whose text is the given one, as a person would. */
    private static boolean clickDrawerItem(View view, String text) {
        // Depth-first search for a TextView whose text equals the wanted one exactly.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            // Climbs to the view directly under the RecyclerView, which is the row, so the click
            // reaches the row's listener rather than the text's.
            while (!(view.getParent() instanceof RecyclerView)) {
                view = (View) view.getParent();
            }
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickDrawerItem(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        // False when nothing in this subtree matched, which lets the caller assert that the item
        // was found and clicked.
        return false;
    }

    private ManyJobStepsActivity openOrderWithAStaleToken(String storedPassword) throws Exception {
        LogInThroughApp.driver();
        // Replaces the token so the next call is refused, and sets the password the app will use
        // when it logs in again.
        prefs.edit().putString("access_token", "stale").putString("password", storedPassword).commit();
        return Robolectric.buildActivity(ManyJobStepsActivity.class,
                new Intent().putExtra("OrderId", 101).putExtra("order_number", "TM-0101")).setup().get();
    }

    @Test
    public void splashWithAStoredUserGoesToTheDrawer() throws Exception {
        LogInThroughApp.driver();
        // With onboarding marked done and a user stored by the login, the splash must skip both
        // onboarding and the login form.
        prefs.edit().putBoolean("firstTimeUserOnBoarding", false).commit();
        assertEquals(DrawerActivity.class.getName(), SplashActivityTest.nextScreen().getComponent().getClassName());
    }

    @Test
    public void drawerLogoutConfirmedClearsTheUserAndShowsTheLoginForm() throws Exception {
        DrawerActivity drawer = Robolectric.buildActivity(DrawerActivity.class, LogInThroughApp.driver()).setup().get();
        // Set after the drawer opened, so the logout has an online flag to clear.
        prefs.edit().putBoolean("isOnline", true).commit();
        assertTrue(clickDrawerItem(drawer.getWindow().getDecorView(), "Logout"));

        dialogTitled("Logout").findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        // Runs what the confirm posted, so the start of LoginActivity is recorded before
        // assertLoggedOutTo reads it.
        shadowOf(Looper.getMainLooper()).idle();
        assertLoggedOutTo(drawer, prefs);
    }

    @Test
    public void aCallAnswered401LogsInAgainWithTheStoredUserAndRepeats() throws Exception {
        // With this stored password the repeated login is expected to succeed, unlike the one in
        // the refused-session test.
        ManyJobStepsActivity order = openOrderWithAStaleToken("driver123");

        // The tracking number only shows once the refused call was repeated with a new login and
        // answered; the token must then differ from stale.
        LogInThroughApp.idleUntil(() -> "TRK10101".equals(((TextView) order.findViewById(R.id.trackingNumberOrderDetails)).getText().toString()));
        assertNotEquals("stale", prefs.getString("access_token", ""));
    }

    @Test
    public void aRefusedSessionLogsOutOnTheErrorDialogsOk() throws Exception {
        // With a stored password that differs, the repeated login is refused and the app shows its
        // login error dialog, whose OK must log out.
        ManyJobStepsActivity order = openOrderWithAStaleToken("changed");

        dialogTitled(order.getString(R.string.errorLogin)).findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertLoggedOutTo(order, prefs);
    }

    @Test
    public void warehouseScreensSendTheTokenTheLoginStored() throws Exception {
        // Logs in as a warehouse worker instead of the driver used elsewhere in this class.
        LogInThroughApp.warehouseWorker();
        WorkerDetailsActivity worker = Robolectric.buildActivity(WorkerDetailsActivity.class,
                new Intent().putExtra("WorkerId", "1")).setup().get();

        // Waits until the worker details show the name the backend returns for worker 1, which
        // needs the request to carry that login's token.
        LogInThroughApp.idleUntil(() -> "Dan Driver".equals(((TextView) worker.findViewById(R.id.workerName)).getText().toString()));
    }
}
