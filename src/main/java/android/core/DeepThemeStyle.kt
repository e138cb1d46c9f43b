/*
 * Defines a theme by passing decoded table entries, an image drawable, a base colour and two flags
 * to ThemeBase, then filling the theme's values in the init block through a long sequence of
 * putValue calls. Several putValue overloads take a BorderStyle2 and/or BorderStyle qualifier
 * ahead of the value, and some entries reuse one local colour so that related entries stay
 * identical. The two overrides size output to a view: one reports the view's width, the other
 * stretches a bitmap horizontally to that width.
 */
package android.core

import android.graphics.Bitmap
import android.graphics.Color
import android.view.View
import cz.syredex.pro.R

class DeepThemeStyle : ThemeBase(
    SubstanceTable.decode(""),
    ObjectRes.decode(""),
    SubstanceTable.decode(""),
    R.drawable.theme_deep_image,
    Color.rgb(12, 57, 99),
    true,
    false
) {
    init {
        // Called before every put, so each value set below is applied after whatever reset does.
        reset()
        putValue("", 4)
        // Same colour as the base colour given to the constructor; it is reused for two entries
        // here and again for the PANEL entries further down.
        val line = Color.rgb(12, 57, 99)
        putValue("", line)
        putValue("", line)
        putValue("", Color.argb(80, 0, 0, 0))
        putValue("", R.drawable.theme_deep_background)
        putValue("", 1)
        putValue("", 1)
        val menuText = Color.argb(140, 0, 0, 0)
        putValue("", Color.argb(255, 255, 255, 255))
        putValue("", menuText)
        val rawSep = Color.argb(140, 255, 255, 255)
        // The cast gives the null a static type, which makes Kotlin pick the overload taking a
        // BorderStyle2 and a BorderStyle; a bare null could match more than one overload.
        putValue("", null as BorderStyle2?, BorderStyle.LIGHT, Color.rgb(65, 66, 62))
        putValue("", null as BorderStyle2?, BorderStyle.LIGHT, rawSep)
        putValue("", null as BorderStyle2?, BorderStyle.ACCENT, Color.rgb(128, 128, 128))
        putValue("", 0)
        putValue("", 0)
        putValue("", 0)
        putValue("", 0)
        val green = Color.argb(140, 48, 48, 48)
        // These overloads take a Boolean and a nullable second argument ahead of the colour; the
        // same translucent grey fills the next two entries.
        putValue("", false, null, Color.argb(255, 255, 255, 255))
        putValue("", false, null, green)
        putValue("", false, null, green)
        putValue("", false, null, 0)
        putValue("", false, null, 0)
        val rawDark = Color.argb(100, 240, 240, 240)
        putValue("", null as BorderStyle2?, BorderStyle.FLAT, Color.argb(255, 255, 255, 255))
        putValue("", null as BorderStyle2?, BorderStyle.FLAT, rawDark)
        putValue("", null as BorderStyle2?, BorderStyle.FLAT, rawDark)
        putValue("", null as BorderStyle2?, BorderStyle.FLAT, 0)
        putValue("", null as BorderStyle2?, BorderStyle.FLAT, 0)
        putValue("", null as BorderStyle2?, BorderStyle.FLAT, 0)
        putValue("", null as BorderStyle2?, BorderStyle.FLAT, 0)
        val rawStrike = Color.argb(255, 255, 96, 96)
        // Here the qualifier order is reversed: a BorderStyle2 is given and the BorderStyle is the
        // null, cast for the same overload choice.
        putValue("", BorderStyle2.STRIKE, null as BorderStyle?, rawStrike)
        putValue("", BorderStyle2.STRIKE, null as BorderStyle?, 0)
        putValue("", BorderStyle2.STRIKE, null as BorderStyle?, 0)
        val cursorLine = Color.argb(210, 198, 216, 175)
        // The opaque colour uses the same RGB as cursorLine, which has alpha 210 instead of 255.
        putValue("", BorderStyle2.CURSOR, null as BorderStyle?, Color.argb(255, 198, 216, 175))
        putValue("", BorderStyle2.CURSOR, null as BorderStyle?, 0)
        putValue("", BorderStyle2.CURSOR, null as BorderStyle?, 0)
        putValue("", BorderStyle2.SELECTION, null as BorderStyle?, Color.argb(255, 0, 196, 255))
        val secondary = Color.rgb(235, 193, 255)
        putValue("", BorderStyle2.SECONDARY, null as BorderStyle?, secondary)
        putValue("", BorderStyle2.SECONDARY, null as BorderStyle?, secondary)
        putValue("", 1.1f)
        // Each plain number in this run is followed by a PRESSED variant, for example 55 then 59
        // and 35 then 33.
        putValue("", 55)
        putValue("", BorderStyle.PRESSED, 59)
        putValue("", 35)
        putValue("", BorderStyle.PRESSED, 33)
        putValue("", 0)
        // One local value keeps the plain, ACTIVE and PRESSED entries below equal at 5.
        val half = 5
        putValue("", half)
        putValue("", 0)
        putValue("", BorderStyle.ACTIVE, half)
        putValue("", BorderStyle.PRESSED, half)
        putValue("", 18)
        putValue("", 46)
        putValue("", BorderStyle.PRESSED, 47)
        putValue("", 24)
        putValue("", BorderStyle.PRESSED, 26)
        putValue("", 4)
        putValue("", 0)
        putValue("", BorderStyle.ACTIVE, 4)
        putValue("", BorderStyle.PRESSED, 4)
        putValue("", 12)
        putValue("", BorderStyle.PRESSED, 11)
        // Derived once from cursorLine through the host and reused at two ACCENT entries, so both
        // always hold the same result.
        val cursorFill = AppHost.instance.getThemeTextSize(cursorLine)
        putValue("", cursorLine)
        putValue("", null as BorderStyle2?, BorderStyle.ACCENT, cursorFill)
        putValue("", 18)
        putValue("", 12)
        // The four PANEL entries pair the base colour and the cursor colours, first without and
        // then with ACCENT.
        putValue("", BorderStyle2.PANEL, null as BorderStyle?, line)
        putValue("", BorderStyle2.PANEL, null as BorderStyle?, cursorLine)
        putValue("", BorderStyle2.PANEL, BorderStyle.ACCENT, line)
        putValue("", BorderStyle2.PANEL, BorderStyle.ACCENT, cursorFill)
        putValue("", cursorLine)
        putValue("", 7)
        putValue("", 5)
        val overlayTrim = Color.argb(130, 0, 0, 0)
        val activeBg = Color.rgb(240, 255, 191)
        putValue("", 0)
        putValue("", overlayTrim)
        putValue("", overlayTrim)
        // These two offsets come from the ColorResolver companion instead of fixed numbers, so
        // they follow whatever it holds when the theme is built.
        putValue("", ColorResolver.companion.centerOffset)
        putValue("", ColorResolver.companion.endOffset)
        putValue("", activeBg)
        putValue("", Color.rgb(0, 255, 0))
        putValue("", Color.rgb(255, 0, 0))
        putValue("", activeBg)
        putValue("", Color.rgb(166, 175, 137))
        putValue("", Color.rgb(132, 162, 151))
        putValue("", Color.rgb(166, 175, 137))
        putValue("", Color.argb(128, 240, 255, 191))
        putValue("", 0)
        putValue("", Color.argb(160, 240, 255, 191))
        putValue("", 0)
        putValue("", Color.rgb(0, 0, 128))
    }

    /**
     * The width is returned boxed as Any?; a null view throws NullPointerException at the !!.
     */
    override fun getViewWidth(view: View?): Any? {
        return view!!.width
    }

    /**
     * Only the width changes: a 200x50 bitmap in a 400-pixel-wide view becomes 400x50, with
     * filtering on.
     */
    override fun scaleBitmapToWidth(view: View?, bitmap: Bitmap?): Bitmap? {
        val targetW = view!!.width
        // A view not yet laid out has width 0, and Bitmap.createScaledBitmap throws for a zero
        // width, so null is returned instead.
        if (targetW == 0) return null
        return Bitmap.createScaledBitmap(bitmap!!, targetW, bitmap.height, true)
    }
}
