/*
 * Immutable pairing of an integer index with a Node value.
 */
package android.core

class IndexedItem(val index: Int, val value: Node)
