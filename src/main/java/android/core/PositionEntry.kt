package android.core

/** Another name of [LabeledValue], a value the rule pattern matched under a name. */
typealias PositionEntry = LabeledValue
