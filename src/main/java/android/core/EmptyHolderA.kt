/*
 * Declares a class with no members or behavior beyond its construction.
 */
package android.core

class EmptyHolderA constructor() {

}
