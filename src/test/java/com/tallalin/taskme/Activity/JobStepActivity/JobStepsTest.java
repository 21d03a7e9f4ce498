/*
 * Drives the order screen, the step screen, the attempts list, the attempt details and the items
 * list against the backend stub, with a driver logged in before each test. openOrder and openStep
 * open screens and wait for their data. started follows the intent a screen recorded and builds
 * its target with it, so extras pass between screens as they do in the app. confirmAndReturn
 * finishes a step through its confirm dialog and hands the result back to the order, which must
 * then reload. stepOnBackend reads a step back through the app's own request class to check what
 * was sent, and offline tests clear the active network through the shadow ConnectivityManager.
 */
package com.tallalin.taskme.Activity.JobStepActivity;

import static com.tallalin.taskme.LogInThroughApp.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import classes.JobOrder;
import classes.JobSteps;
import classes.OrderAttempt;
import classes.OrderDatabase;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.tallalin.taskme.Activity.HomeActivity.LoginActivity;
import com.tallalin.taskme.Activity.JobStepAttempt.ListJobStepsDetails;
import com.tallalin.taskme.Activity.JobStepAttempt.OrderAttemptDetails;
import com.tallalin.taskme.Activity.OrderItem.ItemsOrderDetails;
import com.tallalin.taskme.Constants;
import com.tallalin.taskme.Database.DatabaseHandlerJobs;
import com.tallalin.taskme.LogInThroughApp;
import com.tallalin.taskme.OkHttpRequest.OkHttpRequest;
import com.tallalin.taskme.R;
import com.tallalin.taskme.backend.BackendStub;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/** An order and its job steps against the backend stand-in, with a worker logged in through the app. */
@RunWith(RobolectricTestRunner.class)
public class JobStepsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void logIn() throws Exception {
        LogInThroughApp.driver();
    }

    @AfterClass
    public static void freshBackendForTheNextClass() {
        // Stops the stub once, after the last test of this class has run.
        BackendStub.stop();
    }

    private static ManyJobStepsActivity openOrder(int orderId) throws Exception {
        // order_number is built from the id, and the steps load after setup, so the method waits
        // for the first row before returning.
        final ManyJobStepsActivity order = Robolectric.buildActivity(ManyJobStepsActivity.class,
                new Intent().putExtra("OrderId", orderId).putExtra("order_number", "TM-" + orderId)).setup().get();
        idleUntil(() -> order.mLayoutJobSteps.getChildCount() > 0);
        return order;
    }

    /** Starts the activity that from asked for, with the intent it used. */
    private static <T extends Activity> T started(Activity from, Class<T> type) {
        // Consumes the recorded intent, so a second call for the same screen finds the next one
        // instead.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static OneJobStepActivity openStep(ManyJobStepsActivity order, int row) throws Exception {
        // The click is carried by the row's inner layoutSteps view, not by the row itself.
        order.mLayoutJobSteps.getChildAt(row).findViewById(R.id.layoutSteps).performClick();
        ShadowActivity.IntentForResult request = shadowOf(order).peekNextStartedActivityForResult();
        // The step must be opened for a result with this request code, so that its result comes
        // back to the order screen.
        assertEquals(333, request.requestCode);
        final OneJobStepActivity step = started(order, OneJobStepActivity.class);
        // Only when the fail button shows does the step need its order and fail reasons; waiting
        // for both keeps the fail dialog from opening with an empty reason list.
        if (step.findViewById(R.id.btnFailedJobStep).getVisibility() == View.VISIBLE) {
            idleUntil(() -> step.jobOrder != null && step.reasons.length > 0);
        }
        return step;
    }

    /** Waits for the dialog that closes the step screen, presses its OK and hands the result back. */
    private static void confirmAndReturn(OneJobStepActivity step, ManyJobStepsActivity order) throws Exception {
        // The confirm dialog appears only after the step's request finishes, so it is awaited
        // before its OK is pressed.
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        assertTrue(step.isFinishing());
        Intent result = shadowOf(step).getResultIntent();
        // The result must name the order being shown, checked against the order screen's
        // orderDetailId.
        assertEquals(order.orderDetailId, result.getIntExtra("OrderId", 0));
        // Clearing the rows first means the wait below passes only once the order has reloaded its
        // steps after the result.
        order.mLayoutJobSteps.removeAllViews();
        // Delivers the result as if the step had closed, using the step's own starting intent as
        // the request.
        shadowOf(order).receiveResult(step.getIntent(), shadowOf(step).getResultCode(), result);
        idleUntil(() -> order.mLayoutJobSteps.getChildCount() > 0);
    }

    private static JobSteps stepOnBackend(int jobStepId) throws Exception {
        // One-element array so the anonymous callback can set the body; null means no answer has
        // arrived yet.
        final String[] body = new String[1];
        OkHttpRequest.getJobStepDetails(RuntimeEnvironment.getApplication(), jobStepId, new OkHttpRequest.OKHttpNetwork() {
            @Override
            public void onSuccess(String response, int code) {
                body[0] = response;
            }

            @Override
            public void onFailure(String message, boolean isConnectionError, int code) {
                // On failure the body becomes an empty result object, so the wait ends and a
                // JobSteps is still built, from an empty object.
                body[0] = "{\"result\":{}}";
            }
        });
        idleUntil(() -> body[0] != null);
        return new JobSteps(new JSONObject(body[0]).getJSONObject("result"));
    }

    private static int color(View row, int id) {
        // The background must be a ColorDrawable; any other drawable throws ClassCastException
        // here.
        return ((ColorDrawable) row.findViewById(id).getBackground()).getColor();
    }

    @Test
    public void anOrderShowsItsDetailsAndStepsInSequenceOrderWhateverOrderTheReplyHas() throws Exception {
        ManyJobStepsActivity order = openOrder(101);

        // These values come from order 101 as the backend stub returns it.
        assertEquals("2 type of items", order.totalItemOrderDetails.getText().toString());
        assertEquals("TRK10101", order.trackingNumberOrderDetails.getText().toString());
        assertEquals("Two boxes of documents", order.descriptionOrderDetails.getText().toString());
        assertEquals("ASSIGNED", order.orderstatusdetail.getText().toString());
        assertEquals(context.getColor(R.color.assignedColor), ((ColorDrawable) order.layoutJobStatus.getBackground()).getColor());

        // Steps are given out of sequence (3, 1, 2), so the checks below show that rows are sorted
        // by order_sequence whatever order the reply has.
        order.displayData(new JobOrder(new JSONObject("{\"id\":101,\"order_status_id\":2,\"job_steps\":["
                + "{\"id\":3,\"job_step_name\":\"Third\",\"order_sequence\":3,\"job_step_status_id\":1},"
                + "{\"id\":1,\"job_step_name\":\"First\",\"order_sequence\":1,\"job_step_status_id\":3},"
                + "{\"id\":2,\"job_step_name\":\"Second\",\"order_sequence\":2,\"job_step_status_id\":1}]}")));
        String[] names = {"First", "Second", "Third"};
        for (int i = 0; i < 3; i++) {
            View row = order.mLayoutJobSteps.getChildAt(i);
            assertEquals(names[i], ((TextView) row.findViewById(R.id.stepsName)).getText().toString());
            // Step numbers are the row position plus one, running 1 to 3.
            assertEquals(String.valueOf(i + 1), ((TextView) row.findViewById(R.id.stepNumber)).getText().toString());
        }
        // The first row is the step with status 3, and its top line must take the completed
        // colour.
        assertEquals(context.getColor(R.color.completedJobStepColor), color(order.mLayoutJobSteps.getChildAt(0), R.id.topLine));
    }

    @Test
    public void offlineTheOrderShowsTheNoInternetDialogAndItsItemsBoxNoItems() throws Exception {
        // With no active network the app sees no connection as soon as the order screen sets up.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ManyJobStepsActivity order = Robolectric.buildActivity(ManyJobStepsActivity.class,
                new Intent().putExtra("OrderId", 101)).setup().get();
        SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("No internet connection", ((TextView) dialog.findViewById(cn.pedant.SweetAlert.R.id.title_text)).getText().toString());

        // With nothing loaded, tapping the items box must start no screen.
        order.layoutItemOrderDetails.performClick();
        assertNull(shadowOf(order).getNextStartedActivity());
    }

    @Test
    public void aRefusedLoadShowsItsErrorAndItsOkLogsOut() throws Exception {
        // A stale token plus a password that the repeated login will refuse makes the order load
        // end in the login error.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("access_token", "stale")
                .putString("password", "changed").commit();
        ManyJobStepsActivity order = Robolectric.buildActivity(ManyJobStepsActivity.class,
                new Intent().putExtra("OrderId", 101)).setup().get();
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Login failed", ((TextView) dialog.findViewById(cn.pedant.SweetAlert.R.id.title_text)).getText().toString());

        dialog.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        // OK must go to LoginActivity with EXIT set and leave the stored user name empty.
        Intent login = shadowOf(order).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("EXIT", false));
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(context).getString("user_name", null));
    }

    @Test
    public void aRefusalWhoseBodyIsNotJsonShowsTheLoginErrorOnTheAttemptsAndItemsScreens() throws Exception {
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Bodies that are not JSON, first with 403 and then with 401, must still lead to the login
        // error title on both screens.
        Robolectric.buildActivity(ListJobStepsDetails.class).setup().get().errorHandlingFromResponseCode("Forbidden", false, 403);
        assertEquals(context.getString(R.string.errorLogin), ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getTitleText());
        Robolectric.buildActivity(ItemsOrderDetails.class).setup().get().errorHandlingFromResponseCode("Unauthorized", false, 401);
        assertEquals(context.getString(R.string.errorLogin), ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getTitleText());
    }

    /** Presses Open settings on the latest dialog, which must open the system's Wi-Fi settings. */
    private static void openSettingsFrom(Activity screen) {
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        // The action must be the Wi-Fi settings one; with checkActivities on, an intent that no
        // activity resolves would throw instead of being recorded.
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());
    }

    @Test
    public void offlineOpenSettingsOpensTheWifiSettingsThatTheSystemHas() throws Exception {
        // Registers a Wi-Fi settings activity so that intent resolves on the shadow package
        // manager.
        ResolveInfo wifi = new ResolveInfo();
        wifi.activityInfo = new ActivityInfo();
        wifi.activityInfo.packageName = "com.android.settings";
        wifi.activityInfo.name = "com.android.settings.Settings$WifiSettingsActivity";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(Settings.ACTION_WIFI_SETTINGS), wifi);
        // From here on, starting an activity that nothing resolves throws, so each Open settings
        // must use the registered action.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        openSettingsFrom(Robolectric.buildActivity(ManyJobStepsActivity.class, new Intent().putExtra("OrderId", 101)).setup().get());
        openSettingsFrom(Robolectric.buildActivity(ItemsOrderDetails.class).setup().get());
        ListJobStepsDetails attempts = Robolectric.buildActivity(ListJobStepsDetails.class).setup().get();
        openSettingsFrom(attempts);
        // With the connection-error flag set, the attempts screen must again offer Open settings.
        attempts.errorHandlingFromResponseCode(null, true, 876);
        openSettingsFrom(attempts);
    }

    @Test
    public void aReloadOrLeavingTheOrderStopsTheBlinkOfEveryStartedStep() throws Exception {
        ActivityController<ManyJobStepsActivity> screen = Robolectric.buildActivity(ManyJobStepsActivity.class,
                new Intent().putExtra("OrderId", 101)).setup();
        final ManyJobStepsActivity order = screen.get();
        idleUntil(() -> order.mLayoutJobSteps.getChildCount() > 0);
        // %<d reuses the previous argument, so both steps always get the same status.
        String steps = "{\"id\":101,\"job_steps\":[{\"id\":1,\"order_sequence\":1,\"job_step_status_id\":%d},"
                + "{\"id\":2,\"order_sequence\":2,\"job_step_status_id\":%<d}]}";
        // Status 2 starts the rows blinking; reloading them with status 3 must stop it, so
        // indexTotal, read here as the blink's counter, stays put over 3 s.
        order.displayData(new JobOrder(new JSONObject(String.format(steps, 2))));
        order.displayData(new JobOrder(new JSONObject(String.format(steps, 3))));
        int ticks = order.indexTotal;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(ticks, order.indexTotal);

        // The blink is started again, and destroying the screen must stop it as well.
        order.displayData(new JobOrder(new JSONObject(String.format(steps, 2))));
        screen.destroy();
        ticks = order.indexTotal;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(ticks, order.indexTotal);
    }

    @Test
    public void theItemsBoxListsTheOrdersLinesNewestFirstAndATapShowsALine() throws Exception {
        ManyJobStepsActivity order = openOrder(101);
        order.layoutItemOrderDetails.performClick();
        final ItemsOrderDetails items = started(order, ItemsOrderDetails.class);
        final LinearLayout rows = (LinearLayout) items.findViewById(R.id.mLayoutListItem);
        // Both item rows load after setup, so the test waits until there are exactly two.
        idleUntil(() -> rows.getChildCount() == 2);

        // Newest first: the first row must be the Envelope line, and the second row must show 2
        // units.
        assertEquals("Envelope", ((TextView) rows.getChildAt(0).findViewById(R.id.itemName)).getText().toString());
        assertEquals("2 units", ((TextView) rows.getChildAt(1).findViewById(R.id.totalUnitItems)).getText().toString());
        // Tapping the second row opens an AlertDialog filled with that line's description and
        // remarks.
        rows.getChildAt(1).findViewById(R.id.layoutItem).performClick();
        AlertDialog details = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Document box", ((EditText) details.findViewById(R.id.editTextDescription)).getText().toString());
        assertEquals("Fragile", ((EditText) details.findViewById(R.id.editTextRemarks)).getText().toString());
    }

    @Test
    public void aStartedStepShowsInProgressAfterTheReloadAndBlinksWithTheNextStepsLine() throws Exception {
        // The first step of order 111 is still pending, so the Start button must show.
        ManyJobStepsActivity order = openOrder(111);
        OneJobStepActivity step = openStep(order, 0);
        assertEquals("Pick up", ((TextView) step.findViewById(R.id.jobStepName)).getText().toString());
        assertEquals("Pending", ((TextView) step.findViewById(R.id.jobStepStatus)).getText().toString());
        assertEquals("TRK10111", ((TextView) step.findViewById(R.id.trackingNumber)).getText().toString());
        assertEquals("Harbour Logistics", ((TextView) step.findViewById(R.id.companyName)).getText().toString());
        assertEquals(View.VISIBLE, step.findViewById(R.id.btnStartJobStep).getVisibility());

        step.findViewById(R.id.btnStartJobStep).performClick();
        confirmAndReturn(step, order);

        // After the reload the order status must read IN PROGRESS, and the started row takes the
        // first in-progress colour.
        assertEquals("IN PROGRESS", order.orderstatusdetail.getText().toString());
        View row = order.mLayoutJobSteps.getChildAt(0);
        assertEquals(context.getColor(R.color.inProgressJobStepColor), color(row, R.id.topLine));
        // After 1000 ms of looper time the blink has toggled: the top line shows the second
        // in-progress colour and the bottom line the second pending colour of the next step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(context.getColor(R.color.inProgressJobStepColorSecond), color(row, R.id.topLine));
        assertEquals(context.getColor(R.color.pendingJobStepColorSecond), color(row, R.id.bottomLine));
    }

    @Test
    public void aCompletedStepCompletesTheOrderAndItsAttemptIsListedAndShown() throws Exception {
        // The last known GPS fix is set before the order opens, so the attempt records latitude
        // 1.31, which is checked at the end.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(1.31);
        here.setLongitude(103.82);
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        ManyJobStepsActivity order = openOrder(103);
        OneJobStepActivity step = openStep(order, 0);

        step.findViewById(R.id.btnCompletedJobStep).performClick();
        // Filling in received-by and NRIC and pressing OK sends the completion; confirmAndReturn
        // then waits for the confirm dialog.
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) form.findViewById(R.id.editTextReceivedBy)).setText("Mrs Ong");
        ((EditText) form.findViewById(R.id.editTextNric)).setText("S1111111C");
        form.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        confirmAndReturn(step, order);
        assertEquals("COMPLETED", order.orderstatusdetail.getText().toString());

        // Reopened from the reloaded order, so the step now carries its completed attempt.
        step = openStep(order, 0);
        step.findViewById(R.id.btnAttempts).performClick();
        ListJobStepsDetails attempts = started(step, ListJobStepsDetails.class);
        final LinearLayout rows = (LinearLayout) attempts.findViewById(R.id.mLayoutListJobSteps);
        // Exactly one attempt row is listed, numbered from 1.
        idleUntil(() -> rows.getChildCount() == 1);
        assertEquals("Attempts #1", ((TextView) rows.getChildAt(0).findViewById(R.id.bilJobStepAttempt)).getText().toString());

        rows.getChildAt(0).findViewById(R.id.layoutJobStepAttempt).performClick();
        OrderAttemptDetails details = started(attempts, OrderAttemptDetails.class);
        // The details screen gets the attempt as a Serializable extra, which carries the recorded
        // position and submitted time.
        OrderAttempt attempt = (OrderAttempt) details.getIntent().getSerializableExtra("OrderAttemptImageSend");
        assertEquals("Received by: Mrs Ong", ((TextView) details.findViewById(R.id.receivedByOrderAttempt)).getText().toString());
        assertEquals("NRIC: S1111111C", ((TextView) details.findViewById(R.id.nricOrderAttempt)).getText().toString());
        assertEquals(1.31, attempt.getLatitude(), 1e-9);
        assertNotNull(attempt.getSubmitted_time());
    }

    @Test
    public void anAttemptShowsItsImagesAndGoingBackHandsTheStepBackToTheList() throws Exception {
        // Opened directly with the extras the step screen would pass, without going through an
        // order.
        final ListJobStepsDetails attempts = Robolectric.buildActivity(ListJobStepsDetails.class, new Intent()
                .putExtra("jobStepId", 1051).putExtra("OrderId", 105).putExtra("trackingNumber", "TRK10105")).setup().get();
        final LinearLayout rows = (LinearLayout) attempts.findViewById(R.id.mLayoutListJobSteps);
        idleUntil(() -> rows.getChildCount() == 1);
        rows.getChildAt(0).findViewById(R.id.layoutJobStepAttempt).performClick();
        // Peeked rather than taken, so started can still consume it, and the same intent is reused
        // below to return the result.
        Intent request = shadowOf(attempts).peekNextStartedActivity();
        OrderAttemptDetails details = started(attempts, OrderAttemptDetails.class);

        assertEquals("Received by: Ms Chua", ((TextView) details.findViewById(R.id.receivedByOrderAttempt)).getText().toString());
        ViewGroup layout = (ViewGroup) details.findViewById(R.id.layoutOrderAttempt);
        // Images are added after the text fields, so the last child must be an ImageView.
        assertTrue(layout.getChildAt(layout.getChildCount() - 1) instanceof ImageView);

        // Back must return the step id, order id and tracking number the list needs in order to
        // reload.
        details.onBackPressed();
        Intent result = shadowOf(details).getResultIntent();
        assertEquals(1051, result.getIntExtra("jobStepId", 0));
        assertEquals(105, result.getIntExtra("OrderId", 0));
        assertEquals("TRK10105", result.getStringExtra("trackingNumber"));
        // The cleared rows must come back, which shows the list reloaded on the result.
        rows.removeAllViews();
        shadowOf(attempts).receiveResult(request, shadowOf(details).getResultCode(), result);
        idleUntil(() -> rows.getChildCount() == 1);
    }

    @Test
    public void aFailedStepCarriesItsReasonAndFailsTheOrder() throws Exception {
        ManyJobStepsActivity order = openOrder(110);
        OneJobStepActivity step = openStep(order, 0);

        step.findViewById(R.id.btnFailedJobStep).performClick();
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        // OK with no reason chosen must only show the toast; idling lets the posted toast appear.
        form.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Please choose a reason", ShadowToast.getTextOfLatestToast());

        step.findViewById(R.id.btnFailedJobStep).performClick();
        form = ShadowAlertDialog.getLatestAlertDialog();
        // Picks the second reason in the list the step loaded from the backend.
        shadowOf(form).clickOnItem(1);
        form.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        confirmAndReturn(step, order);

        assertEquals("FAILED", order.orderstatusdetail.getText().toString());
        // Reading step 1101 back shows that both the failure and the chosen reason reached the
        // backend.
        JobSteps failed = stepOnBackend(1101);
        assertEquals(Constants.JOB_STEP_FAILED, failed.getJob_step_status_id());
        assertEquals("Wrong address", failed.getmOrderAttemptsList().get(0).getReason());
    }

    @Test
    public void completedWithReceivedByEmptySendsNothing() throws Exception {
        ManyJobStepsActivity order = openOrder(112);
        OneJobStepActivity step = openStep(order, 0);

        step.findViewById(R.id.btnCompletedJobStep).performClick();
        // OK with received-by left empty must only show the toast.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Please fill in who received it", ShadowToast.getTextOfLatestToast());

        // The step stays open, no confirm dialog appears, and the backend still has step 1121
        // pending.
        assertFalse(step.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
        assertEquals(Constants.JOB_STEP_PENDING, stepOnBackend(1121).getJob_step_status_id());
    }

    @Test
    public void offlineAStepChangeIsQueuedForLater() throws Exception {
        ManyJobStepsActivity order = openOrder(102);
        OneJobStepActivity step = openStep(order, 0);
        // The network goes away only after the step opened, so the step shows its buttons but the
        // change cannot be sent.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        step.findViewById(R.id.btnStartJobStep).performClick();
        SweetAlertDialog told = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("No internet connection", ((TextView) told.findViewById(cn.pedant.SweetAlert.R.id.title_text)).getText().toString());

        // Exactly one job is queued in the local database, and its order id is stored as JSON
        // array text.
        List<OrderDatabase> queued = new DatabaseHandlerJobs(context).getAllJobs();
        assertEquals(1, queued.size());
        assertEquals("[\"102\"]", queued.get(0).getOrderId());
        JSONObject data = new JSONObject(queued.get(0).getOrderJson()).getJSONArray("data").getJSONObject(0);
        // The queued order carries order_status_id 4, and its first step is set to in progress.
        assertEquals(4, data.getInt("order_status_id"));
        assertEquals(Constants.JOB_STEP_INPROGRESS, data.getJSONArray("job_steps").getJSONObject(0).getInt("job_step_status_id"));
        // Nothing reached the backend, where step 1021 is still pending.
        assertEquals(Constants.JOB_STEP_PENDING, stepOnBackend(1021).getJob_step_status_id());
    }
}
