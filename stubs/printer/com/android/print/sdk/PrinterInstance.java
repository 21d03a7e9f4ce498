/*
 * Stand-in for PrinterInstance of the printer vendor's Bluetooth SDK (com.android.print.sdk).
 * The printer is a device: this plain stand-in connects to a paired device and keeps, in order,
 * what it is asked to print and the init, font and alignment commands, for getReceived().
 */
package com.android.print.sdk;

import android.bluetooth.BluetoothDevice;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class PrinterInstance {

    private final BluetoothDevice mDevice;
    private final List<String> mReceived = new ArrayList<>();
    private boolean mIsConnected;

    public PrinterInstance(BluetoothDevice device) {
        mDevice = device;
    }

    public boolean openConnection() {
        // Only the bond state is checked; no socket is opened and nothing reaches a printer,
        // unlike the vendor SDK.
        mIsConnected = mDevice.getBondState() == BluetoothDevice.BOND_BONDED;
        return mIsConnected;
    }

    public void closeConnection() {
        mIsConnected = false;
    }

    public boolean isConnected() {
        return mIsConnected;
    }

    public void init() {
        mReceived.add("init()");
    }

    public void printText(String text) {
        mReceived.add(text);
    }

    public void setPrinter(int command, int value) {
        mReceived.add("setPrinter(" + command + "," + value + ")");
    }

    public void setFont(int heightWidth, int zoomIn, int bold, int underline) {
        mReceived.add("setFont(" + heightWidth + "," + zoomIn + "," + bold + "," + underline + ")");
    }

    public void printImage(Bitmap bitmap) {
        mReceived.add("printImage(" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
    }

    public void printImage(Bitmap bitmap, int left) {
        mReceived.add("printImage(" + bitmap.getWidth() + "x" + bitmap.getHeight() + "," + left + ")");
    }

    public List<String> getReceived() {
        return mReceived;
    }
}
