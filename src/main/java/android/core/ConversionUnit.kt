package android.core

/** A unit of a conversion group (name, unit symbol, factor, kind): [ValueCell]. */
typealias ConversionUnit = ValueCell
