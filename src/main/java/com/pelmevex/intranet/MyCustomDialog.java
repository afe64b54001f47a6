/*
 * Builds a confirmation dialog from values kept in its argument bundle and reports button taps to
 * a listener set separately. newInstance packs the title, message and positive label into the
 * arguments, and onCreateDialog reads them back each time the dialog is built, so it can be
 * rebuilt when the fragment is recreated. The listener is only a field and is not in the bundle,
 * so a recreated dialog has none until setListener is called again.
 */
package com.pelmevex.intranet;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

/**
 * A confirmation dialog with a title, a message, a positive button (accept by default) and cancel.
 * The flag tells whether a tap outside or back may dismiss it.
 */
public class MyCustomDialog extends DialogFragment {
    private dialogListener listener;

    public interface dialogListener {
        void onPositiveClick();

        void onNegativeClick();
    }

    /**
     * The cancelable flag is set on the fragment, not stored in the bundle. A null positive label
     * falls back to the accept string in onCreateDialog.
     */
    public static MyCustomDialog newInstance(String title, String message, String positive, boolean cancelable) {
        MyCustomDialog dialog = new MyCustomDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        args.putString("positive", positive);
        dialog.setArguments(args);
        dialog.setCancelable(cancelable);
        return dialog;
    }

    public void setListener(dialogListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        String positive = args.getString("positive");
        return new AlertDialog.Builder(getActivity())
                .setIcon(R.drawable.ic_pelmevex_logo)
                .setTitle(args.getString("title"))
                .setMessage(args.getString("message"))
                .setPositiveButton(positive != null ? positive : getString(R.string.accept), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // With no listener set, a tap only closes the dialog.
                        if (listener != null)
                            listener.onPositiveClick();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null)
                            listener.onNegativeClick();
                    }
                })
                .create();
    }
}
