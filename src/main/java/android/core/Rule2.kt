package android.core

/** Another name of [Double], a numeric value the solver collected. */
typealias Rule2 = Double
