package android.core

/** Looks up localized message texts by key; the catalog itself is [Messages]. */
object Localizer {
    @JvmStatic
    val instance: Localizer
        get() = this

    /** The message under [key], with {0}, {1}... replaced by [args]. */
    @JvmStatic
    fun getString(key: String, vararg args: Any?): String = Messages.getMessage(key, *args)

    /** The message under [key], with its placeholders replaced by the elements of [args]. */
    @JvmStatic
    fun format(key: String, args: Array<out Any?>): String = Messages.getMessage(key, *args)
}
