package android.core

/** The settings model as the chart and the reset dialog reach it, and the number of settings sections. */
object CalcSettings {
    @JvmStatic
    val instance: AppSettings.Companion
        get() = AppSettings.instance

    /** Number of sections that the reset dialog offers: one per settings page. */
    @JvmStatic
    fun sectionCount(): Int = SettingsPages.instance.count()
}
