package android.core

/** One sampled point of a series plot: the index of the term and its coordinates. */
class Sample(@JvmField val owner: SeriesPlotter) {
    @JvmField
    var index = 0

    @JvmField
    var x = 0.0

    @JvmField
    var y = 0.0
}
