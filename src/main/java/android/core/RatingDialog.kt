/*
 * Dialog asking the user to rate the app, built with AlertDialog.Builder from a scrollable column
 * of two centred texts and three buttons. Negative declines, neutral postpones and positive
 * confirms; each handler writes the rating-window preference and then dismisses. Texts come from
 * Messages, with keys produced by the decoders.
 */
package android.core

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

class RatingDialog : BaseDialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val host = appHost
        val dialogBuilder = AlertDialog.Builder(host.getCalculatorActivity())
        val activity = host.getCalculatorActivity()!!
        val padding = host.dpToPx(15f).toInt()
        val scrollView = ScrollView(activity)
        val container = LinearLayout(activity)
        container.setOrientation(LinearLayout.VERTICAL)
        container.setPadding(padding, padding, padding, padding)

        val params = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
        )

        val messages = Messages
        // One of two keys is picked by whether Preferences is active with a maximum scientific
        // value other than ScreenMode.DEFAULT; its message is then passed as an argument into the
        // description text.
        val messageKey =
            if (Preferences.isActive() &&
                Preferences.getMaxScientificValue() != ScreenMode.DEFAULT
            ) {
                ObjectTextDecoder.decode("")
            } else {
                LabelDecoder.decode("")
            }
        val scaleValue = messages.getMessage(messageKey)

        val description = TextView(activity)
        description.text = messages.getMessage(
            ObjectTextDecoder.decode(""),
            scaleValue,
        )
        description.setTextAppearance(activity, android.R.style.TextAppearance_Medium)
        description.gravity = Gravity.CENTER_HORIZONTAL
        description.setPadding(0, 0, 0, padding)
        container.addView(description, params)

        val appeal = TextView(activity)
        appeal.text = messages.getMessage(LabelDecoder.decode(""))
        appeal.setTextAppearance(activity, android.R.style.TextAppearance_Medium)
        appeal.gravity = Gravity.CENTER_HORIZONTAL
        appeal.setPadding(0, 0, 0, 0)
        container.addView(appeal, params)

        scrollView.addView(container)
        dialogBuilder.setView(scrollView)
        dialogBuilder.setNegativeButton(
            messages.getMessage(ObjectTextDecoder.decode("")),
        ) { dialog, which -> onDeclineRating() }
        dialogBuilder.setNeutralButton(
            messages.getMessage(LabelDecoder.decode("")),
        ) { dialog, which -> onRemindLater() }
        dialogBuilder.setPositiveButton(
            messages.getMessage(ObjectTextDecoder.decode("")),
        ) { dialog, which -> onConfirmRating() }

        val dialog = dialogBuilder.create()
        // Tinting waits for the show event, when the dialog window exists.
        dialog.setOnShowListener { dialogHelper.tintDialogBackground(dialog) }

        return dialog
    }

    /**
     * Turns the prompt off through the activity's preference store without recording a time.
     */
    private fun onConfirmRating() {
        val appHost = appHost
        val activity = appHost.getCalculatorActivity()
        val prefs = activity!!.getPreferenceStore()
        prefs!!.setRatingWindowDisabled(true)
        dismiss()
    }

    /**
     * Leaves the prompt enabled and records the current time as the last appeal.
     */
    private fun onRemindLater() {
        val appHost = appHost
        val activity = appHost.getCalculatorActivity()
        val prefs = activity!!.getPreferenceStore()
        prefs!!.setRatingWindowDisabled(false)
        prefs.setLastRateAppeal(System.currentTimeMillis())
        dismiss()
    }

    /**
     * Unlike the other handlers, works on a freshly loaded PreferenceStore that it saves itself,
     * turning the prompt off and storing the time before logging the decline.
     */
    private fun onDeclineRating() {
        val prefs = PreferenceStore()
        prefs.loadPreferences()
        prefs.setRatingWindowDisabled(true)
        prefs.setLastRateAppeal(System.currentTimeMillis())
        prefs.saveToPreferences()
        recordDecline()
        dismiss()
    }

    /** Reports the declined rating prompt to the analytics log. */
    private fun recordDecline() = Analytics.logEvent(javaClass.simpleName)

    companion object
}
