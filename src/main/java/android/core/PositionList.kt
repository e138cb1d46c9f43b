package android.core

/** Another name of [OptionList], the values a rule pattern matched, by name. */
typealias PositionList = OptionList

/** The value matched under [name], or `null`. */
operator fun OptionList.get(name: String): LabeledValue? = findByName(name)
