package android.core

import java.util.Locale

/** The locale the device is set to. */
object DeviceLocale {
    private val helper = object : AppHelper() {}

    @JvmStatic
    fun systemLocale(): Locale? = helper.getSystemLocale()
}
