/*
 * Connects to a printer over Bluetooth. chooseDevice starts DeviceListActivity or the enable
 * prompt from the caller's Activity, and the caller passes the result to open. open builds a
 * PrinterInstance for that address and reports 101 or 102 to the handler. A successful open stores
 * the address, which btAutoConn reads to call open again on a new thread. close ends the
 * connection and reports 103, and mPrinter is what getPrinter hands out.
 */
package com.zennorix.mobileprinter;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;

import com.android.print.sdk.PrinterInstance;
import com.zennorix.mobileprinter.Utils.JavaOp;

/**
 * Connects to a paired Bluetooth printer. The device of the last successful connection is kept in
 * the preferences for {@link #btAutoConn(Context)}.
 */
public class BluetoothOperation implements IPrinterOpertion {

    static final String PREFS_NAME = "mobileprinter";
    static final String KEY_LAST_ADDRESS = "last_address";

    final Context mContext;
    final Handler mHandler;
    final BluetoothAdapter mAdapter;
    PrinterInstance mPrinter;

    public BluetoothOperation(Context context, Handler handler) {
        mContext = context;
        mHandler = handler;
        // Null on a device without Bluetooth, and open, chooseDevice and btAutoConn each check for
        // that.
        mAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    public BluetoothAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void open(Intent data) {
        String address = data == null ? null : data.getStringExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
        // A missing adapter or address reports failure without trying to connect.
        if (JavaOp.ifNullThenLog(mAdapter, address)) {
            mHandler.sendEmptyMessage(102);
            return;
        }
        mPrinter = new PrinterInstance(mAdapter.getRemoteDevice(address));
        if (mPrinter.openConnection()) {
            // Only an address that connected is saved, so btAutoConn returns to the last printer
            // that worked.
            getPreferences(mContext).edit().putString(KEY_LAST_ADDRESS, address).apply();
            mHandler.sendEmptyMessage(101);
        } else
            mHandler.sendEmptyMessage(102);
    }

    @Override
    public void close() {
        // 103 is sent even when no printer was ever opened.
        if (mPrinter != null)
            mPrinter.closeConnection();
        mHandler.sendEmptyMessage(103);
    }

    @Override
    public void chooseDevice() {
        // startActivityForResult needs an Activity, so with any other context this does nothing.
        if (JavaOp.ifNullThenLog(mAdapter) || !(mContext instanceof Activity))
            return;
        Activity activity = (Activity) mContext;
        // The caller's onActivityResult must tell request code 2 (adapter enabled) from 1 (device
        // picked) and pass only the latter's data to open.
        if (!mAdapter.isEnabled())
            activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 2);
        else
            activity.startActivityForResult(new Intent(activity, DeviceListActivity.class), 1);
    }

    /**
     * The connection itself runs on a new thread, like {@link #open(Intent)} after a device is
     * picked.
     */
    @Override
    public void btAutoConn(Context context) {
        String address = getPreferences(context).getString(KEY_LAST_ADDRESS, null);
        // The check runs on the caller's thread, so this exception reaches the caller instead of
        // becoming a 102 message.
        if (address == null || mAdapter == null || !mAdapter.isEnabled())
            throw new IllegalStateException("No previous printer to connect to");
        final Intent data = new Intent().putExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS, address);
        // Handler messages then come from this new thread, which also assigns mPrinter.
        new Thread(new Runnable() {
            @Override
            public void run() {
                open(data);
            }
        }).start();
    }

    @Override
    public PrinterInstance getPrinter() {
        return mPrinter;
    }

    static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
