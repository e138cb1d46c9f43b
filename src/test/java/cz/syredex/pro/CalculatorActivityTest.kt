/*
 * Checks that the manifest's launch intent resolves to CalculatorActivity, and that starting the
 * app through StartExample.launch fails with a StringIndexOutOfBoundsException. The stack trace of
 * that failure must pass through FormulaParser and through Config.ensureDefaults.
 */
package cz.syredex.pro

import app.syredex.CalculatorActivity
import cz.syredex.pro.testing.AppTestRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment

@RunWith(AppTestRunner::class)
class CalculatorActivityTest {
    @Test
    fun launcherIntentNamesTheCalculator() {
        val context = RuntimeEnvironment.getApplication()
        // If the package has no launch intent, the !! makes the test fail here.
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        val name = context.packageManager.resolveActivity(intent, 0)!!.activityInfo!!.name
        assertEquals(CalculatorActivity::class.java.name, name)
    }

    /** The session's default user functions are hidden formulas, now empty: the start stops at their parsing. */
    @Test
    fun startStopsAtTheHiddenDefaultFormulas() {
        val failure = runCatching { StartExample.launch() }.exceptionOrNull()
        assertTrue(failure is StringIndexOutOfBoundsException)
        // The frames are matched by class name only, so any method of FormulaParser counts.
        assertTrue(failure!!.stackTrace.any { it.className == "android.core.FormulaParser" })
        assertTrue(failure.stackTrace.any { it.className == "android.core.Config" && it.methodName == "ensureDefaults" })
    }
}
