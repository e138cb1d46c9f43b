package android.core

/** Theme base under the name the newer theme files use. */
typealias ThemeBase = CalcTheme
