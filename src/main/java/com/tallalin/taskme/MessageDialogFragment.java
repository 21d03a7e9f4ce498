package com.tallalin.taskme;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.TextView;

public class MessageDialogFragment extends DialogFragment {

    private String mTitle;
    private String mMessage;
    private MessageDialogListener mListener;

    // Use this instance of the interface to deliver action events
    public interface MessageDialogListener {
        public void onDialogPositiveClick(DialogFragment dialog);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // notify the listener when the dialog goes away
        mListener.onDialogPositiveClick(MessageDialogFragment.this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    public static MessageDialogFragment newInstance(String title, String message, MessageDialogListener messageDialogListener) {

        MessageDialogFragment messageDialogFragment = new MessageDialogFragment();

        messageDialogFragment.mTitle = title;
        messageDialogFragment.mMessage = message;
        messageDialogFragment.mListener = messageDialogListener;

        return messageDialogFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(mMessage)
                .setTitle(mTitle);

        // Create the AlertDialog object and return it
        Dialog dialog = builder.show();

        if(mTitle.length() == 0){
            //inflate message textview from dialog layout
            TextView message = ((TextView)dialog.findViewById(android.R.id.message));
            message.setTextColor(getResources().getColor(R.color.red));
            message.setTextSize(20);
        }

        return dialog;
    }
}
