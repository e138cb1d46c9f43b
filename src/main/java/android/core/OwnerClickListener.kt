/*
 * Forwards each click to KeyFunctionDialog's reset handler for the owning dialog.
 */
package android.core

import android.view.View

class OwnerClickListener(private val owner: KeyFunctionDialog) : View.OnClickListener {
    override fun onClick(view: View) {
        KeyFunctionDialog.onResetClick(owner)
    }
}
