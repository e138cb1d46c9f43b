package android.core

/** Another name of [OptionList], the values a rule pattern matched, by name. */
typealias PositionList = OptionList
