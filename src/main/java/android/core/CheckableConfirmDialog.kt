/*
 * Builds a confirmation dialog whose scrollable vertical layout holds two message texts and a
 * check box. Its positive and negative buttons have no click listeners of their own. A
 * DialogShowListener3 receives the fragment and the dialog when it is shown, and the companion
 * functions let other classes reach the private dismiss paths. Both paths store the check box
 * state in the calculator activity's preference store before dismissing. That state also survives
 * recreation through the saved instance bundle.
 */
package android.core

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import app.syredex.CalculatorActivity

class CheckableConfirmDialog : BaseDialogFragment() {
    /**
     * Set in onCreateDialog; the save, restore and dismiss paths assume it already exists.
     */
    @JvmField
    var rememberCheckBox: CheckBox? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val host = AppHost.instance
        val hostActivity: CalculatorActivity? = host.calculatorActivity
        val dialogBuilder = AlertDialog.Builder(hostActivity)

        // Throws if the host has no calculator activity, because every view below is built on it.
        val calculatorActivity = host.calculatorActivity!!
        // Converts 15 dp to pixels, used for the layout padding and for the gap below each text.
        val padding = host.dpToPx(15.0f).toInt()

        dialogBuilder.setTitle(StringFormatter.getMessage(ItemStrings.decodeString("")))
        val scrollView = ScrollView(calculatorActivity)
        val layout = LinearLayout(calculatorActivity)
        // 1 = vertical
        layout.orientation = 1
        layout.setPadding(padding, padding, padding, padding)
        // -1 and -2 mean match-parent width and wrap-content height; both text views share these
        // parameters.
        val params = LinearLayout.LayoutParams(-1, -2)

        val messageView = TextView(calculatorActivity)
        messageView.text = StringFormatter.getMessage(ArgStrings.decodeString(""))
        messageView.setTextAppearance(calculatorActivity,
            android.R.style.TextAppearance_Medium)
        // 8388611 = Gravity.START
        messageView.gravity = 8388611
        messageView.setPadding(0, 0, 0, padding)
        layout.addView(messageView, params)

        val detailView = TextView(calculatorActivity)
        detailView.text = StringFormatter.getMessage(ItemStrings.decodeString(""))
        detailView.setTextAppearance(calculatorActivity,
            android.R.style.TextAppearance_Medium)
        detailView.gravity = 8388611
        detailView.setPadding(0, 0, 0, padding)
        layout.addView(detailView, params)

        val box = CheckBox(calculatorActivity)
        rememberCheckBox = box
        box.text = StringFormatter.getMessage(ArgStrings.decodeString(""))
        rememberCheckBox!!.setTextAppearance(calculatorActivity,
            android.R.style.TextAppearance_Medium)
        layout.addView(rememberCheckBox)
        scrollView.addView(layout)

        dialogBuilder.setView(scrollView)
        dialogBuilder.setPositiveButton(
            StringFormatter.getMessage(ItemStrings.decodeString("")), null)
        dialogBuilder.setNegativeButton(StringFormatter.getMessage(ArgStrings.decodeString("")), null)
        val dialog = dialogBuilder.create()!!
        dialog.setOnShowListener(DialogShowListener3(this, dialog))

        if (savedInstanceState != null) {
            // Restoring runs after the check box exists, so a recreated dialog keeps its earlier
            // tick.
            DialogUtils.instance.restoreCheckBox(savedInstanceState, rememberCheckBox!!, "")
        }

        return dialog
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Saved only once the dialog has built the check box; before that nothing is written.
        val checkBox = rememberCheckBox
        if (checkBox != null) {
            outState.putBoolean("", checkBox.isChecked)
        }
        super.onSaveInstanceState(outState)
    }

    private fun applyAndDismiss() {
        // Saves before launching and dismissing; the dialog must still be non-null here to supply
        // its context.
        saveChecked()
        SoundHolder.instance.launchApp(dialog!!.context)
        dismiss()
    }

    private fun saveAndDismiss() {
        saveChecked()
        dismiss()
    }

    /**
     * Stores the check box state in the preferences and saves them.
     */
    private fun saveChecked() {
        val remember = rememberCheckBox!!.isChecked
        // Throws if the calculator activity or its preference store is missing.
        val activity = AppHost.instance.calculatorActivity!!
        val preferences = activity.preferenceStore!!
        preferences.setLaunchProDismissed(remember)
        preferences.saveToPreferences()
    }

    companion object {
        fun applyAndDismissFrom(dialog: CheckableConfirmDialog) {
            dialog.applyAndDismiss()
        }

        fun saveAndDismissFrom(dialog: CheckableConfirmDialog) {
            dialog.saveAndDismiss()
        }
    }
}
