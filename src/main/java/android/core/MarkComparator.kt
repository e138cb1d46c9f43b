package android.core

/** Holder of the hidden separator text of chained nodes. */
object MarkComparator {
    /** Hidden text; comes out empty. */
    @JvmStatic
    fun getDescribedLines(): String = ""
}
