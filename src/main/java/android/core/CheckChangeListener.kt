/*
 * Forwards every check change to OptionsPanel.onOptionChanged for the owner, ignoring the new
 * state.
 */
package android.core

import android.widget.CompoundButton

class CheckChangeListener(private val owner: OptionsPanel) : CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        OptionsPanel.onOptionChanged(owner)
    }
}
