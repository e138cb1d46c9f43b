package android.core

/** A history value that stands for an error instead of a result. */
interface ErrorValue
