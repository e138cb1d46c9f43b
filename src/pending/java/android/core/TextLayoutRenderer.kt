package android.core

import android.graphics.Paint

/** Rich text layout under the name its users give it. */
typealias TextLayoutRenderer = FormatSpec

/** Extra space above the text that a background box takes. */
fun FormatSpec.getBackgroundAscent(): Float? = ascentValue

/** Extra space below the text that a background box takes. */
fun FormatSpec.getBackgroundDescent(): Float? = descentValue

/** Shift of the background box from the baseline. */
fun FormatSpec.getBackgroundOffset(): Float? = baselineOffset

/** The background paint of the text, if it has one. */
fun FormatSpec.getBackgroundPaint(): Paint? = bgPaint

/** Ascent of the first line. */
fun FormatSpec.getAscent(): Float = firstLineAscent()

/** Descent of the first line. */
fun FormatSpec.getDescent(): Float = firstLineDescent()

/** Width of the widest line. */
fun FormatSpec.getWidth(): Float = maxLineWidth

/** The text before layout. */
fun FormatSpec.getText(): String? = text

/** Height of all the lines. */
fun FormatSpec.getHeight(): Float = totalHeight

/** Lays the text out (measures its lines). */
fun FormatSpec.measure() {
    layout()
}

/** Replaces the text and lays it out again. */
fun FormatSpec.setText(value: String?) {
    text = value
    layout()
}

/** Empties the text. */
fun FormatSpec.clear() {
    setText("")
}

/** The width the text should fill (lines wrap beyond it). */
fun FormatSpec.setTargetWidth(width: Float) {
    widthLimit = width.toInt()
}

fun FormatSpec.setScaleFactor(factor: Float) {
    scaleFactor = factor
}

/** Changes the base text size and lays the text out again. */
fun FormatSpec.setFontSize(size: Float) {
    baseTextSize = size
    layout()
}
