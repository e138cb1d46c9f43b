package android.core

/** The session a formula node reports touches to (GridItem overrides these with [ModeSelection]). */
typealias CalculatorSession = ModeSelection
