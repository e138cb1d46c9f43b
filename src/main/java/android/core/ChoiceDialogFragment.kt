/*
 * Shows a dialog with two radio options and a confirm button, and the user cannot cancel it.
 * onCreateDialog builds the view and registers click handlers, but those handlers act only once
 * both options and the confirm button exist. The show listener captures the positive button,
 * disables it and enables the options, so an option must be picked before confirming. Pressing
 * confirm runs applyChoice, which reads whether firstOption is checked and passes that flag to
 * settings, analytics, the session and the logger.
 */
package android.core

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

class ChoiceDialogFragment : BaseDialogFragment() {

    companion object {
    }

    /**
     * These stay null until onCreateDialog builds them. applyChoice dereferences firstOption with
     * !!, so it must run only after the dialog is built.
     */
    var firstOption: RadioButton? = null
    var secondOption: RadioButton? = null
    /**
     * It is assigned only in the show listener, which is why the option handlers check it for null
     * before enabling it.
     */
    var confirmButton: Button? = null

    /**
     * Persists and applies the selection: true means the first option was picked, false means the
     * second. The session state is saved and the dialog dismissed before the reload, so the reload
     * runs with the new choice already stored.
     */
    private fun applyChoice() {
        val flag = firstOption!!.isChecked
        AppSettings.instance.saveChoice(flag)
        var label = ""

        if (flag) {
            label = Rule.decryptString("")
        } else {
            label = ResultPair2.decodeString("")
        }

        Analytics.instance.log("" + label)
        SessionController.instance!!.saveState(true)
        val logger = DetailLogger.instance
        // The same flag switches the detail logger's verbose mode.
        logger.setVerbose(flag)
        this.dismissSafely()
        SessionController.instance!!.reload(false, false, true, false)
    }

    override fun onCreateDialog(bundle: Bundle?): Dialog {
        val builder = AlertDialog.Builder(requireContext())

        val messages = Messages

        builder.setTitle(messages.getMessage(Rule.decryptString("")))

        val container = ScrollContainer(requireContext())

        val layout = LinearLayout(requireContext())
        layout.setOrientation(LinearLayout.VERTICAL)
        val h = AppHost.instance

        // The layout gets 15dp padding on three sides. Each text gets n (15dp) above and below,
        // and n2 (5dp) goes between the options.
        val i = h.dpToPx(15.0f).toInt()
        layout.setPadding(i, i, i, 0)

        val context = requireActivity()
        val q = 15.0f
        val context2 = context

        val n = h.dpToPx(q).toInt()
        val n2 = h.dpToPx(5.0f).toInt()

        val txt = TextView(context2)
        txt.setTextAppearance(context2, android.R.style.TextAppearance_Medium)
        txt.setText(messages.getMessage(ResultPair2.decodeString("")))
        txt.setPadding(0, n, 0, n)

        layout.addView(txt)

        val radioGroup = RadioGroup(context)

        secondOption = RadioButton(context)
        firstOption = RadioButton(context)

        // The handler makes the selection exclusive by hand: it checks this option, unchecks the
        // other and enables confirm. It does nothing if the show listener has not yet set
        // confirmButton.
        RadioOptionBinder.addOption(
            context,
            radioGroup,
            secondOption!!,
            Rule.decryptString(""),
            ResultPair2.decodeString("")) {
            val r1 = firstOption
            val r2 = secondOption
            val l1 = confirmButton

            if (r1 != null && r2 != null && l1 != null) {
                r2.setChecked(true)
                r1.setChecked(false)
                l1.setEnabled(true)
            }
        }

        // The option stays disabled until the dialog is shown, so no click can arrive before
        // confirmButton exists.
        secondOption!!.setEnabled(false)

        // If the group child at index 1 exists, it gets n2 extra top padding and n extra bottom
        // padding. The child at index 3 below gets only the extra top padding.
        val viewAt = radioGroup.getChildAt(1)

        if (viewAt != null) {
            viewAt.setPadding(viewAt.getPaddingLeft(),
                viewAt.getPaddingTop() + n2,
                viewAt.getPaddingRight(),
                viewAt.getPaddingBottom() + n)
        }

        RadioOptionBinder.addOption(
            context,
            radioGroup,
            firstOption!!,
            Rule.decryptString(""),
            ResultPair2.decodeString("")) {
            val r1 = firstOption
            val r2 = secondOption
            val l1 = confirmButton

            if (r1 != null && r2 != null && l1 != null) {
                r1.setChecked(true)
                r2.setChecked(false)
                l1.setEnabled(true)
            }
        }

        firstOption!!.setEnabled(false)

        val viewAt2 = radioGroup.getChildAt(3)

        if (viewAt2 != null) {
            viewAt2.setPadding(viewAt2.getPaddingLeft(),
                viewAt2.getPaddingTop() + n2,
                viewAt2.getPaddingRight(),
                viewAt2.getPaddingBottom())
        }

        layout.addView(radioGroup)

        val txt1 = TextView(context)
        txt1.setTextAppearance(context, android.R.style.TextAppearance_Medium)
        txt1.setText(messages.getMessage(Rule.decryptString("")))
        txt1.setPadding(0, n, 0, n)

        layout.addView(txt1)

        container.addView(layout)

        builder.setView(container)
        builder.setPositiveButton(messages.getMessage(ResultPair2.decodeString(""))) { _, _ ->
            applyChoice()
        }

        val dialog = builder.create()

        // This runs on each show. The positive button only exists after the dialog is shown, so it
        // is captured here and disabled until an option is picked; then the options are enabled.
        dialog.setOnShowListener {
            DialogUtils.instance.showDialogSafely(dialog)

            val positive = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
            this.confirmButton = positive

            positive!!.setEnabled(false)

            secondOption!!.setEnabled(true)
            firstOption!!.setEnabled(true)
        }

        // Outside touches, back presses and the fragment's own cancel are all blocked, so the user
        // cannot close the dialog by cancelling it.
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)
        setCancelable(false)

        return dialog
    }
}
