/*
 * A caller gets the builder from getDialogBuilder and sets it up before the dialog is created,
 * because onCreateDialog builds from the stored builder. The builder subclass captures the cancel
 * and dismiss listeners instead of putting them on the dialog, since the DialogFragment uses the
 * dialog's listeners itself. The fragment's onCancel and onDismiss then forward to the captured
 * listeners. The fragment's setters write the same two fields, so whichever call comes last wins.
 */
package com.pi.general;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * A DialogFragment showing the AlertDialog built through getDialogBuilder. The dismiss and cancel
 * listeners, set here or on that builder, are called by the fragment, which owns the dialog's own.
 */
public class SimpleDialogFragment extends DialogFragment {

    /**
     * Null until getDialogBuilder is called; onCreateDialog requires it.
     */
    private AlertDialog.Builder builder;
    private DialogInterface.OnDismissListener onDismissListener;
    private DialogInterface.OnCancelListener onCancelListener;

    public AlertDialog.Builder getDialogBuilder(Context context) {
        // Each call replaces the stored builder, so only the last builder returned is used to
        // create the dialog.
        builder = new AlertDialog.Builder(context) {
            @Override
            public AlertDialog.Builder setOnCancelListener(DialogInterface.OnCancelListener listener) {
                onCancelListener = listener;
                return this;
            }

            @Override
            public AlertDialog.Builder setOnDismissListener(DialogInterface.OnDismissListener listener) {
                onDismissListener = listener;
                return this;
            }
        };
        return builder;
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
        this.onCancelListener = onCancelListener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return builder.create();
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        // The fragment's own cancel handling runs first, then the caller's listener, if one was
        // set.
        if (onCancelListener != null)
            onCancelListener.onCancel(dialog);
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Same order as onCancel: the fragment's dismiss handling runs before the caller's
        // listener.
        if (onDismissListener != null)
            onDismissListener.onDismiss(dialog);
    }
}
