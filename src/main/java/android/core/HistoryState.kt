package android.core

/** Another name of [ResultListState], the model that keeps the entered expressions. */
typealias HistoryState = ResultListState
