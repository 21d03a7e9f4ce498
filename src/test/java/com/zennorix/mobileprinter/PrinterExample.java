/*
 * Builds a running Activity, pairs and then connects a printer through MobilePrinterTest's
 * helpers, sends one plain line and a two-row table, and echoes every recorded call to standard
 * output instead of asserting anything.
 */
package com.zennorix.mobileprinter;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * README's example of the printer library, not a test (surefire skips it unless asked):
 * {@code mvn -B test -Dtest=PrinterExample}. It connects through the paired printer that
 * Robolectric's Bluetooth shadow provides, prints a line of text and a two-column table, and
 * prints what the PrinterInstance stand-in received, one call a line.
 */
@RunWith(RobolectricTestRunner.class)
public class PrinterExample {

    @Test
    public void printReceipt() {
        // setup() takes the Activity through create, start and resume, so connect is handed a
        // context that is already running.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MobilePrinterTest.pairPrinter();
        MobilePrinter printer = MobilePrinterTest.connect(activity);
        // Prints the text of the most recent toast, or "null" when no toast has been shown,
        // because string concatenation turns null into that word.
        System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());

        printer.printText("Order 1024 delivered to the front desk and signed for");
        // One printText call with two ArrangedText values makes one row; the next row reuses the
        // same numeric arguments as this header row.
        printer.printText(new MobilePrinter.ArrangedText("Item", 20, 0, 2),
                new MobilePrinter.ArrangedText("Qty", true, 10, 0, 0));
        printer.printText(new MobilePrinter.ArrangedText("Fresh milk, 1 litre carton", 20, 0, 2),
                new MobilePrinter.ArrangedText("2", true, 10, 0, 0));

        System.out.println("The printer received:");
        // Each newline is written as the two characters \n, so every received call stays on one
        // output line inside its brackets.
        for (String received : printer.getPrinterInstance().getReceived())
            System.out.println("[" + received.replace("\n", "\\n") + "]");
    }
}
