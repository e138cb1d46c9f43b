/*
 * Holds license state for a context and compares the key stored in LicenseStore against a decoded
 * value. As written, isLicenseValid and checkLicense return false on every path, and initialize
 * and reset do nothing.
 */
package android.core

import android.content.Context
import com.google.licensingservicehelper.LicensingServiceHelper

class LicenseChecker(private val context: Context)
{
    private var licensingHelper: LicensingServiceHelper? = null
    private var licensed = false

    fun initialize() { }

    fun reset() { }

    val isLicenseValid: Boolean
        get() = false

    val licenseMessage: String
        get()
        {
            return MessageDecoder.decode("")
        }

    /**
     * Returns false at once while licensed is false; otherwise a key mismatch calls exitApp on
     * ExitDialogFragment before returning false.
     */
    fun checkLicense(): Boolean
    {
        if (!licensed)
            return false

        val storedKey = storedKey
        if (ValueDecoder.decode("") != storedKey)
        {
            ExitDialogFragment.Companion.exitApp()
            return false
        }

        return false
    }

    val storedKey: String
        get()
    {
        return LicenseStore.key
    }

    companion object
}
