package android.core

/** A complex number in polar form: radius [rho] and angle [theta] in radians. */
data class Polar(val rho: Double, val theta: Double)
