package android.core

/** The formula node that wraps one child with a prefix and a suffix. */
typealias WrapperElement = CompositeItem
