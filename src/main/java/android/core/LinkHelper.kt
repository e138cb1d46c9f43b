package android.core

import android.app.Activity
import android.content.ActivityNotFoundException

/** Passes text to another app, or tells the user when no app takes it. */
object LinkHelper {
    @JvmStatic
    fun openLinkOrToast(activity: Activity, subject: String, text: String) {
        try {
            SystemTab.shareText(activity, subject, text)
        } catch (e: ActivityNotFoundException) {
            DialogUtils.showSimpleMessage(activity, subject)
        }
    }
}
