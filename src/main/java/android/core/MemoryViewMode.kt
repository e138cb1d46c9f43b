package android.core

/** The memory screen's mode, passed by name in its intent: [VariableListMode]. */
typealias MemoryViewMode = VariableListMode
