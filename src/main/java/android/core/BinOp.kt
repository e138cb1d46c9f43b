package android.core

/** Another name of [SettingsHolder], one entry of the calculator's input queue. */
typealias BinOp = SettingsHolder
