package android.core

/** Measures of the formula layout. */
object LayoutSettings {
    @JvmStatic
    val instance: LayoutSettings
        get() = this

    /** Minimum width of an empty slot, in cursor slots. */
    val minWidth: Float = UiDefaults.getMinWidth()
}
