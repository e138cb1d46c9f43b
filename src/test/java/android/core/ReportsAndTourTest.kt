package android.core

import android.content.Intent
import androidx.fragment.app.FragmentActivity
import app.syredex.CalculatorActivity
import app.syredex.SendCrashReportActivity
import cz.syredex.pro.testing.AppTestRunner
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * Crash report, device report and quick tour, as far as they run without the hidden data: the message bundles
 * (Messages.loadBundles), the device report's delta tables, the main screen and any session (Config.ensureDefaults)
 * stay out of reach, so the crash screen's own texts and the tour's choice of pages by mode are not run.
 */
@RunWith(AppTestRunner::class)
class ReportsAndTourTest {

    @After
    fun tearDown() {
        AppHost.calculatorActivity = null
    }

    /** The report text the handler builds (Logger.formatThrowable) reaches the screen as the handler starts it. */
    @Test
    fun crashReportScreenIsStartedWithTheStackTrace() {
        val error = try {
            throw IllegalStateException("boom")
        } catch (e: IllegalStateException) {
            e
        }
        val content = Logger.formatThrowable(error)
        assertTrue(content.startsWith("java.lang.IllegalStateException: boom"))
        assertTrue(content.contains("at android.core.ReportsAndTourTest.crashReportScreenIsStartedWithTheStackTrace"))

        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        SendCrashReportActivity.launch(activity, content)
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(SendCrashReportActivity::class.java.name, started.component!!.className)
        val flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK
        assertEquals(flags, started.flags and flags)
        assertEquals(content, started.getStringExtra(SendCrashReportActivity.EXTRA_REPORT))
    }

    /** The device report goes to the apps that take plain text, from the running calculator. */
    @Test
    fun deviceReportIsSharedAsPlainText() {
        val activity = Robolectric.buildActivity(CalculatorActivity::class.java).get()
        AppHost.calculatorActivity = activity
        ReportSharer.share("Model: X")
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertTrue(chooser.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
        @Suppress("DEPRECATION")
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("text/plain", send.type)
        assertEquals("Model: X", send.getStringExtra(Intent.EXTRA_TEXT))
    }

    /** Back on the first page and forward on the last do not move; only the close tap (2) ends the tour. */
    @Test
    fun tourNavigationStopsAtItsEndsAndCloses() {
        val flow = FlowController()
        flow.visibleItems.addAll(listOf(Page(PageType.FULL_MODE), Page(PageType.FULL_MODE_TIPS)))
        assertFalse(FlowController.onNavigate(flow, 0))
        assertEquals(0, flow.index)
        flow.index = 1
        assertFalse(FlowController.onNavigate(flow, 1))
        assertEquals(1, flow.index)
        assertTrue(FlowController.onNavigate(flow, 2))
    }
}
