package android.core

/** Formula document settings as a composite item takes them. */
typealias FormulaContext = FormatSettings
