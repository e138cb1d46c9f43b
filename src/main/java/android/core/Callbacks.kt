package android.core

/** The screen a key listener is bound to ([AppHost.setKeyListener] is called with the main screen): [CalculatorCallbacks]. */
typealias Callbacks = CalculatorCallbacks
