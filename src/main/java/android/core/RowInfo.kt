package android.core

/** Layout of one grid row: its top, its baseline offset and its height. */
class RowInfo {
    private var start: Float = 0f
    private var offset: Float = 0f
    private var span: Float = 0f

    fun getStart(): Float = start

    fun setStart(start: Float) {
        this.start = start
    }

    fun getOffset(): Float = offset

    fun setOffset(offset: Float) {
        this.offset = offset
    }

    fun getSpan(): Float = span

    fun setSpan(span: Float) {
        this.span = span
    }
}
