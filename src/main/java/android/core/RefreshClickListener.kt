/*
 * Sends any click to the dialog's negative-button handler, whatever view was clicked.
 */
package android.core

import android.view.View

class RefreshClickListener(private val dialog: MemoryOptionsDialog2) : View.OnClickListener {
    override fun onClick(view: View) {
        MemoryOptionsDialog2.onNegativeClick(dialog)
    }
}
