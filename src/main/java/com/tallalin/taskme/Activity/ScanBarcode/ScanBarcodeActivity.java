/*
 * Runs a camera barcode scanner that ticks off a list of tracking numbers passed in by the caller,
 * then returns that list, with each scanned entry checked, as the activity result. onCreate reads
 * the numbers and two mode flags from the intent and builds a full list of TrackingOrderCheckBox
 * entries. In normal mode it also builds a second list of entries still to scan; in transfer mode
 * that second list instead collects the entries already scanned. Camera results arrive in
 * handleResult and typed entries in verifyBarCode. Both mark the full list, update the second list
 * and its adapter, and show a message dialog tagged "scan_results", which a three-second timer
 * dismisses before resuming the camera preview. The activity finishes with RESULT_OK once every
 * number is scanned or when the complete button is pressed.
 */
package com.tallalin.taskme.Activity.ScanBarcode;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.daldeto.httpService.listeners.OnHttpEventListener;

import classes.TrackingOrderCheckBox;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.zennorix.mobileprinter.Utils.LogCustom;
import com.tallalin.taskme.MessageDialogFragment;
import com.tallalin.taskme.R;
import com.tallalin.taskme.adapter.TrackingOrderAdapter;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import me.dm7.barcodescanner.zbar.BarcodeFormat;
import me.dm7.barcodescanner.zbar.Result;
import me.dm7.barcodescanner.zbar.ZBarScannerView;

/**
 * Serves as the scanner's result handler, as the listener for the message dialog's positive
 * button, and as an HTTP event listener whose callbacks are empty.
 */
