/*
 * Dialog fragment with three check boxes inside a scroll view, whose OK button passes their states
 * to MemoryActivity.confirmAndClear. onCreateDialog builds the views and restores the boxes from
 * the saved bundle. onShowDialog then takes over both button clicks once the dialog is on screen,
 * and onSaveInstanceState writes the boxes back under the same keys. The check box fields are set
 * only in onCreateDialog, so saving state before the dialog is created would throw.
 */
package android.core

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.ScrollView

import app.syredex.view.memory.MemoryActivity

class MemoryOptionsDialog : CalcDialogFragment() {

    private var variablesCheckBox: CheckBox? = null
    private var functionsCheckBox: CheckBox? = null
    private var memoriesCheckBox: CheckBox? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        Analytics.logEvent(StringDecoder.decodeString(""))
        val context = this.context
        UiHelper.dpToPx(15f)

        val builder = AlertDialog.Builder(context)
        builder.setTitle(Localizer.getString(KeyDecoder.decodeString("")))

        val formLayout =
            DialogHelper2.createColumnLayout(activity)
        val scrollView = ScrollView(context)
        formLayout.addView(scrollView)

        val contentLayout = LinearLayout(context)
        contentLayout.setOrientation(LinearLayout.VERTICAL)

        DialogHelper2
            .addHeaderText(contentLayout, StringDecoder.decodeString(""))

        this.variablesCheckBox = CheckBox(context)
        variablesCheckBox!!.setText(Localizer.getString(KeyDecoder.decodeString("")))
        variablesCheckBox!!.setTextAppearance(context, android.R.style.TextAppearance_Medium)
        contentLayout.addView(variablesCheckBox)

        this.functionsCheckBox = CheckBox(context)
        functionsCheckBox!!.setText(Localizer.getString(StringDecoder.decodeString("")))
        functionsCheckBox!!.setTextAppearance(context, android.R.style.TextAppearance_Medium)
        contentLayout.addView(functionsCheckBox)

        this.memoriesCheckBox = CheckBox(context)
        memoriesCheckBox!!.setText(Localizer.getString(KeyDecoder.decodeString("")))
        memoriesCheckBox!!.setTextAppearance(context, android.R.style.TextAppearance_Medium)
        contentLayout.addView(memoriesCheckBox)

        scrollView.addView(contentLayout)
        builder.setView(formLayout)

        // Both buttons get null listeners here and are given handlers in onShowDialog, because
        // AlertDialog.getButton returns them only after the dialog is shown.
        builder.setPositiveButton(Localizer.getString(StringDecoder.decodeString("")), null)
        builder.setNegativeButton(Localizer.getString(KeyDecoder.decodeString("")), null)

        val dialog = builder.create()
        dialog.setOnShowListener { di -> this.onShowDialog(dialog, di) }
        // Restore state
        DialogHelper2
            .restoreCheckBox(savedInstanceState, this.variablesCheckBox!!, Companion.KEY_CHB_VAR)
        DialogHelper2
            .restoreCheckBox(savedInstanceState, this.functionsCheckBox!!, Companion.KEY_CHB_FUN)
        DialogHelper2
            .restoreCheckBox(savedInstanceState, this.memoriesCheckBox!!, Companion.KEY_CHB_MEM)
        return dialog
    }

    private fun onShowDialog(dialog: AlertDialog, di: DialogInterface) {
        val okButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
        // Setting the button view's own click listener replaces the dialog's default button
        // handling, so a click no longer closes the dialog by itself; each handler calls
        // dismissSafely when it finishes.
        okButton.setOnClickListener { v -> this.onPositiveClick(v) }
        val cancelButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
        cancelButton.setOnClickListener { v -> this.onNegativeClick(v) }
        DialogHelper2.tintDialogBackground(dialog)
    }

    private fun onPositiveClick(v: View) {
        this.applyOptions()
    }

    private fun applyOptions() {
        Analytics.logEvent(StringDecoder.decodeString(""))
        // The nullable cast lets a missing activity through as null, and then nothing is cleared
        // and the dialog stays open; a host of another type throws instead.
        val activity = getActivity() as MemoryActivity?
        if (activity != null) {
            val varChecked = variablesCheckBox!!.isChecked
            val funChecked = functionsCheckBox!!.isChecked
            val memChecked = memoriesCheckBox!!.isChecked
            // Each flag is the state of its box; for example, with only the memories box ticked
            // the call gets (false, false, true).
            activity.confirmAndClear(varChecked, funChecked, memChecked)
            dismissSafely()
        }
    }

    private fun onNegativeClick(v: View) {
        this.onCancelClick()
    }

    private fun onCancelClick() {
        Analytics.logEvent(KeyDecoder.decodeString(""))
        dismissSafely()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putBoolean(Companion.KEY_CHB_VAR, this.variablesCheckBox!!.isChecked())
        outState.putBoolean(Companion.KEY_CHB_FUN, this.functionsCheckBox!!.isChecked())
        outState.putBoolean(Companion.KEY_CHB_MEM, this.memoriesCheckBox!!.isChecked())
        super.onSaveInstanceState(outState)
    }

    /**
     * Bundle keys, one for each check box, shared by saving and restoring.
     */
    companion object {
        private const val KEY_CHB_VAR = "variables.chB"
        private const val KEY_CHB_FUN = "functions.chB"
        private const val KEY_CHB_MEM = "memories.chB"
    }
}
