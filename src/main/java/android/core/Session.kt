package android.core

/** Another name of [Config], the base of the session models ([CalcState], [ResultListState]). */
typealias Session = Config
