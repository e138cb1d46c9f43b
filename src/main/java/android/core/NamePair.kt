package android.core

/** A key and the name it stands for (NameTable). */
data class NamePair(val first: String, val second: String)
