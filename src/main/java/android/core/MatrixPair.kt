/*
 * Holds two integer matrices and a size, exposed only through getters.
 */
package android.core

class MatrixPair(private var first: Array<IntArray>, private var second: Array<IntArray>, private var size: Int) {

    fun getFirst() = first
    fun getSecond() = second
    fun getSize() = size
}
