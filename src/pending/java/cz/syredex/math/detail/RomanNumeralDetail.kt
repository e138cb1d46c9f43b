/*
 * Declares an empty class whose only member is a bodiless companion object.
 */
package cz.syredex.math.detail

class RomanNumeralDetail {
    /**
     * Extensions declared on Companion can be called on the class name.
     */
    companion object
}
