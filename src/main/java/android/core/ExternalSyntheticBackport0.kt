/*
 * Declares an abstract class with no members, so subclasses inherit nothing.
 */
package android.core

abstract class ExternalSyntheticBackport0
