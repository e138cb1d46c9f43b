package android.core

/** Another name of [CalcMode], the calculator mode kept in the preferences. */
typealias InputMode = CalcMode
