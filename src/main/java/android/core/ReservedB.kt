/*
 * Declares the empty class ReservedB, which has no members or behaviour.
 */
package android.core

class ReservedB
