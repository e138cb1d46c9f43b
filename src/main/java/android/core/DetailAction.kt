package android.core

/** Another name of [ActionSpec]. */
typealias DetailAction = ActionSpec
