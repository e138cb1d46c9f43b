package android.core

/** The theme as AppHost.getTheme hands it out. */
typealias ColorResolver = CalcTheme
