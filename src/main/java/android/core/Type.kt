package android.core

/** Another name of [ActionSpec]. */
typealias Type = ActionSpec
