/*
 * Snaps a SeekBar's progress to multiples of Slider.progressStep. It writes the snapped value to
 * the owner's scaleSeekBar and refreshes the owner's caption on every change.
 */
package android.core

import android.widget.SeekBar

class StepSeekListener(val owner: CalcSettingsFragment): SeekBar.OnSeekBarChangeListener {

    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        // Snap the progress to the nearest multiple of the step
        val value = (progress + Slider.progressStep / 2) / Slider.progressStep * Slider.progressStep

        // With step 5, progress 7 snaps to 5 and 8 snaps to 10; progressStep must be nonzero.
        // Setting the snapped value calls this listener again, where value equals progress, so it
        // goes no further.
        if (value != progress) {
            owner.scaleSeekBar!!.progress = value
        }

        owner.updateCaption()
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {

    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {

    }

}
