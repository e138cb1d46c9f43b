/*
 * Declares an empty class with no fields or methods.
 */
package android.core

class Defaults4 {
}
