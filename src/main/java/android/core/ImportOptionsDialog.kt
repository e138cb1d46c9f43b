package android.core

/** Options of a memory import (which parts to import): [MemoryOptionsDialog2]. */
typealias ImportOptionsDialog = MemoryOptionsDialog2