public class ScanBarcodeActivity extends AppCompatActivity
        implements ZBarScannerView.ResultHandler,
        MessageDialogFragment.MessageDialogListener,
        OnHttpEventListener {

    /**
     * Request code passed to requestPermissions in onResume and matched again in
     * onRequestPermissionsResult.
     */
    private static final int ZBAR_CAMERA_PERMISSION = 1;

    /**
     * Created in onCreate and added to the content frame; its camera is started in onResume and
     * stopped in onPause.
     */
    ZBarScannerView mZBarScannerView;
    private boolean mFlash;
    private boolean mAutoFocus;
    /**
     * Indices into BarcodeFormat.ALL_FORMATS. When this is null or empty, setupFormats selects
     * every format. It is saved and restored when the activity is recreated.
     */
    private ArrayList<Integer> mSelectedIndices;
    /**
     * Camera id passed to startCamera. -1 is the default when no saved value exists, and it leaves
     * the choice of camera to the scanner library.
     */
    private int mCameraId = -1;

    /**
     * Every tracking number from the intent, in the same order as trackingOrderList, so index i in
     * one list refers to the same number in the other. Entries are checked as they are scanned,
     * and this list is returned as the result.
     */
    List<TrackingOrderCheckBox> trackingOrderCheckBoxesList = new ArrayList<>();

    /**
     * Raw tracking numbers; onCreate replaces this with the intent's string list.
     */
    ArrayList<String> trackingOrderList = new ArrayList<>();
    /**
     * In normal mode, holds the entries still to scan; they are the same objects as in the full
     * list, and the list shrinks as scans match. In transfer mode, it starts empty and gains a new
     * unchecked copy for each newly scanned number. The list view's adapter always shows this
     * list.
     */
    List<TrackingOrderCheckBox> tempTrackingOrderCheckBoxesList = new ArrayList<>();

    Button completeScanButton;

    ImageButton btnManualInput;

    SwitchCompat drawRect;
    SwitchCompat supportMultiple;
    SwitchCompat autoFocus;
    SwitchCompat touchBack;
    SwitchCompat drawText;

    ListView trackingOrderListView;

    /**
     * Shows how many entries are left in normal mode; its layout is hidden in transfer mode.
     */
    TextView remainingText;

    CheckBox fromXMl;

    static final String PREFS_NAME = "MyPrefsFile";

    /**
     * Bound to the second list. In normal mode it is created once in onCreate and notified after
     * each removal; in transfer mode it is recreated after each handled scan.
     */
    TrackingOrderAdapter adapter;

    private static final String FLASH_STATE = "FLASH_STATE";
    private static final String AUTO_FOCUS_STATE = "AUTO_FOCUS_STATE";
    private static final String SELECTED_FORMATS = "SELECTED_FORMATS";
    private static final String CAMERA_ID = "CAMERA_ID";

    /**
     * Chooses the message for an unmatched scan: "Wrong Barcode Scan" when true, "No Job Assigned"
     * when false. It is read from the intent extras.
     */
    Boolean inProgressBool;

    LinearLayout scanRemainingLayout;

    /**
     * True selects transfer mode, where progress is counted by entries added to the second list
     * rather than removed from it.
     */
    Boolean isTransferBool = false;

    /**
     * Read by verifyBarCode's normal-mode branches. The transfer branches and handleResult declare
     * a local flag with the same name, which hides this field.
     */
    boolean correctScan = false;

    /**
     * One player is reused for every beep; handleResult resets it before loading the sound again.
     */
    final MediaPlayer mp = new MediaPlayer();

    /**
     * Shows the message in a MessageDialogFragment under the tag "scan_results". Every timer in
     * this class looks up that same tag to dismiss the dialog, so the tag has to stay in step with
     * them.
     */
    public void showMessageDialog(String message, String title) {
        MessageDialogFragment dialog = MessageDialogFragment.newInstance(
                title,
                message, this);
        dialog.show(getSupportFragmentManager(), "scan_results");
    }

    /**
     * Turns the selected indices into a format list for the scanner view. With nothing selected,
     * every index of ALL_FORMATS is added first, so a library list of ten formats gives indices 0
     * to 9 and the scanner accepts all of them.
     */
    public void setupFormats() {
        List<BarcodeFormat> formats = new ArrayList<BarcodeFormat>();
        if (mSelectedIndices == null || mSelectedIndices.isEmpty()) {
            mSelectedIndices = new ArrayList<Integer>();
            for (int i = 0; i < BarcodeFormat.ALL_FORMATS.size(); i++) {
                mSelectedIndices.add(i);
            }
        }

        for (int index : mSelectedIndices) {
            formats.add(BarcodeFormat.ALL_FORMATS.get(index));
        }
        // The null test means that a call made before the view exists only fills the index list.
        if (mZBarScannerView != null) {
            mZBarScannerView.setFormats(formats);
        }
    }

    /**
     * The scanner calls this with a decoded barcode and delivers no further results until
     * resumeCameraPreview is called. Each path below either starts a timer that resumes the
     * preview or finishes the activity; the dialog's positive button can also resume it sooner.
     */
    @Override
    public void handleResult(Result rawResult) {
        final String barcode = rawResult.getContents();
        // The matching work runs on the UI thread because it changes list views, adapters and
        // dialogs.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // A beep still playing from the previous scan is stopped so that the player can be
                // reset and reloaded.
                if (mp.isPlaying()) {
                    mp.stop();
                }
                try {
                    // reset returns the reused player to its idle state, which setDataSource
                    // requires. The asset is opened as a file descriptor with its start offset and
                    // length because it lies inside the packaged app. These two exception types
                    // are only logged, and scan handling carries on.
                    mp.reset();
                    AssetFileDescriptor afd;
                    afd = getAssets().openFd("beep.mp3");
                    mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                    mp.prepare();
                    mp.start();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                Log.i("", "tracking order checkbox list:" + trackingOrderCheckBoxesList.size());

                // Transfer mode: every full-list entry whose trimmed number equals the trimmed
                // barcode, ignoring case, is checked. A fresh unchecked copy, built from
                // trackingOrderList at the same index, is then appended to the second list. For
                // example, scanning " ab12 " matches a stored "AB12".
                if (isTransferBool) {
                    // Local flag, hiding the field, that records whether this scan checked at
                    // least one new entry.
                    boolean correctScan = false;
                    repeatedScan = false;

                    for (int i = 0; i < trackingOrderCheckBoxesList.size(); i++) {

                        Log.i("", "tracking order number 00:" + trackingOrderCheckBoxesList.get(i).getTrackingNumber().trim() + " " +
                                "barcode display value:" + barcode.trim());

                        if (trackingOrderCheckBoxesList.get(i).getTrackingNumber().trim().equalsIgnoreCase(barcode.trim())) {

                            // An entry checked by an earlier scan is reported as a repeat, and
                            // nothing is added.
                            if (trackingOrderCheckBoxesList.get(i).isChecked()) {

                                repeatedScan = true;
                                showMessageDialog("Repeated scan", "");
                            } else {

                                trackingOrderCheckBoxesList.get(i).setChecked(true);
                                // The copy is built from trackingOrderList.get(i), which relies on
                                // both lists sharing the same order.
                                TrackingOrderCheckBox trackingOrderCheckBox = new TrackingOrderCheckBox(trackingOrderList.get(i), false);
                                tempTrackingOrderCheckBoxesList.add(trackingOrderCheckBox);
                                correctScan = true;
                            }
                            Log.i("", "tracking order number 11:" + trackingOrderCheckBoxesList.get(i).getTrackingNumber() + " " +
                                    "barcode display value:" + barcode);

                        }
                    }

                    // A new adapter is built over the second list after each transfer scan,
                    // because onCreate creates none in transfer mode.
                    adapter = new TrackingOrderAdapter(ScanBarcodeActivity.this, R.layout.row_tracking_order_row,
                            tempTrackingOrderCheckBoxesList, isTransferBool);

                    trackingOrderListView.setAdapter(adapter);

                    // No entry was newly checked. A repeat has already shown its dialog; otherwise
                    // the mode's unmatched message is shown. Either way, the timer below dismisses
                    // the dialog and resumes scanning.
                    if (!correctScan) {

                        if (repeatedScan) {
                            // A repeat has already shown its own dialog, so only the timer runs.
                        } else if (inProgressBool) {
                            showMessageDialog("Wrong Barcode Scan", "");
                        } else {
                            showMessageDialog("No Job Assigned", "");
                        }

                        // Calls onFinish once after three seconds; the one-second ticks do nothing
                        // here.
                        new CountDownTimer(3000, 1000) { // adjust the milli seconds here
                            public void onTick(long millisUntilFinished) {

                            }

                            public void onFinish() {

                                // The dialog is found by its tag rather than held in a field. It
                                // is dismissed only while resumed, and the preview is resumed
                                // inside the same null test, so only when a tagged dialog is
                                // found.
                                Fragment prev = getSupportFragmentManager().findFragmentByTag("scan_results");
                                if (prev != null) {
                                    DialogFragment df = (DialogFragment) prev;
                                    if (df.isResumed()) {
                                        df.dismiss();
                                    }
                                    mZBarScannerView.resumeCameraPreview(ScanBarcodeActivity.this);
                                }

                            }
                        }.start();

                    } else {

                        // The scan is complete when the second list holds as many entries as there
                        // were numbers. With three numbers, the third distinct scan makes both
                        // sizes 3, so the full list is returned with transfer_bool true.
                        if (tempTrackingOrderCheckBoxesList.size() == trackingOrderList.size()) {
                            Intent intent = new Intent();
                            intent.putExtra("tracking_order_list", (Serializable) trackingOrderCheckBoxesList);
                            intent.putExtra("transfer_bool", true);
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        } else {


                            // Otherwise the success dialog shows the raw barcode text, and the
                            // same three-second timer restarts scanning.
                            showMessageDialog("Tracking Number:  " + rawResult.getContents(), "Succesfully Scan");


                            new CountDownTimer(3000, 1000) { // adjust the milli seconds here
                                public void onTick(long millisUntilFinished) {
                                    Log.i("", "on tick:" + millisUntilFinished);
                                }

                                public void onFinish() {

                                    Log.i("", "");
                                    Fragment prev = getSupportFragmentManager().findFragmentByTag("scan_results");

                                    Log.i("", "prev fragment:" + prev);

                                    if (prev != null) {
                                        DialogFragment df = (DialogFragment) prev;
                                        if (df.isResumed()) {
                                            df.dismiss();
                                        }
                                        mZBarScannerView.resumeCameraPreview(ScanBarcodeActivity.this);
                                    }
                                }
                            }.start();
                        }


                    }

                } else {
                    // Normal mode, first pass: marks the match in the full list. repeatedScan
                    // starts false for each scan and records whether the matched order was
                    // already checked.
                    repeatedScan = false;
                    for (int j = 0; j < trackingOrderCheckBoxesList.size(); j++) {

                        if (trackingOrderCheckBoxesList.get(j).getTrackingNumber().trim().equalsIgnoreCase(barcode.trim())) {

                            if (trackingOrderCheckBoxesList.get(j).isChecked()) {
                                repeatedScan = true;
                                showMessageDialog("Repeated scan", "");

                            } else {
                                repeatedScan = false;
                                trackingOrderCheckBoxesList.get(j).setChecked(true);
                            }
                            Log.i("", "tracking order number 11:" + trackingOrderCheckBoxesList.get(j).getTrackingNumber() + " " +
                                    "barcode display value:" + barcode);

                        }
                    }



                    // Second pass, over the remaining entries: a match is removed, the adapter is
                    // refreshed and the new count is shown, so four remaining with one match shows
                    // 3. Because the objects are shared, the removed entry stays checked in the
                    // full list.
                    boolean correctScan = false;
                    for (int i = 0; i < tempTrackingOrderCheckBoxesList.size(); i++) {
                        if (tempTrackingOrderCheckBoxesList.get(i).getTrackingNumber().trim().equalsIgnoreCase(barcode.trim())) {

                            tempTrackingOrderCheckBoxesList.remove(i);
                            adapter.notifyDataSetChanged();
                            remainingText.setText(String.valueOf(tempTrackingOrderCheckBoxesList.size()));
                            correctScan = true;
                        }
                    }

                    // A repeat skips both the unmatched and the success message, since the first
                    // pass already showed "Repeated scan"; only the timer below runs.
                    if (!repeatedScan) {
                        // No remaining entry matched and the scan was not a repeat, so the barcode
                        // is not in this list.
                        if (!correctScan) {
                            if (inProgressBool) {
                                showMessageDialog("Wrong Barcode Scan", "");
                            } else {
                                showMessageDialog("No Job Assigned", "");
                            }

                            new CountDownTimer(3000, 1000) { // adjust the milli seconds here
                                public void onTick(long millisUntilFinished) {

                                }

                                public void onFinish() {

                                    Fragment prev = getSupportFragmentManager().findFragmentByTag("scan_results");
                                    if (prev != null) {
                                        DialogFragment df = (DialogFragment) prev;
                                        if (df.isResumed()) {
                                            df.dismiss();
                                        }
                                        mZBarScannerView.resumeCameraPreview(ScanBarcodeActivity.this);
                                    }

                                }
                            }.start();

                        } else {

                            // Zero remaining means every number has been scanned. The full list is
                            // returned, and no transfer_bool extra is set on this path.
                            if (tempTrackingOrderCheckBoxesList.size() == 0) {
                                Intent intent = new Intent();
                                intent.putExtra("tracking_order_list", (Serializable) trackingOrderCheckBoxesList);
                                setResult(Activity.RESULT_OK, intent);
                                finish();
                            } else {


                                // Success message for normal mode; the timer below closes it and
                                // resumes scanning.
                                showMessageDialog("Tracking Number:  " + rawResult.getContents(), "Succesfully Scan");


                                new CountDownTimer(3000, 1000) { // adjust the milli seconds here
                                    public void onTick(long millisUntilFinished) {
                                        Log.i("", "on tick:" + millisUntilFinished);
                                    }

                                    public void onFinish() {

                                        Log.i("", "");
                                        Fragment prev = getSupportFragmentManager().findFragmentByTag("scan_results");

                                        Log.i("", "prev fragment:" + prev);

                                        if (prev != null) {
                                            DialogFragment df = (DialogFragment) prev;
                                            if (df.isResumed()) {
                                                df.dismiss();
                                            }
                                            mZBarScannerView.resumeCameraPreview(ScanBarcodeActivity.this);
                                        }
                                    }
                                }.start();
                            }


                        }
                    } else {
                        // Timer for the repeat case, which closes the "Repeated scan" dialog.
                        new CountDownTimer(3000, 1000) { // adjust the milli seconds here
                            public void onTick(long millisUntilFinished) {
                                Log.i("", "on tick:" + millisUntilFinished);
                            }

                            public void onFinish() {

                                Log.i("", "");
                                Fragment prev = getSupportFragmentManager().findFragmentByTag("scan_results");

                                Log.i("", "prev fragment:" + prev);

                                if (prev != null) {
                                    DialogFragment df = (DialogFragment) prev;
                                    if (df.isResumed()) {
                                        df.dismiss();
                                    }
                                    mZBarScannerView.resumeCameraPreview(ScanBarcodeActivity.this);
                                }
                            }
                        }.start();
                    }
                }
            }
        });


    }

    /**
     * The camera is released whenever the activity leaves the foreground and is started again in
     * onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
        mZBarScannerView.stopCamera();
    }

    /**
     * Each time the activity returns to the foreground, the camera starts only if permission is
     * already granted. Otherwise a request is made, and the answer arrives in
     * onRequestPermissionsResult.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Register ourselves as a handler for scan results.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},
                    ZBAR_CAMERA_PERMISSION);
        } else {
            mZBarScannerView.setResultHandler(this); //Set this as the result handler for the ZBarScannerView.
            mZBarScannerView.startCamera(mCameraId); //Start the camera preview.
            mZBarScannerView.setFlash(mFlash); //Set preference for the camera's flash.
            mZBarScannerView.setAutoFocus(mAutoFocus); //Set camera's auto-focus preference.
        }
    }

    /**
     * Saves the camera settings that onCreate reads back, using the same keys.
     */
    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        state.putBoolean(FLASH_STATE, mFlash);
        state.putBoolean(AUTO_FOCUS_STATE, mAutoFocus);
        state.putIntegerArrayList(SELECTED_FORMATS, mSelectedIndices);
        state.putInt(CAMERA_ID, mCameraId);
    }

    /**
     * Inflates the scanner menu and wires its keyboard item to a dialog for typing a barcode by
     * hand.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        this.getMenuInflater().inflate(R.menu.activity_scan_barcode, menu);

        final MenuItem mMenuItemKeyboard = menu.findItem(R.id.mMenuItemKeyboard);
        // The click listener returns false and so does not consume the click;
        // onOptionsItemSelected is still called for this item and passes it to the superclass.
        mMenuItemKeyboard.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                AlertDialog.Builder alert = new AlertDialog.Builder(ScanBarcodeActivity.this);
                final EditText edittext = new EditText(ScanBarcodeActivity.this);
                alert.setTitle("Enter barcode");

                alert.setView(edittext);

                alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The typed text goes to verifyBarCode, which matches by the last four
                        // characters instead of the whole number.
                        String barcodeValue = edittext.getText().toString();
                        verifyBarCode(barcodeValue);
                    }
                });

                // Cancel has no listener, so it only closes the dialog.
                alert.setNegativeButton("Cancel",
                        null);
                alert.create().show();
                return false;
            }

        });

        return true;
    }


    /**
     * Handles only the camera request code. On grant, the camera starts through the no-argument
     * startCamera rather than with the saved mCameraId. On denial, only a toast is shown.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {

        switch (requestCode) {
            case ZBAR_CAMERA_PERMISSION:
                // grantResults can be empty when the permission request is interrupted, so its
                // length is checked before the first entry is read.
                if ((grantResults.length > 0) && (grantResults[0]
                        == PackageManager.PERMISSION_GRANTED)) {
                    mZBarScannerView.startCamera();
                } else {
                    Toast.makeText(this, "Please grant camera permission to use the QR Scanner",
                            Toast.LENGTH_SHORT).show();
                }
                return;
        }
    }

    /**
     * The toolbar's up button acts as back, which finishes without calling setResult, so the
     * caller gets the default cancelled result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();


        switch (id) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds a progress dialog that cannot be cancelled, but does not show it. The caller must
     * show it and later pass it to showError or showErrorMsg to close it.
     */
    SweetAlertDialog showProgressDialog() {
        SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText(getString(R.string.msgProcessingProcessing));
        pDialog.setCancelable(false);

        return pDialog;
    }

    /**
     * Shows a short toast from a string resource, falling back to the generic scan error when
     * errorMsg is null. The null test must stay first, because the conditional unboxes errorMsg to
     * int. The dialog is closed only if it exists and is showing, so null is accepted.
     */
    void showError(SweetAlertDialog pDialog, Integer errorMsg) {

        Toast.makeText(this,
                errorMsg == null ? R.string.msgErrorOccurredOnScan : errorMsg,
                Toast.LENGTH_SHORT).show();

        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismissWithAnimation();
        }

    }

    /**
     * Like showError, but takes literal text and shows a long toast.
     */
    void showErrorMsg(SweetAlertDialog pDialog, String errorMsg) {

        Toast.makeText(this,
                errorMsg,
                Toast.LENGTH_LONG).show();

        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismissWithAnimation();
        }

    }

    /**
     * On recreation, restores the camera settings; otherwise uses the defaults: flash off,
     * autofocus on, all formats, camera -1.
     */
    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);

        if (state != null) {
            mFlash = state.getBoolean(FLASH_STATE, false);
            mAutoFocus = state.getBoolean(AUTO_FOCUS_STATE, true);
            mSelectedIndices = state.getIntegerArrayList(SELECTED_FORMATS);
            mCameraId = state.getInt(CAMERA_ID, -1);
        } else {
            mFlash = false;
            mAutoFocus = true;
            mSelectedIndices = null;
            mCameraId = -1;
        }

        setContentView(R.layout.activity_scan_barcode);
        // The toolbar must be set as the support action bar before getSupportActionBar is read
        // below.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        scanRemainingLayout = (LinearLayout) findViewById(R.id.scanRemainingLayout);

        ViewGroup contentFrame = (ViewGroup) findViewById(R.id.content_frame);
        mZBarScannerView = new ZBarScannerView(this);    // Programmatically initialize the scanner view
        // setupFormats runs after the view is built so that the chosen formats reach it; called
        // earlier, it would only fill the index list.
        setupFormats();
        contentFrame.addView(mZBarScannerView);                // Add the scanner view to the content frame

        // Reads the tracking numbers and both mode flags. getExtras() is used without a null test,
        // so the launching intent must carry extras.
        trackingOrderList = getIntent().getStringArrayListExtra("trakingNumList");
        inProgressBool = getIntent().getExtras().getBoolean("in_progress_bool");

        isTransferBool = getIntent().getExtras().getBoolean("transfer_bool");

        final ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#194e90")));
            ab.setHomeButtonEnabled(true);
            ab.setDisplayHomeAsUpEnabled(true);
        }
        remainingText = (TextView) findViewById(R.id.remainingScanItems);
        trackingOrderListView = (ListView) findViewById(R.id.trackingOrderListView);

        completeScanButton = (Button) findViewById(R.id.scanCompleteButton);
        // Lets the user finish early: the full list is returned with whatever entries are checked
        // so far, together with the current mode flag.
        completeScanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("tracking_order_list", (Serializable) trackingOrderCheckBoxesList);

                if (isTransferBool) {
                    intent.putExtra("transfer_bool", true);
                } else {
                    intent.putExtra("transfer_bool", false);
                }

                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });

        Log.i("", "tracking order list view:" + trackingOrderList.size());
        Log.i("", "tracking order checkbox list view:" + trackingOrderCheckBoxesList.size());
        Log.i("", "tracking order temp cehckbox list view:" + tempTrackingOrderCheckBoxesList.size());

        // Normal mode: the same entry object goes into both lists, so checking it through the full
        // list and removing it from the second list act on one object. The adapter and the
        // remaining count are set up only in this mode.
        if (!isTransferBool) {

            for (int i = 0; i < trackingOrderList.size(); i++) {
                TrackingOrderCheckBox trackingOrderCheckBox = new TrackingOrderCheckBox(trackingOrderList.get(i), false);
                trackingOrderCheckBoxesList.add(trackingOrderCheckBox);
                tempTrackingOrderCheckBoxesList.add(trackingOrderCheckBox);
            }

            adapter = new TrackingOrderAdapter(this, R.layout.row_tracking_order_row,
                    tempTrackingOrderCheckBoxesList, isTransferBool);

            trackingOrderListView.setAdapter(adapter);

            remainingText.setText(String.valueOf(tempTrackingOrderCheckBoxesList.size()));
        } else {
            // Transfer mode: only the full list is built. The second list stays empty until scans
            // add copies, and the remaining-count layout is hidden.
            for (int i = 0; i < trackingOrderList.size(); i++) {
                TrackingOrderCheckBox trackingOrderCheckBox = new TrackingOrderCheckBox(trackingOrderList.get(i), false);
                trackingOrderCheckBoxesList.add(trackingOrderCheckBox);
            }

            scanRemainingLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Tapping the message dialog's positive button resumes scanning straight away instead of
     * waiting for the timer.
     */
    @Override
    public void onDialogPositiveClick(DialogFragment dialog) {
        mZBarScannerView.resumeCameraPreview(this);
    }


    /**
     * Shared by handleResult and verifyBarCode. Each pass resets it before searching and sets it
     * when the matched entry was already checked.
     */
    boolean repeatedScan = false;

    /**
     * Matches a typed barcode by its last four characters, against the full list in transfer mode
     * or the remaining entries in normal mode. A single match is handled like a camera scan,
     * several matches open a list to pick from, and none shows the unmatched message. Typing
     * "12345678" gives "5678", which matches a stored "XY5678".
     */
    public void verifyBarCode(String barcode) {

        Log.i("", "tracking order checkbox list:" + trackingOrderCheckBoxesList.size());

        // matchCount and the index list grow together, one entry for each candidate whose suffix
        // matches.
        int matchCount = 0;
        List<Integer> trackingOrderIndexArray = new ArrayList<Integer>();


        if (isTransferBool) {

            String scanLast4TrackingNum = "";
            String originalLast4TrackingNum = "";

            for (int i = 0; i < trackingOrderCheckBoxesList.size(); i++) {

                // A number of exactly four characters is compared whole; a longer one is cut to
                // its last four, so "ABC12345" becomes "2345".
                if (trackingOrderCheckBoxesList.get(i).getTrackingNumber().length() == 4) {
                    originalLast4TrackingNum = trackingOrderCheckBoxesList.get(i).getTrackingNumber();
                } else if (trackingOrderCheckBoxesList.get(i).getTrackingNumber().length() > 4) {
                    originalLast4TrackingNum = trackingOrderCheckBoxesList.get(i).getTrackingNumber().
                            substring(trackingOrderCheckBoxesList.get(i).getTrackingNumber().
                                    length() - 4);
                }

                // scanned tracking number
                if (barcode.trim().length() == 4) {
                    scanLast4TrackingNum = barcode.trim();
                } else if (barcode.trim().length() > 4) {
                    scanLast4TrackingNum = barcode.trim().substring(barcode.trim().length() - 4);
                }

                LogCustom.i(scanLast4TrackingNum, "scanLast4TrackingNum");
                LogCustom.i(originalLast4TrackingNum, "originalLast4TrackingNum");

                // The suffixes are compared ignoring case, so "ab12" matches "AB12".
                if (originalLast4TrackingNum.equalsIgnoreCase(scanLast4TrackingNum)) {
                    matchCount = matchCount + 1;
                    trackingOrderIndexArray.add(i);
                }
            }

        } else {

            String scanLast4TrackingNum = "";
            String originalLast4TrackingNum = "";

            // Normal mode searches only the entries still to scan, so the collected indices refer
            // to the second list, not the full list.
            for (int i = 0; i < tempTrackingOrderCheckBoxesList.size(); i++) {

                if (tempTrackingOrderCheckBoxesList.get(i).getTrackingNumber().length() == 4) {
                    originalLast4TrackingNum = tempTrackingOrderCheckBoxesList.get(i).getTrackingNumber();
                } else if (tempTrackingOrderCheckBoxesList.get(i).getTrackingNumber().length() > 4) {
                    originalLast4TrackingNum = tempTrackingOrderCheckBoxesList.get(i).getTrackingNumber().
                            substring(tempTrackingOrderCheckBoxesList.get(i).getTrackingNumber().
                                    length() - 4);
                }

                // scanned tracking number
                if (barcode.trim().length() == 4) {
                    scanLast4TrackingNum = barcode.trim();
                } else if (barcode.trim().length() > 4) {
                    scanLast4TrackingNum = barcode.trim().substring(barcode.trim().length() - 4);
                }

                LogCustom.i(scanLast4TrackingNum, "scanLast4TrackingNum");
                LogCustom.i(originalLast4TrackingNum, "originalLast4TrackingNum");

                if (originalLast4TrackingNum.equalsIgnoreCase(scanLast4TrackingNum)) {
                    matchCount = matchCount + 1;
                    trackingOrderIndexArray.add(i);
                }
            }
        }

        // Exactly one candidate matched. The field correctScan is set here, and the index selects
        // the matched entry from whichever list was searched.
        if (matchCount == 1) {
            correctScan = true;
            repeatedScan = false;
            int index = trackingOrderIndexArray.get(0);
            if (isTransferBool) {

                // This local hides the field set above, so the messages below depend only on
                // whether this branch newly checked an entry.
                boolean correctScan = false;

                for (int i = 0; i < trackingOrderCheckBoxesList.size(); i++) {

                    // The chosen entry's full number is compared with every full-list entry, so
                    // all entries sharing that number are handled.
                    if (trackingOrderCheckBoxesList.get(i).getTrackingNumber().trim().equalsIgnoreCase(trackingOrderCheckBoxesList.get(index)
                            .getTrackingNumber())) {

                        if (trackingOrderCheckBoxesList.get(i).isChecked()) {
                            repeatedScan = true;
                            showMessageDialog("Repeated scan", "");
                        } else {
                            repeatedScan = false;
                            trackingOrderCheckBoxesList.get(i).setChecked(true);
                            TrackingOrderCheckBox trackingOrderCheckBox = new TrackingOrderCheckBox(trackingOrderList.get(i), false);
                            tempTrackingOrderCheckBoxesList.add(trackingOrderCheckBox);
                            correctScan = true;
                        }

                        Log.i("", "tracking order number 11:" + trackingOrderCheckBoxesList.get(i).getTrackingNumber() + " " +
                                "barcode display value:" + barcode);

                    }
                }

                // The adapter is rebuilt over the second list, as in handleResult's transfer
                // branch.
                adapter = new TrackingOrderAdapter(ScanBarcodeActivity.this, R.layout.row_tracking_order_row,
                        tempTrackingOrderCheckBoxesList, isTransferBool);

                trackingOrderListView.setAdapter(adapter);

                // A repeat has already shown its own dialog and starts no timer here, so scanning
                // resumes when that dialog's positive button is pressed.
                if (!repeatedScan) {
                    if (!correctScan) {

                        if (inProgressBool) {
                            showMessageDialog("Wrong Barcode Scan", "");
                        } else {
                            showMessageDialog("No Job Assigned", "");
                        }

                        new CountDownTimer(3000, 1000) { // adjust the milli seconds here
                            public void onTick(long millisUntilFinished) {

                            }

                            public void onFinish() {

                                Fragment prev = getSupportFragmentManager().findFragmentByTag("scan_results");
                                if (prev != null) {
                                    DialogFragment df = (DialogFragment) prev;
                                    if (df.isResumed()) {
                                        df.dismiss();
                                    }
                                    mZBarScannerView.resumeCameraPreview(ScanBarcodeActivity.this);
                                }

                            }
                        }.start();

                    } else {

                        // The scan is complete when the second list has one entry per original
                        // number; the result then carries transfer_bool true.
                        if (tempTrackingOrderCheckBoxesList.size() == trackingOrderList.size()) {
                            Intent intent = new Intent();
                            intent.putExtra("tracking_order_list", (Serializable) trackingOrderCheckBoxesList);
                            intent.putExtra("transfer_bool", true);
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        } else {


                            // "Matched" is the title used for typed entries, where camera scans
                            // use "Succesfully Scan".
                            showMessageDialog("Tracking Number:  " + barcode, "Matched");


                            new CountDownTimer(3000, 1000) { // adjust the milli seconds here
                                public void onTick(long millisUntilFinished) {
                                    Log.i("", "on tick:" + millisUntilFinished);
                                }

                                public void onFinish() {

                                    Log.i("", "");
                                    Fragment prev = getSupportFragmentManager().findFragmentByTag("scan_results");

                                    Log.i("", "prev fragment:" + prev);

                                    if (prev != null) {
                                        DialogFragment df = (DialogFragment) prev;
                                        if (df.isResumed()) {
                                            df.dismiss();
                                        }
                                        mZBarScannerView.resumeCameraPreview(ScanBarcodeActivity.this);
                                    }
                                }
                            }.start();
                        }


                    }
                }

            } else {
                // Normal mode: full-list entries whose number equals the chosen remaining entry
                // are checked, or are reported as repeats if already checked.
                for (int j = 0; j < trackingOrderCheckBoxesList.size(); j++) {

                    Log.i("", "tracking order number 00:" + trackingOrderCheckBoxesList.get(j).getTrackingNumber().trim() + " " +
                            "barcode display value:" + barcode.trim());

                    if (trackingOrderCheckBoxesList.get(j).getTrackingNumber().trim().equalsIgnoreCase(tempTrackingOrderCheckBoxesList.get
                            (index).getTrackingNumber())) {

                        if (trackingOrderCheckBoxesList.get(j).isChecked()) {
                            showMessageDialog("Repeated scan", "");
                            repeatedScan = true;
                        } else {

                            trackingOrderCheckBoxesList.get(j).setChecked(true);
                            repeatedScan = false;

                        }
                        Log.i("", "tracking order number 11:" + trackingOrderCheckBoxesList.get(j).getTrackingNumber() + " " +
                                "barcode display value:" + barcode);

                    }
                }

                // The chosen entry leaves the second list by its index, and the count is
                // refreshed; with five left, one match leaves 4.
                tempTrackingOrderCheckBoxesList.remove(index);
                adapter.notifyDataSetChanged();
                remainingText.setText(String.valueOf(tempTrackingOrderCheckBoxesList.size()));


                if (!repeatedScan) {
                    // Here correctScan is the field, which was set true when the single match was
                    // counted above.
                    if (!correctScan) {
                        if (inProgressBool) {
                            showMessageDialog("Wrong Barcode Scan", "");
                        } else {
                            showMessageDialog("No Job Assigned", "");
                        }

                        new CountDownTimer(3000, 1000) { // adjust the milli seconds here
                            public void onTick(long millisUntilFinished) {

                            }

                            public void onFinish() {

                                Fragment prev = getSupportFragmentManager().findFragmentByTag("scan_results");
                                if (prev != null) {
                                    DialogFragment df = (DialogFragment) prev;
                                    if (df.isResumed()) {
                                        df.dismiss();
                                    }
                                    mZBarScannerView.resumeCameraPreview(ScanBarcodeActivity.this);
                                }

                            }
                        }.start();

                    } else {

                        // An empty second list means the last number has been scanned, so the full
                        // list is returned.
                        if (tempTrackingOrderCheckBoxesList.size() == 0) {
                            Intent intent = new Intent();
                            intent.putExtra("tracking_order_list", (Serializable) trackingOrderCheckBoxesList);
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        } else {


                            showMessageDialog("Tracking Number:  " + barcode, "Matched");


                            new CountDownTimer(3000, 1000) { // adjust the milli seconds here
                                public void onTick(long millisUntilFinished) {
                                    Log.i("", "on tick:" + millisUntilFinished);
                                }

                                public void onFinish() {

                                    Log.i("", "");
                                    Fragment prev = getSupportFragmentManager().findFragmentByTag("scan_results");

                                    Log.i("", "prev fragment:" + prev);

                                    if (prev != null) {
                                        DialogFragment df = (DialogFragment) prev;
                                        if (df.isResumed()) {
                                            df.dismiss();
                                        }
                                        mZBarScannerView.resumeCameraPreview(ScanBarcodeActivity.this);
                                    }
                                }
                            }.start();
                        }


                    }
                }
            }

        } else {

            // Reached when the match count is not one. With two or more matches the candidates are
            // listed; with none, this list stays empty.
            List<String> listItems = new ArrayList<String>();

            // Each collected index is looked up in the list that was searched: the full list in
            // transfer mode, the second list in normal mode.
            for (int i = 0; i < trackingOrderIndexArray.size(); i++) {
                int index = trackingOrderIndexArray.get(i);
                if (isTransferBool) {
                    listItems.add(trackingOrderCheckBoxesList.get(index).getTrackingNumber());
                } else {
                    listItems.add(tempTrackingOrderCheckBoxesList.get(index).getTrackingNumber());
                }
            }

            Log.i("", "list item count:" + listItems.size());

            if (listItems.size() > 0) {
                CharSequence[] cs = listItems.toArray(new CharSequence[listItems.size()]);

                android.support.v7.app.AlertDialog.Builder builder;
                builder = new android.support.v7.app.AlertDialog.Builder(this);
                builder.setTitle("Multiple Tracking Number:");
                // Picking an item dismisses the list and handles the chosen candidate like a
                // single match; which is the item's position, mapped back through the index list.
                builder.setItems(cs, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        int index = trackingOrderIndexArray.get(which);


                        // Same steps as the single-match transfer branch, with a local
                        // correctScan; a repeat again starts no timer.
                        if (isTransferBool) {
                            boolean correctScan = false;

                            for (int i = 0; i < trackingOrderCheckBoxesList.size(); i++) {

                                if (trackingOrderCheckBoxesList.get(i).getTrackingNumber().trim().equalsIgnoreCase(trackingOrderCheckBoxesList.get(index)
                                        .getTrackingNumber())) {

                                    if (trackingOrderCheckBoxesList.get(i).isChecked()) {
                                        repeatedScan = true;
                                        showMessageDialog("Repeated scan", "");
                                    } else {
                                        repeatedScan = false;
                                        trackingOrderCheckBoxesList.get(i).setChecked(true);
                                        TrackingOrderCheckBox trackingOrderCheckBox = new TrackingOrderCheckBox(trackingOrderList.get(i), false);
                                        tempTrackingOrderCheckBoxesList.add(trackingOrderCheckBox);
                                        correctScan = true;
                                    }

                                    Log.i("", "tracking order number 11:" + trackingOrderCheckBoxesList.get(i).getTrackingNumber() + " " +
                                            "barcode display value:" + barcode);

                                }
                            }

                            adapter = new TrackingOrderAdapter(ScanBarcodeActivity.this, R.layout.row_tracking_order_row,
                                    tempTrackingOrderCheckBoxesList, isTransferBool);

                            trackingOrderListView.setAdapter(adapter);

                            if (!repeatedScan) {
                                if (!correctScan) {

                                    if (inProgressBool) {
                                        showMessageDialog("Wrong Barcode Scan", "");
                                    } else {
                                        showMessageDialog("No Job Assigned", "");
                                    }

                                    new CountDownTimer(3000, 1000) { // adjust the milli seconds here
                                        public void onTick(long millisUntilFinished) {

                                        }

                                        public void onFinish() {

                                            Fragment prev = getSupportFragmentManager().findFragmentByTag("scan_results");
                                            if (prev != null) {
                                                DialogFragment df = (DialogFragment) prev;
                                                if (df.isResumed()) {
                                                    df.dismiss();
                                                }
                                                mZBarScannerView.resumeCameraPreview(ScanBarcodeActivity.this);
                                            }

                                        }
                                    }.start();

                                } else {

                                    if (tempTrackingOrderCheckBoxesList.size() == trackingOrderList.size()) {
                                        Intent intent = new Intent();
                                        intent.putExtra("tracking_order_list", (Serializable) trackingOrderCheckBoxesList);
                                        intent.putExtra("transfer_bool", true);
                                        setResult(Activity.RESULT_OK, intent);
                                        finish();
                                    } else {


                                        showMessageDialog("Tracking Number:  " + barcode, "Matched");


                                        new CountDownTimer(3000, 1000) { // adjust the milli seconds here
                                            public void onTick(long millisUntilFinished) {
                                                Log.i("", "on tick:" + millisUntilFinished);
                                            }

                                            public void onFinish() {

                                                Log.i("", "");
                                                Fragment prev = getSupportFragmentManager().findFragmentByTag("scan_results");

                                                Log.i("", "prev fragment:" + prev);

                                                if (prev != null) {
                                                    DialogFragment df = (DialogFragment) prev;
                                                    if (df.isResumed()) {
                                                        df.dismiss();
                                                    }
                                                    mZBarScannerView.resumeCameraPreview(ScanBarcodeActivity.this);
                                                }
                                            }
                                        }.start();
                                    }


                                }
                            }
                        } else {
                            // The field is reset here and set true only when a full-list entry has
                            // the chosen number, which the unmatched-message test below checks.
                            correctScan = false;
                            for (int j = 0; j < trackingOrderCheckBoxesList.size(); j++) {

                                Log.i("", "tracking order number 00:" + trackingOrderCheckBoxesList.get(j).getTrackingNumber().trim() + " " +
                                        "barcode display value:" + barcode.trim());

                                if (trackingOrderCheckBoxesList.get(j).getTrackingNumber().trim().equalsIgnoreCase(tempTrackingOrderCheckBoxesList.get
                                        (index).getTrackingNumber())) {
                                    correctScan = true;
                                    // A match counts as correct even when it is a repeat; the
                                    // repeat flag then suppresses the messages below.
                                    if (trackingOrderCheckBoxesList.get(j).isChecked()) {

                                        showMessageDialog("Repeated scan", "");
                                        repeatedScan = true;

                                    } else {

                                        trackingOrderCheckBoxesList.get(j).setChecked(true);
                                        repeatedScan = false;

                                    }
                                    Log.i("", "tracking order number 11:" + trackingOrderCheckBoxesList.get(j).getTrackingNumber() + " " +
                                            "barcode display value:" + barcode);

                                }
                            }
                            Log.i("", "scanning index:" + index);

                            // The chosen entry leaves the second list, and the remaining count is
                            // refreshed.
                            tempTrackingOrderCheckBoxesList.remove(index);
                            adapter.notifyDataSetChanged();
                            remainingText.setText(String.valueOf(tempTrackingOrderCheckBoxesList.size()));

                            Log.i("", "repeated scan:" + repeatedScan + "correct scan:" + correctScan);

                            if (!repeatedScan) {
                                if (!correctScan) {
                                    if (inProgressBool) {
                                        showMessageDialog("Wrong Barcode Scan", "");
                                    } else {
                                        showMessageDialog("No Job Assigned", "");
                                    }

                                    new CountDownTimer(3000, 1000) { // adjust the milli seconds here
                                        public void onTick(long millisUntilFinished) {

                                        }

                                        public void onFinish() {

                                            Fragment prev = getSupportFragmentManager().findFragmentByTag("scan_results");
                                            if (prev != null) {
                                                DialogFragment df = (DialogFragment) prev;
                                                if (df.isResumed()) {
                                                    df.dismiss();
                                                }
                                                mZBarScannerView.resumeCameraPreview(ScanBarcodeActivity.this);
                                            }

                                        }
                                    }.start();

                                } else {

                                    if (tempTrackingOrderCheckBoxesList.size() == 0) {
                                        Intent intent = new Intent();
                                        intent.putExtra("tracking_order_list", (Serializable) trackingOrderCheckBoxesList);
                                        setResult(Activity.RESULT_OK, intent);
                                        finish();
                                    } else {


                                        showMessageDialog("Tracking Number:  " + barcode, "Matched");


                                        new CountDownTimer(3000, 1000) { // adjust the milli seconds here
                                            public void onTick(long millisUntilFinished) {
                                                Log.i("", "on tick:" + millisUntilFinished);
                                            }

                                            public void onFinish() {

                                                Log.i("", "");
                                                Fragment prev = getSupportFragmentManager().findFragmentByTag("scan_results");

                                                Log.i("", "prev fragment:" + prev);

                                                if (prev != null) {
                                                    DialogFragment df = (DialogFragment) prev;
                                                    if (df.isResumed()) {
                                                        df.dismiss();
                                                    }
                                                    mZBarScannerView.resumeCameraPreview(ScanBarcodeActivity.this);
                                                }
                                            }
                                        }.start();
                                    }


                                }
                            }
                        }


                    }
                });
                // The list dialog is built before it is shown so that the dismiss listener can be
                // attached.
                final android.support.v7.app.AlertDialog alert = builder.create();

                // Any dismissal, whether by picking an item, pressing back or tapping outside,
                // resumes the preview, so scanning continues even when no message dialog follows.
                alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        mZBarScannerView.resumeCameraPreview(ScanBarcodeActivity.this);
                    }
                });

                alert.show();


            } else {
                // No candidate's last four characters matched the typed value.
                if (inProgressBool) {
                    showMessageDialog("Wrong Barcode Scan", "");
                } else {
                    showMessageDialog("No Job Assigned", "");
                }

                new CountDownTimer(3000, 1000) { // adjust the milli seconds here
                    public void onTick(long millisUntilFinished) {

                    }

                    public void onFinish() {

                        Fragment prev = getSupportFragmentManager().findFragmentByTag("scan_results");
                        if (prev != null) {
                            DialogFragment df = (DialogFragment) prev;
                            if (df.isResumed()) {
                                df.dismiss();
                            }
                            mZBarScannerView.resumeCameraPreview(ScanBarcodeActivity.this);
                        }

                    }
                }.start();
            }
        }

    }


    /**
     * The HTTP listener callbacks are empty, so the start and finish of a request change nothing
     * on this screen.
     */
    @Override
    public void onRequestFinish() {

    }

    @Override
    public void onRequestInit() {

    }

    /**
     * Replaces the full list's contents in place, keeping the same list object that the result and
     * the scan handlers use, then refreshes the adapter. onCreate creates the adapter only in
     * normal mode; in transfer mode it exists only after the first handled scan, so it must exist
     * before this is called. The transfer-mode handlers read trackingOrderList at the same index,
     * so they rely on the new entries keeping that order.
     */
    public void setItems(List<TrackingOrderCheckBox> trackingOrderCheckBoxes) {

        trackingOrderCheckBoxesList.clear();
        trackingOrderCheckBoxesList.addAll(trackingOrderCheckBoxes);
        adapter.notifyDataSetChanged();
    }

}
