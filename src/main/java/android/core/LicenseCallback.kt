/*
 * Handles results from the licensing service. All three outcomes (allow, dontAllow and
 * applicationError) do the same thing: log a message, then record the current time as the last
 * license check in the calculator activity's preference store and save the store. If there is no
 * calculator activity or no store, the ?. chain skips the update. The reason, PendingIntent and
 * error arguments are not read.
 */
package android.core

import android.app.PendingIntent
import android.util.Log

import app.syredex.CalculatorActivity

import com.google.licensingservicehelper.LicensingServiceCallback

class LicenseCallback(val host: LicenseChecker) : LicensingServiceCallback {

    override fun allow(policyReason: String) {
        Log.i(StringDecoderA.decode(""), ItemStrings.decode(""))
        val activity: CalculatorActivity? = AppHost.instance.getCalculatorActivity()
        val store: PreferenceStore? = activity?.getPreferenceStore()
        // The time is stored in milliseconds since the epoch, and saveToPreferences after the
        // setter writes it to storage.
        store?.setLastLicenseCheck(System.currentTimeMillis())
        store?.saveToPreferences()
    }

    override fun dontAllow(policyReason: PendingIntent) {
        Log.i(StringDecoderA.decode(""), ItemStrings.decode(""))
        val activity: CalculatorActivity? = AppHost.instance.getCalculatorActivity()
        val store: PreferenceStore? = activity?.getPreferenceStore()
        store?.setLastLicenseCheck(System.currentTimeMillis())
        store?.saveToPreferences()
    }

    override fun applicationError(error: String) {
        Log.i(StringDecoderA.decode(""), ItemStrings.decode(""))
        val activity: CalculatorActivity? = AppHost.instance.getCalculatorActivity()
        val store: PreferenceStore? = activity?.getPreferenceStore()
        store?.setLastLicenseCheck(System.currentTimeMillis())
        store?.saveToPreferences()
    }
}
