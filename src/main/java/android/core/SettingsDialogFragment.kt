/*
 * Shows a dialog with three radio choices and hands the chosen index, 0 to 2, to the hosting
 * SettingsActivity. onCreateDialog builds a column layout holding a scroll view and a vertical
 * layout, and buildRadioGroup adds the three buttons there. buildRadioGroup also restores the
 * checked button from a saved bundle, defaulting to the third. A show listener built from the
 * dialog and this fragment is attached, and the companion's applySettings and dismissFromOutside
 * give outside code access to the private save and dismiss paths. onSaveInstanceState stores the
 * current index under SELECTED_KEY, so a recreated dialog keeps the choice.
 */
package android.core

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.ScrollView
import app.syredex.view.settings.SettingsActivity

class SettingsDialogFragment : BaseDialogFragment() {

    companion object {
        /**
         * The same key is used to write and read the index, so saving and restoring must both keep
         * using this constant.
         */
        val SELECTED_KEY = ""

        /**
         * These let code outside the class run the private save and dismiss handlers.
         */
        fun applySettings(dp : SettingsDialogFragment) {
            dp.saveSelection()
        }

        fun dismissFromOutside(dp: SettingsDialogFragment) {
            dp.onDismissClicked()
        }
    }

    /**
     * Assigned only in buildRadioGroup; the helpers below use non-null assertions, so they throw
     * if called before the dialog is built.
     */
    private var firstRadio: RadioButton? = null
    private var secondRadio: RadioButton? = null
    private var thirdRadio: RadioButton? = null

    private fun saveSelection() {
        Logger.log(LineBox.decryptString(""))

        (activity as SettingsActivity?)?.setSelectedIndex(getSelectedIndex())
        dismissSafely()
    }

    /**
     * Checks in button order, so the first checked button wins; -1 means none is checked.
     */
    private fun getSelectedIndex(): Int = when {
        firstRadio!!.isChecked -> 0
        secondRadio!!.isChecked -> 1
        thirdRadio!!.isChecked -> 2
        else -> -1
    }

    /**
     * Any value outside 0 to 2, such as a saved -1, leaves every button unchecked.
     */
    private fun setSelectedIndex(i : Int) {
        when (i) {
            0 -> firstRadio!!.isChecked = true
            1 -> secondRadio!!.isChecked = true
            2 -> thirdRadio!!.isChecked = true
        }
    }

    private fun buildRadioGroup(layout : ViewGroup, b : Bundle?) {
        val context = context
        val radioGroup = RadioGroup(context).also {
            DialogUtils.addHeaderText(it, LineBox.decryptString(""))
        }

        firstRadio = RadioButton(context).apply {
            text = StringFormatter.getMessage(MessageKeys.decryptString(""))
            setTextAppearance(context, android.R.style.TextAppearance_Medium)
        }
        radioGroup.addView(firstRadio)

        secondRadio = RadioButton(context).apply {
            text = StringFormatter.getMessage(LineBox.decryptString(""))
            setTextAppearance(context, android.R.style.TextAppearance_Medium)
        }
        radioGroup.addView(secondRadio)

        thirdRadio = RadioButton(context).apply {
            text = StringFormatter.getMessage(MessageKeys.decryptString(""))
            setTextAppearance(context, android.R.style.TextAppearance_Medium)
        }
        radioGroup.addView(thirdRadio)

        layout.addView(radioGroup)

        // A saved bundle restores the earlier index, and a fresh dialog starts with the third
        // button checked; a bundle without the key gives getInt's default of 0.
        if (b != null) {
            setSelectedIndex(b.getInt(SELECTED_KEY))
        } else {
            setSelectedIndex(2)
        }
    }

    private fun onDismissClicked() {
        Logger.log(MessageKeys.decryptString(""))
        dismissSafely()
    }

    override fun onCreateDialog(b : Bundle?): Dialog {
        Logger.log(LineBox.decryptString(""))
        val context = context
        val dialogBuilder = AlertDialog.Builder(context).apply {
            setTitle(StringFormatter.getMessage(MessageKeys.decryptString("")))
        }

        val root = DialogUtils.createColumnLayout(activity)
        val scrollContainer = ScrollView(context).also {
            root.addView(it)
        }
        val layout = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            scrollContainer.addView(this)
        }

        buildRadioGroup(layout, b)

        dialogBuilder.setView(root)
        // With a null listener, an AlertDialog button only dismisses the dialog unless its click
        // handling is replaced later.
        dialogBuilder.setPositiveButton(StringFormatter.getMessage(LineBox.decryptString("")), null)
        dialogBuilder.setNegativeButton(StringFormatter.getMessage(MessageKeys.decryptString("")), null)

        val dialog = dialogBuilder.create()
        dialog.setOnShowListener(SettingsDialogShowListener(dialog, this))
        return dialog
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // The index stored here is what buildRadioGroup reads back when the dialog is recreated.
        outState.putInt(SELECTED_KEY, getSelectedIndex())
        super.onSaveInstanceState(outState)
    }
}
