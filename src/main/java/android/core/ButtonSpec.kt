package android.core

/** One key of a settings keyboard grid: its column, its row, how many columns it spans, its weight and its key slot. */
class ButtonSpec(val column: Int, val row: Int, val span: Int, val weight: Float, val key: PrefKey?) {

    constructor(column: Int, row: Int, key: PrefKey?) : this(column, row, 1, 1.0f, key)

    fun getAction(): PrefKey? = key
}
