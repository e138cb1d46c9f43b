/*
 * Defines one calculator theme. The ThemeBase constructor gets decoded name strings, a preview
 * drawable, the base colour rgb(168, 178, 121) and two flags. init then fills the theme's values
 * through setValue, setStateColor and setLayoutValue. scaleBackground fits a background bitmap to
 * the view by scaling it to the view's height and cropping from the right. getViewSize reports the
 * view's current size as a Point.
 */
package android.core

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Point
import android.view.View

import cz.syredex.pro.R

class LuxferTheme : ThemeBase(
    ThemeTextDecoder.decode(""), LabelTextDecoder.decode(""), ThemeTextDecoder.decode(""),
    R.drawable.theme_luxfer_image, Color.rgb(168, 178, 121), true, false
) {
    init {
        // initDefaults runs first, so every explicit value below is applied after the defaults.
        initDefaults()
        setValue("", 4)
        setValue("", Color.rgb(247, 246, 239))
        setValue("", Color.rgb(168, 178, 121))
        setValue("", Color.argb(90, 196, 196, 196))
        setValue("", R.drawable.theme_luxfer_background)
        setValue("", 1)
        setValue("", 1)
        setValue("", 0)
        setValue("", 0)
        setValue("", Color.BLACK)
        setStateColor("", null, BorderStyle.NORMAL, Color.BLACK)
        setStateColor("", null, BorderStyle.PRESSED, Color.BLACK)
        // setStateColor takes an optional TextKind and an optional BorderStyle, so one colour can
        // be tied to a border state such as PRESSED or SELECTED, or to a kind of text.
        setStateColor("", null, BorderStyle.PRESSED, Color.argb(60, 128, 128, 128))
        setStateColor("", null, BorderStyle.SELECTED, Color.argb(120, 128, 128, 128))
        setValue("", 0)
        setValue("", 0)
        setValue("", 0)
        setValue("", 0)
        // A mid-grey at alpha 40 of 255 (about 16% opacity), shared by the next two entries.
        val lineColor = Color.argb(40, 128, 128, 128)
        setStateColor("", null, BorderStyle.NORMAL, lineColor)
        setStateColor("", null, BorderStyle.NORMAL, lineColor)
        setStateColor("", null, BorderStyle.NORMAL, 0)
        setStateColor("", null, BorderStyle.NORMAL, 0)
        setStateColor("", null, BorderStyle.NORMAL, 0)
        setStateColor("", null, BorderStyle.NORMAL, 0)
        // Text-kind colours: dark red for HIGHLIGHT, navy for EMPHASIS and purple for ACCENT.
        setStateColor("", TextKind.HIGHLIGHT, null, Color.rgb(196, 0, 0))
        setStateColor("", TextKind.EMPHASIS, null, Color.rgb(0, 0, 128))
        setStateColor("", TextKind.ACCENT, null, Color.rgb(71, 48, 130))
        setStateColor("", TextKind.ACCENT, null, Color.rgb(71, 48, 130))
        setValue("", 0.3f)
        setValue("", 60)
        // setLayoutValue ties a value to one LayoutMode, COMPACT or EXPANDED, next to the plain
        // setValue entries around it.
        setLayoutValue("", LayoutMode.COMPACT, 59)
        setValue("", 30)
        setLayoutValue("", LayoutMode.EXPANDED, 35)
        setLayoutValue("", LayoutMode.COMPACT, 33)
        setValue("", 0)
        setValue("", 0)
        setValue("", 9)
        setLayoutValue("", LayoutMode.EXPANDED, 5)
        setLayoutValue("", LayoutMode.COMPACT, 5)
        setValue("", 20)
        setValue("", 50)
        setLayoutValue("", LayoutMode.COMPACT, 47)
        setValue("", 20)
        setLayoutValue("", LayoutMode.EXPANDED, 24)
        setLayoutValue("", LayoutMode.COMPACT, 26)
        setValue("", 0)
        setValue("", 8)
        setLayoutValue("", LayoutMode.EXPANDED, 4)
        setLayoutValue("", LayoutMode.COMPACT, 4)
        setValue("", 14)
        setLayoutValue("", LayoutMode.COMPACT, 11)
        setValue("", Color.rgb(96, 96, 96))
        setStateColor("", null, BorderStyle.SELECTED, Color.argb(120, 128, 128, 128))
        setValue("", 14)
        setValue("", 10)
        setValue("", Color.rgb(96, 96, 96))
        setValue("", 7)
        setValue("", 5)
        // shadeColor is the same alpha-60 grey as the PRESSED colour above; greenColor is used
        // once below.
        val shadeColor = Color.argb(60, 128, 128, 128)
        val greenColor = Color.rgb(181, 212, 101)
        setValue("", 0)
        setValue("", shadeColor)
        setValue("", shadeColor)
        // The palette's colours are read once, when the theme is built.
        val palette = ThemePalette.highlight
        setValue("", palette.primaryColor())
        setValue("", palette.secondaryColor())
        setValue("", Color.BLACK)
        setValue("", Color.rgb(102, 130, 255))
        setValue("", Color.rgb(255, 0, 0))
        setValue("", Color.BLACK)
        setValue("", Color.rgb(128, 128, 128))
        setValue("", Color.rgb(164, 164, 164))
        setValue("", greenColor)
        setValue("", Color.rgb(148, 148, 148))
        setValue("", Color.rgb(128, 128, 128))
        setValue("", 0)
        setValue("", Color.rgb(96, 96, 96))
        setValue("", 0)
        setValue("", Color.rgb(0, 0, 128))
    }

    // Scales the bitmap to the view's height and keeps its right-hand part that fits the view's width
    override fun scaleBackground(view: View?, bitmap: Bitmap?): Bitmap? {
        // A null view or bitmap throws here through !!.
        val width = view!!.width
        val height = view.height
        // A view that has not been laid out yet has zero size and gets null.
        if (width != 0 && height != 0) {
            // The product is taken before the division, so integer rounding happens only once.
            // Example: a 1000×1000 bitmap in a 400×800 view gives 1000*800/1000 = 800, so
            // scaledWidth is 800. A 200×1000 bitmap gives 160, which max raises to 400, stretching
            // it across the view's width.
            val scaledWidth = Math.max(bitmap!!.width * height / bitmap.height, width)
            val scaled = Bitmap.createScaledBitmap(bitmap, scaledWidth, height, true)
            val pixels = IntArray(width * height)
            // Reading starts at x = scaledWidth - width with a stride of width. In the 800-wide
            // example it copies columns 400 to 799, the right half of the scaled bitmap.
            scaled.getPixels(pixels, 0, width, scaledWidth - width, 0, width, height)
            val config = scaled.config
            // When the scaled bitmap reports no config, ARGB_8888 is used.
            return Bitmap.createBitmap(pixels, 0, width, width, height, config ?: Bitmap.Config.ARGB_8888)
        } else {
            return null
        }
    }

    /**
     * The returned Point holds the view's current width and height, both 0 before layout; a null
     * view throws.
     */
    override fun getViewSize(view: View?): Any {
        val width = view!!.width
        val height = view.height
        return Point(width, height)
    }
}
