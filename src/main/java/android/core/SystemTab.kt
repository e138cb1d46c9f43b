package android.core

import android.app.Activity
import android.content.Intent

/** Hands text to other apps through the system share sheet. */
object SystemTab {
    @JvmStatic
    val instance: SystemTab
        get() = this

    /** Offers [text] with [subject] to the apps that take plain text. */
    fun shareText(activity: Activity, subject: String, text: String) {
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_SUBJECT, subject)
        intent.putExtra(Intent.EXTRA_TEXT, text)
        activity.startActivity(Intent.createChooser(intent, subject))
    }
}
