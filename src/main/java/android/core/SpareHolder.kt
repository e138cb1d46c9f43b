/*
 * Declares an empty class with no state or behaviour.
 */
package android.core

class SpareHolder {

}
