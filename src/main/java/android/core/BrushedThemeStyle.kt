/*
 * Defines a theme that writes its colours, drawables and numbers into the theme's value store when
 * it is built, then reads some of them back when painting. The constructor gives ThemeBase the
 * brushed image and the display defaults. The init block fills the store through putRawValue and
 * the variants keyed by state, by BorderStyle2 modifiers or by AngleMode. drawBackground paints a
 * diagonal gradient rounded rectangle with a bevelled border, and drawBorder adds edge lines to
 * flag views according to their state. Every read uses !!, so the matching values must be stored
 * before anything is drawn.
 */
package android.core

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader

import cz.syredex.pro.R

/**
 * Sets light grey selectable display text, a visible display border and a hidden outline as the
 * base defaults.
 */
class BrushedThemeStyle : ThemeBase(
    nameRes = ObjectRes.decodeXor(""),
    themeName = "",
    displayNameRef = NameStrings.xorDecode(""),
    base = R.drawable.theme_brushed_image,
    defaultDisplaySelectableText = Color.rgb(210, 210, 210),
    defaultDisplayBorderVisible = true,
    defaultDisplayOutlineVisible = false
) {
    init {
        // Runs before any put below, so each value this theme stores is written after the base
        // defaults are set up.
        initDefaults()
        
        putRawValue("", 4)
        
        // Same grey as the constructor's selectable-text default; it is reused below for the TABLE
        // text entries.
        val displayText = Color.rgb(210, 210, 210)
        putRawValue("", displayText)
        
        val buttonBorder = Color.rgb(160, 160, 160)
        putRawValue("", buttonBorder)
        putRawValue("", Color.rgb(245, 240, 240))

        putRawValue("", R.drawable.theme_brushed_background)
        putRawValue("", 1)
        putRawValue("", 1)
        
        val displayBorder = Color.rgb(15, 15, 15)
        putRawValue("", Color.WHITE)
        putRawValue("", displayBorder)

        // putValueWithState takes an optional boolean and an optional BorderStyle, so one value
        // can be given per state, here for ACTIVE, LOCKED and DISABLED.
        putValueWithState("", null, BorderStyle.ACTIVE, Color.WHITE)
        putValueWithState("", null, BorderStyle.LOCKED, Color.WHITE)
        putValueWithState("", null, BorderStyle.LOCKED, Color.rgb(128, 255, 128))
        putValueWithState("", null, BorderStyle.DISABLED, Color.rgb(128, 128, 128))
        
        val separatorOuter = Color.rgb(20, 20, 20)
        val separatorInner = Color.rgb(23, 23, 23)
        putRawValue("", separatorOuter)
        putRawValue("", separatorOuter)
        putRawValue("", Color.rgb(128, 128, 128))
        putRawValue("", separatorInner)

        val buttonCoreSimple = Color.rgb(87, 102, 119)
        val buttonCoreInverseSimple = Color.rgb(67, 78, 91)
        // These entries carry false and no BorderStyle; the inverse core is a darker shade of the
        // simple core.
        putValueWithState("", false, null, buttonCoreSimple)
        putValueWithState("", false, null, buttonCoreInverseSimple)
        
        // One lightening step above the simple core; the next entry lightens it once more, so that
        // value sits two steps above buttonCoreSimple.
        val buttonCoreGesture = UiHelper.instance.lightenColorTimes(buttonCoreSimple, 1)
        putValueWithState("", null, BorderStyle.ACTIVE, UiHelper.instance.lightenColorTimes(buttonCoreGesture, 1))
        putValueWithState("", null, BorderStyle.ACTIVE, buttonCoreGesture)

        putValueWithState("", null, BorderStyle.ACTIVE, separatorOuter)
        putValueWithState("", null, BorderStyle.ACTIVE, separatorOuter)
        putValueWithState("", null, BorderStyle.ACTIVE, Color.rgb(96, 96, 96))
        putValueWithState("", null, BorderStyle.ACTIVE, buttonCoreGesture)
            
        // Two steps lighter and two steps darker than the simple core, so the two entries bracket
        // it for the false state.
        putValueWithState("", false, null, UiHelper.instance.lightenColorTimes(buttonCoreSimple, 2))
        putValueWithState("", false, null, UiHelper.instance.darkenColorTimes(buttonCoreSimple, 2))

        val operationLetterSign = Color.rgb(128, 0, 0)
        val operationLetterSignDark = Color.rgb(110, 0, 0)
        // Each key group stores its entries under its BorderStyle2: a base colour, a second
        // colour, a letter colour, then shades two steps lighter and two steps darker than the
        // base.
        putValueWithModifiers("", BorderStyle2.OPERATION, null, operationLetterSign)
        putValueWithModifiers("", BorderStyle2.OPERATION, null, operationLetterSignDark)
        putValueWithModifiers("", BorderStyle2.OPERATION, null, Color.WHITE)
        putValueWithModifiers("", BorderStyle2.OPERATION, null, UiHelper.instance.lightenColorTimes(operationLetterSign, 2))
        putValueWithModifiers("", BorderStyle2.OPERATION, null, UiHelper.instance.darkenColorTimes(operationLetterSign, 2))

        val functionLetterSign = Color.rgb(90, 0, 0)
        val buttonSecond = Color.rgb(227, 185, 0)
        putValueWithModifiers("", BorderStyle2.SECOND, null, buttonSecond)
        putValueWithModifiers("", BorderStyle2.SECOND, null, buttonSecond)
        putValueWithModifiers("", BorderStyle2.SECOND, null, Color.BLACK)
        putValueWithModifiers("", BorderStyle2.SECOND, null, UiHelper.instance.lightenColorTimes(buttonSecond, 2))
        putValueWithModifiers("", BorderStyle2.SECOND, null, UiHelper.instance.darkenColorTimes(buttonSecond, 2))

        val buttonFirst = Color.rgb(235, 193, 255)
        putValueWithModifiers("", BorderStyle2.FIRST, null, buttonFirst)
        putValueWithModifiers("", BorderStyle2.FIRST, null, Color.rgb(71, 48, 130))

        putValueWithModifiers("", BorderStyle2.ACCENT, null, Color.rgb(143, 192, 209))

        // Numbers are stored plain or through putValue with an AngleMode, which pairs a value with
        // that mode; for example 55 is stored plain and then 59 for WIDE.
        putRawValue("", 1.1f)
        putRawValue("", 55)
        putValue("", AngleMode.WIDE, 59)
        putRawValue("", 35)
        
        putValue("", AngleMode.WIDE, 33)

        putRawValue("", 4)
        putRawValue("", 5)
        putRawValue("", 0)
        
        putValue("", AngleMode.COMPACT, 5)
        putValue("", AngleMode.WIDE, 5)

        putRawValue("", 18)

        putRawValue("", 46)
        putValue("", AngleMode.WIDE, 47)

        putRawValue("", 24)

        putValue("", AngleMode.WIDE, 26)

        putRawValue("", 4)
        putRawValue("", 0)
        putValue("", AngleMode.COMPACT, 4)
        putValue("", AngleMode.WIDE, 4)

        putRawValue("", 12)
        putValue("", AngleMode.WIDE, 11)

        // Odd table cells reuse the dark red (90, 0, 0) of functionLetterSign, even cells take
        // darkenColor of it, and the TABLE entries below reuse both.
        val tableCellBgOdd = functionLetterSign
        val tableCellBgEven = UiHelper.instance.darkenColor(tableCellBgOdd)
        putRawValue("", tableCellBgOdd)
        putValueWithState("", null, BorderStyle.DISABLED, tableCellBgEven)

        putRawValue("", 18)
        putRawValue("", 12)

        putValueWithModifiers("", BorderStyle2.TABLE, null, displayText)
        putValueWithModifiers("", BorderStyle2.TABLE, null, functionLetterSign)
        putValueWithModifiers("", BorderStyle2.TABLE, BorderStyle.DISABLED, displayText)
        putValueWithModifiers("", BorderStyle2.TABLE, BorderStyle.DISABLED, tableCellBgEven)
        
        putRawValue("", tableCellBgOdd)
        putRawValue("", 7)
        putRawValue("", 5)
        
        putRawValue("", 2)
        putRawValue("", Color.rgb(220, 245, 220))
        putRawValue("", Color.rgb(200, 225, 200))
        
        putRawValue("", BaseStyleRenderer.DEFAULT_HUD_MAX_OFFSET)
        putRawValue("", BaseStyleRenderer.DEFAULT_HUD_START_OFFSET)
        putRawValue("", Color.BLACK)
        putRawValue("", Color.rgb(102, 130, 255))
        putRawValue("", Color.rgb(255, 0, 0))
        putRawValue("", Color.rgb(148, 148, 148))

        putRawValue("", Color.BLACK)
        putRawValue("", Color.rgb(128, 128, 128))
        putRawValue("", Color.rgb(196, 196, 196))
        putRawValue("", Color.rgb(160, 160, 160))
        putRawValue("", Color.TRANSPARENT)
        putRawValue("", Color.rgb(96, 96, 96))
        
        putRawValue("", Color.TRANSPARENT)
        putRawValue("", Color.rgb(0, 0, 128))
    }

    override fun drawBackground(canvas: Canvas, layout: CalcDisplayLayout?) {
        // Throws NullPointerException when no layout is passed; the whole layout area is painted.
        val w = layout!!.width.toFloat()
        val h = layout.height.toFloat()

        // The background and border share this corner radius, three times the stored float; for
        // example 2.0 gives 6 px corners.
        val offset = getFloatValue("")!! * 3

        val bgRadius = offset
        // The bottom colour is read before the top, but the gradient lists top first, so it runs
        // from bgTop at the top-left corner to bgBottom at the bottom-right.
        val bgBottom = getIntegerValue("")!!
        val bgTop = getIntegerValue("")!!

        // The border width follows the font scale; a stored 1.5 at scale 2 becomes 3 px.
        val borderWidth = getFloatValue("")!! * getFontScale()
        val borderRadius = offset

        val paint = createPaint()
        paint.shader = LinearGradient(
            0f, 0f, w, h,
            intArrayOf(bgTop, bgBottom),
            null,
            Shader.TileMode.CLAMP
        )
        canvas.drawRoundRect(RectF(0f, 0f, w, h), bgRadius, bgRadius, paint)

        val borderColor = getIntegerValue("")!!

        val darkerBorder = UiHelper.instance.darkenColor(borderColor)
        val lighterBorder = UiHelper.instance.lightenColor(borderColor)
        drawBevel(canvas, darkerBorder, lighterBorder, 0f, 0f, w, h, borderWidth, borderRadius)

        // Fill the inner area
        val fillPaint = Paint().apply {
            color = darkerBorder
        }
        // The inset rectangle also shrinks the radius by borderWidth, which keeps the inner
        // corners concentric; radius 6 with width 2 gives 4.
        canvas.drawRoundRect(RectF(borderWidth, borderWidth, w - borderWidth, h - borderWidth), borderRadius - borderWidth, borderRadius - borderWidth, paint)
    }

    override fun drawBorder(canvas: Canvas, flagView: FlagStateView?) {
        super.drawBorder(canvas, flagView)
        
        // The stroke is as wide as the theme scale, and hw and hh are half of it, so each edge
        // line lies wholly inside the view; scale 2 puts the left line at x = 1, covering 0 to 2.
        val scale = 1 * getScale()
        val w = flagView!!.width.toFloat()
        val h = flagView.height.toFloat()
        val hw = scale * 0.5f
        val rhw = w - hw
        val hh = scale * 0.5f
        val rhh = h - hh
        
        val paint = Paint().apply {
            strokeWidth = scale
        }
        
        // Darker edges on the left and top, lighter edges on the right and bottom
        val baseColor = getIntegerValue("")!!
        
        paint.color = UiHelper.instance.darkenColorTimes(baseColor, 1)
        // Each edge is drawn only while its flag query is false: left for isEnabledFlag, top for
        // isActive, right for isPressedState and bottom for isHighlighted.
        if (!flagView.isEnabledFlag()) {
            canvas.drawLine(hw, 0f, hw, h, paint)
        }
        
        if (!flagView.isActive()) {
            canvas.drawLine(0f, hh, w, hh, paint)
        }
        
        paint.color = UiHelper.instance.lightenColorTimes(baseColor, 1)
        if (!flagView.isPressedState()) {
            canvas.drawLine(rhw, 0f, rhw, h, paint)
        }
        
        if (!flagView.isHighlighted()) {
            canvas.drawLine(w, rhh, 0f, rhh, paint)
        }
    }
}
