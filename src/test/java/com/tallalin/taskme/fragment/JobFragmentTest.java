/*
 * Exercises JobFragment's My Jobs screen end to end in Robolectric. Each test opens DrawerActivity
 * with the logged-in intent from LogInThroughApp and waits for the tab counts. It then drives
 * tabs, menu items, dialogs, the calendar and the scanner while the local backend process answers.
 * Helpers read what a user would see: tab titles, adapter rows rebuilt through getView, and the
 * texts of the latest dialog. Requests run on OkHttp's threads and their results are posted back,
 * so tests wait with LogInThroughApp.idleUntil or quiet rather than a single looper idle.
 */
package com.tallalin.taskme.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.tallalin.taskme.Activity.HomeActivity.DrawerActivity;
import com.tallalin.taskme.Activity.JobStepActivity.ManyJobStepsActivity;
import com.tallalin.taskme.Activity.ScanBarcode.ScanBarcodeActivity;
import com.tallalin.taskme.Database.DatabaseHandlerJobs;
import com.tallalin.taskme.LogInThroughApp;
import com.tallalin.taskme.OkHttpRequest.OkHttpRequest;
import com.tallalin.taskme.R;
import com.tallalin.taskme.adapter.JobAdapter;
import com.tallalin.taskme.backend.BackendStub;

import classes.JobOrder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.TimeUnit;

import me.dm7.barcodescanner.zbar.Result;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

/**
 * My Jobs: a seeded driver logs in, and DrawerActivity hosts JobFragment with its seven tabs,
 * against the backend stand-in. Seeded today for the driver: assigned TM-0101 (own) and TM-0102
 * (another drop-off worker's), and one order in each other status.
 */
