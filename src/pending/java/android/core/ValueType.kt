package android.core

/** Kind of a label: plain text, a button's name, or a localized message of its own key. */
enum class ValueType {
    TEXT,
    BUTTON,
    MESSAGE;

    /** Message key of this kind's label. */
    fun messageKey(displayMode: Any?): String = name
}
