package android.core

/** Another name of [String], the tag a value pair is filed under. */
typealias PairKey = String
