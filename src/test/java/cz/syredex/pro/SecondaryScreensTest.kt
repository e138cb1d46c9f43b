package cz.syredex.pro

import android.app.Activity
import app.syredex.view.constants.ConstantsActivity
import app.syredex.view.conversions.ConversionsActivity
import app.syredex.view.help.HelpActivity
import app.syredex.view.resulthistory.ResultHistoryActivity
import app.syredex.view.settings.SettingsActivity
import cz.syredex.pro.testing.AppTestRunner
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric

@RunWith(AppTestRunner::class)
class SecondaryScreensTest {
    /** No calculator is running (an earlier test's Activity may still be registered). */
    @Before
    fun noCalculator() {
        android.core.AppHost.calculatorActivity = null
    }

    /** A secondary screen opened while the calculator isn't running closes itself (AlternativeActivity). */
    @Test
    fun secondaryScreenWithoutTheCalculatorClosesItself() {
        for (screen in listOf(HelpActivity::class.java, SettingsActivity::class.java, ConstantsActivity::class.java,
                ConversionsActivity::class.java, ResultHistoryActivity::class.java)) {
            val activity: Activity = Robolectric.buildActivity(screen).setup().get()
            assertTrue(screen.simpleName, activity.isFinishing)
        }
    }
}
