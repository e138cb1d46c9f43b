package android.core

/** Kind of value a locale provider supports: the same values as [ValueCell.Kind]. */
typealias ArithmeticMode = ValueCell.Kind
