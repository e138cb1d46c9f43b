/*
 * Declares an empty class with no members.
 */
package android.core

class Helpers
