package android.core

/** Another name of [CalcState], the model whose pending entry is recorded with the history. */
typealias ChainConfig = CalcState
