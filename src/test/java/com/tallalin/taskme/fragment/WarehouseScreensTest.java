/*
 * Robolectric tests that drive the warehouse screens through the drawer as a warehouse worker or a
 * driver would. Static helpers find views by their exact text, tap them, idle or poll the main
 * looper until replies arrive, and build each next activity from the intent the previous one
 * started. Scan DO needs a company picked before a delivery order, and only then a search. The
 * search opens the order's lines, whose rows open the scan screen for a result. The backend is
 * stopped once after the whole class, so expected balances are read from the screen at run time
 * rather than fixed.
 */
package com.tallalin.taskme.fragment;

import static com.tallalin.taskme.LogInThroughApp.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import classes.DeliveryOrderDetails;
import classes.JobOrder;

import com.tallalin.taskme.Activity.HomeActivity.DrawerActivity;
import com.tallalin.taskme.Activity.JobStepActivity.ManyJobStepsActivity;
import com.tallalin.taskme.Activity.ScanBarcode.ScanDoActivity;
import com.tallalin.taskme.Activity.WMSActivity.BalanceEnquiryActivity;
import com.tallalin.taskme.Activity.WMSActivity.DeliveryOrderDetailActivity;
import com.tallalin.taskme.Activity.WMSActivity.PartNumberDetailActivity;
import com.tallalin.taskme.LogInThroughApp;
import com.tallalin.taskme.R;
import com.tallalin.taskme.backend.BackendStub;

import me.dm7.barcodescanner.zbar.Result;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * The warehouse screens as the drawer reaches them, against the backend stand-in: scanning a
 * delivery order and its lines, the balance enquiry and the global search.
 */
@RunWith(RobolectricTestRunner.class)
public class WarehouseScreensTest {

    /**
     * Runs once after every test in the class, so the backend and any balances lowered by earlier
     * scans are shared across tests.
     */
    @AfterClass
    public static void stopBackend() {
        BackendStub.stop();
    }

    /**
     * Builds the drawer through its full lifecycle and makes it visible, so its views are attached
     * and can be clicked and searched.
     */
    static DrawerActivity drawer(Intent loggedIn) {
        return Robolectric.buildActivity(DrawerActivity.class, loggedIn).setup().visible().get();
    }

