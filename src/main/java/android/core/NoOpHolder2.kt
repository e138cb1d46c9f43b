/*
 * Empty class with no members, state or behaviour.
 */
package android.core

class NoOpHolder2
