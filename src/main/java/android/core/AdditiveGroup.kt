package android.core

/** The theme as a round button paints with it. */
typealias AdditiveGroup = CalcTheme
