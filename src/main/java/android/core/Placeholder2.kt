/*
 * Declares an empty class that has no members and no behaviour.
 */
package android.core

class Placeholder2
