package android.core

/** A diagonalized matrix A = P·D·P⁻¹: the eigenvector matrix [p], the diagonal matrix [d] and [pInverse]. */
class Diagonalization(@JvmField val p: Grid, @JvmField val d: Grid, @JvmField val pInverse: Grid)
