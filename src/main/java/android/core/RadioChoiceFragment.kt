/*
 * Confirmation dialog offering two radio choices that map to the large-screen setting.
 * createContent builds the labels and the radio pair and pre-selects the radio that matches the
 * stored setting. On confirm, the alternate radio's state is saved and, in standard mode, the
 * session is marked dirty, saved and refreshed before the dialog closes. createContent must run
 * before onPositiveClicked, because the radios exist only after it.
 */
package android.core

import android.view.View
import android.widget.RadioButton
import android.widget.TextView

class RadioChoiceFragment : BaseConfirmDialog() {

    var defaultRadio: RadioButton? = null
    var alternateRadio: RadioButton? = null

    init {
        setArgs(NameStrings.xorDecode(""), SensorStrings.decodeString(""), NameStrings.xorDecode(""))
    }

    private fun selectDefaultRadio() {
        // The alternate radio stands for "large screen on", so the pre-selection mirrors the
        // stored flag.
        if (AppSettings.instance.isLargeScreen()) {
            alternateRadio!!.isChecked = true
        } else {
            defaultRadio!!.isChecked = true
        }
    }

    override fun onPositiveClicked() {
        val alternateSelected = alternateRadio!!.isChecked
        AppSettings.instance.setLargeScreen(alternateSelected)
        Logger.instance.logInfo("" + (if (alternateSelected)
            SensorStrings.decodeString("")
        else
            NameStrings.xorDecode("")))
        val parser = SessionController.instance!!
        // Only standard mode needs a redraw: marking the audio node dirty before saving makes the
        // refresh pick up the new layout setting.
        if (parser.getMode() === CalcMode.standard) {
            val audio = parser.getAudio()!!
            audio.getNode()!!.setDirty(true)
            parser.saveState(true)

            (parser as EditableSelection).refresh()
        }
        dismissDialog()
    }

    override fun createContent(): View {
        val container = DialogUtils.instance.createColumnLayout(activity)
        val ctx = activity
        val padding = AppHost.instance.dpToPx(15.0f).toInt()
        val label1 = TextView(ctx)
        label1.setTextAppearance(ctx, android.R.style.TextAppearance_Medium)
        label1.text = StringFormatter.getMessage(SensorStrings.decodeString(""))
        label1.setPadding(0, padding, 0, padding)
        container.addView(label1)
        defaultRadio = RadioButton(ctx)
        alternateRadio = RadioButton(ctx)
        // The radio pair is bound before the preselection at the end of this method, so
        // selectDefaultRadio acts on buttons that are already bound.
        RadioOptionBinder.bindPair(ctx, container, defaultRadio!!, alternateRadio!!, false)
        val label2 = TextView(ctx)
        label2.setTextAppearance(ctx, android.R.style.TextAppearance_Medium)
        label2.text = StringFormatter.getMessage(NameStrings.xorDecode(""))
        label2.setPadding(0, padding, 0, 0)
        container.addView(label2)
        selectDefaultRadio()
        return container
    }

    companion object {
    }
}
