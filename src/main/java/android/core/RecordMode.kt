package android.core

/** Mode stored with a memory slot (NodeRecord.mode). */
typealias RecordMode = Mode
