/*
 * Forwards every checked-state change to the panel's refreshProgressState, ignoring the new
 * checked value.
 */
package android.core

import android.widget.CompoundButton

class CheckChangeListener2(val panel: Slider) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
        panel.refreshProgressState()
    }
}
