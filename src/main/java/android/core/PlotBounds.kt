package android.core

/** Bound of the coordinates a plotted sample may have. */
object PlotBounds {
    @JvmField
    val scaleFactor: Double = AbstractCalcNode.LARGE_LIMIT
}
