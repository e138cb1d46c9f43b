package android.core

/** Another name of [NodeRecord], a memory slot of the session model. */
typealias MemorySlot = NodeRecord
