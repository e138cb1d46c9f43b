/*
 * Shows a scrollable dialog with one numbered text field per string in values. On confirm, it
 * validates the edited list through FunctionCall.checkDefinition before handing it to the
 * VariableEditFragment in the fragment manager. setValues must supply the list before the dialog
 * is created, unless the list is restored from saved state. editFields is filled in the same order
 * as values, and readEditFields relies on that index match to copy text back.
 */
package android.core

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.text.InputType
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import cz.syredex.pro.R
import java.util.ArrayList

class ValueEditDialog : BaseDialogFragment() {

    /**
     * Holds the edited strings; an empty field is stored as null.
     */
    private var values: MutableList<String?>? = null
    private var editFields: MutableList<EditText>? = null

    /**
     * Dismisses without passing anything to the editor fragment, unlike onConfirm.
     */
    private fun cancelEdit() {
        Logger.instance.debug(TickerThread.decodeString(""))
        this.values = null
        this.dismissSafely()
    }

    /**
     * Replaces the list contents in place with the current field texts. It reads as many fields as
     * the list held before clearing.
     */
    private fun readEditFields() {
        val current = this.values!!
        val size = current.size
        this.values!!.clear()
        var i = 0
        while (i < size) {
            val fields = this.editFields!!
            var text: String? = fields[i].editableText.toString()
            if (text!!.length == 0) {
                text = null
            }
            val target = this.values
            i++
            target!!.add(text)
        }
    }

    private fun showError(key: String, argument: String) {
        val activity = AppHost.instance.getCurrentActivity()!!
        val msg = Messages.getMessage(key, argument)
        DialogHelper2.instance.showSimpleMessage(activity, msg)
    }

    /**
     * Errors -7, -8, -10 and -12 each show a message with the error's description, and any other
     * error returns silently. In every error case the dialog stays open so the user can correct
     * the input.
     */
    private fun onConfirm() {
        Logger.instance.debug(ErrorStrings.decodeString(""))
        this.readEditFields()
        val error = FunctionCall.checkDefinition(this.values)
        if (error != null) {
            if (error.getId() == -7) {
                this.showError(TickerThread.decodeString(""), error.description)
                return
            }
            if (error.getId() == -8) {
                this.showError(ErrorStrings.decodeString(""), error.description)
                return
            }
            if (error.getId() == -10) {
                this.showError(TickerThread.decodeString(""), error.description)
                return
            }
            if (error.getId() == -12) {
                this.showError(ErrorStrings.decodeString(""), error.description)
                return
            }
            return
        }
        // If no VariableEditFragment is found, the values are not saved, but the dialog still
        // closes.
        val editor = this.requireFragmentManager().findFragmentById(R.id.value_edit_fragment) as VariableEditFragment?
        if (editor != null) {
            editor.saveParamValues(this.values)
        }
        this.dismissSafely()
    }

    fun setValues(list: List<String?>?) {
        this.values = list as MutableList<String?>?
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        Logger.instance.debug(ErrorStrings.decodeString(""))
        val margin = AppHost.instance.dpToPx(15f).toInt()
        val builder = AlertDialog.Builder(this.context)
        builder.setTitle(Messages.getMessage(TickerThread.decodeString("")))
        val group: ViewGroup = DialogHelper2.instance.createColumnLayout(this.activity)
        val view = ScrollView(this.context)
        group.addView(view)
        val layout = LinearLayout(this.context)
        layout.orientation = LinearLayout.VERTICAL
        // Restored state replaces any list given through setValues.
        if (savedInstanceState != null) {
            this.values = savedInstanceState.getSerializable("") as MutableList<String?>?
        }
        this.editFields = ArrayList()
        val current = this.values!!
        var number = 0
        for (value in current) {
            val row = RelativeLayout(this.context)
            val label = TextView(this.context)
            label.id = R.id.c1
            // Labels and hints count from 1, so the first field is number 1.
            number++
            label.text = number.toString()
            label.setTextAppearance(this.context, android.R.style.TextAppearance_Medium)
            // -2 and -1 are WRAP_CONTENT and MATCH_PARENT.
            val params = RelativeLayout.LayoutParams(-2, -2)
            params.addRule(RelativeLayout.CENTER_VERTICAL)
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
            params.setMargins(0, 0, margin, 0)
            row.addView(label, params)
            val text = EditText(this.context)
            text.setText(value)
            text.setHint(Messages.getMessage(ErrorStrings.decodeString("")) + number)
            text.inputType = InputType.TYPE_CLASS_TEXT
            DialogHelper2.instance.setMaxLength(text, 30)
            this.editFields!!.add(text)
            val fieldParams = RelativeLayout.LayoutParams(-1, -2)
            fieldParams.addRule(RelativeLayout.CENTER_VERTICAL)
            fieldParams.addRule(RelativeLayout.RIGHT_OF, R.id.c1)
            row.addView(text, fieldParams)
            layout.addView(row, LinearLayout.LayoutParams(-1, -2))
        }
        view.addView(layout)
        builder.setView(group)
        // Both buttons get null listeners here; the real handlers are attached in the show
        // listener.
        builder.setPositiveButton(Messages.getMessage(ErrorStrings.decodeString("")), null)
        builder.setNegativeButton(Messages.getMessage(TickerThread.decodeString("")), null)
        val dialog = builder.create()
        val fragment = this
        // Setting the buttons' click listeners after show overrides the builder's automatic
        // dismiss, so onConfirm can keep the dialog open on a validation error.
        dialog.setOnShowListener { _ ->
            dialog.getButton(-1).setOnClickListener { fragment.onConfirm() }
            dialog.getButton(-2).setOnClickListener { fragment.cancelEdit() }
            DialogHelper2.instance.showDialogSafely(dialog)
        }
        return dialog
    }

    /**
     * Copies typed text into values first so edits survive recreation. The list is saved under the
     * same key that onCreateDialog reads back.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        this.readEditFields()
        outState.putSerializable("", values as ArrayList<String?>?)
        super.onSaveInstanceState(outState)
    }

    companion object
}
