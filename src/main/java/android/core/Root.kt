package android.core

/** A root expression (square, cube, n-th or general root). */
interface Root {
    /** Which kind of root it is. */
    fun kind(): RootKind
}
