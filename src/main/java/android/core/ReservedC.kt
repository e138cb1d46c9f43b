/*
 * Declares the empty class ReservedC, which has no members or behaviour.
 */
package android.core

class ReservedC
