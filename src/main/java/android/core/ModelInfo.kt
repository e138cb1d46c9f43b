package android.core

import android.os.Build

/** Text about the device the app runs on, for the About page. */
object ModelInfo {
    @JvmStatic
    fun getDescriptionText(): String = Build.MANUFACTURER + " " + Build.MODEL
}
