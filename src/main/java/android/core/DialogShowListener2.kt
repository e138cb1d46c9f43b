/*
 * Sets up an AlertDialog's buttons once it is shown. The positive button calls
 * MemoryOptionsDialog2.onPositiveClick with the listener, the negative button gets a
 * RefreshClickListener, and then the dialog background is tinted.
 */
package android.core

import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View

class DialogShowListener2(
	private val dialog: AlertDialog,
	private val listener: MemoryOptionsDialog2
) : DialogInterface.OnShowListener {

	/**
	 * The buttons are fetched here rather than in the constructor because AlertDialog only creates
	 * them when the dialog is shown.
	 */
	override fun onShow(dialogInterface: DialogInterface) {
		// Initialize positive button
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener { view: View? ->
			MemoryOptionsDialog2.onPositiveClick(this.listener)
		}

		// Initialize negative button
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
			.setOnClickListener(RefreshClickListener(this.listener))

		DialogUtils.instance.tintDialogBackground(dialog)
	}
}
