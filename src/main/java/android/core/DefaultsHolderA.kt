/*
 * Declares an empty class with no members, constructor parameters or behaviour.
 */
package android.core

class DefaultsHolderA
