package android.core

/** Another name of [DecimalRange2], a pair of decimals (min, max) such as a polar form; its companion also holds hidden strings. */
typealias LabelStrings = DecimalRange2
