/*
 * Declares an empty class with nothing inside it.
 */
package android.core

class VacantHolder {

}
