/*
 * An empty class with no state or behavior.
 */
package android.core

class EmptyState