@RunWith(RobolectricTestRunner.class)
public class JobFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * open sets drawer and jobs, and every non-static helper assumes open has already run.
     */
    private DrawerActivity drawer;
    private JobFragment jobs;

    /** Accept and Refresh change the backend's orders, so each test starts from the seed. */
    @Before
    public void seededBackend() {
        // With no process left, the next BackendStub.start launches a fresh one from the seed file
        // instead of returning early.
        BackendStub.stop();
    }

    @AfterClass
    public static void stopBackend() {
        BackendStub.stop();
    }

    private void open(Intent drawerIntent) throws Exception {
        // setup takes the activity through create, start and resume, after which JobFragment sits
        // in frame_container.
        drawer = Robolectric.buildActivity(DrawerActivity.class, drawerIntent).setup().get();
        jobs = (JobFragment) drawer.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        // Waits until the first tab title carries a count in parentheses, which signals that the
        // day's orders have loaded.
        LogInThroughApp.idleUntil(() -> tab(0).contains("("));
    }

    /** A company without the scan rule. */
    private void openWithoutScanRule() throws Exception {
        Intent drawerIntent = LogInThroughApp.driver();
        // The rows are deleted after driver() and before the activity is created, so the activity
        // starts with an empty AppCompanySettings table.
        new DatabaseHandlerJobs(app).getWritableDatabase().delete("AppCompanySettings", null, null);
        open(drawerIntent);
    }

    private View tabView(int i) {
        // The first child of R.id.tabs is the strip, and its i-th child is tab i's view, which is
        // read as a TextView.
        return ((ViewGroup) ((ViewGroup) drawer.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(i);
    }

    private String tab(int i) {
        return ((TextView) tabView(i)).getText().toString();
    }

    /** Selects tab i and returns its rows. */
    private List<View> rows(int i) {
        // The click selects the tab, and idle runs the resulting switch before that page's adapter
        // is read.
        tabView(i).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return rows(jobs.jobAssignedFragment.get(i).listAdapter);
    }

    private static List<View> rows(JobAdapter adapter) {
        List<View> rows = new ArrayList<>();
        // A null adapter gives an empty list. Passing a null convertView inflates a fresh row for
        // every position.
        for (int p = 0; adapter != null && p < adapter.getCount(); p++) {
            rows.add(adapter.getView(p, null, null));
        }
        return rows;
    }

    private static String numbers(List<View> rows) {
        // Sorting makes the result independent of row order, e.g. "[TM-0101, TM-0102]". A number
        // listed twice would appear once.
        TreeSet<String> numbers = new TreeSet<>();
        for (View row : rows) {
            numbers.add(text(row, R.id.jobReferenceNumber));
        }
        return numbers.toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Returns the first row whose reference number matches, and fails the test when none does.
     */
    private static View row(List<View> rows, String orderNumber) {
        for (View row : rows) {
            if (text(row, R.id.jobReferenceNumber).equals(orderNumber)) {
                return row;
            }
        }
        throw new AssertionError(orderNumber + " not listed");
    }

    /** Every text under a view, joined by '|'. */
    private static String texts(View view) {
        // TextView subclasses such as buttons count too. A dialog with a title and one button
        // gives, for example, "Title|OK|".
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "|";
        }
        StringBuilder all = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    private static String dialogTexts() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Gives "" when no dialog exists or the latest one is closed, so the contains checks keep
        // failing until one shows.
        return dialog == null || !dialog.isShowing() ? "" : texts(dialog.getWindow().getDecorView());
    }

    private static View withText(View view, String text) {
        // Depth-first search in child order; returns the first match or null.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Presses the latest dialog's confirm button (SweetAlertDialog's OK). */
    private static void confirm() {
        // The id comes from the SweetAlert library's resources, and the click goes to the latest
        // dialog only.
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
    }

    private Menu menu() {
        return shadowOf(drawer).getOptionsMenu();
    }

    /** Waits until no app request is running, then runs what the replies posted. */
    private static void quiet() throws Exception {
        // OkHttpRequest keeps its client builder in a private static field. Every client built
        // from that builder shares its Dispatcher, so the counts below cover all of the app's
        // requests.
        Field builder = OkHttpRequest.class.getDeclaredField("httpClientBuilder");
        builder.setAccessible(true);
        Dispatcher dispatcher = ((OkHttpClient.Builder) builder.get(null)).build().dispatcher();
        // Waits until no call is running or queued, then idles the main looper so that the posted
        // results are handled.
        LogInThroughApp.idleUntil(() -> dispatcher.runningCallsCount() + dispatcher.queuedCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens About from the drawer, which leaves My Jobs. */
    private void openAbout() {
        // The "About" label is not clickable itself, so the walk climbs its parents to the
        // clickable drawer row.
        View about = withText(drawer.getWindow().getDecorView(), "About");
        while (!about.isClickable()) {
            about = (View) about.getParent();
        }
        about.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String color(int id) {
        // getColor returns an ARGB int, and its hex form is compared with the text color of the
        // status view.
        return Integer.toHexString(app.getResources().getColor(id));
    }

    @Test
    public void todaysOrdersFillTheTabsByStatusWithCountsAndRows() throws Exception {
        open(LogInThroughApp.driver());

        assertEquals("[ASSIGNED (2), ACKNOWLEDGED (1), IN PROGRESS (1), COMPLETED (1), CANCELLED (1), FAILED (1), SELF COLLECT (1)]",
                Arrays.toString(new String[]{tab(0), tab(1), tab(2), tab(3), tab(4), tab(5), tab(6)}));
        // Entries are in tab order, so index 4 is the CANCELLED tab with TM-0107 and index 5 is
        // the FAILED tab with TM-0106.
        String[] expected = {"[TM-0101, TM-0102]", "[TM-0103]", "[TM-0104]", "[TM-0105]", "[TM-0107]", "[TM-0106]", "[TM-0108]"};
        for (int i = 0; i < 7; i++) {
            assertEquals(expected[i], numbers(rows(i)));
        }
        // The in-progress tab holds a single row; its address, step progress, color and date are
        // checked.
        View inProgress = rows(2).get(0);
        assertEquals("5 Business Park", text(inProgress, R.id.jobStepAddress));
        assertEquals("1 of 2 steps complete", text(inProgress, R.id.jobStepStatus));
        assertEquals(color(R.color.inProgressColor),
                Integer.toHexString(((TextView) inProgress.findViewById(R.id.jobStepStatus)).getCurrentTextColor()));
        assertEquals(new SimpleDateFormat("dd MMM yyyy").format(new Date()), text(inProgress, R.id.jobDropOffDate));
        assertEquals("Failed", text(rows(5).get(0), R.id.jobStepStatus));
    }

    @Test
    public void theCalendarLoadsThePickedDayAndItsArrowsMoveTheMonth() throws Exception {
        open(LogInThroughApp.driver());
        View calendar = drawer.findViewById(R.id.robotoCalendarPicker);
        SimpleDateFormat monthTitle = new SimpleDateFormat("MMMM yyyy");
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        Calendar nextMonth = Calendar.getInstance();
        nextMonth.add(Calendar.MONTH, 1);

        // The calendar menu item shows the picker. ">" moves it a month ahead and "<" back, and
        // the title reads "MMMM yyyy".
        menu().performIdentifierAction(R.id.menu_calendar, 0);
        withText(calendar, ">").performClick();
        assertTrue(withText(calendar, monthTitle.format(nextMonth.getTime())) != null);
        withText(calendar, "<").performClick();
        assertTrue(withText(calendar, monthTitle.format(new Date())) != null);
        // When tomorrow falls in the next month, the picker is moved ahead first so that
        // tomorrow's day number is on screen.
        if (tomorrow.get(Calendar.MONTH) != Calendar.getInstance().get(Calendar.MONTH)) {
            withText(calendar, ">").performClick();
        }
        withText(calendar, String.valueOf(tomorrow.get(Calendar.DAY_OF_MONTH))).performClick();

        // Picking tomorrow reloads the tabs for that day, and an ASSIGNED count of 1 signals that
        // the reload has finished.
        LogInThroughApp.idleUntil(() -> tab(0).equals("ASSIGNED (1)"));
        assertEquals(new SimpleDateFormat("dd MMMM yyyy").format(tomorrow.getTime()), text(drawer.getWindow().getDecorView(), R.id.dateTextView));
        assertEquals("[TM-0111]", numbers(rows(0)));
        assertEquals("ACKNOWLEDGED (0)", tab(1));
    }

    @Test
    public void searchListsTheMatchingJobsFromThreeCharactersAndClosingShowsTheTabsAgain() throws Exception {
        open(LogInThroughApp.driver());
        MenuItem search = menu().findItem(R.id.menu_search);
        search.expandActionView();
        EditText box = (EditText) drawer.findViewById(R.id.searchEditText);

        box.setText("TR");
        // With two characters the search is refused with a toast.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("The keyword length must be at least 3.", ShadowToast.getTextOfLatestToast());

        // Up to the selected day: yesterday's TRK10110 is found, tomorrow's TRK10111 is not.
        box.setText("TRK1011");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Search results go into jobs.listAdapter, which is separate from the per-tab adapters.
        LogInThroughApp.idleUntil(() -> jobs.listAdapter != null && jobs.listAdapter.getCount() > 0);
        assertEquals(View.VISIBLE, drawer.findViewById(R.id.searchResultList).getVisibility());
        assertEquals("[TM-0110]", numbers(rows(jobs.listAdapter)));

        search.collapseActionView();
        // Collapsing the search reloads the tabs, and quiet waits for that request before
        // visibility and rows are read.
        quiet();
        assertEquals(View.GONE, drawer.findViewById(R.id.searchResultList).getVisibility());
        assertEquals(View.VISIBLE, jobs.jobAssignedFragment.get(0).dateText.getVisibility());
        assertEquals("[TM-0101, TM-0102]", numbers(rows(0)));
    }

    @Test
    public void acceptMovesOnlyTheOwnAssignedJobsToAcknowledged() throws Exception {
        openWithoutScanRule();
        View accept = drawer.findViewById(R.id.btnAccept);

        // With isOnline stored as false, Accept only shows the not-online message; the flag is set
        // back right after.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("isOnline", false).commit();
        accept.performClick();
        assertTrue(dialogTexts(), dialogTexts().contains(app.getString(R.string.contextErrorIsNotOnline)));
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("isOnline", true).commit();

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // A null active network produces the no-internet message, and the saved network is
        // restored afterwards.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        accept.performClick();
        assertTrue(dialogTexts(), dialogTexts().contains("No internet connection"));
        shadowOf(connectivity).setActiveNetworkInfo(network);

        // The third click goes through. TM-0101 moves to ACKNOWLEDGED and TM-0102 stays because it
        // belongs to another drop-off worker.
        accept.performClick();
        LogInThroughApp.idleUntil(() -> dialogTexts().contains(app.getString(R.string.contextJobStepSuccess)));
        confirm();
        LogInThroughApp.idleUntil(() -> tab(1).equals("ACKNOWLEDGED (2)"));
        assertEquals("[TM-0101, TM-0103]", numbers(rows(1)));
        assertEquals("[TM-0102]", numbers(rows(0)));

        // Only the other worker's TM-0102 is left in ASSIGNED, so Accept refuses.
        accept.performClick();
        assertTrue(dialogTexts(), dialogTexts().contains("You cannot accept this job because you are extra worker"));
    }

    @Test
    public void underTheScanRuleAcceptScansTheOwnJobsFirst() throws Exception {
        open(LogInThroughApp.driver());
        // Here the seeded company settings are kept, so Accept starts the scanner for a result
        // instead of sending anything.
        drawer.findViewById(R.id.btnAccept).performClick();

        ShadowActivity.IntentForResult scan = shadowOf(drawer).getNextStartedActivityForResult();
        assertEquals(ScanBarcodeActivity.class.getName(), scan.intent.getComponent().getClassName());
        // The list of numbers to scan holds only the driver's own assigned job.
        assertEquals(Arrays.asList("TRK10101"), scan.intent.getStringArrayListExtra("trakingNumList"));
        assertFalse(scan.intent.getBooleanExtra("in_progress_bool", true));
        assertFalse(scan.intent.getBooleanExtra("transfer_bool", true));
        assertEquals("nothing is sent before the scan", "ACKNOWLEDGED (1)", tab(1));

        // Every MediaPlayer source gets a 200 ms duration and no preparation delay, so any
        // playback by the scanner can run under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
        ScanBarcodeActivity scanner = Robolectric.buildActivity(ScanBarcodeActivity.class, scan.intent).setup().get();
        // Scanning the only expected number finishes the scanner. Its result is then handed back
        // to the drawer by hand, since nothing routes it here.
        scanner.handleResult(new Result("TRK10101"));
        assertTrue(scanner.isFinishing());
        shadowOf(drawer).receiveResult(scan.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());

        LogInThroughApp.idleUntil(() -> dialogTexts().contains(app.getString(R.string.contextJobStepSuccess)));
        confirm();
        LogInThroughApp.idleUntil(() -> tab(1).equals("ACKNOWLEDGED (2)"));
        assertEquals("[TM-0101, TM-0103]", numbers(rows(1)));
    }

    @Test
    public void refreshSendsTheQueuedUpdatesAndAFailedSendKeepsItsRow() throws Exception {
        Intent drawerIntent = LogInThroughApp.driver();
        DatabaseHandlerJobs queue = new DatabaseHandlerJobs(app);
        // An offline update for order 103 is queued before open, so its row shows the no-internet
        // marker and TM-0101's row does not.
        queue.addOrder(new JSONArray().put("103"), new JSONObject("{\"data\":[{\"id\":[\"103\"],\"order_status_id\":4}]}"));
        open(drawerIntent);
        assertEquals(View.VISIBLE, row(rows(1), "TM-0103").findViewById(R.id.layoutNoInternet).getVisibility());
        assertEquals(View.GONE, row(rows(0), "TM-0101").findViewById(R.id.layoutNoInternet).getVisibility());

        // Refresh sends the queued update first. Status 4 moves TM-0103 into IN PROGRESS, which
        // then counts 2, and the queue empties.
        menu().performIdentifierAction(R.id.menu_refresh, 0);
        LogInThroughApp.idleUntil(() -> tab(2).equals("IN PROGRESS (2)"));
        assertEquals(0, queue.getAllJobs().size());
        assertEquals(View.GONE, row(rows(2), "TM-0103").findViewById(R.id.layoutNoInternet).getVisibility());

        // Order 999 is not in the seed, so the backend refuses it. The error dialog shows, the
        // queued row is kept, and the progress dialog is closed.
        queue.addOrder(new JSONArray().put("999"), new JSONObject("{\"data\":[{\"id\":[\"999\"],\"order_status_id\":4}]}"));
        LocalBroadcastManager.getInstance(drawer).sendBroadcast(new Intent("ACTION_REFRESH"));
        LogInThroughApp.idleUntil(() -> dialogTexts().contains(app.getString(R.string.globalErrorMessageTitleSorry)));
        assertEquals(1, queue.getAllJobs().size());
        assertFalse(jobs.pdProcess.isShowing());
    }

    @Test
    public void tappingARowOpensItsOrder() throws Exception {
        open(LogInThroughApp.driver());
        // A row click starts the order screen with the order's id and number as extras.
        row(rows(0), "TM-0101").performClick();

        Intent started = shadowOf(drawer).getNextStartedActivity();
        assertEquals(ManyJobStepsActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(101, started.getIntExtra("OrderId", 0));
        assertEquals("TM-0101", started.getStringExtra("order_number"));
    }

    @Test
    public void aboutShowsTheVersionAndTheDeviceIdWhichALongPressCopies() throws Exception {
        // ANDROID_ID is set before open so that About reads this value.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        open(LogInThroughApp.driver());
        // quiet lets the startup requests finish before About leaves My Jobs.
        quiet();
        openAbout();

        assertEquals("1.0", text(drawer.getWindow().getDecorView(), R.id.textView12));
        View deviceId = drawer.findViewById(R.id.deviceID);
        assertEquals("a1b2c3d4", ((TextView) deviceId).getText().toString());
        deviceId.performLongClick();
        assertEquals("a1b2c3d4", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE))
                .getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copied this Device ID", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aNewerStoreVersionShowsTheUpdateNoticeUntilLaterWithNeverShow() throws Exception {
        // The installed versionName is set below the one the store check returns, so the update
        // notice appears.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9";
        open(LogInThroughApp.driver());
        LogInThroughApp.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        ((CheckBox) notice.findViewById(R.id.neverShowMessage)).setChecked(true);
        // The negative button is Later. With "never show" checked, the preference flag is stored.
        notice.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("neverShowMessageUpdateLatestVersion", false));

        // After a refresh, the same dialog is still the latest and is not showing, which shows
        // that no new notice was opened.
        menu().performIdentifierAction(R.id.menu_refresh, 0);
        quiet();
        assertEquals(notice, ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(notice.isShowing());
    }

    @Test
    public void aListWithAStatusFiveOrderIsOrderedTheSameWhicheverComesFirst() throws Exception {
        // The status-5 order has the later times. Both input orders must come out as two then
        // five.
        JobOrder five = new JobOrder(new JSONObject("{\"order_status_id\":5,\"drop_off_time\":\"10:00\",\"drop_off_time_end\":\"12:00\"}"));
        JobOrder two = new JobOrder(new JSONObject("{\"order_status_id\":2,\"drop_off_time\":\"09:00\",\"drop_off_time_end\":\"11:00\"}"));

        for (List<JobOrder> list : Arrays.asList(Arrays.asList(five, two), Arrays.asList(two, five))) {
            JobAdapter adapter = new JobAdapter(app, R.layout.row_job, new ArrayList<>(list), true, new Date());
            assertEquals(Arrays.asList(two, five), Arrays.asList(adapter.getItem(0), adapter.getItem(1)));
        }
    }

    @Test
    public void aBadRequestWhoseBodyIsNotJsonShowsTheBadRequestMessage() throws Exception {
        open(LogInThroughApp.driver());
        quiet();
        // Called directly with status 400 and a plain-text body that JSON parsing cannot read.
        jobs.errorHandlingFromResponseCode("Bad Request", false, 400);

        assertTrue(dialogTexts(), dialogTexts().contains(app.getString(R.string.badRequestErrorTitle)));
        // OK closes it; the fragment stays registered for later tests' refresh broadcasts
        confirm();
        // One second of looper time lets the delayed work from closing the dialog run before
        // isShowing is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(jobs.sweetAlertDialog.isShowing());
    }

    @Test
    public void aReplyThatComesAfterTheUserLeftMyJobsIsDropped() throws Exception {
        open(LogInThroughApp.driver());
        quiet();
        // The app's requests wait here until the test runs them, on its own thread.
        List<Runnable> calls = new ArrayList<>();
        Field builder = OkHttpRequest.class.getDeclaredField("httpClientBuilder");
        builder.setAccessible(true);
        OkHttpClient.Builder client = (OkHttpClient.Builder) builder.get(null);
        Dispatcher usual = client.build().dispatcher();
        // This executor only collects calls. The test then runs each one by hand, in order, on its
        // own thread.
        client.dispatcher(new Dispatcher(new AbstractExecutorService() {
            public void execute(Runnable call) { calls.add(call); }
            public void shutdown() { }
            public List<Runnable> shutdownNow() { return calls; }
            public boolean isShutdown() { return false; }
            public boolean isTerminated() { return false; }
            public boolean awaitTermination(long timeout, TimeUnit unit) { return true; }
        }));
        try {
            menu().performIdentifierAction(R.id.menu_refresh, 0);
            // The first call is the job list. The second, run after leaving My Jobs, is the store
            // version check.
            calls.remove(0).run();
            // the list is shown, and the store version check is on its way
            assertFalse(jobs.pdProcess.isShowing());
            openAbout();
            calls.remove(0).run();
        } finally {
            // The builder is static and shared by every test, so its own Dispatcher is put back
            // even when an assertion fails.
            client.dispatcher(usual);
        }
        // About's version text is still on screen, so the late reply did not bring My Jobs back.
        assertEquals("1.0", text(drawer.getWindow().getDecorView(), R.id.textView12));
    }
}
