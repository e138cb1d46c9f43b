package android.core

import android.content.Context
import app.syredex.SendCrashReportActivity

/** Offers a crash report to the user on the crash report screen. */
object CrashReporter {
    @JvmStatic
    fun report(context: Context, title: String, exceptionText: String?) {
        val activity = AppHost.findActivity(context) ?: AppHost.getCalculatorActivity() ?: return
        SendCrashReportActivity.Companion.launch(activity, "$title\n\n$exceptionText")
    }
}
