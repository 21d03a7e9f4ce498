/*
 * Shows one row per tracking number, with a checkbox and a manual-entry button. getView inflates a
 * fresh row each call, sets the checkbox from the item's isChecked flag, and hides the checkbox
 * when isTransfer is set. The manual-entry button opens a dialog whose OK button passes the typed
 * text to the hosting ScanBarcodeActivity's verifyBarCode. That requires the adapter's context to
 * be that activity.
 */
package com.tallalin.taskme.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import classes.TrackingOrderCheckBox;

import com.tallalin.taskme.Activity.ScanBarcode.ScanBarcodeActivity;
import com.tallalin.taskme.R;

import java.util.ArrayList;
import java.util.List;

public class TrackingOrderAdapter extends ArrayAdapter<TrackingOrderCheckBox> {
    private final Context context;
    private List<TrackingOrderCheckBox> trackingOrderCheckBoxesList = new ArrayList<>();
    private boolean isTransfer;

    public TrackingOrderAdapter(Context context, int resource, List<TrackingOrderCheckBox> trackingOrderCheckBoxes,boolean isTransfer) {
        // The resource argument is replaced by -1. getView inflates its own layout, so
        // ArrayAdapter never uses a resource id to build rows.
        super(context, -1, trackingOrderCheckBoxes);
        this.context = context;
        trackingOrderCheckBoxesList = trackingOrderCheckBoxes;
        this.isTransfer = isTransfer;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored, so every call inflates new views and attaches a new click
        // listener.
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.row_tracking_order_row, parent, false);
        TextView trackingNumberTextView = (TextView)rowView.findViewById(R.id.trackingNumber);
        CheckBox trackingNumberCheckBox = (CheckBox)rowView.findViewById(R.id.trackingNumberCheckBox);
        ImageButton buttonManualInput = (ImageButton)rowView.findViewById(R.id.buttonManualInput);
        buttonManualInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alert = new AlertDialog.Builder(context);

                final EditText edittext = new EditText(context);
                alert.setTitle("Enter barcode");

                alert.setView(edittext);

                alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The cast throws ClassCastException if the adapter was created with any
                        // other context. The text goes over as typed, including an empty string.
                        ScanBarcodeActivity scanBarcodeActivity = (ScanBarcodeActivity) context;
                        scanBarcodeActivity.verifyBarCode(edittext.getText().toString());
                    }
                });

                alert.setNegativeButton("Cancel", null);

                AlertDialog alertDialog = alert.create();
                alertDialog.show();
            }
        });
        // Both branches set the state explicitly, so the checkbox always mirrors the item's
        // isChecked value when the row is built.
        if (trackingOrderCheckBoxesList.get(position).isChecked()==true){
            trackingNumberCheckBox.setChecked(true);
        }
        else {
            trackingNumberCheckBox.setChecked(false);
        }

        // In transfer mode the row shows only the tracking number; otherwise the checkbox is
        // visible.
        if (isTransfer)
        {
            buttonManualInput.setVisibility(View.GONE);
            trackingNumberCheckBox.setVisibility(View.GONE);
        }
        else {
            buttonManualInput.setVisibility(View.GONE);
            trackingNumberCheckBox.setVisibility(View.VISIBLE);
        }


        trackingNumberTextView.setText(trackingOrderCheckBoxesList.get(position).getTrackingNumber());


        return rowView;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        super.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        super.unregisterDataSetObserver(observer);
    }
}
