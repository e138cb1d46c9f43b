package android.core

/** Another name of [GameOptions], the memory (variables, functions, memories) that the memory screen imports. */
typealias MemoryData = GameOptions
