package android.core

/** Another name of [NodeRecord], one entry of the tape list (its node, its kind and its number format). */
typealias HistoryRecord = NodeRecord
