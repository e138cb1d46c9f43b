/*
 * Rebuilds its children from scratch on every setText call, producing one vertical child per
 * "##"-separated segment in order. setPrefix, setFontFamily and setTextSize only store values, so
 * they take effect at the next setText. Image-typed segments become centered ImageViews, and the
 * rest become HeaderViews formatted through FormatSpec.
 */
package android.core

import android.content.Context
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout

/**
 * Vertical layout that splits its text at "##" markers into text and image views.
 */
open class RichTextLayout(context: Context?, private val settings: RenderContext) :
    LinearLayout(context) {
    /**
     * Holds the last string given to setText; rebuild dereferences it with !!, so setText(null)
     * throws.
     */
    private var text: String? = null
    /**
     * Prepended to each trimmed segment before the image-type check, so it can change how a
     * segment is classified.
     */
    private var prefix: String? = null
    private var bold = false

    private var fontFamily: String = "sans-serif"

    /**
     * Defaults to the theme size for HeaderView.textAppearance until setTextSize replaces it.
     */
    private var textSize = UiHelper.instance.getThemeTextSize(HeaderView.textAppearance)

    init {
        orientation = VERTICAL
    }

    fun setText(text: String?) {
        this.text = text
        rebuild()
    }

    /**
     * Builds a HeaderView whose FormatSpec carries the current fontFamily and textSize, two fixed
     * font names and ',' as separator.
     */
    private fun createTextView(text: String): HeaderView {
        val ctx = context
        val spec = FormatSpec(
            settings, text,
            fontFamily,
            "sans-serif-condensed",
            "Times New Roman",
            textSize,
            "211",
            null,
            0
        )
        spec.setSeparator(',')
        val textView = HeaderView(ctx, settings)
        textView.formatSpec = spec
        textView.layoutParams =
            LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        return textView
    }

    /**
     * Loads the bitmap via FormatSpec.loadBitmap and pads top and bottom by PaddingSource's rect
     * converted from dp to px; a null url or paddingRect throws NullPointerException.
     */
    private fun createImageView(url: String?): ImageView {
        val ctx = context
        val imageView = ImageView(ctx)
        imageView.adjustViewBounds = true
        val ui = UiHelper.instance
        val padding = PaddingSource.instance
        imageView.setPadding(0, ui.dpToPx(padding.paddingRect!!.top).toInt(), 0, ui.dpToPx(padding.paddingRect!!.bottom).toInt())
        imageView.setImageBitmap(
            FormatSpec.loadBitmap(
                url!!
            )
        )
        val lp = LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT
        )
        lp.gravity = Gravity.CENTER_HORIZONTAL
        imageView.layoutParams = lp
        return imageView
    }

    open fun onLayoutChanged() {}

    private fun rebuild() {
        if (childCount > 0) {
            removeAllViews()
        }
        val textLength = text!!.length
        var textBegin = 0
        var textEnd = 0
        while (textBegin < textLength) {
            textEnd = text!!.indexOf("##", textBegin)
            val isLast = textEnd == -1
            // With no further marker the segment runs to the end, and textBegin then jumps past
            // textLength, which ends the loop.
            if (isLast) {
                textEnd = textLength
            }
            val seq = text!!.substring(textBegin, textEnd)
            var fi = 0
            var bi = seq.length - 1
            var fs = false
            // Trims characters with code at or below space from both ends: fi advances to the
            // first visible character, then bi retreats from the end. For example, "  a b " gives
            // fi = 2 and bi = 4, so substring(2, 5) is "a b"; an all-space segment leaves "".
            while (fi <= bi) { // current character check...
                val c = seq[if (!fs) fi else bi]
                val isSpace = c.code <= ' '.code
                if (!fs) {
                    if (!isSpace) {
                        fs = true
                    } else {
                        fi++
                    }
                } else {
                    if (!isSpace) {
                        break
                    } else {
                        bi--
                    }
                }
            }
            // bi becomes exclusive in substring
            bi++
            // this text is already clean of leading and following spaces...
            var text = seq.substring(fi, bi)
            if (prefix != null && prefix!!.isNotEmpty()) {
                text = prefix + text
            }
            // Only segments whose FormatSpec type is "image" become ImageViews; all others,
            // including empty ones from adjacent markers, become text views.
            val view =
                if (!FormatSpec.hasType(text)) {
                    null
                } else if ("image" == FormatSpec.getType(
                        text
                    )
                ) {
                    createImageView(FormatSpec.stripType(text))
                } else {
                    null
                }
            val typeView= view ?: createTextView(text)

            textBegin = textEnd + "##".length
            addView(typeView)
        }
        // Replaces this view's own layout params with FrameLayout MATCH_PARENT by WRAP_CONTENT on
        // every rebuild.
        val layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )
        this.layoutParams = layoutParams
    }

    /**
     * Method to set textSize
     */
    fun setTextSize(size: Int) {
        textSize = size
    }

    /**
     * Sets a prefix that is prepended to every text segment.
     *
     * @param prefix prefix for all segments.
     */
    fun setPrefix(prefix: String?) {
        this.prefix = prefix
    }

    /**
     * Sets the font family used for text segments.
     */
    fun setFontFamily(font: String) {
        fontFamily = font
    }

    companion object
}
