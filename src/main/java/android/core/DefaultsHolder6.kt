/*
 * Declares an empty class with no members, fields or behavior.
 */
package android.core

class DefaultsHolder6
