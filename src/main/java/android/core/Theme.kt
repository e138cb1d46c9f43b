package android.core

/** The theme as a key-value row reads its colours. */
typealias Theme = CalcTheme
