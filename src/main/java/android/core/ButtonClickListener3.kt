/*
 * Click listener that asks the settings dialog host to dismiss itself through
 * SettingsDialogFragment's static helper.
 */
package android.core

import android.view.View

class ButtonClickListener3(val host: SettingsDialogFragment) : View.OnClickListener {
    override fun onClick(view: View) {
        SettingsDialogFragment.dismissFromOutside(host)
    }
}
