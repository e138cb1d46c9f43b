/*
 * Holds two read-only strings; as a plain class it gets no generated equals, hashCode or toString.
 */
package android.core

class StringPair2(
    val first: String,
    val second: String,
)
