package android.core

/** Layout settings of the detail pages: the screen mode they are laid out for. */
object Cfg {
    @JvmStatic
    var format: ScreenMode = ScreenMode.DEFAULT
}
