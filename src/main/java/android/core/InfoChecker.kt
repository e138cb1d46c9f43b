package android.core

/** Decides whether a long press on a key shows the key's information. */
object InfoChecker {
    @JvmStatic
    val instance: InfoChecker
        get() = this

    /** A key with information shows it unless the key-information hints were turned off. */
    fun check(isInfo: Boolean): Boolean = isInfo && ValueInsertAction.isEnabled()
}
