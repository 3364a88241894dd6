/*
 * Shows an indeterminate spinner in a themed dialog that Back can dismiss but a touch outside it
 * cannot.
 */
package com.solbeno.xincap.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

/**
 * Spinner dialog; Back closes it.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context, int theme) {
        super(context, theme);
        setContentView(new ProgressBar(context));
        setCancelable(true);
        setCanceledOnTouchOutside(false);
    }
}
