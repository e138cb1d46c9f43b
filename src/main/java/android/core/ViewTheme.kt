package android.core

/** The theme as a flag view paints with it. */
typealias ViewTheme = CalcTheme
