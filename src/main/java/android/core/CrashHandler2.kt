/*
 * Builds a title from a looked-up message plus the app label, reports the crash text, then exits
 * with status 1.
 */
package android.core

import android.content.Context

import app.syredex.utils.RecognizeImageResult

import kotlin.system.exitProcess

class CrashHandler2 {
    fun reportCrashAndExit(context: Context, exceptionText: String?) {
        val title = StringFormatter.getMessage(RecognizeImageResult.decryptString("")) + "" + AppState.getLabel()
        CrashReporter.report(context, title, exceptionText)
        exitProcess(1)
    }
}
