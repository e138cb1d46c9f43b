/*
 * An empty class with no members, state or constructor logic.
 */
package android.core

class OptionsHolder
