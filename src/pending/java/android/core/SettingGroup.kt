package android.core

/** Another name of [ButtonRow], a group of keys on a settings grid. */
typealias SettingGroup = ButtonRow
