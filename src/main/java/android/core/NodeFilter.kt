package android.core

/** Another name of [BaseComparator], a condition on the values a rule pattern matched. */
typealias NodeFilter = BaseComparator
