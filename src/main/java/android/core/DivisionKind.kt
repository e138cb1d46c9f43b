package android.core

/** How a division result can be shown. */
enum class DivisionKind {
    NONE,
    NUMERIC,
    SYMBOLIC
}
