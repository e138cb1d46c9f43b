package android.core

/** Holder of the type name of chained nodes (braces). */
object MarkComparator {
    /** The type name of braces, under which [NodeTypeRegistry] makes them again. */
    @JvmStatic
    fun getDescribedLines(): String = NodeTypeRegistry.getBracesType()
}
