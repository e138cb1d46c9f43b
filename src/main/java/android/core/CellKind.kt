package android.core

/** What a cell of the settings table switches: an angle unit, a number format or a sign. */
enum class CellKind {
    ANGLE_CYCLE,
    ANGLE_DEGREE,
    ANGLE_GRADIAN,
    ANGLE_NEXT,
    ANGLE_PREVIOUS,
    ANGLE_RADIAN,
    FORMAT_ENGINEERING,
    FORMAT_FIXED,
    FORMAT_FRACTION,
    FORMAT_NORMAL,
    FORMAT_SCIENTIFIC,
    SIGN_ALPHA,
    SIGN_BETA,
    SIGN_DELTA,
    SIGN_GAMMA
}
