package com.pelmevex.intranet;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.os.Bundle;

/**
 * The loading dialog BaseActivity shows while a request runs, with an optional title.
 */
public class MyLoadingDialog extends DialogFragment {
    private String title;

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setIndeterminate(true);
        dialog.setMessage(title);
        setCancelable(false);
        return dialog;
    }
}
