package android.core

/** The start or end mark of a selection, kept on a node under an [ArgKey]. */
typealias SelectionMark = ArgKey
