package android.core

/** Navigation taps of the quick-tour overlay (0 back, 1 forward, 2 close): another name of [FlowPredicateAdapter]. */
internal typealias TransparentView = FlowPredicateAdapter
