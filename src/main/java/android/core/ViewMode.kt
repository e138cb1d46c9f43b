package android.core

/** The mode of the memory fragment's variable list: [VariableListMode]. */
typealias ViewMode = VariableListMode
