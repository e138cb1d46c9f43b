// Stand-in for com.google.licensingservicehelper.LicensingServiceCallback (Google Play licensing helper, not on Maven
// Central): the answers of a licence check.
package com.google.licensingservicehelper

import android.app.PendingIntent

/** Receives the answer of a licence check. */
interface LicensingServiceCallback {
    /** The licence server allows the use of the app. */
    fun allow(policyReason: String)

    /** The licence server refuses; the intent would lead the user to the store page. */
    fun dontAllow(policyReason: PendingIntent)

    /** The check could not be made. */
    fun applicationError(error: String)
}
