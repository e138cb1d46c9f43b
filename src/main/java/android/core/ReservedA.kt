/*
 * Declares the empty class ReservedA, which has no members or behaviour.
 */
package android.core

class ReservedA
