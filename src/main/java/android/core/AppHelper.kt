/*
 * Gathers helpers that reach the running activities through AppHost: an installation check, state
 * file storage, the system locale, the installer lookup and a feedback email. The state file is
 * saved in two steps: createTempStateFile opens a temporary file, and once that stream is written
 * and closed, commitStateFile moves it onto the real state file, which openStateFile reads.
 */
package android.core

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.content.res.Resources
import android.media.SoundPool
import android.net.Uri
import android.os.Build
import android.os.LocaleList
import android.widget.Toast

import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.util.Locale

abstract class AppHelper  {
    /**
     * Invokes a no-argument Activity method found by reflection on the current activity, and
     * returns false only when its result equals neither the decoded value nor the fixed package
     * name; any exception, such as a missing method or a null activity, gives true.
     */
    open fun verifyInstallation(): Boolean {
        try {
            val method = Activity::class.java.getMethod(SeriesEvaluator.decodeString(""))
            val host = AppHost
            if (method.invoke(host.getCurrentActivity()) != TextLookup.decodeString("")) {
                if (Activity::class.java.getMethod(SeriesEvaluator.decodeString("")).invoke(host.getCurrentActivity()) != "cz.syredex.pro") {
                    return false
                }
            }
        } catch (e: Exception) {
        }
        return true
    }

    /**
     * A missing state file gives null, but a null calculator activity throws from the !! because
     * only FileNotFoundException is caught.
     */
    open fun openStateFile(): FileInputStream? {
        try {
            val context = AppHost.getCalculatorActivity()!!
            return context.openFileInput("SyreDex_state.cfg")
        } catch (e: FileNotFoundException) {
            return null
        }
    }

    /**
     * Mode 0 is private and truncates any earlier temporary file; gives null without a calculator
     * activity.
     */
    @Throws(FileNotFoundException::class)
    open fun createTempStateFile(): FileOutputStream? {
        val host = AppHost
        return if (host.getCalculatorActivity() == null) {
            null
        } else {
            val context = host.getCalculatorActivity()!!
            context.openFileOutput("__tmp_SyreDex_state.cfg", 0)
        }
    }

    open fun getInstallerPackage(): String? {
        val context = AppHost.getCurrentActivity()!!
        val packageManager = context.getPackageManager()
        return try {
            return if (Build.VERSION.SDK_INT >= 30) {
                context.getPackageManager().getInstallSourceInfo("cz.syredex.pro").getInstallingPackageName()
                "com.android.vending"
            } else {
                packageManager.getInstallerPackageName("cz.syredex.pro")
            }
        } catch (e: Throwable) {
            TextLookup.decodeString("")
        }
    }

    /**
     * Reads the system resources, so the result is the device locale; from API 24 it takes the
     * first list entry, and an empty list gives null.
     */
    open fun getSystemLocale(): Locale? {
        val system = Resources.getSystem()
        val configuration: Configuration?
        configuration = system?.getConfiguration()
        return if (Build.VERSION.SDK_INT >= 24) {
            var locales: LocaleList?
            locales = configuration?.getLocales()
            if (locales != null && !locales.isEmpty) locales[0] else null
        } else configuration?.locale
    }

    open fun commitStateFile() {
        val context = AppHost.getCalculatorActivity()!!
        // The target is built from the temporary file's parent, so both files sit in the same
        // files directory.
        val fileStreamPath = context.getFileStreamPath("__tmp_SyreDex_state.cfg")
        val file = File(fileStreamPath.getParent(), "SyreDex_state.cfg")
        if (file.exists()) {
            context.deleteFile("SyreDex_state.cfg")
        }
        fileStreamPath.renameTo(file)
    }

    open fun sendEmail(target: Any, subject: String?, body: String?) {
        val context =  target as Context
        try {
            val address = SupportConfig.getFeedbackAddress()
            // From API 24 a mailto selector limits the chooser to mail apps while the extras ride
            // on the outer intent; older versions put them straight on the mailto intent.
            if (Build.VERSION.SDK_INT >= 24) {
                val intent = Intent(TextLookup.decodeString(""))
                intent.setData(Uri.parse("mailto:"))
                val intent2 = Intent(SeriesEvaluator.decodeString(""))
                intent2.putExtra(TextLookup.decodeString(""), arrayOf(address))
                intent2.putExtra(SeriesEvaluator.decodeString(""), subject)
                intent2.putExtra(TextLookup.decodeString(""), body)
                intent2.setSelector(intent)
                context.startActivity(Intent.createChooser(intent2, SeriesEvaluator.decodeString("")))
            } else {
                val intent = Intent(TextLookup.decodeString(""))
                intent.setData(Uri.parse("mailto:"))
                intent.putExtra(SeriesEvaluator.decodeString(""), arrayOf(address))
                intent.putExtra(TextLookup.decodeString(""), subject)
                intent.putExtra(SeriesEvaluator.decodeString(""), body)
                context.startActivity(intent)
            }
        } catch (e: ActivityNotFoundException) {
            // Shown when no app handles the intent; duration 1 is the long toast length.
            Toast.makeText(context, StringFormatter.getMessage(TextLookup.decodeString("")), 1).show()
        }
    }

    open fun have(): Boolean {
        return AppHost.checkCompatibility()
    }

    companion object {
        var soundPool: SoundPool? = null
        var loadedSoundId = 0
        var soundId = 0
    }
}
