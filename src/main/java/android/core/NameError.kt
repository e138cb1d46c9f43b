package android.core

/** Why a name or definition in a memory file is refused: the fault record of the name checks ([ListItem]). */
typealias NameError = ListItem
