package android.core

import android.widget.CompoundButton

/** The key-feedback check box of the settings: enables or disables the feedback level controls. */
class FeedbackCheckListener(private val fragment: Slider) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(button: CompoundButton, checked: Boolean) {
        fragment.refreshProgressState()
    }
}
