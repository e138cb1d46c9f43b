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
@JvmName("getHeightValue")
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

/** Draws the text with its top-left corner at whole-pixel coordinates. */
fun FormatSpec.draw(canvas: android.graphics.Canvas, x: Int, y: Int) {
    draw(canvas, x.toFloat(), y.toFloat())
}

/** The character that separates the columns of tabular text. */
fun FormatSpec.setSeparator(value: Char) {
    separator = value
}

/** The character lines are padded with. */
fun FormatSpec.setFillChar(value: Char) {
    separator = value
}

/** The width the lines may take. */
fun FormatSpec.setAvailableWidth(width: Int) {
    widthLimit = width
}

/** Lets the lines take the width their text needs. */
fun FormatSpec.fitContent() {
    resetWidthLimit()
}

/** Lays the text out. */
fun FormatSpec.prepareLayout() {
    layout()
}

/** Lays the text out. */
fun FormatSpec.prepare() {
    layout()
}

/** Width of the widest line. */
fun FormatSpec.getTextWidth(): Float = maxLineWidth

/** Width of the widest line. */
fun FormatSpec.measureWidth(): Float = maxLineWidth

/** Height of all the lines. */
val FormatSpec.textHeight: Float
    get() = totalHeight

/** The box the text was drawn around, if it has one. */
fun FormatSpec.getBounds(): android.graphics.RectF? = boxRect

/** Lays the text out again. */
fun FormatSpec.updateLayout() {
    layout()
}

/** Height of all the lines. */
val FormatSpec.height: Float
    get() = totalHeight

/** Sets the colour the text is drawn in. */
fun FormatSpec.setTextColor(color: Int) {
    applyColor(color)
}

/** The width the lines may take. */
fun FormatSpec.setWidth(width: Int) {
    widthLimit = width
}

/** The width the lines may take. */
fun FormatSpec.setWidth(width: Float) {
    widthLimit = width.toInt()
}

/** Height of the first line. */
fun FormatSpec.getLineHeight(): Float = firstLineAscent() + firstLineDescent()

/** The paint the text is drawn with. */
fun FormatSpec.getPaint(): Paint = paint

/** Width of the widest line. */
fun FormatSpec.getLineWidth(): Float = maxLineWidth
