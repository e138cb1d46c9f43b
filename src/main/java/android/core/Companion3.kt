/*
 * Declares an empty class with no members or constructor parameters.
 */
package android.core

class Companion3
