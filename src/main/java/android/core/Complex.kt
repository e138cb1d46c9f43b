package android.core

/** A complex number in doubles: [ComplexDouble]. */
typealias Complex = ComplexDouble
