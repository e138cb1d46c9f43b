package android.core

import android.content.Intent

/** Starts another installed app by its package name, if it can be started. */
class LaunchTask {
    fun perform(packageName: String) {
        val activity = AppHost.getCurrentActivity() ?: return
        val intent: Intent = activity.packageManager.getLaunchIntentForPackage(packageName) ?: return
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        activity.startActivity(intent)
    }
}
