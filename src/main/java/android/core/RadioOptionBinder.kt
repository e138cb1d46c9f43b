/*
 * Builds two mutually exclusive options inside a view group, each a labelled radio button followed
 * by an indented description text. Exclusivity is kept by hand: each option's callback unchecks
 * the other button and checks its own. Both checking the button and touching its description run
 * that callback. bindPair and bindPairDefault take the same steps.
 */
package android.core

import android.content.Context
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.RadioButton

object RadioOptionBinder {

    fun bindPair(context: Context?, group: ViewGroup, firstButton: RadioButton, secondButton: RadioButton, showHeader: Boolean) {
        if (showHeader) {
            DialogHelper2.addHeaderText(group, ExpressionTransformer.decodeString(""))
        }
        addOption(context, group, firstButton, XorStrings.decode(""), ExpressionTransformer.decodeString("")) {
            // Unchecking the partner first means the partner's listener sees false and skips its
            // callback; re-checking an already checked button fires no change, so the calls do not
            // loop.
            secondButton.isChecked = false
            firstButton.isChecked = true
        }
        addOption(context, group, secondButton, XorStrings.decode(""), ExpressionTransformer.decodeString("")) {
            firstButton.isChecked = false
            secondButton.isChecked = true
        }
    }

    fun bindPairDefault(context: Context?, group: ViewGroup, firstButton: RadioButton, secondButton: RadioButton, showHeader: Boolean) {
        if (showHeader) {
            DialogHelper2.addHeaderText(group, ExpressionTransformer.decodeString(""))
        }
        addOption(context, group, firstButton, XorStrings.decode(""), ExpressionTransformer.decodeString("")) {
            secondButton.isChecked = false
            firstButton.isChecked = true
        }
        addOption(context, group, secondButton, XorStrings.decode(""), ExpressionTransformer.decodeString("")) {
            firstButton.isChecked = false
            secondButton.isChecked = true
        }
    }

    fun addOption(context: Context?, group: ViewGroup, button: RadioButton, labelKey: String, descriptionKey: String, callback: () -> Unit) {
        button.text = Messages.getMessage(labelKey)
        button.setTextAppearance(context, android.R.style.TextAppearance_Medium)
        button.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                callback.invoke()
            }
        }
        group.addView(button)
        // The description is indented by 35 dp, converted to pixels, so it sits under the button's
        // text.
        val margin = UiHelper.dpToPx(35f).toInt()
        val helpView = DialogHelper2.createCsvView(context, Messages.getMessage(descriptionKey), true)
        // Touching the description selects the option as well
        helpView.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                callback.invoke()
                true
            } else {
                false
            }
        }
        helpView.setPadding(margin, 0, 0, 0)
        group.addView(helpView)
    }
}
