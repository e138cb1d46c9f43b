package android.core

/** The shown title and note of a keyboard; a text starting with '$' is the key of a message. */
object NameFormatter {
    @JvmStatic
    fun resolveTitle(item: KeyFunction): String = resolve(item.getTitle())

    @JvmStatic
    fun resolveDescription(item: KeyFunction?): String = resolve(item?.getNote())

    @JvmStatic
    fun resolve(text: String?): String = when {
        text == null -> ""
        text.startsWith("$") -> Messages.getMessage(text.substring(1))
        else -> text
    }
}
