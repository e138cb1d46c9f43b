package android.core

/** Policy flag of a node chain: whether the chain is laid out for printing. */
enum class PageScroller {
    PRINTER
}
