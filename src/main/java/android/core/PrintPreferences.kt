package android.core

/** Orientation whose number settings a printed page uses: always portrait. */
object PrintPreferences {
    @JvmStatic
    fun getDefaultInstance(): Boolean = false
}
