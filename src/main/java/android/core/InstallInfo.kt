/*
 * Reports the package name of the app that installed the running app, or an empty string when no
 * activity is current or the lookup fails.
 */
package android.core

import android.os.Build

/** Where the running app was installed from: the installer's package name. */
object InstallInfo {
    @JvmStatic
    @Suppress("DEPRECATION")
    fun getDownloadSource(): String {
        val context = AppHost.getCurrentActivity() ?: return ""
        val packageManager = context.packageManager
        val installer = try {
            // API 30 and later use getInstallSourceInfo; older versions use the deprecated
            // getInstallerPackageName.
            if (Build.VERSION.SDK_INT >= 30) {
                packageManager.getInstallSourceInfo(context.packageName).installingPackageName
            } else {
                packageManager.getInstallerPackageName(context.packageName)
            }
        } catch (e: Exception) {
            // Any exception here gives null, which is returned as an empty string.
            null
        }
        return installer ?: ""
    }
}
