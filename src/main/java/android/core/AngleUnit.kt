package android.core

/** Angle unit: [HiPER] degrees, [M] radians, [c] gradians (rotated in that order). */
enum class AngleUnit {
    HiPER,
    M,
    c;

    companion object {
        // Other names under which callers reach the constants above
        @JvmField val DEGREES: AngleUnit = HiPER
        @JvmField val DEG: AngleUnit = HiPER
        @JvmField val DEGREE: AngleUnit = HiPER
        @JvmField val Degree: AngleUnit = HiPER
        @JvmField val RADIANS: AngleUnit = M
        @JvmField val RAD: AngleUnit = M
        @JvmField val RADIAN: AngleUnit = M
        @JvmField val Radian: AngleUnit = M
        @JvmField val ACTIVE: AngleUnit = M
        @JvmField val GRADIANS: AngleUnit = c
        @JvmField val GRAD: AngleUnit = c
        @JvmField val GRADIAN: AngleUnit = c
        @JvmField val Gradian: AngleUnit = c
        // No fixed value: the session's own setting applies
        @JvmField val DEFAULT: AngleUnit? = null
        @JvmField val NONE: AngleUnit? = null
        @JvmField val none: AngleUnit? = null
        @JvmField val CELL_DEFAULT: AngleUnit? = null
        @JvmField val CUSTOM: AngleUnit? = null
    }
}
