/*
 * Declares an empty class that has no members and no behavior.
 */
package android.core

class FragmentDefaults
