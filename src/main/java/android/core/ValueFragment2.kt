package android.core

/** The value list of the unit list screen: [ConversionListFragment]. */
typealias ValueFragment2 = ConversionListFragment
