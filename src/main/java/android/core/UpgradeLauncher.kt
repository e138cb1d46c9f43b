/*
 * Opens the upgrade screen, retrying while the navigator is not ready. A call with a retry budget
 * repeats itself through the upgrade handler every 50 ms until the navigator is ready or the
 * budget hits zero, then starts the activity anyway. The tag, the two strings and a flag go into
 * the intent, and the flag also picks the result request code.
 */
package android.core

import android.content.Intent
import android.os.Handler

import app.syredex.view.upgrade.UpgradeActivity

class UpgradeLauncher {

    val handler: Handler
        get() = UpgradeActivity.handler

    fun startUpgrade(sf: String?, s1: String, s2: String, b: Boolean) {
        // 200 attempts at 50 ms each wait at most about 10 seconds.
        this.startUpgradeWithRetry(sf, s1, s2, b, 200)
    }

    fun startUpgradeWithRetry(sf: String?, s1: String, s2: String, b: Boolean, i: Int) {
        // Retries every 50 ms until the navigator is ready or the attempts run out
        if (i > 0 && !Navigator.getInstance().isReady()) {
            val tmpThis = this
            handler.postDelayed({ tmpThis.startUpgradeWithRetry(sf, s1, s2, b, i - 1) }, 50)
            return
        }
        val mainActivity = AppHost.instance.currentActivity!!
        DetailLogger.getInstance().logMessageFlag(s2, false)
        val intent = Intent(mainActivity, UpgradeActivity::class.java)
        // The optional tag is added only when present; startUpgradeWithoutTag passes null here.
        if (sf != null) {
            intent.putExtra(ListStrings.xorText(""), sf)
        }
        intent.putExtra(ObjectRes.decodeString(""), s1)
        intent.putExtra(ListStrings.xorText(""), s2)
        var b1 = b

        // The flag is forced true in standard format, whatever the caller passed.
        if (b || AppState.getFormat() === Mode2.standard) {
            b1 = true
        }

        intent.putExtra(ObjectRes.decodeString(""), b1)
        // The request code is 2 when the flag ends up true and 3 otherwise, so the result handler
        // can tell the two cases apart.
        mainActivity.startActivityForResult(intent, if (b1) 2 else 3)
    }

    fun startUpgradeWithoutTag(s1: String, s2: String, b: Boolean) {
        this.startUpgrade(null, s1, s2, b)
    }

}
