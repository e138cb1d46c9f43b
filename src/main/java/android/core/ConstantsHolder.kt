/*
 * An empty class that declares no fields, methods or constructor logic.
 */
package android.core

class ConstantsHolder
