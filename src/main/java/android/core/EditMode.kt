package android.core

/** The kind of editor a calculator screen runs. */
enum class EditMode {
    BASIC,
    CONVERSION,
    EXTENDED
}
