/*
 * Shows a title and message in an AlertDialog and tells a MessageDialogListener when the dialog is
 * dismissed. newInstance stores the texts in the arguments and sets the listener directly. If no
 * listener is set, onAttach falls back to the host context, which must then implement the
 * interface or the cast throws. onCreateDialog reads the texts back, and an empty title switches
 * the message to large red text.
 */
package com.tallalin.taskme;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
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
        // notify the listener when the dialog goes away; the base removes this fragment
        super.onDismiss(dialog);
        // The dialog has no buttons, so every way it closes, back press and outside touch
        // included, ends in this one callback.
        mListener.onDialogPositiveClick(MessageDialogFragment.this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // a fragment the system restores has no listener set; the host is the listener
        if (mListener == null)
            mListener = (MessageDialogListener) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained across configuration changes, so the instance keeps its mListener through
        // rotation and onAttach leaves that listener in place instead of taking the new host.
        setRetainInstance(true);
    }

    public static MessageDialogFragment newInstance(String title, String message, MessageDialogListener messageDialogListener) {

        MessageDialogFragment messageDialogFragment = new MessageDialogFragment();

        Bundle arguments = new Bundle();
        arguments.putString("title", title);
        arguments.putString("message", message);
        messageDialogFragment.setArguments(arguments);
        // Kept in a field rather than the arguments, because a listener object is not a Bundle
        // value.
        messageDialogFragment.mListener = messageDialogListener;

        return messageDialogFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // the arguments survive a restore by the system, unlike fields set in newInstance
        mTitle = getArguments().getString("title");
        mMessage = getArguments().getString("message");
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(mMessage)
                .setTitle(mTitle);

        // Create the AlertDialog object and return it
        Dialog dialog = builder.show();

        // Precondition: the title must be non-null, since length() is called on it; an empty title
        // selects the red, size-20 message style.
        if(mTitle.length() == 0){
            //inflate message textview from dialog layout
            TextView message = ((TextView)dialog.findViewById(android.R.id.message));
            // The android.R.id.message view exists only once the dialog has been shown, which is
            // why this runs after builder.show().
            message.setTextColor(getResources().getColor(R.color.red));
            // TextView.setTextSize(float) uses scaled pixels, so this is 20 sp.
            message.setTextSize(20);
        }

        return dialog;
    }
}
