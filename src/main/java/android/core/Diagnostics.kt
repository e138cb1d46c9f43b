package android.core

/** Another name of [TaskMonitor], the checkpoints of long computations. */
typealias Diagnostics = TaskMonitor
