package android.core

/** Another name of [Sort], the part of a fraction being entered. */
typealias Format = Sort
