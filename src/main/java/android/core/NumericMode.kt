package android.core

/** How a context writes numbers: in the locale form or the default form. */
enum class NumericMode {
    DEFAULT,
    LOCALIZED
}
