package android.core

/** The companion holder that [ComplexDouble]'s Java form keeps as its `Companion` field. */
class ComplexDoubleCompanion(marker: Any?)
