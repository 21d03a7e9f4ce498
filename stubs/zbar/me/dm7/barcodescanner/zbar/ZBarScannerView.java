// Stand-in for the barcode scanner library's camera view (the served one loads native code that
// the JVM cannot load, and the camera is a device): a plain, dark view that keeps its settings.
// The host hands a Result to the activity's handleResult in place of the camera.
package me.dm7.barcodescanner.zbar;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;

import java.util.List;

public class ZBarScannerView extends FrameLayout {

    public interface ResultHandler {
        void handleResult(Result rawResult);
    }

    private List<BarcodeFormat> formats = BarcodeFormat.ALL_FORMATS;
    private ResultHandler resultHandler;
    private boolean cameraOn, flash, autoFocus;

    public ZBarScannerView(Context context) {
        super(context);
        setBackgroundColor(Color.DKGRAY);
    }

    public void setFormats(List<BarcodeFormat> formats) {
        this.formats = formats;
    }

    public void setResultHandler(ResultHandler resultHandler) {
        this.resultHandler = resultHandler;
    }

    /**
     * Only sets a flag here, ignoring cameraId; the library's view opens the device camera and
     * starts its preview.
     */
    public void startCamera(int cameraId) {
        cameraOn = true;
    }

    public void startCamera() {
        startCamera(-1);
    }

    public void stopCamera() {
        cameraOn = false;
    }

    public void setFlash(boolean flash) {
        this.flash = flash;
    }

    public void setAutoFocus(boolean autoFocus) {
        this.autoFocus = autoFocus;
    }

    public void resumeCameraPreview(ResultHandler resultHandler) {
        setResultHandler(resultHandler);
    }
}
