package android.core

/** The screen callbacks a session reports to: [CalculatorCallbacks]. */
typealias DisplayHooks = CalculatorCallbacks
