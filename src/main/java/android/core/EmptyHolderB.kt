/*
 * Declares an empty class whose only capability is being constructed.
 */
package android.core

class EmptyHolderB constructor() {

}
