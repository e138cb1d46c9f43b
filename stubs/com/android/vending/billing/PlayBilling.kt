// Stand-in for the Play Store in-app billing service (the program has no billing code and no billing library is
// on Maven Central). It always answers that nothing is paid; only a test's own call of setPaidForTest may change that.
package com.android.vending.billing

import android.app.Activity

/** In-app purchases of the app; this stand-in answers "not paid". */
object PlayBilling {
    @Volatile
    private var paidForTest = false

    /** Whether [productId] was bought. */
    @JvmStatic
    fun isPurchased(productId: String): Boolean = paidForTest

    /** Asks to buy [productId]; [onResult] gets whether it is paid. */
    @JvmStatic
    fun purchase(activity: Activity, productId: String, onResult: (Boolean) -> Unit) {
        onResult(paidForTest)
    }

    /** For tests only: sets the answer of this stand-in. */
    @JvmStatic
    fun setPaidForTest(paid: Boolean) {
        paidForTest = paid
    }
}
