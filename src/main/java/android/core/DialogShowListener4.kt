/*
 * Once the AlertDialog is shown, this wires its positive button to
 * SettingsDialogFragment.applySettings and its negative button to ButtonClickListener3, then tints
 * the background. It waits for the show because getButton returns null before that.
 */
package android.core

import android.app.AlertDialog
import android.content.DialogInterface

class DialogShowListener4(
    private val dialog: AlertDialog,
    private val presenter: SettingsDialogFragment
) : DialogInterface.OnShowListener {
    override fun onShow(di: DialogInterface) {
        val okPresenter = dialog.getButton(DialogInterface.BUTTON_POSITIVE)

        okPresenter.setOnClickListener {
            SettingsDialogFragment.applySettings(presenter)
        }

        val cancelButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
        cancelButton.setOnClickListener(ButtonClickListener3(presenter))

        DialogHelper2.tintDialogBackground(dialog)
    }
}
