package android.core

/** Kind of value a derivative detail item shows. */
enum class ElementValueKind {
    HiPER,
    l
}
