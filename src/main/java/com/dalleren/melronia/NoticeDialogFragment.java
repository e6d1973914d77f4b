package com.dalleren.melronia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Confirmation dialog that forwards its two button presses to the hosting activity, which must
 * implement NoticeDialogListener.
 */
public class NoticeDialogFragment extends DialogFragment {
    /* The activity that creates an instance of this dialog fragment must
     * implement this interface in order to receive event callbacks.
     * Each method passes the DialogFragment in case the host needs to query it. */
    public interface NoticeDialogListener
    {
        /**
         * Called on the positive button; the fragment is passed so the host can query or dismiss
         * it.
         */
        void onDialogPositiveClick(DialogFragment dialog);
        /**
         * Called on the negative button.
         */
        void onDialogNegativeClick(DialogFragment dialog);
    }

// Use this instance of the interface to deliver action events
    NoticeDialogListener listener;

    // Override the Fragment.onAttach() method to instantiate the NoticeDialogListener
    @Override
    public void onAttach(Activity activity)
    {
        // The cast runs on every attach, so after re-creation the listener points at the new host
        // activity.
        super.onAttach(activity);
        // Verify that the host activity implements the callback interface
        try
        {
            // Instantiate the NoticeDialogListener so we can send events to the host
            listener = (NoticeDialogListener) activity;
        }
        catch (ClassCastException e)
        {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString() + " must implement NoticeDialogListener");
        }
    }

    /**
     * Builds the dialog with only a message and two buttons; both clicks go through the listener
     * that onAttach set.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // Back would close the dialog with no callback and leave the host blank: only the two
        // buttons close it.
        setCancelable(false);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setMessage(R.string.acquisisci_dialog_msg)
                .setPositiveButton(R.string.acquisisci_button, new DialogInterface.OnClickListener()
                {
                    // The listener is non-null here because a host without the interface already
                    // failed in onAttach.
                    public void onClick(DialogInterface dialog, int id)
                    {
                        // Send the positive button event back to the host activity
                        listener.onDialogPositiveClick(NoticeDialogFragment.this);
                    }
                })
                .setNegativeButton(R.string.acquisisci_cancel, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        // Send the negative button event back to the host activity
                        listener.onDialogNegativeClick(NoticeDialogFragment.this);
                    }
                });

        return builder.create();
    }
}
