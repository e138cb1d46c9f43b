package android.core

/** Touch measures of the formula views. */
object AppPreferences {
    @JvmStatic
    val instance: AppPreferences
        get() = this

    /** How far outside a block a touch still hits it, in dp. */
    val hitMargin: Float = UiDefaults.LIST_PADDING.toFloat()
}
