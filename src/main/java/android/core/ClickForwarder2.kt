/*
 * Forwards every click to its owner as a move action at index -1.
 */
package android.core

import android.view.View

class ClickForwarder2(@JvmField val owner: VariableListView) : View.OnClickListener {
    override fun onClick(v: View) {
        owner.onActionSelected(VariableListView.actionMove, -1)
    }
}
