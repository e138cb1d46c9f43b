/*
 * Reacts to every checked-state change by asking `SelectionOwner` to refresh `owner`, ignoring
 * which button changed and its new state.
 */
package android.core

import android.widget.CompoundButton

class CheckedChangeListener(private val owner: SelectionOwner) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(compoundButton: CompoundButton, isChecked: Boolean) {
        SelectionOwner.update(owner)
    }
}
