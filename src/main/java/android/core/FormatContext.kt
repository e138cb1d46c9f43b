package android.core

/** Number format settings together with the digit-grouping choice, as the content factory hands them out. */
class FormatContext(val settings: FormatSettings2, val digitGrouping: Boolean)
