package android.core

/** Another name of [Mode], the option an engine copy is made with. */
typealias ConfigOption = Mode
