package android.core

/** One segment of a segmented text view: its text, its laid-out form, first column and column span. */
class TextSegment(
    private val owner: SegmentedTextView,
    private var text: String?,
    private var format: FormatSpec?,
    private val start: Int,
    private val span: Int
) {
    fun getOwner(): SegmentedTextView = owner

    fun getText(): String? = text

    fun setText(text: String?) {
        this.text = text
    }

    fun getFormat(): FormatSpec? = format

    fun setFormat(format: FormatSpec?) {
        this.format = format
    }

    fun getStart(): Int = start

    fun getSpan(): Int = span
}
