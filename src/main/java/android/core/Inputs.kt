package android.core

/** The conversion catalog under the name some conversion screens use. */
typealias Inputs = ConversionCatalog
