/*
 * A click listener that, on any click, passes its stored dialog to
 * CheckableConfirmDialog.applyAndDismissFrom.
 */
package android.core

import android.view.View

class ClickForwarder(dialog: CheckableConfirmDialog) : View.OnClickListener {

    private val target: CheckableConfirmDialog

    init {
        target = dialog
    }

    override fun onClick(view: View) {
        CheckableConfirmDialog.applyAndDismissFrom(target)
    }
}
