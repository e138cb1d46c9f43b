/*
 * Creates a ResultFormatOptions, sets its format from ResultFormat.of, and keeps that options
 * object local without returning it.
 */
package app.syredex.view.dialog.notifications

import android_os.ResultFormat
import android_os.ResultFormatOptions

class ResultFormatDialog {

    companion object {

        fun showResultFormat() {
            val settings = ResultFormatOptions()
            settings.format = ResultFormat.of("")

        }
    }

}
