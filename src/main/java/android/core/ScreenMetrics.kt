package android.core

/** Converts UI measures between dp and pixels. */
object ScreenMetrics {
    @JvmStatic
    fun toPixels(dp: Float): Float = AppHost.dpToPx(dp)
}
