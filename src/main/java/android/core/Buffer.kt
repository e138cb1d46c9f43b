package android.core

/** The digit buffer of a number entry: [NumberBuffer]. */
typealias Buffer = NumberBuffer
