/*
 * Holds four boolean display flags for a grid-layout view and hands drawing to the theme
 * registered for its render mode. The view passes itself to the theme, so the theme can read the
 * flags. The setters only store values and never request a redraw.
 */
package android.core

import android.content.Context
import android.graphics.Canvas

/**
 * Both constructor arguments are non-null asserted, so passing null throws NullPointerException
 * before the view is built.
 */
class FlagStateView(context: Context?, mode: RenderContext?) : PaddedGridLayout(context!!, mode!!) {
    private var active = false
    private var pressed = false
    private var highlighted = false
    private var enabledFlag = false

    init {
        setAllFlags(false, false, false, false)
    }

    fun setPressedState(pressed: Boolean) {
        this.pressed = pressed
    }

    fun isActive(): Boolean {
        return active
    }

    fun setActive(active: Boolean) {
        this.active = active
    }

    fun isHighlighted(): Boolean {
        return highlighted
    }

    fun setEnabledFlag(enabledFlag: Boolean) {
        this.enabledFlag = enabledFlag
    }

    /**
     * Clears the will-not-draw flag so that onDraw runs, then stores all four flags together. init
     * calls it with every flag set to false.
     */
    fun setAllFlags(enabled: Boolean, active: Boolean, pressed: Boolean, highlighted: Boolean) {
        setWillNotDraw(false)
        this.enabledFlag = enabled
        this.active = active
        this.pressed = pressed
        this.highlighted = highlighted
    }

    fun isEnabledFlag(): Boolean {
        return enabledFlag
    }

    fun setHighlighted(highlighted: Boolean) {
        this.highlighted = highlighted
    }

    fun isPressedState(): Boolean {
        return pressed
    }

    @Override
    public override fun onDraw(canvas: Canvas) {
        // Throws if AppHost has no theme for this mode.
        val theme: ViewTheme = AppHost.getTheme(mode)!!
        theme.drawFlagStateView(canvas, this)
    }
}
