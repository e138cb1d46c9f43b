/*
 * Forwards eight predefined Twist values through getters, keeping no state of its own.
 */
package android.core

// Accessors for the predefined Twist instances.

class TwFactory {
    /**
     * Each read returns what Twist.euler holds at that moment.
     */
    val euler: Twist
        get() = Twist.euler

    val imaginaryUnit: Twist
        get() = Twist.imaginaryUnit

    val pi: Twist
        get() = Twist.pi

    val half: Twist
        get() = Twist.half

    val squareRoot: Twist
        get() = Twist.squareRoot

    val piSquared: Twist
        get() = Twist.piSquared

    val cubeRoot: Twist
        get() = Twist.cubeRoot

    val goldenRatio: Twist
        get() = Twist.goldenRatio
}
