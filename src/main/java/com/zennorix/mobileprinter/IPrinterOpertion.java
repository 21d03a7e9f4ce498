/*
 * Defines how callers drive a printer: pick a device, open it, print through getPrinter, then
 * close. Outcomes come back as handler messages, not return values.
 */
package com.zennorix.mobileprinter;

import android.content.Context;
import android.content.Intent;

import com.android.print.sdk.PrinterInstance;

/**
 * A connection to a printer. Its results come back to the handler it was given: 101 connected,
 * 102 failed to connect, 103 closed.
 */
public interface IPrinterOpertion {

    /**
     * Connects on the calling thread to the device that {@link #chooseDevice()} returned in data.
     */
    void open(Intent data);

    void close();

    /**
     * Starts picking a device: request code 1 returns the device, 2 asks to enable the adapter.
     */
    void chooseDevice();

    /**
     * Connects again to the device of the last connection; throws when there is none.
     */
    void btAutoConn(Context context);

    PrinterInstance getPrinter();
}
