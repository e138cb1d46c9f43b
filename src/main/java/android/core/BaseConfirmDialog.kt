/*
 * Base for modal confirm dialogs whose body a subclass builds in createContent. onCreateDialog
 * logs the tag, calls onPrepare, wraps the content in a ScrollView inside a vertical LinearLayout,
 * and chooses the buttons from positiveLabel. setArgs must run before the dialog is created,
 * because tag and title are dereferenced with !! there. With no positiveLabel the dialog has a
 * single button that only dismisses. Otherwise the positive button goes to onPositiveClicked and
 * the negative one logs and dismisses.
 */
package android.core

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView

abstract class BaseConfirmDialog : CalcDialogFragment() {

    /**
     * Logged each time the dialog is built; a null value throws in onCreateDialog.
     */
    private var tag: String? = null
    var title: String? = null
    var positiveLabel: String? = null

    //---------------------------------------------------------------------------------------

    fun setArgs(tag: String?, title: String?, positiveLabel: String?) {
        this.tag   = tag
        this.title = title
        this.positiveLabel = positiveLabel
    }

    //---------------------------------------------------------------------------------------

    abstract fun createContent(): View

    open fun onPrepare(savedInstanceState: Bundle?) {}
    /**
     * A subclass that passes a positiveLabel must override this, since the default fails an
     * assertion when the button is pressed.
     */
    open fun onPositiveClicked() {
        Assert.fail(av.HiPER(""))
    }
    fun onNegativeClicked() {
        Analytics.instance.log(bca.HiPER(""))
        dismissSafely()
    }

    fun dismissDialog() {
        dismissSafely()
    }

    //---------------------------------------------------------------------------------------

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        Analytics.instance.log(tag!!)

        // Runs before createContent, so a subclass can read savedInstanceState and set up fields
        // that its content views depend on.
        onPrepare(savedInstanceState)

        val context = UiHelper.instance.getCalculatorActivity()
        val builder = AlertDialog.Builder(context)
        builder.setTitle(Messages.getMessage(title!!))

        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.VERTICAL

        val scrollView = ScrollView(context)
        val contentView = createContent()
        scrollView.addView(contentView)
        layout.addView(scrollView)

        builder.setView(layout)

        val dialog: Dialog

        // A null positiveLabel selects the single-button form, whose button calls dismissDialog
        // instead of onPositiveClicked.
        if (positiveLabel == null) {

            val label = Messages.getMessage(av.HiPER(""))
            builder.setPositiveButton(label) {_, _ -> dismissDialog() }
            dialog = builder.create()
            // Background tinting is attached to the show event rather than applied while building.
            dialog.setOnShowListener {
                val helper = DialogHelper2.instance
                helper.tintDialogBackground(dialog)
            }
        }
        else {
            val label1 = Messages.getMessage(positiveLabel!!)
            builder.setPositiveButton(label1) { _, _ ->
                onPositiveClicked()
            }
            val label2 = Messages.getMessage(bca.HiPER(""))
            builder.setNegativeButton(label2) { _, _ ->
                onNegativeClicked()
            }
            dialog = builder.create()
            dialog.setOnShowListener {
                val helper = DialogHelper2.instance
                helper.tintDialogBackground(dialog)
            }
        }

        // With both flags off, neither the back key nor an outside tap closes the dialog, so only
        // the buttons or dismissDialog do.
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)

        return dialog
    }

    //---------------------------------------------------------------------------------------

    fun addMessage(container: ViewGroup, message: String): HeaderView {

        val context = activity

        val topPadding = UiHelper.instance.dpToPx(15f).toInt()
        val view = HeaderView(requireContext(), ColorKeys.defaultExpression)
        view.setText(Messages.getMessage(message))
        val layout = view.formatSpec!!
        layout.setSeparator(',')
        view.setPadding(0, topPadding, 0, 0)
        container.addView(view)

        return view
    }
}
