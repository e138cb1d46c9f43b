/*
 * Builds an alert dialog telling the user that a command needs the full version. Its positive
 * button opens the upgrade screen with the command's name, while the negative button only closes
 * the dialog. The dialog background is tinted when the dialog is shown.
 */
package android.core

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle

import app.syredex.view.upgrade.UpgradeActivity

/** Tells the user that a command needs the full version and offers the upgrade screen. */
class UpgradePrompt : CalcDialogFragment() {
    /**
     * Stays null until setCommand is called, and the upgrade launch then passes an empty name.
     */
    private var command: Command? = null

    fun setCommand(command: Command) {
        this.command = command
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(requireActivity())
        builder.setTitle(StringFormatter.getMessage(ValueDecoder.decode("")))
        builder.setMessage(StringFormatter.getMessage(ValueDecoder.decode("")))
        builder.setPositiveButton(StringFormatter.getMessage(ValueDecoder.decode(""))) { _, _ ->
            UpgradeActivity.launch(command?.name ?: "", ValueDecoder.decode(""), true)
        }
        builder.setNegativeButton(StringFormatter.getMessage(ValueDecoder.decode("")), null)
        val dialog = builder.create()
        dialog.setOnShowListener { DialogUtils.tintDialogBackground(dialog) }
        return dialog
    }
}
