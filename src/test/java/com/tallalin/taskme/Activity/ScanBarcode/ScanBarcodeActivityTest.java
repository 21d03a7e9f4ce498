/*
 * Exercises the barcode scan activity: expected tracking numbers go in through intent extras, and
 * a list of TrackingOrderCheckBox entries comes back as the result. Each test calls open first,
 * which builds the activity and stores its controller and instance in the fields the helpers
 * share. Scans are fed straight to handleResult, and typed numbers go through the input dialog
 * behind the toolbar keyboard item. The helpers read the latest dialog, the remaining counter and
 * the returned list as strings, so one assertion compares a whole outcome. Later tests cover
 * transfer mode, the dialog timer, pressing back on a result dialog and recreation from saved
 * state.
 */
package com.tallalin.taskme.Activity.ScanBarcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import classes.TrackingOrderCheckBox;

import com.tallalin.taskme.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.dm7.barcodescanner.zbar.Result;

/** The scan screen as JobFragment's Accept opens it: tracking numbers in, checked list out. */
@RunWith(RobolectricTestRunner.class)
public class ScanBarcodeActivityTest {

    /**
     * Set by open and read by every helper, so open must run before any of them.
     */
    private ActivityController<ScanBarcodeActivity> controller;
    private ScanBarcodeActivity scanner;

    /** The host's media info for the beep. */
    @Before
    public void beep() {
        // Gives every media source a duration of 200 ms and no preparation delay, so the beep the
        // activity plays can prepare in the shadow media player.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
    }

