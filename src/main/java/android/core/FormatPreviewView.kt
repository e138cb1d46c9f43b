/*
 * A small text view: the preview text is cut to maxChars at construction, the view measures to fit
 * that text plus its horizontal padding, and it draws the text on one line.
 */
package android.core

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.view.View

/** Shows how a result looks in a display mode and style, next to the entries of the result-format menus. */
class FormatPreviewView(
    context: Context,
    style: MenuStyle,
    private val preview: ResultPreview?,
    private val mode: DisplayMode,
    private val displayStyle: DisplayStyle,
    private val maxChars: Int,
    private val maxWidth: Int
) : View(context) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val text: String

    init {
        paint.textSize = AppHost.instance.getThemeTextSize(android.R.attr.textAppearanceSmall).toFloat().toFloat()
        paint.color = AppHost.instance.getTheme(ColorKeys.MENU)!!.getIntegerValue("")!!
        val full = preview?.text ?: ""
        // A text longer than maxChars keeps its first maxChars characters plus an ellipsis; with
        // maxChars 5, "123456789" becomes "12345…".
        text = if (full.length > maxChars) full.substring(0, maxChars) + "\u2026" else full
        val pad = AppHost.instance.dpToPx(if (style == DialogStyle.LARGE) 20f else 15f).toInt()
        setPadding(pad, 0, pad, 0)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = (paint.measureText(text) + paddingLeft + paddingRight).toInt()
        val height = (paint.fontSpacing + paddingTop + paddingBottom).toInt()
        // The width never exceeds half of maxWidth, so longer text is clipped on the right; the
        // height is one line of the font.
        setMeasuredDimension(minOf(width, maxWidth / 2), height)
    }

    override fun onDraw(canvas: Canvas) {
        canvas.drawText(text, paddingLeft.toFloat(), paddingTop - paint.ascent(), paint)
    }
}
