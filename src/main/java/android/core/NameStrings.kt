package android.core

/** Formula document settings under the name the formula nodes use. */
typealias NameStrings = FormatSettings
