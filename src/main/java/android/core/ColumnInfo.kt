package android.core

/** Layout of one grid column: its content width, the width with spacing, and its left offset. */
class ColumnInfo {
    private var width: Float = 0f
    private var minWidth: Float = 0f
    private var offset: Float = 0f

    fun getWidth(): Float = width

    fun setWidth(width: Float) {
        this.width = width
    }

    fun getMinWidth(): Float = minWidth

    fun setMinWidth(minWidth: Float) {
        this.minWidth = minWidth
    }

    fun getOffset(): Float = offset

    fun setOffset(offset: Float) {
        this.offset = offset
    }
}
