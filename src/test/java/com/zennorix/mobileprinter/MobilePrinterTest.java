/*
 * Robolectric tests for MobilePrinter over the Bluetooth shadow, with one paired device that the
 * picker lists. connect follows the user's path: building a MobilePrinter without reconnect starts
 * the picker for request code 1, the test taps the only row, and the picker's result goes back
 * through onActivityResult. Opening the connection happens on its own thread, so
 * waitUntilConnected polls the main looper. Each print test compares the calls recorded by the
 * printer instance, which always start with init(), against exact strings that show wrapping,
 * column padding, font and image scaling.
 */
package com.zennorix.mobileprinter;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MobilePrinterTest {

    static final String ADDRESS = "00:11:22:33:44:55";

    Activity activity;

    @Before
    public void setUp() {
        // A bare Activity hosts the printer and receives the picker's start request.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        pairPrinter();
    }

    // Robolectric's Bluetooth shadow: the adapter on, with one paired printer
    public static void pairPrinter() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The adapter is enabled and exactly one device is bonded, so the picker's list has a
        // single row at position 0.
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
        shadowOf(device).setName("Receipt printer");
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
    }

    /**
     * Connects the way a user does: the picker lists the paired printer, the user taps it and the
     * host activity hands the result to the printer.
     */
    public static MobilePrinter connect(Activity activity) {
        // The second argument false skips reconnecting, so the constructor goes straight to the
        // picker.
        MobilePrinter printer = new MobilePrinter(activity, false);
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1, picker.requestCode);
        DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class, picker.intent).setup().get();
        ListView devices = (ListView) list.findViewById(R.id.paired_devices);
        devices.performItemClick(null, 0, 0);
        // Passes the picker's own result code and intent back exactly as the host activity would
        // receive them.
        printer.onActivityResult(picker.requestCode, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        waitUntilConnected(printer);
        return printer;
    }

    // open() runs on its own thread and reports to the main looper
    static void waitUntilConnected(MobilePrinter printer) {
        // Gives up after 200 rounds of about 10 ms, roughly two seconds, without failing; callers
        // assert the connection state themselves.
        for (int n = 0; n < 200 && !printer.isConnected(); n++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    List<String> received(MobilePrinter printer) {
        // The recorded calls, in order, as strings; the first one is always init(), made when the
        // connection opens.
        return printer.getPrinterInstance().getReceived();
    }

    @Test
    public void handKeptIdsAreTheBuiltOnes() throws Exception {
        String[] used = {"string.msgBlueToothUnavailable", "string.msgConnected", "string.msgConnectionClosed",
                "string.msgFailedToConnect", "string.msgInvalidConnectionAction", "string.msgPrinterNotConnected",
                "string.msgProgressConnecting", "string.connectionTypeBlueTooth", "string.connectionTypeUSB",
                "string.connectionTypeWiFi", "string.none_paired", "string.select_device",
                "layout.device_list", "layout.device_item", "id.paired_devices"};
        for (String name : used) {
            String[] typeAndName = name.split("\\.");
            // Reads the constant from the R class by reflection and compares it with the id the
            // resources resolve at run time for the same type and name.
            int handKept = Class.forName("com.zennorix.mobileprinter.R$" + typeAndName[0]).getField(typeAndName[1]).getInt(null);
            assertEquals(name, activity.getResources().getIdentifier(typeAndName[1], typeAndName[0], activity.getPackageName()), handKept);
        }
        assertEquals("Printer connected", activity.getString(R.string.msgConnected));
    }

    @Test
    public void connectsToThePairedDeviceTheUserPicks() {
        MobilePrinter printer = connect(activity);
        assertTrue(printer.isConnected());
        assertEquals("Printer connected", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void reconnectsToTheLastDeviceElseFallsBackToThePicker() {
        MobilePrinter fresh = new MobilePrinter(activity, true);
        // With no device remembered yet, even a reconnecting printer starts the picker and stays
        // unconnected.
        assertEquals(1, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        assertFalse(fresh.isConnected());

        // Connecting once and closing leaves a device to reconnect to, so the next printer
        // connects without starting the picker.
        connect(activity).close();
        MobilePrinter again = new MobilePrinter(activity, true);
        waitUntilConnected(again);
        assertTrue(again.isConnected());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void printsTextWrappedToTheFontWidth() {
        MobilePrinter printer = connect(activity);
        printer.printText("Thank you for your order, see you again soon");
        // Wraps at word boundaries at 32 characters: adding " you" to the 29-character first line
        // would make 33.
        assertEquals(Arrays.asList("init()", "Thank you for your order, see\nyou again soon"), received(printer));
    }

    @Test
    public void cutsAWordLongerThanTheLineAndKeepsTheTextAfterIt() {
        MobilePrinter printer = connect(activity);
        printer.printText("Ref: ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789 end");
        // A word longer than a line is cut at 32 characters, and the rest continues with the words
        // after it.
        assertEquals("Ref:\nABCDEFGHIJKLMNOPQRSTUVWXYZ012345\n6789 end", received(printer).get(1));
    }

    @Test
    public void printsATableRowByRowWithFullWidthColumnsAndLineBreaks() {
        MobilePrinter printer = connect(activity);
        printer.printText(new MobilePrinter.ArrangedText("Fresh milk 1 l", 10, 0, 1),
                new MobilePrinter.ArrangedText("9.99 each", true, 6, 0, 0));
        // Each wrapped line of a cell becomes its own row ending in a newline, with cells padded
        // to fixed widths, here 11 and 6 characters, and the second one right-aligned.
        assertEquals(Arrays.asList("init()",
                "Fresh milk ", "  9.99", "\n",
                "1 l        ", "  each", "\n"), received(printer));
    }

    @Test
    public void fillsAColumnOfEmptyTextWithItsSpaces() {
        MobilePrinter printer = connect(activity);
        printer.printText(new MobilePrinter.ArrangedText("Note:", 0, 1), new MobilePrinter.ArrangedText("", 1, 0));
        // An empty text still prints its column as spaces, so the row keeps its layout.
        assertEquals(Arrays.asList("init()", "Note: ", " ", "\n"), received(printer));
    }

    @Test
    public void wrapsToTheWidthOfAFontLargerThanTheTable() {
        MobilePrinter printer = connect(activity);
        printer.setFont(3, 0, false, false);
        printer.printText("Thank you for your order");
        // The larger font shortens the line so far that "Thank you" (9 characters) no longer fits
        // on one line.
        assertEquals("Thank\nyou for\nyour\norder", received(printer).get(2));
    }

    @Test
    public void setsFontAlignmentAndNewLine() {
        MobilePrinter printer = connect(activity);
        printer.setFont(1, 0, true, false);
        printer.alignText(MobilePrinter.Align.CENTER);
        printer.printText("Delivery receipt copy");
        printer.newLine();
        // The font and alignment calls are recorded before the text, and newLine adds a lone
        // newline.
        assertEquals(Arrays.asList("init()", "setFont(0,1,1,0)", "setPrinter(13,1)", "Delivery receipt\ncopy", "\n"),
                received(printer));
    }

    @Test
    public void printsAnImageScaledAndAligned() {
        MobilePrinter printer = connect(activity);
        printer.printImage(Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888), 0.5f, MobilePrinter.Align.CENTER);
        printer.printImage(Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888), 0.5f, MobilePrinter.Align.RIGHT);
        printer.printImage(android.R.drawable.ic_delete, 1f, MobilePrinter.Align.LEFT);
        List<String> received = received(printer);
        // The two scaled bitmaps print at the same size, and only the trailing argument differs
        // with the alignment.
        assertEquals(Arrays.asList("init()", "printImage(190x95,11)", "printImage(190x95,22)"), received.subList(0, 3));
        // Only the width of the drawable's image is pinned.
        assertTrue(received.get(3), received.get(3).startsWith("printImage(380x"));
    }

    @Test
    public void closeShowsClosedToast() {
        MobilePrinter printer = connect(activity);
        printer.close();
        // Idles the main looper so anything close() posted there has run before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(printer.isConnected());
        assertEquals("Printer connection closed", ShadowToast.getTextOfLatestToast());
    }
}
