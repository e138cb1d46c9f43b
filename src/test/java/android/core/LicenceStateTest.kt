package android.core

import cz.syredex.pro.testing.AppTestRunner
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AppTestRunner::class)
class LicenceStateTest {
    /** No calculator is running (an earlier test's Activity may still be registered). */
    @Before
    fun noCalculator() {
        android.core.AppHost.calculatorActivity = null
    }

    /** Nothing has been bought: the premium checks stay closed and the upgrade is offered. */
    @Test
    fun unpaidAppIsNotPremium() {
        assertFalse(AppSettings.instance.isPremium())
        assertFalse(AppEnvironment.instance.isFullVersion())
        assertTrue(AppState.canUpgrade())
    }
}