    /**
     * The extra keys must match the ones the activity reads; in_progress_bool is always false
     * here, and transfer selects transfer mode.
     */
    private void open(boolean transfer, String... trackingNumbers) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScanBarcodeActivity.class)
                .putStringArrayListExtra("trakingNumList", new ArrayList<>(Arrays.asList(trackingNumbers)))
                .putExtra("in_progress_bool", false).putExtra("transfer_bool", transfer);
        controller = Robolectric.buildActivity(ScanBarcodeActivity.class, intent).setup();
        scanner = controller.get();
        // Runs the first 100 ms of work posted during setup before a test starts scanning.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The latest scan dialog as "title: message". */
    private static String shown() {
        // Idling first lets a dialog posted by the scan appear before it is fetched; an empty
        // title yields strings such as ": No Job Assigned".
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage();
    }

    /**
     * Opens the manual entry dialog from the toolbar menu, fills its EditText and confirms with
     * the positive button; the trailing idle lets the match dialog or the chooser appear.
     */
    private void type(String number) {
        ((Toolbar) scanner.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.mMenuItemKeyboard, 0);
        AlertDialog entry = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(entry).getView()).setText(number);
        entry.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Counter of numbers still to scan, read as the text shown.
     */
    private String remaining() {
        return ((TextView) scanner.findViewById(R.id.remainingScanItems)).getText().toString();
    }

    /** Presses the complete button and returns the list as "number:checked". */
    private String complete() {
        // Complete must finish with RESULT_OK; tracking_order_list is read in the order the
        // activity returned it, each entry formatted as number:checked.
        scanner.findViewById(R.id.scanCompleteButton).performClick();
        assertTrue(scanner.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        List<String> returned = new ArrayList<>();
        for (Object order : (List<?>) shadowOf(scanner).getResultIntent().getSerializableExtra("tracking_order_list")) {
            returned.add(((TrackingOrderCheckBox) order).getTrackingNumber() + ":" + ((TrackingOrderCheckBox) order).isChecked());
        }
        return returned.toString();
    }

    @Test
    public void scansCheckTheirJobsRepeatsAndUnknownsAreToldAndTypedNumbersMatchTheLastFour() {
        // Four expected numbers; TRK10110 and TRK20110 share their last four characters, which
        // sets up the chooser case below.
        open(false, "TRK10101", "TRK10104", "TRK10110", "TRK20110");

        scanner.handleResult(new Result("TRK99999"));
        assertEquals(": No Job Assigned", shown());
        // Surrounding spaces still match TRK10101, since the counter drops from 4 to 3, while the
        // dialog message keeps the raw text.
        scanner.handleResult(new Result(" TRK10101 "));
        assertEquals("Succesfully Scan: Tracking Number:   TRK10101 ", shown());
        assertEquals("3", remaining());
        // Scanning the same number again reports a repeat instead of a success.
        scanner.handleResult(new Result("TRK10101"));
        assertEquals(": Repeated scan", shown());
        scanner.handleResult(new Result("TRK99998"));
        assertEquals(": No Job Assigned", shown());

        // Typed x0104 matches TRK10104 by its last four characters, 0104, so the counter falls
        // from 3 to 2 and the message echoes the typed text.
        type("x0104");
        assertEquals("Matched: Tracking Number:  x0104", shown());
        assertEquals("2", remaining());

        // Two numbers end in 0110: the chooser names them, and the picked one is checked.
        type("0110");
        // The chooser is an appcompat AlertDialog, not a framework one, so it is fetched through
        // ShadowDialog and its title is read from the appcompat alertTitle view.
        android.support.v7.app.AlertDialog chooser = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        ListAdapter items = chooser.getListView().getAdapter();
        assertTrue(chooser.getWindow().getDecorView().findViewById(android.support.v7.appcompat.R.id.alertTitle) != null);
        assertEquals("Multiple Tracking Number:", ((TextView) chooser.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals("[TRK10110, TRK20110]", Arrays.asList(items.getItem(0), items.getItem(1)).toString());
        // Position 1 is TRK20110, so it becomes checked and TRK10110 stays unchecked in the result
        // below.
        chooser.getListView().performItemClick(null, 1, 1);
        assertEquals("Matched: Tracking Number:  0110", shown());
        assertEquals("1", remaining());

        assertEquals("[TRK10101:true, TRK10104:true, TRK10110:false, TRK20110:true]", complete());
    }

    @Test
    public void inTransferModeATypedNumberChecksOnlyItsOwnJob() {
        // In transfer mode, typing 0110 checks TRK10110 while TRK10101 stays unchecked, and the
        // result intent carries transfer_bool back as true.
        open(true, "TRK10101", "TRK10110");
        type("0110");

        assertEquals("[TRK10101:false, TRK10110:true]", complete());
        assertTrue(shadowOf(scanner).getResultIntent().getBooleanExtra("transfer_bool", false));
    }

    @Test
    public void inTransferModeARepeatedScanShowsOnlyItsOwnDialogWhichTheTimerCloses() {
        open(true, "TRK10101", "TRK10110");
        // The first scan checks TRK10101, and four seconds let the result dialog's timer close it
        // before the repeat is scanned.
        scanner.handleResult(new Result("TRK10101"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));

        scanner.handleResult(new Result("TRK10101"));
        assertEquals(": Repeated scan", shown());
        // Four more seconds must remove the scan_results fragment, showing that the timer also
        // closes the repeat dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(scanner.getSupportFragmentManager().findFragmentByTag("scan_results"));
    }

    @Test
    public void aScanDialogClosedWithBackLeavesTheScreen() {
        open(false, "TRK10101");
        scanner.handleResult(new Result("TRK99999"));
        shown();
        // Back on the No Job Assigned dialog must leave no scan_results fragment attached.
        ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(null, scanner.getSupportFragmentManager().findFragmentByTag("scan_results"));
    }

    @Test
    public void aScanDialogShowsAgainWhenTheSystemRestoresTheScreenAndCloses() {
        open(false, "TRK10101");
        scanner.handleResult(new Result("TRK99999"));
        shown();
        // The bundle is saved while the dialog is showing; a new activity built from the same
        // intent and that bundle must show the same dialog again.
        Bundle saved = new Bundle();
        controller.saveInstanceState(saved);

        scanner = Robolectric.buildActivity(ScanBarcodeActivity.class, scanner.getIntent()).setup(saved).get();
        assertEquals(": No Job Assigned", shown());
        // closing it tells the restored screen, which resumes its preview
        ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
