package android.core

import android.widget.SeekBar

class SeekBarChangeHandler(private val host: CalcSettingsFragment) : SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(bar: SeekBar, progress: Int, fromUser: Boolean) {
    }

    override fun onStartTrackingTouch(bar: SeekBar) {
    }

    override fun onStopTrackingTouch(bar: SeekBar) {
        CalcSettingsFragment.saveButtonsFromStatic(host)
        val prefs = CalcSettingsFragment.getPrefs(host)!!
        if (prefs.displayMode()) {
            AppHelper.getInstance().playClick(CalcSettingsFragment.getSeekBar(host)!!, false)
        }
    }
}
