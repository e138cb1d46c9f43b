package android.core

/** The evaluation flags a detail action runs with (BaseConversionTask overrides it with [Filter]). */
typealias OutputContext = Filter
