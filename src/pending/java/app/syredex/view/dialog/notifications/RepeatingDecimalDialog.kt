package app.syredex.view.dialog.notifications

import android_os.DecimalChoices
import android_os.DecimalItem
import android_os.DecimalSettings

class RepeatingDecimalDialog {

    companion object {

        fun showRepeatingDecimals() {

            // Initialize.
            val dc = DecimalChoices()

            // Align using settings.
            val settings = DecimalSettings.getInstance()!!.repeatingPatterns()!!
            dc.setItems(settings)

            // Append an item created from an empty string.
            dc.add(DecimalItem.create(""))

        }
    }
}
