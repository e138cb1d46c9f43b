/*
 * Declares a class with no members and no behaviour.
 */
package android.core

class EmptyHelper
