/*
 * Builds a dialog with two text rows whose values are expressions bounded by the graph's range.
 * createInputRow builds each row, stores its EditText in firstInput or secondInput, and prefills
 * it from AppSettings. On confirm, each text is parsed and evaluated through parseInRange. Only
 * when both pass are the raw strings written back to AppSettings, the graph view marked dirty and
 * the dialog dismissed; otherwise an error message is shown and the dialog stays open.
 */
package android.core

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.text.InputType
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.FragmentActivity

import cz.syredex.pro.R

import java.math.BigDecimal

class RangeInputDialog : BaseDialogFragment() {
    /**
     * Both are set by createInputRow, and onConfirm dereferences both with !!, so both rows must
     * be built before the positive button is pressed.
     */
    var firstInput: EditText? = null
    var secondInput: EditText? = null

    companion object {}

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        Analytics.logEvent(Cursor.unscramble(""))
        // 15 dp converted to pixels, used as vertical spacing around the two heading texts.
        val padding = AppHost.instance!!.dpToPx(15f).toInt()
        val builder = AlertDialog.Builder(context)
        builder.setTitle(Messages.getMessage(TextCodec.unscramble("")))
        val dialogView = DialogUtils.instance!!.createColumnLayout(activity)
        val scrollView = ScrollView(context)
        dialogView.addView(scrollView)
        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.VERTICAL
        val titleX = TextView(context)
        titleX.text = Messages.getMessage(Cursor.unscramble(""))
        titleX.setTextAppearance(
            context,
            android.R.style.TextAppearance_Medium
        )
        titleX.setPadding(0, padding, 0, 0)
        layout.addView(titleX)
        val titleY = TextView(context)
        titleY.text = Messages.getMessage(TextCodec.unscramble(""))
        titleY.setTextAppearance(
            context,
            android.R.style.TextAppearance_Medium
        )
        titleY.setPadding(0, padding, 0, padding)
        layout.addView(titleY)
        layout.addView(createInputRow(false))
        layout.addView(createInputRow(true))
        scrollView.addView(layout)
        builder.setView(dialogView)
        builder.setPositiveButton(Messages.getMessage(Cursor.unscramble("")), null)
        builder.setNegativeButton(Messages.getMessage(TextCodec.unscramble("")), null)
        val dialog = builder.create()
        // Listeners are attached on show because the dialog's buttons exist only by then.
        // Replacing the click listener this way stops AlertDialog from dismissing on its own, so
        // onConfirm can keep the dialog open on bad input.
        dialog.setOnShowListener(DialogInterface.OnShowListener { dialogInterface: DialogInterface? ->
            dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                .setOnClickListener(View.OnClickListener { v: View? -> this.onConfirm() })
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
                .setOnClickListener(View.OnClickListener { v: View? -> this.cancelDialog() })
            DialogUtils.instance!!.showDialogSafely(dialog)
        })
        return dialog
    }

    private fun cancelDialog() {
        Analytics.logEvent(Cursor.unscramble(""))
        dismissSafely()
    }

    private fun onConfirm() {
        Analytics.logEvent(TextCodec.unscramble(""))
        val minStr = firstInput!!.text.toString()
        val min = parseInRange(minStr, Cursor.unscramble(""), TextCodec.unscramble(""))
        // A null result means parseInRange has already shown an error, so returning here leaves
        // the dialog open with the input intact.
        if (min == null) return
        val maxStr = secondInput!!.text.toString()
        val max = parseInRange(maxStr, Cursor.unscramble(""), TextCodec.unscramble(""))
        if (max == null) return
        // Only the entered strings are saved, not the evaluated values: the first goes to
        // setLabelText and the second to setMinY.
        val settings = AppSettings.instance
        settings!!.setLabelText(minStr)
        settings.setMinY(maxStr)
        val activity: Activity = AppHost.instance!!.getCurrentActivity()!!
        // The view is looked up in the current activity; when it is not found, nothing is marked
        // for redraw.
        val grid: InteractiveGridView? = activity.findViewById<GraphView>(R.id.pgv)
        if (grid != null) {
            grid.markDirty()
        }
        dismissSafely()
    }

    /**
     * Returns the evaluated value, or null after showing an error. errEmpty is shown when the text
     * does not parse; errRange is shown when evaluation throws CalcException or the value falls
     * outside GraphView.MIN_X..MAX_X. The bounds are inclusive, and compareTo ignores BigDecimal
     * scale, so a value equal to MAX_X written with extra trailing zeros still passes.
     */
    fun parseInRange(expr: String?, errEmpty: String?, errRange: String?): BigDecimal? {
        val parser = ObjectRes()
        val node = parser.parse(expr)
        if (node == null) {
            showError(errEmpty)
            return null
        }
        try {
            val value = CellRules.getBigDecimal(Evaluator2.getInstance().evaluate(node, true))
            if (value.compareTo(GraphView.MIN_X) < 0 || value.compareTo(
                    GraphView.MAX_X
                ) > 0
            ) {
                showError(errRange)
                return null
            }
            return value
        } catch (_: CalcException) {
            showError(errRange)
            return null
        }
    }

    /**
     * Formats the message for key with MIN_X and MAX_X as arguments, so the text can show the
     * allowed range; a null key throws at the !!.
     */
    private fun showError(key: String?) {
        val ctx: FragmentActivity = AppHost.instance!!.getCurrentActivity()!!
        val g = GraphView.Companion
        DialogUtils.instance!!.showSimpleMessage(
            ctx, Messages.getMessage(
                key!!, g.MIN_X, g.MAX_X
            )
        )
    }

    /**
     * Builds one row: a label on the left, a right-aligned EditText limited to 10 characters, and
     * a HeaderView on the right. Both rows reuse ids c1 and c3, but each ConstraintSet is cloned
     * from and applied to its own row; the input ids differ, c2b for the first row and c2a for the
     * second.
     */
    fun createInputRow(second: Boolean): ViewGroup {
        val row = ConstraintLayout(requireContext())
        val label = TextView(context)
        label.id = R.id.c1
        val labelText = "" + (if (second) TextCodec.unscramble("") else Cursor.unscramble("")) + ""
        label.text = Messages.getMessage(labelText)
        label.setTextAppearance(context, android.R.style.TextAppearance_Medium)
        row.addView(label)
        val input = EditText(context)
        input.minWidth = AppHost.instance!!.dpToPx(70f).toInt()
        input.gravity = Gravity.END
        input.inputType = InputType.TYPE_CLASS_TEXT
        DialogUtils.instance!!.setMaxLength(input, 10)
        var inputId = 0
        if (second) {
            input.setText(AppSettings.instance!!.getLabelFormat())
            secondInput = input
            inputId = R.id.c2a
        } else {
            input.setText(AppSettings.instance!!.getLabelText())
            firstInput = input
            inputId = R.id.c2b
        }
        input.id = inputId
        row.addView(input)
        val eye = HeaderView(requireContext(), RenderContext.instance!!)
        eye.id = R.id.c3
        eye.setText(TextCodec.unscramble(""))
        row.addView(eye)
        val set = ConstraintSet()
        // The HeaderView is pinned to the parent's right, the input's right edge to the
        // HeaderView's left, and the label to the parent's left, with all three baselines aligned.
        set.clone(row)
        set.connect(R.id.c1, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0)
        set.connect(inputId, ConstraintSet.RIGHT, R.id.c3, ConstraintSet.LEFT, 0)
        set.connect(
            R.id.c3,
            ConstraintSet.RIGHT,
            ConstraintSet.PARENT_ID,
            ConstraintSet.RIGHT,
            0
        )
        set.connect(R.id.c1, ConstraintSet.BASELINE, inputId, ConstraintSet.BASELINE, 0)
        set.connect(inputId, ConstraintSet.BASELINE, R.id.c3, ConstraintSet.BASELINE, 0)
        row.setConstraintSet(set)
        return row
    }
}
