// Stand-in for com.google.licensingservicehelper.LicensingServiceHelper (Google Play licensing helper, not on Maven
// Central). It stands for a licence server that ALWAYS refuses: every check answers dontAllow.
package com.google.licensingservicehelper

import android.app.PendingIntent
import android.content.Context
import android.content.Intent

/** Asks the licence server whether this installation is licensed; this stand-in always gets a refusal. */
class LicensingServiceHelper(private val context: Context, private val publicKey: String) {

    /** Checks the licence and reports the refusal to [callback]. */
    fun checkLicense(callback: LicensingServiceCallback) {
        val intent = PendingIntent.getActivity(context, 0, Intent(), PendingIntent.FLAG_IMMUTABLE)
        callback.dontAllow(intent)
    }

    /** Releases the connection to the licence service. */
    fun onDestroy() {}
}
