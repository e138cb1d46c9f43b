package android.core

import android.content.Context

/** A text row of a main menu, drawn with the menu's text style. */
class MenuLabel(context: Context, style: MenuStyle) : HeaderView(context, ColorKeys.MENU) {
    private val large = style == DialogStyle.LARGE

    init {
        val host = AppHost.instance
        val padH = host.dpToPx(if (large) 20f else 15f).toInt()
        val padV = host.dpToPx(if (large) 13f else 10f).toInt()
        setPadding(padH, padV, padH, padV)
    }

    /** Whether the row is one of the menu's toggles rather than a command. */
    var emphasis = false
        private set

    fun setText(text: TextLayoutRenderer) {
        formatSpec = text
        requestLayout()
        invalidate()
    }

    fun setEmphasis(value: Boolean) {
        emphasis = value
        invalidate()
    }
}
