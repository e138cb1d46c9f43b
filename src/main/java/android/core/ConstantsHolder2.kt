/*
 * Declares an empty class, which has no fields, methods or behavior.
 */
package android.core

class ConstantsHolder2
