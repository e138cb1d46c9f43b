/*
 * Builds a confirmation dialog that cannot be cancelled. Its body is a scrolling vertical layout
 * holding one QuickTourController text view, and it has a positive and a negative button. The
 * positive button and the static refresh entry both go through resetAndDismiss, which first
 * dismisses the dialog and then starts a new FlowController. The negative button only dismisses.
 * Every visible string comes from the Messages singleton.
 */
package android.core

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.widget.LinearLayout

class ConfirmDialogFragment : CalcDialogFragment() {

    companion object {
        /**
         * Button callbacks are static and take the fragment explicitly. The dialog interface and
         * the button index are ignored.
         */
        fun onResetClick(fragment: ConfirmDialogFragment, dialogInterface: DialogInterface, i: Int) = fragment.resetAndDismiss()

        fun onDismissClick(fragment: ConfirmDialogFragment, dialogInterface: DialogInterface, i: Int) = fragment.dismiss()

        /** A tap on the link of the dialog's text: closes the dialog and starts the quick tour. */
        @JvmStatic
        fun refresh(fragment: ConfirmDialogFragment) = fragment.resetAndDismiss()
    }

    /**
     * Dismissal runs before the new flow starts, so the dialog is already closing when
     * FlowController begins.
     */
    private fun resetAndDismiss() {
        dismissSafely()
        FlowController().start()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        val builder = AlertDialog.Builder(context)

        val messages = Messages.getInstance()
        // The dialog title
        builder.setTitle(messages.getMessage(ArgDecoder.decode(""), *emptyArray<Any>()))


        val scrollView = ScrollContainer(context)
        val ll = LinearLayout(context)
        ll.orientation = LinearLayout.VERTICAL
        val uiHelper = UiHelper.getInstance()
        // 15 dp is converted to pixels through UiHelper.dpToPx and truncated to Int. The text view
        // below uses the same value.
        val paddingPx = uiHelper.dpToPx(15f).toInt()
        // Bottom padding is zero here. The text view's own vertical padding supplies the space
        // below the text.
        ll.setPadding(paddingPx, paddingPx, paddingPx, 0)

        val text = QuickTourController(requireActivity(), this, ColorKeys.getInstance())
        text.setText(messages.getMessage(ResultPair2.decodeString(""), *emptyArray<Any>()))
        val lPadding = uiHelper.dpToPx(15f).toInt()
        text.setPadding(0, lPadding, 0, lPadding)
        ll.addView(text)
        scrollView.addView(ll)


        builder.setView(scrollView)
        val dialog = builder.setPositiveButton(
            messages.getMessage(ArgDecoder.decode(""), *emptyArray<Any>())
        ) { dialog, i -> onResetClick(this, dialog, i) }
            .setNegativeButton(
                messages.getMessage(ResultPair2.decodeString(""), *emptyArray<Any>())
            ) { dialog, i -> onDismissClick(this, dialog, i) }.create()

        // All three settings are needed to block closing: outside touches, cancel on the dialog
        // itself, and the fragment's own isCancelable flag.
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)
        isCancelable = false

        return dialog
    }

}
