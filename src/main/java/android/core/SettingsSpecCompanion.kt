package android.core

/** The companion holder that [SettingsSpec]'s Java form keeps as its `Companion` field. */
class SettingsSpecCompanion(marker: Any?)
