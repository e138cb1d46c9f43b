/*
 * Reports whether an index equals -1.
 */
package android.core

class Sentinel {

    fun isNone(index: Int): Boolean {
        return index == -1
    }
}
