/*
 * Defines a dark theme. The constructor gives ThemeBase two decoded strings, a preview drawable, a
 * base gray and two true flags. The init block fills the theme's value table with colors, sizes
 * and counts, some tied to a button state provider, a press state, a flag such as WhileInSettings,
 * or a layout variant. draw reads values back from that table to paint a rounded diagonal
 * gradient, an inset border shaded from a stored color, and the same gradient again inside the
 * border.
 */
package android.core

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader

import cz.syredex.pro.R

class ShadesTheme : ThemeBase(
    "",
    StringDecoder.decode(""),
    TextDecoder.decode(""),
    R.drawable.theme_shades_image,
    Color.rgb(82, 85, 91),
    true,
    true
) {
    init {
        // initDefaults runs before every put below, so these values are written after the
        // defaults.
        initDefaults()
        putRawValue("", 4)

        // Same gray as the constructor's base color; it is stored twice here and reused for the
        // Accent text entries further down.
        val txtColor = Color.rgb(82, 85, 91)
        putRawValue("", txtColor)
        putRawValue("", txtColor)

        val txtColorConfirm = Color.rgb(103, 107, 114)
        putRawValue("", txtColorConfirm)
        putRawValue("", 1)
        putRawValue("", 1)

        val gradStart = Color.rgb(27, 31, 36)
        // gradEnd is gradStart darkened once, and it is stored before gradStart.
        val gradEnd = UiHelper.instance.darkenColorTimes(gradStart, 1)

        putRawValue("", -1)
        putRawValue("", gradEnd)
        putRawValue("", gradStart)
        putValueWithModifiers("", null, Flag.Normal, -1)

        putValueWithModifiers("", null, Flag.Highlighted, Color.rgb(65, 66, 62))
        putValueWithModifiers("", null, Flag.Highlighted, Color.rgb(199, 220, 156))

        putValueWithModifiers("", null, Flag.WhileInSettings, Color.rgb(128, 128, 128))

        // buttonColorNormal fills two raw entries here and two Normal-flag entries below.
        val buttonColorNormal = Color.rgb(20, 20, 20)
        val defButtonPressed  = Color.rgb(23, 23, 23)
        putRawValue("", buttonColorNormal)
        putRawValue("", buttonColorNormal)
        putRawValue("", Color.rgb(128, 128, 128))
        putRawValue("", defButtonPressed )

        // btnDefaultColor also gives a Normal-flag entry below; the last two state entries are the
        // number color lightened four times and the curly color darkened twice.
        val btnDefaultColor = Color.rgb(36, 32, 38)
        val btnDefColorNumbers = Color.rgb(194, 194, 194)
        val btnDefColorCurly = Color.rgb(182, 181, 178)
        putValueWithState("", false, null, btnDefaultColor)
        putValueWithState("", false, null, btnDefColorNumbers)
        putValueWithState("", false, null, btnDefColorCurly)
        putValueWithState("", false, null, UiHelper.instance.lightenColorTimes(btnDefColorNumbers, 4))
        putValueWithState("", false, null, UiHelper.instance.darkenColorTimes(btnDefColorCurly, 2))

        val btnFlatColor = Color.rgb(240, 240, 240)
        val txtFlatColor = Color.rgb(230, 230, 230)
        putValueWithModifiers("", null, Flag.Normal, btnDefaultColor)
        putValueWithModifiers("", null, Flag.Normal, txtFlatColor)
        putValueWithModifiers("", null, Flag.Normal, btnFlatColor)
        putValueWithModifiers("", null, Flag.Normal, buttonColorNormal)
        putValueWithModifiers("", null, Flag.Normal, buttonColorNormal)
        putValueWithModifiers("", null, Flag.Normal, Color.rgb(96, 96, 96))
        putValueWithModifiers("", null, Flag.Normal, btnFlatColor)

        // Wide entries take state true and StateProvider.Wide; the light variant comes from the
        // normal color and the dark one from the pressed color.
        val btnWideColor = Color.rgb(125, 129, 128)
        val btnWidePressed = Color.rgb(122, 126, 125)
        putValueWithStateAndModifiers("", true, StateProvider.Wide, null, btnWideColor)
        putValueWithStateAndModifiers("", true, StateProvider.Wide, null, btnWidePressed)
        putValueWithStateAndModifiers("", true, StateProvider.Wide, null, Color.WHITE)
        putValueWithStateAndModifiers("", true, StateProvider.Wide, Flag.WhileInSettings, Color.rgb(160, 160, 160))
        putValueWithStateAndModifiers("", true, StateProvider.Wide, null, UiHelper.instance.lightenColorTimes(btnWideColor, 1))
        putValueWithStateAndModifiers("", true, StateProvider.Wide, null, UiHelper.instance.darkenColorTimes(btnWidePressed, 2))

        // Red and Green each store five entries in the same order: normal, pressed, white, normal
        // lightened twice, then a darkened shade, taken from normal for Red but from pressed for
        // Green.
        val btrflNormal = Color.rgb(128, 0, 0)
        val btrflPressed = Color.rgb(110, 0, 0)
        putValueWithModifiers("", StateProvider.Red, null, btrflNormal)
        putValueWithModifiers("", StateProvider.Red, null, btrflPressed)
        putValueWithModifiers("", StateProvider.Red, null, Color.WHITE)
        putValueWithModifiers("", StateProvider.Red, null, UiHelper.instance.lightenColorTimes(btrflNormal, 2))
        putValueWithModifiers("", StateProvider.Red, null, UiHelper.instance.darkenColorTimes(btrflNormal, 2))

        // accentColor is declared here but first stored further down, after the layout sizes.
        val accentColor = Color.rgb(198, 216, 175)
        val fgNormal = Color.rgb(111, 171, 19)
        val fgPressed = Color.rgb(110, 167, 0)
        putValueWithModifiers("", StateProvider.Green, null, fgNormal)
        putValueWithModifiers("", StateProvider.Green, null, fgPressed)
        putValueWithModifiers("", StateProvider.Green, null, Color.WHITE)
        putValueWithModifiers("", StateProvider.Green, null, UiHelper.instance.lightenColorTimes(fgNormal, 2))
        putValueWithModifiers("", StateProvider.Green, null, UiHelper.instance.darkenColorTimes(fgPressed, 2))

        // Blue gets a single entry and Purple two, unlike the five-entry Red and Green groups.
        val fbNormal = Color.rgb(70, 71, 159)
        putValueWithModifiers("", StateProvider.Blue, null, fbNormal)

        val fpNormal = Color.rgb(110, 71, 127)
        putValueWithModifiers("", StateProvider.Purple, null, fpNormal)
        putValueWithModifiers("", StateProvider.Purple, null, Color.rgb(196, 167, 209))

        // From here on, each raw number is the general value, and putValue with a LayoutVariant
        // stores a Landscape- or Tablet-specific value alongside it, such as 55 with 59 for
        // Landscape.
        putRawValue("", 1.1f)
        putRawValue("", 55)
        putValue("", LayoutVariant.Landscape, 59)

        putRawValue("", 35)
        putValue("", LayoutVariant.Landscape, 33)

        putRawValue("", 6)
        putRawValue("", 5)
        putRawValue("", 0)
        putValue("", LayoutVariant.Tablet, 5)
        putValue("", LayoutVariant.Landscape, 5)

        putRawValue("", 18)
        putRawValue("", 46)
        putValue("", LayoutVariant.Landscape, 47)

        putRawValue("", 24)
        putValue("", LayoutVariant.Landscape, 26)

        putRawValue("", 4)
        putRawValue("", 0)
        putValue("", LayoutVariant.Tablet, 4)
        putValue("", LayoutVariant.Landscape, 4)

        putRawValue("", 12)
        putValue("", LayoutVariant.Landscape, 11)

        // accentDarker is used only in the WhileInSettings entries.
        val accentDarker = UiHelper.instance.darkenColor(accentColor)

        putRawValue("", accentColor)
        putValueWithModifiers("", null, Flag.WhileInSettings, accentDarker)

        putRawValue("", 18)
        putRawValue("", 12)

        // Accent pairs txtColor with accentColor; the WhileInSettings pair keeps txtColor and
        // swaps accentColor for accentDarker.
        putValueWithModifiers("", StateProvider.Accent, null, txtColor)
        putValueWithModifiers("", StateProvider.Accent, null, accentColor)
        putValueWithModifiers("", StateProvider.Accent, Flag.WhileInSettings, txtColor)
        putValueWithModifiers("", StateProvider.Accent, Flag.WhileInSettings, accentDarker)

        putRawValue("", accentColor)
        putRawValue("", 7)
        putRawValue("", 5)
        putRawValue("", 2)

        putRawValue("", Color.rgb(220, 245, 220))
        putRawValue("", Color.rgb(200, 225, 200))

        // The palette colors are read once, when this theme is constructed.
        val palette = ColorPalettes.current
        putRawValue("", palette.primaryColor())
        putRawValue("", palette.secondaryColor())
        putRawValue("", Color.BLACK)

        putRawValue("", Color.rgb(102, 130, 255))
        putRawValue("", Color.rgb(255, 0, 0))
        putRawValue("", Color.BLACK)

        putRawValue("", Color.rgb(128, 128, 128))
        putRawValue("", Color.rgb(196, 196, 196))
        putRawValue("", Color.rgb(148, 148, 148))
        putRawValue("", Color.rgb(160, 160, 160))
        putRawValue("", 0)
        putRawValue("", Color.rgb(96, 96, 96))
        putRawValue("", 0)

        putRawValue("", Color.rgb(0, 0, 128))
    }

    companion object { }

    /**
     * Needs a non-null layout, and every getter result is asserted with !!, so a missing entry
     * throws a NullPointerException.
     */
    override fun draw(canvas: Canvas, layout: CalcDisplayLayout?) {
        val width = layout!!.width.toFloat()
        val height = layout.height.toFloat()

        val radius = getFloatValue("")!!
        // Although it is named as a margin, this integer is used as a color: it becomes the
        // gradient's second stop.
        val cellMargin = getIntegerValue("")!!

        // The border width is multiplied by fontScaleAgain, while the radius is not.
        val borderWidth = getFloatValue("")!! * this.fontScaleAgain

        val paint = createPaint()

        val params = IntArray(2)
        params[0] = getIntegerValue("")!!
        params[1] = cellMargin

        val tileMode = Shader.TileMode.CLAMP
        // With null positions the two colors are spread evenly from the top-left (0,0) to the
        // bottom-right (width,height); CLAMP keeps the end colors beyond that line.
        paint.shader = LinearGradient(0.0f, 0.0f, width, height, params, null, tileMode)
        // This first fill covers the whole layout; the inset and the inner fill are painted over
        // it.
        canvas.drawRoundRect(RectF(0.0f, 0.0f, width, height), radius, radius, paint)

        val panelBackground = Paint()
        panelBackground.color = cellMargin

        val banner = getIntegerValue("")!!

        val uiHelper = UiHelper.instance

        // Darker and lighter shades of the stored banner color become the inset's two shadow
        // colors.
        val topShadowColor = uiHelper.darkenColor(banner)
        val botShadowColor = uiHelper.lightenColor(banner)

        super.drawInset(canvas, topShadowColor, botShadowColor, 0f, 0.0f, width, height, borderWidth, radius)

        // The inner rect is inset by borderWidth on every side and its radius shrinks by the same
        // amount, so a radius of 12 and a border of 3 give 9, which keeps the corners concentric.
        val rect = RectF(borderWidth, borderWidth, width - borderWidth, height - borderWidth)
        val newRadius = radius - borderWidth
        // Reuses the gradient paint, whose shader still spans the full layout, so the inner fill
        // lines up with the outer gradient.
        canvas.drawRoundRect(rect, newRadius, newRadius, paint)
    }

}
