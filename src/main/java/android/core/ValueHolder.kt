/*
 * Holds one mutable string value that callers can read and replace.
 */
package android.core

class ValueHolder(var value: String)
