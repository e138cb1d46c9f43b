package android.core

/** The theme as the result list paints with it. */
typealias LegacyThemeAdapter = CalcTheme
