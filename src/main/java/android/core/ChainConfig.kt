package android.core

/** Another name of [CalcState], the model whose pending entry is recorded with the history. */
typealias ChainConfig = CalcState

/** The value being entered, which the history records with its entry. */
fun CalcState.getPendingWrapper(): Node? = getPendingValue()