    /**
     * Depth-first, pre-order walk that collects every TextView whose text equals the given string
     * exactly, so a parent's match comes before its children's.
     */
    static void texts(View view, String text, List<TextView> found) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            found.add((TextView) view);
        }
        // The instanceof test in the condition stops the loop at once for views that are not
        // groups.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), text, found);
        }
    }

    /** Names of the drawer's entries, in order. */
    static List<String> drawerEntries(DrawerActivity drawer) {
        // The Logout entry serves as an anchor, and the walk below climbs from it to the drawer's
        // RecyclerView; if no view reads Logout, get(0) throws.
        List<TextView> logout = new ArrayList<>();
        texts(drawer.getWindow().getDecorView(), "Logout", logout);
        View list = logout.get(0);
        while (!(list instanceof RecyclerView)) {
            list = (View) list.getParent();
        }
        List<String> names = new ArrayList<>();
        // Only children the RecyclerView currently holds are read, and rows without a name view
        // are skipped.
        for (int i = 0; i < ((RecyclerView) list).getChildCount(); i++) {
            TextView name = (TextView) ((RecyclerView) list).getChildAt(i).findViewById(com.mikepenz.materialdrawer.R.id.material_drawer_name);
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }

    /** Taps a drawer entry and returns the fragment it shows. */
    static <T> T open(DrawerActivity drawer, String entry) throws Exception {
        // My Jobs first finishes its own loads (the day's jobs, then the store version), whose
        // replies need it attached.
        final Object shown = drawer.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        // Polls until the current fragment is no JobFragment or its version has arrived; a
        // fragment that is not yet attached passes at once.
        idleUntil(() -> !(shown instanceof JobFragment) || ((JobFragment) shown).currentVersion != null);
        List<TextView> found = new ArrayList<>();
        texts(drawer.getWindow().getDecorView(), entry, found);
        // Takes the last match in tree order when the same text shows in more than one place.
        View item = found.get(found.size() - 1);
        // Climbs from the label to the nearest ancestor with a click listener, which is the
        // tappable row.
        while (!item.hasOnClickListeners()) {
            item = (View) item.getParent();
        }
        item.performClick();
        // Idling the main looper lets the fragment transaction commit before the container is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // The cast is unchecked, so a fragment of another type fails only where the caller assigns
        // or uses it.
        return (T) drawer.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    /**
     * Drains the queue of started intents until one targets the class, so any unmatched intents
     * before it are consumed and lost; returns null when none matches.
     */
    static Intent nextStarted(Activity activity, Class<?> target) {
        ShadowActivity shadow = shadowOf(activity);
        // Intents without a component are skipped rather than compared.
        for (Intent intent = shadow.getNextStartedActivity(); intent != null; intent = shadow.getNextStartedActivity()) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(target.getName())) {
                return intent;
            }
        }
        return null;
    }

    /**
     * Throws if the id is missing or its view is not a TextView.
     */
    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** Picks a company and one of its delivery orders on the Scan DO screen, by list position. */
    static void pick(final ScanDoFragment scanDo, int company, int deliveryOrder) throws Exception {
        scanDo.layout_companyName.performClick();
        // The company dialog appears only after its list loads, hence the wait.
        idleUntil(() -> scanDo.alertCompanyName != null && scanDo.alertCompanyName.isShowing());
        // Position and id are passed as the same number, so listeners that read either one get the
        // same pick.
        scanDo.lvCompanyName.performItemClick(null, company, company);
        // checkedPerformClick, unlike performClick, fails if the view is not shown or not enabled
        // at that moment.
        shadowOf(scanDo.layout_deliveryOrder).checkedPerformClick();
        idleUntil(() -> scanDo.alertReferenceNumber != null && scanDo.alertReferenceNumber.isShowing());
        scanDo.lvReferenceNumber.performItemClick(null, deliveryOrder, deliveryOrder);
    }

    static DeliveryOrderDetailActivity search(DrawerActivity drawer, ScanDoFragment scanDo) throws Exception {
        scanDo.btnSearchOrder.performClick();
        // A one-element array lets the polling lambda store the intent it finds, because captured
        // locals must be effectively final.
        final Intent[] started = new Intent[1];
        idleUntil(() -> (started[0] = nextStarted(drawer, DeliveryOrderDetailActivity.class)) != null);
        return Robolectric.buildActivity(DeliveryOrderDetailActivity.class, started[0]).setup().get();
    }

    static View row(Activity activity, int i) {
        // Rows are children of mLayoutList in list order; an index past the end gives null.
        return ((LinearLayout) activity.findViewById(R.id.mLayoutList)).getChildAt(i);
    }

    static String latestDialogText() {
        // Reads the message field of the most recent dialog, which is where the error alerts put
        // their text.
        return text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), cn.pedant.SweetAlert.R.id.content_text);
    }

    @Test
    public void aWarehouseUserAlsoGetsScanDoAndBalanceEnquiry() throws Exception {
        DrawerActivity drawer = drawer(LogInThroughApp.warehouseWorker());
        // A warehouse worker gets six entries, while a driver gets four (see the search test).
        assertEquals("[My Jobs, Scan DO, Balance Enquiry, Search, About, Logout]", drawerEntries(drawer).toString());
        assertTrue(open(drawer, "Scan DO") instanceof ScanDoFragment);
        assertTrue(open(drawer, "Balance Enquiry") instanceof BalanceEnquiryFragment);
    }

    @Test
    public void aPickedDeliveryOrderListsItsLinesAndTheirTotalBalance() throws Exception {
        DrawerActivity drawer = drawer(LogInThroughApp.warehouseWorker());
        ScanDoFragment scanDo = open(drawer, "Scan DO");
        pick(scanDo, 0, 0);
        DeliveryOrderDetailActivity lines = search(drawer, scanDo);

        assertEquals("DO-1001", lines.getSupportActionBar().getTitle());
        // The header reads LOT NO for this order; the serial test's order shows SERIAL NO instead.
        assertEquals("LOT NO", text(lines, R.id.txt_stringLotOrSerial));
        assertEquals("P-200 LOT-B7 5", text(row(lines, 1), R.id.txt_partNo) + " " + text(row(lines, 1), R.id.txt_lotNo)
                + " " + text(row(lines, 1), R.id.txt_balance));
        // Row 0's balance may have been lowered by earlier scans, so it is read rather than fixed;
        // with row 0 at 10 the total must read 15.
        int balance0 = Integer.parseInt(text(row(lines, 0), R.id.txt_balance));
        assertEquals(String.valueOf(balance0 + 5), text(lines, R.id.txt_totalBalance));
    }

    @Test
    public void offlineEachScanDoRequestClosesItsProgressDialogAndSaysWhy() throws Exception {
        DrawerActivity drawer = drawer(LogInThroughApp.warehouseWorker());
        final ScanDoFragment scanDo = open(drawer, "Scan DO");
        ConnectivityManager connectivity = (ConnectivityManager) drawer.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be restored in the middle of the test.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        scanDo.layout_companyName.performClick();
        // Waits until some dialog other than the progress dialog is the latest, meaning the error
        // alert replaced it.
        idleUntil(() -> ShadowDialog.getLatestDialog() != scanDo.progressDialog);
        assertFalse(scanDo.progressDialog.isShowing());
        assertEquals("No internet connection", latestDialogText());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        scanDo.layout_companyName.performClick();
        // The company is picked while online so that the delivery order field can be used
        // afterwards.
        idleUntil(() -> scanDo.alertCompanyName != null && scanDo.alertCompanyName.isShowing());
        scanDo.lvCompanyName.performItemClick(null, 0, 0);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        shadowOf(scanDo.layout_deliveryOrder).checkedPerformClick();
        // These are asserted straight after the click with no idling, so the offline path must
        // close the dialog and show the message within the click itself.
        assertFalse(scanDo.progressDialog.isShowing());
        assertEquals("No internet connection", latestDialogText());
        scanDo.btnSearchOrder.performClick();
        assertFalse(scanDo.progressDialog.isShowing());
        assertEquals("No internet connection", latestDialogText());
    }

    @Test
    public void aScannedLotIsCountedAndTheReloadedListShowsTheLowerBalance() throws Exception {
        DrawerActivity drawer = drawer(LogInThroughApp.warehouseWorker());
        ScanDoFragment scanDo = open(drawer, "Scan DO");
        pick(scanDo, 0, 0);
        final DeliveryOrderDetailActivity lines = search(drawer, scanDo);
        // Balance and total are read up front so the reload can be checked as a drop of exactly
        // one, e.g. 10 to 9 and 15 to 14.
        final int balance = Integer.parseInt(text(row(lines, 0), R.id.txt_balance));
        final int total = Integer.parseInt(text(lines, R.id.txt_totalBalance));

        row(lines, 0).performClick();
        ShadowActivity.IntentForResult scanIntent = shadowOf(lines).getNextStartedActivityForResult();
        // Rows open the scan screen for a result with request code 1, and that result is fed back
        // below.
        assertEquals(1, scanIntent.requestCode);
        final ScanDoActivity scan = Robolectric.buildActivity(ScanDoActivity.class, scanIntent.intent).setup().get();
        assertEquals("P-100 LOT-A1 " + balance, text(scan, R.id.txt_partNo) + " " + text(scan, R.id.txt_lotNo)
                + " " + text(scan, R.id.txt_balance));

        scan.findViewById(R.id.layoutList_delivery).performClick();
        Intent details = nextStarted(scan, PartNumberDetailActivity.class);
        // The part screen receives the whole line as a serialized DeliveryOrderDetails extra.
        assertEquals("P-100", ((DeliveryOrderDetails) details.getSerializableExtra("deliveryOrderDetails")).getPart_no());
        PartNumberDetailActivity part = Robolectric.buildActivity(PartNumberDetailActivity.class, details).setup().get();
        assertEquals("P-100 LOT-A1 A-01-02 10", text(part, R.id.txt_partNumber) + " " + text(part, R.id.txt_lotNumber)
                + " " + text(part, R.id.txt_location) + " " + text(part, R.id.txt_quantity));

        // handleResult is the barcode callback, and scanning the line's own lot counts one unit,
        // which shows as the balance falling by one.
        scan.handleResult(new Result("LOT-A1"));
        idleUntil(() -> text(scan, R.id.txt_balance).equals(String.valueOf(balance - 1)));
        // Marking the activity as not the task root lets back finish it as a screen started for a
        // result, so the result intent is set.
        shadowOf(scan).setIsTaskRoot(false);
        scan.onBackPressed();
        assertTrue(shadowOf(scan).getResultIntent().getBooleanExtra("doneUpdateScan", false));

        // Rows are rebuilt on reload, so a new view at position 0 means the list has been
        // reloaded.
        final View before = row(lines, 0);
        shadowOf(lines).receiveResult(scanIntent.intent, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
        idleUntil(() -> row(lines, 0) != before);
        assertEquals(String.valueOf(balance - 1), text(row(lines, 0), R.id.txt_balance));
        assertEquals(String.valueOf(total - 1), text(lines, R.id.txt_totalBalance));
    }

    @Test
    public void thePartScreenReloadsItsLineWithTheUnitsScannedSinceItOpened() throws Exception {
        DrawerActivity drawer = drawer(LogInThroughApp.warehouseWorker());
        ScanDoFragment scanDo = open(drawer, "Scan DO");
        pick(scanDo, 0, 0);
        DeliveryOrderDetailActivity lines = search(drawer, scanDo);
        row(lines, 0).performClick();
        final ScanDoActivity scan = Robolectric.buildActivity(ScanDoActivity.class, shadowOf(lines).getNextStartedActivityForResult().intent).setup().get();
        scan.findViewById(R.id.layoutList_delivery).performClick();
        final PartNumberDetailActivity part = Robolectric.buildActivity(PartNumberDetailActivity.class,
                nextStarted(scan, PartNumberDetailActivity.class)).setup().get();
        final String balance = text(scan, R.id.txt_balance);
        // After one scan the part screen should show one more scanned unit than when it opened.
        final String scanned = String.valueOf(Integer.parseInt(text(part, R.id.txt_quantityScanned)) + 1);

        scan.handleResult(new Result("LOT-A1"));
        idleUntil(() -> !text(scan, R.id.txt_balance).equals(balance));
        // The part screen is reloaded explicitly here rather than on its own after the scan.
        part.getDetailListDO();
        idleUntil(() -> text(part, R.id.txt_quantityScanned).equals(scanned));
        assertEquals("P-100 LOT-A1", text(part, R.id.txt_partNumber) + " " + text(part, R.id.txt_lotNumber));
    }

    @Test
    public void aCodeThatIsNotTheLinesSerialIsRefusedAndChangesNothing() throws Exception {
        DrawerActivity drawer = drawer(LogInThroughApp.warehouseWorker());
        ScanDoFragment scanDo = open(drawer, "Scan DO");
        // Company 1's first order is tracked by serial number, and its line SN-0001 has a balance
        // of one.
        pick(scanDo, 1, 0);
        final DeliveryOrderDetailActivity lines = search(drawer, scanDo);
        assertEquals("SERIAL NO", text(lines, R.id.txt_stringLotOrSerial));
        assertEquals("SN-0001 1", text(row(lines, 0), R.id.txt_lotNo) + " " + text(row(lines, 0), R.id.txt_balance));

        row(lines, 0).performClick();
        ShadowActivity.IntentForResult scanIntent = shadowOf(lines).getNextStartedActivityForResult();
        ScanDoActivity scan = Robolectric.buildActivity(ScanDoActivity.class, scanIntent.intent).setup().get();
        ((EditText) scan.findViewById(R.id.edt_code)).setText("SN-0002");
        scan.findViewById(R.id.btnSubmitCode).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Wrong code SN-0002"));
        shadowOf(scan).setIsTaskRoot(false);
        scan.onBackPressed();
        // The default of true makes the check fail if the extra is missing, so it proves the extra
        // is present and false.
        assertFalse(shadowOf(scan).getResultIntent().getBooleanExtra("doneUpdateScan", true));

        final View before = row(lines, 0);
        lines.getDetailListDO();
        idleUntil(() -> row(lines, 0) != before);
        // After a reload both lines still have a balance of one, so the refused code changed
        // nothing.
        assertEquals("1 1", text(row(lines, 0), R.id.txt_balance) + " " + text(row(lines, 1), R.id.txt_balance));
    }

    @Test
    public void balanceEnquiryNeedsAPickedCustomerAndListsItsLines() throws Exception {
        DrawerActivity drawer = drawer(LogInThroughApp.warehouseWorker());
        final BalanceEnquiryFragment enquiry = open(drawer, "Balance Enquiry");
        enquiry.btnSearchOrder.performClick();
        assertEquals("Please select customer first", ShadowToast.getTextOfLatestToast());

        // A listed but unpicked customer is not searched either.
        enquiry.layout_companyName.performClick();
        idleUntil(() -> enquiry.alertCompanyName != null && enquiry.alertCompanyName.isShowing());
        enquiry.alertCompanyName.cancel();
        // Clears the earlier toast so the next assertion cannot pass on the old message.
        ShadowToast.reset();
        enquiry.btnSearchOrder.performClick();
        assertEquals("Please select customer first", ShadowToast.getTextOfLatestToast());

        enquiry.layout_companyName.performClick();
        // The dialog built by the first tap is reused, so no null check is needed here.
        idleUntil(() -> enquiry.alertCompanyName.isShowing());
        enquiry.lvCompanyName.performItemClick(null, 0, 0);
        assertEquals("Acme Parts", enquiry.txt_companyName.getText().toString());
        enquiry.btnSearchOrder.performClick();
        final Intent[] started = new Intent[1];
        idleUntil(() -> (started[0] = nextStarted(drawer, BalanceEnquiryActivity.class)) != null);

        BalanceEnquiryActivity balance = Robolectric.buildActivity(BalanceEnquiryActivity.class, started[0]).setup().get();
        int total = 0;
        List<String> rows = new ArrayList<>();
        // The loop sums three rows; the third has a zero balance and is still listed and counted
        // in the total.
        for (int i = 0; i < 3; i++) {
            rows.add(text(row(balance, i), R.id.txt_partNo) + " " + text(row(balance, i), R.id.txt_lotNo));
            total += Integer.parseInt(text(row(balance, i), R.id.txt_balance));
        }
        assertEquals("[P-100 LOT-A1, P-200 LOT-B7, P-300 LOT-C2]", rows.toString());
        assertEquals("0", text(row(balance, 2), R.id.txt_balance));
        assertEquals(String.valueOf(total), text(balance, R.id.txt_totalBalance));
    }

    @Test
    public void offlineEachBalanceEnquiryRequestClosesItsProgressDialogAndSaysWhy() throws Exception {
        DrawerActivity drawer = drawer(LogInThroughApp.warehouseWorker());
        final BalanceEnquiryFragment enquiry = open(drawer, "Balance Enquiry");
        ConnectivityManager connectivity = (ConnectivityManager) drawer.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        enquiry.layout_companyName.performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() != enquiry.progressDialog);
        assertFalse(enquiry.progressDialog.isShowing());
        assertEquals("No internet connection", latestDialogText());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        enquiry.layout_companyName.performClick();
        idleUntil(() -> enquiry.alertCompanyName != null && enquiry.alertCompanyName.isShowing());
        enquiry.lvCompanyName.performItemClick(null, 0, 0);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        enquiry.btnSearchOrder.performClick();
        assertFalse(enquiry.progressDialog.isShowing());
        assertEquals("No internet connection", latestDialogText());
    }

    @Test
    public void searchListsTheMatchingOrdersAndARowOpensItsOrder() throws Exception {
        DrawerActivity drawer = drawer(LogInThroughApp.driver());
        assertEquals("[My Jobs, Search, About, Logout]", drawerEntries(drawer).toString());
        final SearchFragment search = open(drawer, "Search");
        search.editsearch.setText("TM");
        search.getView().findViewById(R.id.mImageViewSearch).performClick();
        // Two characters are refused before any request is made.
        assertEquals("The keyword length must be at least 3.", ShadowToast.getTextOfLatestToast());

        // The lowercase keyword still matches the uppercase order numbers.
        search.editsearch.setText("tm-011");
        search.getView().findViewById(R.id.mImageViewSearch).performClick();
        final ListView list = search.searchResultListView;
        idleUntil(() -> list.getAdapter() != null && list.getChildCount() > 0);
        // A TreeSet sorts the numbers, so the check does not depend on the order the adapter
        // returns them in.
        TreeSet<String> numbers = new TreeSet<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            numbers.add(((JobOrder) list.getAdapter().getItem(i)).getOrderNumber());
        }
        assertEquals("[TM-0110, TM-0111, TM-0112, TM-0113]", numbers.toString());

        JobOrder first = (JobOrder) list.getAdapter().getItem(0);
        assertEquals(first.getOrderNumber(), text(list.getChildAt(0), R.id.jobReferenceNumber));
        list.getChildAt(0).performClick();
        Intent order = nextStarted(drawer, ManyJobStepsActivity.class);
        // Tapping a result row opens that order's steps, passing its id as the OrderId extra.
        assertEquals(first.getOrderId(), order.getIntExtra("OrderId", 0));
    }
}
