/*
 * Forwards every click to the target list as actionNone with index -1.
 */
package android.core

import android.view.View

class ButtonClickListener(val target: VariableListView) : View.OnClickListener {
    override fun onClick(view: View) {
        target.onActionSelected(VariableListView.actionNone, -1)
    }
}
