/*
 * Creates a new LicenseChecker bound to the given context on each call.
 */
package android.core

import android.content.Context

class ViewFactory {

    fun createLicenseChecker(context: Context): LicenseChecker {
        return LicenseChecker(context)
    }
}
