/*
 * When the dialog is shown, replaces the click handling of its positive (-1) and negative (-2)
 * buttons with handlers built around the controller, then passes the dialog to showDialogSafely.
 */
package android.core

import android.app.AlertDialog
import android.content.DialogInterface

class DialogShowListener3(
    private val controller: CheckableConfirmDialog,
    private val dialog: AlertDialog
) : DialogInterface.OnShowListener {

    override fun onShow(dialogInterface: DialogInterface) {
        this.dialog.getButton(-1).setOnClickListener(ClickForwarder(this.controller))
        this.dialog.getButton(-2).setOnClickListener(ButtonClickListener2(this.controller))
        DialogHelper2.instance.showDialogSafely(this.dialog)
    }
}
