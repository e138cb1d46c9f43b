package android.core

import android.content.Intent
import app.syredex.view.settings.SettingsActivity

/** Opens the settings screen from the calculator. */
class SettingsDialog {
    fun open(tag: String?) {
        val activity = AppHost.getCurrentActivity() ?: return
        activity.startActivity(Intent(activity, SettingsActivity::class.java))
    }
}
