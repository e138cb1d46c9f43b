package android.core

/** Gives the version that state streams are written with: major 66, the newest that any reader checks for. */
object Versions {
    @JvmStatic
    val provider: Versions
        get() = this

    fun createSettings(): Version = Version(66, 0, 0)
}
