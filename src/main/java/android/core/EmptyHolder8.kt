/*
 * Declares an empty class that has no members, state or behavior.
 */
package android.core

class EmptyHolder8
