package android.core

/** Another name of [SettingGroup], a group of keys on a settings grid. */
typealias ButtonRow = SettingGroup
