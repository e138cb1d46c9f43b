/*
 * Starts the about activity from the host's current activity; the call throws when no current
 * activity is set.
 */
package android.core

import android.app.Activity
import android.content.Intent

import app.syredex.view.about.AboutActivity

class AboutLauncher {
    operator fun invoke() {
        val activity: Activity = AppHost.instance.currentActivity!!
        activity.startActivity(Intent(activity,
            AboutActivity::class.java))
    }
}
