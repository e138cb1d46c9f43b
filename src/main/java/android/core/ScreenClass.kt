package android.core

/** Class of the app descriptor's layout: small, basic, large, degree, or the constant one of [ConstantDescriptor]. */
enum class ScreenClass {
    CONSTANT,
    SMALL,
    BASIC,
    LARGE,
    DEGREE;
}
