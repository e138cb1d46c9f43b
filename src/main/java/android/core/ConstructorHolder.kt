/*
 * Declares an empty class with no state, members or behavior.
 */
package android.core

class ConstructorHolder
