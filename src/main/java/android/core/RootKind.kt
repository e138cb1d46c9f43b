package android.core

/** Kind of root expression. */
enum class RootKind {
    CUBE,
    GENERAL,
    NTH,
    SQUARE
}
