package android.core

import android.graphics.RectF

/**
 * A style tag of rich text and what it changes: font family, size, font style, colour, baseline
 * shift, case, background, padding and list marker (null: unchanged).
 */
enum class TextStyle(
    val fontFamily: FontFamilyKind? = null,
    val sizeScale: Float? = null,
    val fontStyle: Int? = null,
    val color: String? = null,
    val baselineShift: Float? = null,
    val uppercase: Boolean? = null,
    val background: String? = null,
    val padding: RectF? = null,
    val paddingTop: Float? = null,
    val paddingBottom: Float? = null,
    val marker: Char? = null,
    val markerEnabled: Boolean? = null
) {
    BOX_START,
    BOX_END,
    RESET;

    /** The tag as written in the text. */
    val tag: String
        get() = name.lowercase()
}
