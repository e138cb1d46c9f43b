package android.core

import android.content.Context
import app.syredex.CalculatorActivity
import com.android.vending.billing.PlayBilling
import com.google.licensingservicehelper.LicensingServiceHelper
import cz.syredex.pro.testing.AppTestRunner
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric

@RunWith(AppTestRunner::class)
class LicenceStateTest {
    /** No calculator is running (an earlier test's Activity may still be registered); nothing is paid. */
    @Before
    fun noCalculator() {
        android.core.AppHost.calculatorActivity = null
        PlayBilling.setPaidForTest(false)
    }

    @After
    fun unpaid() {
        PlayBilling.setPaidForTest(false)
        LicenseManager.clearLicense()
    }

    /** Starts the calculator as far as it goes: it loads its preferences, then stops at the hidden default formulas. */
    private fun startCalculator(): CalculatorActivity {
        runCatching { Robolectric.buildActivity(CalculatorActivity::class.java).create() }
        return AppHost.calculatorActivity!!
    }

    /** Nothing has been bought: the premium checks stay closed and the upgrade is offered. */
    @Test
    fun unpaidAppIsNotPremium() {
        assertFalse(AppSettings.instance.isPremium())
        assertFalse(AppEnvironment.instance.isFullVersion())
        assertTrue(AppState.canUpgrade())
    }

    /** A premium menu command stays locked until the store says the full version is paid; then it runs. */
    @Test
    fun premiumCommandRunsOnlyWhenPaid() {
        val editor = Editor()
        assertFalse(editor.isEnabled(Command.PREMIUM_FIRST))
        assertTrue(editor.isEnabled(Command.STANDARD_THIRD))
        PlayBilling.setPaidForTest(true)
        assertTrue(editor.isEnabled(Command.PREMIUM_FIRST))
        assertTrue(AppSettings.instance.isPremium())
    }

    /** The start's licence check is refused by the licence server; the callback records the time of the check and saves it. */
    @Test
    fun refusedLicenceCheckIsRecorded() {
        val activity = startCalculator()
        val before = System.currentTimeMillis()
        val checker = LicenseChecker(activity)
        checker.initialize()
        LicensingServiceHelper(activity, ValueDecoder.decode("")).checkLicense(LicenseCallback(checker))
        assertTrue(activity.getPreferenceStore()!!.getLastLicenseCheck() >= before)
        val saved = activity.getPreferences(Context.MODE_PRIVATE)
        assertTrue(saved.getLong("LAST_SUCCESSFUL_LICENSE_CHECK", 0) >= before)
        assertFalse(checker.checkLicense())
        assertFalse(checker.isLicenseValid)
    }

    /** Exam mode: its licence lists the functions to turn off, the remaining time shows, and it ends when the time is up. */
    @Test
    fun examModeShowsTimeAndEnds() {
        TimerRegistry.scheduler.storeSample(Descriptor.PORTUGUESE, 1)
        assertTrue(LicenseManager.hasLicense())
        assertTrue(ActionType2.EQUALS in LicenseManager.getLicense()!!.getKinds())
        // 0 hours and 59 minutes left (the padding and separator between them are hidden literals)
        assertTrue(LicenseManager.remainingTimeText!!.endsWith("59"))

        val settings = AppSettings.settings
        settings.setLabelOffset(System.currentTimeMillis() - 3_600_001)
        TimerRegistry.scheduler.startWorker(settings.getLabelOffset()!!, 1)
        TimerRegistry.worker?.join(5000)
        assertFalse(LicenseManager.hasLicense())

        LicenseManager.saveLicense(Descriptor.PORTUGUESE, 1)
        settings.setLabelOffset(System.currentTimeMillis() - 3_600_001)
        TimeoutScheduler().restartIfExpired()
        assertFalse(LicenseManager.hasLicense())
    }
}
