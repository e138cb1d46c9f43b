/*
 * Turns a throwable into a crash report screen and then ends the process. handleCrash forwards to
 * reportCrash. reportCrash first quits at once on a dead system server. It then shares a device
 * report if the calculator activity is not marked running, and formats the throwable. Depending on
 * the screen mode, it starts SendCrashReportActivity either by an explicit intent or through that
 * class's launch helper. Every path finishes in exitProcess(1).
 */
package android.core

import android.content.Intent
import android.os.Build
import android.os.DeadSystemException
import app.syredex.CalculatorActivity
import app.syredex.SendCrashReportActivity
import kotlin.system.exitProcess

class CrashHandler {

    fun getActivityCode() : Int = CalculatorActivity.getCode()

    fun reportCrash(e : Throwable) {
        // The type check is guarded to API 24 and above, where DeadSystemException exists; such an
        // error ends the process before any report is built.
        if (Build.VERSION.SDK_INT >= 24 && e is DeadSystemException) {
            exitProcess(1)
        }
        // Setting the running flag afterwards means the device report is shared only while the
        // flag is still false, so repeated crashes in one process share it once.
        if (!CalculatorActivity.isRunning()) {
            DeviceReportBuilder.shareReport()
            CalculatorActivity.setRunning(true)
        }

        val content = Logger.formatThrowable(e)
        // In mode M the bare report text travels as an intent extra; otherwise a title and details
        // message are put before it and the helper starts the screen.
        if (AppState.getFormat() == ScreenMode.M) {
            val intent = Intent(AppHost.getCalculatorActivity(),
                SendCrashReportActivity::class
                    .java)
                .apply {
                    // NEW_TASK lets the intent start outside an existing task, and CLEAR_TASK with
                    // CLEAR_TOP removes the activities already there so the report screen stands
                    // alone.
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                            Intent.FLAG_ACTIVITY_CLEAR_TOP or
                            Intent.FLAG_ACTIVITY_CLEAR_TASK
                    putExtra("", content)
                }
            val activity = AppHost.getCalculatorActivity()
            activity?.startActivity(intent)
        } else {
            val title = StringFormatter.getMessage(ArgStrings.decryptString(""))
            val details = StringFormatter.getMessage(ValueCell.decodeText(""))
            // With no calculator activity available no report screen is started, but the process
            // still exits below.
            val activity = AppHost.getCalculatorActivity()
            if (activity != null) {
                SendCrashReportActivity.Companion.launch(activity, "$title\n\n$details\n\n$content")
            }
        }
        exitProcess(1)
    }

    companion object {
        fun handleCrash(handler : CrashHandler, e : Throwable) {
            handler.reportCrash(e)
        }
    }
}
