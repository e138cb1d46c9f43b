package android.core

/** Another name of [CalcTheme], the base of the calculator themes. */
typealias AppTheme = CalcTheme
