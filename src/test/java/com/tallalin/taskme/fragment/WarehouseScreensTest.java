package com.tallalin.taskme.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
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
import com.tallalin.taskme.OkHttpRequest.OkHttpRequest;
import com.tallalin.taskme.R;
import com.tallalin.taskme.backend.BackendStub;

import me.dm7.barcodescanner.zbar.Result;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The warehouse screens as the drawer reaches them, against the backend stand-in: scanning a
 * delivery order and its lines, the balance enquiry and the global search.
 */
@RunWith(RobolectricTestRunner.class)
public class WarehouseScreensTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        BackendStub.start();
    }

    @AfterClass
    public static void stopBackend() {
        BackendStub.stop();
    }

    // TODO until the shared log-in helper lands: logs in and opens the drawer.
    public static DrawerActivity logIn(String email, String password, boolean isWMS) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        final String[] body = new String[1];
        final CountDownLatch done = new CountDownLatch(1);
        OkHttpRequest.driverLogin(context, new JSONObject().put("email", email).put("password", password).toString(),
                new OkHttpRequest.OKHttpNetwork() {
                    public void onSuccess(String response, int code) {
                        body[0] = response;
                        done.countDown();
                    }

                    public void onFailure(String message, boolean isConnectionError, int code) {
                        done.countDown();
                    }
                });
        assertTrue(done.await(30, TimeUnit.SECONDS));
        String token = new JSONObject(body[0]).getJSONObject("token").getString("access_token");
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("access_token", token)
                .putBoolean("isWMS", isWMS).commit();
        context.getSharedPreferences("MyPrefsFile", 0).edit().putString("access_token", token).commit();
        return Robolectric.buildActivity(DrawerActivity.class).setup().visible().get();
    }

    public static void waitFor(Callable<Boolean> done) throws Exception {
        for (long end = System.currentTimeMillis() + 30000; ; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (done.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
        }
    }

    static void texts(View view, String text, List<TextView> found) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            found.add((TextView) view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), text, found);
        }
    }

    /** Names of the drawer's entries, in order. */
    static List<String> drawerEntries(DrawerActivity drawer) {
        List<TextView> logout = new ArrayList<>();
        texts(drawer.getWindow().getDecorView(), "Logout", logout);
        View list = logout.get(0);
        while (!(list instanceof RecyclerView)) {
            list = (View) list.getParent();
        }
        List<String> names = new ArrayList<>();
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
        waitFor(() -> !(shown instanceof JobFragment) || ((JobFragment) shown).currentVersion != null);
        List<TextView> found = new ArrayList<>();
        texts(drawer.getWindow().getDecorView(), entry, found);
        View item = found.get(found.size() - 1);
        while (!item.hasOnClickListeners()) {
            item = (View) item.getParent();
        }
        item.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (T) drawer.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    static Intent nextStarted(Activity activity, Class<?> target) {
        ShadowActivity shadow = shadowOf(activity);
        for (Intent intent = shadow.getNextStartedActivity(); intent != null; intent = shadow.getNextStartedActivity()) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(target.getName())) {
                return intent;
            }
        }
        return null;
    }

    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** Picks a company and one of its delivery orders on the Scan DO screen, by list position. */
    static void pick(final ScanDoFragment scanDo, int company, int deliveryOrder) throws Exception {
        scanDo.layout_companyName.performClick();
        waitFor(() -> scanDo.alertCompanyName != null && scanDo.alertCompanyName.isShowing());
        scanDo.lvCompanyName.performItemClick(null, company, company);
        scanDo.alertReferenceNumber = null;
        shadowOf(scanDo.layout_deliveryOrder).checkedPerformClick();
        waitFor(() -> scanDo.alertReferenceNumber != null && scanDo.alertReferenceNumber.isShowing());
        scanDo.lvReferenceNumber.performItemClick(null, deliveryOrder, deliveryOrder);
    }

    static DeliveryOrderDetailActivity search(DrawerActivity drawer, ScanDoFragment scanDo) throws Exception {
        scanDo.btnSearchOrder.performClick();
        final Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = nextStarted(drawer, DeliveryOrderDetailActivity.class)) != null);
        return Robolectric.buildActivity(DeliveryOrderDetailActivity.class, started[0]).setup().get();
    }

    static View row(Activity activity, int i) {
        return ((LinearLayout) activity.findViewById(R.id.mLayoutList)).getChildAt(i);
    }

    @Test
    public void aWarehouseUserGetsScanDoAndBalanceEnquiryAndEveryoneSearch() throws Exception {
        assertEquals("[My Jobs, Scan DO, Balance Enquiry, Search, About, Logout]",
                drawerEntries(logIn("warehouse@taskme.example", "warehouse123", true)).toString());
        DrawerActivity driver = logIn("driver@taskme.example", "driver123", false);
        assertEquals("[My Jobs, Search, About, Logout]", drawerEntries(driver).toString());
        assertTrue(open(driver, "Search") instanceof SearchFragment);
    }

    @Test
    public void aPickedDeliveryOrderListsItsLinesAndTheirTotalBalance() throws Exception {
        DrawerActivity drawer = logIn("warehouse@taskme.example", "warehouse123", true);
        ScanDoFragment scanDo = open(drawer, "Scan DO");
        pick(scanDo, 0, 0);
        DeliveryOrderDetailActivity lines = search(drawer, scanDo);

        assertEquals("DO-1001", lines.getSupportActionBar().getTitle());
        assertEquals("LOT NO", text(lines, R.id.txt_stringLotOrSerial));
        assertEquals("P-200 LOT-B7 5", text(row(lines, 1), R.id.txt_partNo) + " " + text(row(lines, 1), R.id.txt_lotNo)
                + " " + text(row(lines, 1), R.id.txt_balance));
        int balance0 = Integer.parseInt(text(row(lines, 0), R.id.txt_balance));
        assertEquals(String.valueOf(balance0 + 5), text(lines, R.id.txt_totalBalance));
    }

    @Test
    public void aScannedLotIsCountedAndTheReloadedListShowsTheLowerBalance() throws Exception {
        DrawerActivity drawer = logIn("warehouse@taskme.example", "warehouse123", true);
        ScanDoFragment scanDo = open(drawer, "Scan DO");
        pick(scanDo, 0, 0);
        final DeliveryOrderDetailActivity lines = search(drawer, scanDo);
        final int balance = Integer.parseInt(text(row(lines, 0), R.id.txt_balance));
        final int total = Integer.parseInt(text(lines, R.id.txt_totalBalance));

        row(lines, 0).performClick();
        ShadowActivity.IntentForResult scanIntent = shadowOf(lines).getNextStartedActivityForResult();
        assertEquals(1, scanIntent.requestCode);
        final ScanDoActivity scan = Robolectric.buildActivity(ScanDoActivity.class, scanIntent.intent).setup().get();
        assertEquals("P-100 LOT-A1 " + balance, text(scan, R.id.txt_partNo) + " " + text(scan, R.id.txt_lotNo)
                + " " + text(scan, R.id.txt_balance));

        scan.findViewById(R.id.layoutList_delivery).performClick();
        Intent details = nextStarted(scan, PartNumberDetailActivity.class);
        assertEquals("P-100", ((DeliveryOrderDetails) details.getSerializableExtra("deliveryOrderDetails")).getPart_no());
        PartNumberDetailActivity part = Robolectric.buildActivity(PartNumberDetailActivity.class, details).setup().get();
        assertEquals("P-100 LOT-A1 A-01-02 10", text(part, R.id.txt_partNumber) + " " + text(part, R.id.txt_lotNumber)
                + " " + text(part, R.id.txt_location) + " " + text(part, R.id.txt_quantity));

        scan.handleResult(new Result("LOT-A1"));
        waitFor(() -> text(scan, R.id.txt_balance).equals(String.valueOf(balance - 1)));
        shadowOf(scan).setIsTaskRoot(false);
        scan.onBackPressed();
        assertTrue(shadowOf(scan).getResultIntent().getBooleanExtra("doneUpdateScan", false));

        final View before = row(lines, 0);
        shadowOf(lines).receiveResult(scanIntent.intent, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
        waitFor(() -> row(lines, 0) != before);
        assertEquals(String.valueOf(balance - 1), text(row(lines, 0), R.id.txt_balance));
        assertEquals(String.valueOf(total - 1), text(lines, R.id.txt_totalBalance));
    }

    @Test
    public void aCodeThatIsNotTheLinesSerialIsRefusedAndChangesNothing() throws Exception {
        DrawerActivity drawer = logIn("warehouse@taskme.example", "warehouse123", true);
        ScanDoFragment scanDo = open(drawer, "Scan DO");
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
        assertFalse(shadowOf(scan).getResultIntent().getBooleanExtra("doneUpdateScan", true));

        final View before = row(lines, 0);
        lines.getDetailListDO();
        waitFor(() -> row(lines, 0) != before);
        assertEquals("1 1", text(row(lines, 0), R.id.txt_balance) + " " + text(row(lines, 1), R.id.txt_balance));
    }

    @Test
    public void balanceEnquiryNeedsAPickedCustomerAndListsItsLines() throws Exception {
        DrawerActivity drawer = logIn("warehouse@taskme.example", "warehouse123", true);
        final BalanceEnquiryFragment enquiry = open(drawer, "Balance Enquiry");
        enquiry.btnSearchOrder.performClick();
        assertEquals("Please select customer first", ShadowToast.getTextOfLatestToast());

        // A listed but unpicked customer is not searched either.
        enquiry.layout_companyName.performClick();
        waitFor(() -> enquiry.alertCompanyName != null && enquiry.alertCompanyName.isShowing());
        enquiry.alertCompanyName.cancel();
        ShadowToast.reset();
        enquiry.btnSearchOrder.performClick();
        assertEquals("Please select customer first", ShadowToast.getTextOfLatestToast());

        enquiry.layout_companyName.performClick();
        waitFor(() -> enquiry.alertCompanyName.isShowing());
        enquiry.lvCompanyName.performItemClick(null, 0, 0);
        assertEquals("Acme Parts", enquiry.txt_companyName.getText().toString());
        enquiry.btnSearchOrder.performClick();
        final Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = nextStarted(drawer, BalanceEnquiryActivity.class)) != null);

        BalanceEnquiryActivity balance = Robolectric.buildActivity(BalanceEnquiryActivity.class, started[0]).setup().get();
        int total = 0;
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            rows.add(text(row(balance, i), R.id.txt_partNo) + " " + text(row(balance, i), R.id.txt_lotNo));
            total += Integer.parseInt(text(row(balance, i), R.id.txt_balance));
        }
        assertEquals("[P-100 LOT-A1, P-200 LOT-B7, P-300 LOT-C2]", rows.toString());
        assertEquals("0", text(row(balance, 2), R.id.txt_balance));
        assertEquals(String.valueOf(total), text(balance, R.id.txt_totalBalance));
    }

    @Test
    public void searchListsTheMatchingOrdersAndARowOpensItsOrder() throws Exception {
        DrawerActivity drawer = logIn("driver@taskme.example", "driver123", false);
        final SearchFragment search = open(drawer, "Search");
        search.editsearch.setText("TM");
        search.getView().findViewById(R.id.mImageViewSearch).performClick();
        assertEquals("The keyword length must be at least 3.", ShadowToast.getTextOfLatestToast());

        search.editsearch.setText("tm-011");
        search.getView().findViewById(R.id.mImageViewSearch).performClick();
        final ListView list = search.searchResultListView;
        waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);
        TreeSet<String> numbers = new TreeSet<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            numbers.add(((JobOrder) list.getAdapter().getItem(i)).getOrderNumber());
        }
        assertEquals("[TM-0110, TM-0111, TM-0112, TM-0113]", numbers.toString());

        JobOrder first = (JobOrder) list.getAdapter().getItem(0);
        assertEquals(first.getOrderNumber(), text(list.getChildAt(0), R.id.jobReferenceNumber));
        list.getChildAt(0).performClick();
        Intent order = nextStarted(drawer, ManyJobStepsActivity.class);
        assertEquals(first.getOrderId(), order.getIntExtra("OrderId", 0));
    }
}
