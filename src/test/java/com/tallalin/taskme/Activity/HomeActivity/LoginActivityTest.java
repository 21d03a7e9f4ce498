/*
 * Robolectric tests of logging in against BackendStub, which is started once for the whole class.
 * The success case logs in through LogInThroughApp.worker and checks everything login leaves
 * behind: the drawer intent, the tokens, profile and flags in the default prefs, and the statuses
 * and company rules in DatabaseHandlerJobs. The failure cases use the real screen through submit,
 * or call showLoginError directly. They then check the toast or SweetAlertDialog shown, and that
 * no token is stored and no activity is started.
 */
package com.tallalin.taskme.Activity.HomeActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;

import classes.AppCompanySettings;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.tallalin.taskme.Database.DatabaseHandlerJobs;
import com.tallalin.taskme.LogInThroughApp;
import com.tallalin.taskme.R;
import com.tallalin.taskme.backend.BackendStub;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * The app's default prefs, where login writes its tokens, credentials and profile.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    @BeforeClass
    public static void startBackend() throws Exception {
        BackendStub.start();
    }

    @AfterClass
    public static void stopBackend() {
        BackendStub.stop();
    }

    private LoginActivity submit(String email, String password) {
        // setup() takes the activity through create, start and resume so the views exist. Waiting
        // for the click's result is left to the caller.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.editTextEmail)).setText(email);
        ((EditText) login.findViewById(R.id.editTextPassword)).setText(password);
        login.findViewById(R.id.buttonLogin).performClick();
        return login;
    }

    @Test
    public void loginStoresTokensProfileAndCompanySettingsAndOpensTheDrawerWithTheGivenOrder() throws Exception {
        // A rule from an earlier login that the backend no longer sends.
        new DatabaseHandlerJobs(RuntimeEnvironment.getApplication()).updateAppCompanySettings(new AppCompanySettings(
                new JSONObject("{\"enable\":true,\"current_status_general_id\":2,\"is_man_power_worker\":true}")));

        // The returned intent is the one that opens the drawer, and OrderId must carry over to it
        // from the given intent.
        Intent drawer = LogInThroughApp.worker(new Intent().putExtra("EXIT", true).putExtra("OrderId", "101"),
                "warehouse@taskme.example", "warehouse123");

        assertEquals("101", drawer.getStringExtra("OrderId"));
        // Tokens come from the backend, so only their presence is checked. The credentials are
        // stored as typed.
        assertNotEquals("", prefs.getString("access_token", ""));
        assertNotEquals("", prefs.getString("refresh_token", ""));
        assertEquals("warehouse@taskme.example", prefs.getString("user_name", ""));
        assertEquals("warehouse123", prefs.getString("password", ""));
        assertNotEquals("", prefs.getString("googleToken", ""));
        // worker_id is stored as a string and resource_owner_id as an int, both 2 here.
        assertEquals("2", prefs.getString("worker_id", ""));
        assertEquals(2, prefs.getInt("resource_owner_id", 0));
        // Each default is the opposite of the expected value, so the check passes only if login
        // wrote the flag.
        assertTrue(prefs.getBoolean("isWMS", false));
        assertTrue(prefs.getBoolean("isManPower", false));
        assertFalse(prefs.getBoolean("is_factory", true));

        DatabaseHandlerJobs db = new DatabaseHandlerJobs(RuntimeEnvironment.getApplication());
        // Status names resolve to the ids in the backend's status list.
        assertEquals(2, db.getOrderStatusIDbasedOnOrderStatusName("Assigned"));
        assertEquals(10, db.getOrderStatusIDbasedOnOrderStatusName("Failed"));
        assertEquals(14, db.getOrderStatusIDbasedOnOrderStatusName("Self Collect"));
        // The two calls differ only in the last flag, so the answer for statuses 2 and 6 depends
        // on it alone.
        assertTrue(db.checkStatusNeedScanOrManPower(2, 6, true));
        assertFalse(db.checkStatusNeedScanOrManPower(2, 6, false));
    }

    @Test
    public void anEmptyEmailOrPasswordShowsAMessageAndSendsNothing() throws Exception {
        for (LoginActivity login : new LoginActivity[]{submit("", "driver123"), submit("driver@taskme.example", "")}) {
            // Checked straight after the click, so the message must be raised by the click itself.
            assertEquals(login.getString(R.string.msgFillEmailAndPassword), ShadowToast.getTextOfLatestToast());
            // Gives any request that was started time to answer; neither case should show a dialog
            // or open an activity.
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(ShadowDialog.getLatestDialog());
            assertNull(shadowOf(login).getNextStartedActivity());
        }
        // contains rather than a value check, so even an empty stored token would fail.
        assertFalse(prefs.contains("access_token"));
    }

    @Test
    public void aWrongPasswordShowsTheRefusedLoginMessageAndStoresNoToken() throws Exception {
        LoginActivity login = submit("driver@taskme.example", "wrong");
        // Waits until the backend's refusal has been turned into the dialog.
        LogInThroughApp.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);

        SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(login.getString(R.string.errorLogin), dialog.getTitleText());
        assertEquals(login.getString(R.string.pleaseCheckPassword), dialog.getContentText());
        assertFalse(prefs.contains("access_token"));
        // The typed email is not stored when the login is refused.
        assertEquals("", prefs.getString("user_name", ""));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void aRefusalWhoseBodyIsNotJsonShowsTheRefusedLoginMessage() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Called directly with a plain-text 401 body and no connection error, so no request is
        // made.
        login.showLoginError("Unauthorized", false, 401);
        SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(login.getString(R.string.errorLogin), dialog.getTitleText());
        assertEquals(login.getString(R.string.pleaseCheckPassword), dialog.getContentText());
    }
}
