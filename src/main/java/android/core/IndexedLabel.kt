package android.core

// ===== Data =====
class IndexedLabel(val index: Int, val label: String)
