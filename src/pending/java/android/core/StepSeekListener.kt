package android.core

import android.widget.SeekBar

class StepSeekListener(val owner: CalcSettingsFragment): SeekBar.OnSeekBarChangeListener {

    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        // Snap the progress to the nearest multiple of the step
        val value = (progress + CalcSettingsFragment.getKeyStepIncrement() / 2) / CalcSettingsFragment.getKeyStepIncrement() * CalcSettingsFragment.getKeyStepIncrement()

        if (value != progress) {
            CalcSettingsFragment.getPrecisionBar(owner)!!.progress = value
        }

        CalcSettingsFragment.refreshDisplayText(owner)
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {

    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {

    }

}
