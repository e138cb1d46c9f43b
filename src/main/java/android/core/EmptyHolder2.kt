/*
 * Declares an empty class with no fields, constructors or methods.
 */
package android.core

class EmptyHolder2
