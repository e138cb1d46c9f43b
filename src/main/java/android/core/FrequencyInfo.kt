/*
 * Immutable value holding a relative flag and a sum node.
 */
package android.core

data class FrequencyInfo(val isRelative: Boolean, val sum: Node)
