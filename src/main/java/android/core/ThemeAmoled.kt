/*
 * Defines a black-background theme. The constructor passes a name, the results of two
 * decryptString calls, a drawable and flags to ThemeBase. init then calls initDefaults before
 * overwriting sizes and state colors with dark grays, white text and pastel accents. The pressed
 * accent is derived from the green accent during construction through the app host, so
 * AppHost.instance must be available first. The only drawing override is a bottom divider line.
 */
package android.core

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import cz.syredex.pro.R

/**
 * Color.BLACK fills the slot that RowItemBase names gravity, and true and false fill its two
 * flags.
 */
class ThemeAmoled : ThemeBase(
    "",
    StringDecryptor.decryptString(""),
    LineBox.decryptString(""),
    R.drawable.theme_amoled_image,
    Color.BLACK,
    true,
    false
) {

    /**
     * The calls below set values for all angle modes, for one mode through setAngleProperty, or
     * per style and border state through setStateColor and setFlagColor.
     */
    init {
        initDefaults()
        setProperty("", 4)
        setProperty("", Color.BLACK)
        setProperty("", Color.BLACK)
        setProperty("", Color.rgb(24, 24, 24))
        setProperty("", 5)
        setProperty("", 1)
        setProperty("", 1)
        setProperty("", Color.WHITE)
        setProperty("", Color.BLACK)
        // Several state colors are set in sequence here, for the NORMAL, HIGHLIGHTED and PRESSED
        // borders.
        setStateColor("", null, BorderStyle.NORMAL, Color.WHITE)
        setStateColor("", null, BorderStyle.HIGHLIGHTED, Color.WHITE)
        setStateColor("", null, BorderStyle.HIGHLIGHTED, Color.rgb(64, 64, 64))
        setStateColor("", null, BorderStyle.PRESSED, Color.rgb(128, 128, 128))

        setProperty("", Color.rgb(64, 64, 64))
        setProperty("", Color.rgb(64, 64, 64))
        setProperty("", Color.TRANSPARENT)
        setProperty("", Color.TRANSPARENT)

        setFlagColor("", false, null, Color.WHITE)
        setFlagColor("", false, null, Color.rgb(64, 64, 64))
        setFlagColor("", false, null, Color.rgb(64, 64, 64))

        setStateColor("", null, BorderStyle.NORMAL, Color.WHITE)
        setStateColor("", null, BorderStyle.NORMAL, Color.rgb(80, 80, 80))
        setStateColor("", null, BorderStyle.NORMAL, Color.rgb(70, 70, 70))
        setStateColor("", null, BorderStyle.NORMAL, Color.rgb(96, 96, 96))
        setStateColor("", null, BorderStyle.NORMAL, Color.rgb(70, 70, 70))
        setStateColor("", null, BorderStyle.NORMAL, Color.rgb(64, 64, 64))
        setStateColor("", null, BorderStyle.NORMAL, Color.TRANSPARENT)

        // The red, green, blue and purple styles each get their own accent, with no border state
        // given.
        setStateColor("", BorderStyle2.RED, null, Color.rgb(255, 71, 71))
        setStateColor("", BorderStyle2.RED, null, Color.rgb(255, 71, 71))
        setStateColor("", BorderStyle2.RED, null, Color.rgb(255, 71, 71))
        setStateColor("", BorderStyle2.GREEN, null, Color.rgb(166, 191, 151))
        setStateColor("", BorderStyle2.GREEN, null, Color.rgb(166, 191, 151))
        setStateColor("", BorderStyle2.GREEN, null, Color.rgb(166, 191, 151))
        setStateColor("", BorderStyle2.BLUE, null, Color.rgb(182, 182, 255))
        setStateColor("", BorderStyle2.PURPLE, null, Color.rgb(196, 167, 209))
        setStateColor("", BorderStyle2.PURPLE, null, Color.rgb(196, 167, 209))

        setProperty("", 1f)
        setProperty("", 55)
        setAngleProperty("", AngleMode.WIDE, 59)
        setProperty("", 36)
        setAngleProperty("", AngleMode.WIDE, 33)

        setProperty("", 3)
        setProperty("", 5)
        setProperty("", 0)
        setAngleProperty("", AngleMode.TALL, 5)
        setAngleProperty("", AngleMode.WIDE, 5)
        setProperty("", 20)
        setProperty("", 46)
        setAngleProperty("", AngleMode.WIDE, 47)
        setProperty("", 25)
        setAngleProperty("", AngleMode.WIDE, 26)
        setProperty("", 4)
        setProperty("", 0)
        setAngleProperty("", AngleMode.TALL, 4)
        setAngleProperty("", AngleMode.WIDE, 4)
        setProperty("", 14)
        setAngleProperty("", AngleMode.WIDE, 12)
        // This green accent is reused below for the inverted style, which pairs it and its pressed
        // shade with black.
        val lightened = Color.rgb(166, 191, 151)
        // Shade of the accent color used for the pressed state
        val pressed = AppHost.instance.shadeColor(lightened)
        setProperty("", lightened)
        setStateColor("", null, BorderStyle.PRESSED, pressed)
        setProperty("", 17)
        setProperty("", 11)
        // Inverted entries come in pairs: black with the accent, and black with the pressed shade
        // for PRESSED.
        setStateColor("", BorderStyle2.INVERTED, null, Color.BLACK)
        setStateColor("", BorderStyle2.INVERTED, null, lightened)
        setStateColor("", BorderStyle2.INVERTED, BorderStyle.PRESSED, Color.BLACK)
        setStateColor("", BorderStyle2.INVERTED, BorderStyle.PRESSED, pressed)
        setProperty("", Color.rgb(220, 220, 220))

        setProperty("", 7)
        setProperty("", 5)
        setProperty("", 3)
        setProperty("", 6)
        setProperty("", Color.BLACK)
        setProperty("", Color.BLACK)

        setProperty("", ColorResolver.centerOffset)
        setProperty("", ColorResolver.endOffset)
        setProperty("", Color.WHITE)
        setProperty("", Color.rgb(147, 180, 255))
        setProperty("", Color.rgb(148, 148, 148))
        setProperty("", Color.rgb(255, 71, 71))


        setProperty("", Color.WHITE)
        setProperty("", Color.rgb(168, 168, 168))
        setProperty("", Color.rgb(128, 128, 128))
        setProperty("", Color.rgb(192, 192, 192))
        setProperty("", Color.TRANSPARENT)
        setProperty("", Color.rgb(160, 160, 160))
        setProperty("", Color.TRANSPARENT)
        setProperty("", Color.rgb(0, 0, 128))
    }

    companion object {}

    /**
     * Divider thickness is a theme dimension times density, and a new Paint is built on each call.
     */
    override fun drawBottomDivider(canvas: Canvas, display: CalcDisplayLayout?) {
        val width = display!!.getWidth()
        val height = display.getHeight()
        val strokeWidth = getDimension("") * getDensity()
        val paint = Paint().apply {
            color = getColorProperty("")!!
            this.strokeWidth = strokeWidth
        }
        // Placing the stroke's center half its width above the bottom keeps the whole line inside
        // the display.
        val y = height - strokeWidth / 2
        canvas.drawLine(0f, y, width.toFloat(), y, paint)
    }


}
