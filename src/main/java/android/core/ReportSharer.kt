package android.core

import android.content.Intent

/** Shares a device report as plain text, and sums up the recent events for it. */
object ReportSharer {
    /** The user's recent actions, as recorded by [Analytics]. */
    @JvmStatic
    fun getSummary(): String = Analytics.recentEvents()

    /** Offers the report to the apps that take plain text. */
    @JvmStatic
    fun share(report: String) {
        val activity = AppHost.getCurrentActivity() ?: return
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_TEXT, report)
        val chooser = Intent.createChooser(intent, null)
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        activity.startActivity(chooser)
    }
}
