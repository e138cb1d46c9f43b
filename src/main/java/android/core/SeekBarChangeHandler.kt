/*
 * Acts only when a seek bar drag ends: it saves the host's buttons, then plays a click on the
 * feedback seek bar if displayMode is on.
 */
package android.core

import android.widget.SeekBar

class SeekBarChangeHandler(private val host: CalcSettingsFragment) : SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(bar: SeekBar, progress: Int, fromUser: Boolean) {
    }

    override fun onStartTrackingTouch(bar: SeekBar) {
    }

    override fun onStopTrackingTouch(bar: SeekBar) {
        host.saveButtons()
        val prefs = host.prefs!!
        if (prefs.displayMode()) {
            SoundHolder.instance.playClick(host.feedbackLevelSeekBar!!, false)
        }
    }
}
