package android.core

/** The colour of the dividers between list rows, from the theme. */
object ListDivider {
    @JvmStatic
    val dividerColor: Int
        get() = AppHost.instance.getTheme(ColorKeys.LIST)!!.getIntegerValue("")!!
}
