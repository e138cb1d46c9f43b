package android.core

/** Look of a popup menu dialog: normal, with large paddings, as a compact menu, or the alternate colours. */
enum class DialogStyle {
    DEFAULT,
    LARGE,
    MENU,
    ALTERNATE;

    companion object {
        @JvmStatic
        val defaultStyle: DialogStyle
            get() = DEFAULT
    }
}
