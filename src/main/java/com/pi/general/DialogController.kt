package com.pi.general

import android.content.DialogInterface

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

/**
 * DialogController
 *
 * This class opens dialogs and ensures that multiple dialogs never get opened at a time.
 *
 * It will keep track of the open/not open state of the dialog using LifeCycleObservers specific to each dialog
 */
class DialogController {

    companion object {
        private var _instance: DialogController? = null

        val instance: DialogController
            @JvmStatic get() {
                if (_instance == null) _instance = DialogController()
                return _instance!!
            }
    }

    private var isDialogOpen = false

    /**
     * Open a simple dialog
     * @param dialog The dialog to open.
     * @param fragmentManager FragmentManager required for dialog
     * @param tag Tag to assign to the dialog
     */
    fun show(dialog: DialogFragment, fragmentManager: FragmentManager, tag: String) {
        // A call while any dialog is open is dropped silently, because all callers share this one
        // flag.
        if (isDialogOpen) return
        // Set before show() so a nested call made while showing is also blocked.
        isDialogOpen = true

        // Create observer to monitor dialog exits
        dialog.lifecycle.addObserver(object: LifecycleObserver {
            // The flag clears once the dialog is destroyed. Removing the observer stops it running
            // again for this dialog.
            @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
            fun onDialogDestroyed() {
                isDialogOpen = false
                dialog.lifecycle.removeObserver(this)
            }
        })

        // If show() throws, the flag is reset so later dialogs are not blocked forever, and the
        // exception still propagates.
        try {
            dialog.show(fragmentManager, tag)
        } catch (e: Exception) {
            isDialogOpen = false
            throw e
        }
    }

    /**
     * Open the dialog with given callbacks for onDismiss and onCancel
     * @param activity Activity to open the dialog in
     * @param dialog the dialog to be displayed
     * @param tag the tag used in [FragmentManager]
     */
    @Deprecated("Deprecated in favor of simpler show() method that handles onDismiss and onClick without" +
            " having to replace them here", ReplaceWith("show(dialog, fragmentManager, tag)"))
    fun openDialog(activity: AppCompatActivity, dialog: SimpleDialogFragment, tag: String,
                   onDismissListener: DialogInterface.OnDismissListener?,
                   onCancelListener: DialogInterface.OnCancelListener?) {

        // Listeners are attached before show() so they are in place when the dialog appears.
        dialog.setOnDismissListener(onDismissListener)
        dialog.setOnCancelListener(onCancelListener)

        show(dialog, activity.supportFragmentManager, tag)
    }

}
