package cz.syredex.pro

import app.syredex.CalculatorActivity
import cz.syredex.pro.testing.AppTestRunner
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AppTestRunner::class)
class CalculatorActivityTest {
    @Test
    fun launcherIntentStartsTheCalculator() {
        val activity: CalculatorActivity = StartExample.launch()
        assertTrue(activity.window.decorView.isShown || !activity.isFinishing)
    }
}
