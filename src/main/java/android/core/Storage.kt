package android.core

/** Another name of [CalcModePrefs], the settings model. */
typealias Storage = CalcModePrefs
