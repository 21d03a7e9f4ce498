// Stand-in for the barcode scanner library's formats (the served one loads native code that the
// JVM cannot load): a plain list of format names.
package me.dm7.barcodescanner.zbar;

import java.util.Arrays;
import java.util.List;

public enum BarcodeFormat {
    EAN8, EAN13, UPCA, UPCE, CODE39, CODE93, CODE128, ISBN10, ISBN13, QRCODE;

    public static final List<BarcodeFormat> ALL_FORMATS = Arrays.asList(values());
}
