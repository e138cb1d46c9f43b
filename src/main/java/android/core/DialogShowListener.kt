/*
 * Once the dialog shows, rewires its positive button (-1) to the owner's save handler and its
 * negative button (-2) to OwnerClickListener.
 */
package android.core

import android.app.AlertDialog
import android.content.DialogInterface

class DialogShowListener(alertDialog: AlertDialog, keyFunctionDialog: KeyFunctionDialog) : DialogInterface.OnShowListener {

    private val dialog: AlertDialog
    private val owner: KeyFunctionDialog

    init {
        dialog = alertDialog
        owner = keyFunctionDialog
    }

    override fun onShow(dialogInterface: DialogInterface) {
        // Listeners set on the buttons here replace the dialog's own handling, so these buttons no
        // longer dismiss the dialog by themselves.
        dialog.getButton(-1).setOnClickListener {
            KeyFunctionDialog.onSaveClick(owner)
        }
        dialog.getButton(-2).setOnClickListener(OwnerClickListener(owner))
        DialogHelper2.showDialogSafely(dialog)
    }
}
