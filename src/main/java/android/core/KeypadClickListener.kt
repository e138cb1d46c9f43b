/*
 * Forwards every click to the controller as a toggle action with index −1.
 */
package android.core

import android.view.View

class KeypadClickListener(val controller: VariableListView) : View.OnClickListener {
    override fun onClick(v: View) {
        controller.onActionSelected(VariableListView.actionToggle, -1)
    }
}
