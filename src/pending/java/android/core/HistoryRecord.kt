package android.core

/** Another name of [HistoryItem], one entry of the history. */
typealias HistoryRecord = HistoryItem
