package android.core

/** The fragment that shows one section of the settings screen: [Slider]. */
typealias CalcSettingsFragment = Slider
