/*
 * Declares a class with no members, state or behavior.
 */
package android.core

class EmptyHolder6 {
}
