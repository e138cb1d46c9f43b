package android.core

/** The command and operator kinds under the name most callers use. */
typealias Flag = ActionType2
